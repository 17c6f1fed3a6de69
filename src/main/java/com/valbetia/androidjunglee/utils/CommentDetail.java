package com.valbetia.androidjunglee.utils;

/**
 * One comment of a post, as the site's API returns it.
 */
public class CommentDetail {
    private final String name;
    private final String date;
    private final String content;

    public CommentDetail(String name, String date, String content) {
        this.name = name;
        this.date = date;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
