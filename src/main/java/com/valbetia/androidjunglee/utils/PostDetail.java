/*
 * Immutable record of one post as readPost parses it from the site's JSON: its category, post id,
 * text fields, image URL and first attachment id. DataFetchFromJson builds these for both fetched
 * and searched posts; values are set once in the constructor and only read afterwards.
 */
package com.valbetia.androidjunglee.utils;

/**
 * One post of a search answer, read by DetailActivity's "Search" branch.
 */
public class PostDetail {
    /**
     * Category the post was read under: the requested category for fetched lists, the first listed
     * category or 0 for search results.
     */
    private final int cat_id;
    /**
     * The post's "id" in the API answer; together with cat_id it identifies a stored row.
     */
    private final int msgId;
    private final String title;
    private final String date;
    /**
     * Null when the answer has no usable image URL.
     */
    private final String image_url;
    private final String url;
    /**
     * Null when the answer has no author object.
     */
    private final String author_name;
    private final String content;
    /**
     * Id of the post's first attachment, 0 when there is none.
     */
    private final int img_pid;

    public PostDetail(int cat_id, int msgId, String title, String date, String image_url, String url,
                      String author_name, String content, int img_pid) {
        this.cat_id = cat_id;
        this.msgId = msgId;
        this.title = title;
        this.date = date;
        this.image_url = image_url;
        this.url = url;
        this.author_name = author_name;
        this.content = content;
        this.img_pid = img_pid;
    }

    public int getCat_id() {
        return cat_id;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getContent() {
        return content;
    }

    public int getImg_pid() {
        return img_pid;
    }
}
