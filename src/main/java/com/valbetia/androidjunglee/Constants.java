package com.valbetia.androidjunglee;

/**
 * WEBSITE_URL is used above its declaration. That compiles and gives the full address only because
 * it is qualified with Constants and is a constant String that gets inlined.
 */
public class Constants {
    // Number of posts fetched for each category
    public static final int countPostFetchForEachCategory = 15;
    //number of post data saved for each category
    public static final int countPostDataSavedForEachCategory = 25;
    // url to fetch categories
    public static final String GET_CATEGORIES_URL = Constants.WEBSITE_URL+"api/get_category_index/";

    //url to fetch messages
    public static final String GET_RECENT_POST_URL=Constants.WEBSITE_URL+"api/get_recent_posts/";
    public static final String GET_POST_URL = Constants.WEBSITE_URL+"api/get_posts/";
    /**
     * The term goes into the query string as it is, so it must be URL-encoded before it is
     * appended.
     */
    public static final String GET_SEARCH_URL = Constants.WEBSITE_URL+"api/get_search_results/?s=";  //s->searchTerm

    /**
     * Query-string form, so any further parameters must start with &.
     */
    public static final String GET_RECENT_POST_CATEGORYWISE_URL = Constants.WEBSITE_URL+"?json=get_category_posts";

    //url to webpage
    public static final String WEBSITE_URL = "https://newsportal.example/";
    public static final String REMOVE_COMPANY_URL = "https://newsportal.example/";
    //company webPage URL
    public static final String COMPANY_URL = "https://newsportal.example/";
    //Url to get contact us page information
    public static final String CONTACT_US_URL = "http://newsportal.example/contact-us";

    /**
     * The post id goes last, e.g. id 42 gives WEBSITE_URL + "?json=get_post&post_id=42".
     */
    public static final String GET_COMMENT_POSTWISE_URL = Constants.WEBSITE_URL+"?json=get_post&post_id=";
    /**
     * Ends in ?, so the first parameter appended needs no separator.
     */
    public static final String POST_COMMENT_URL = Constants.WEBSITE_URL+"api/submit_comment/?";

    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/newsportalpage/";
    public static final String TWITTER_PAGE_URL = "https://twitter.com/newsportalpage";

    //url to rate the app information
    public static final String RATE_APP_URL = "market://details?id=";

    // Number of times in a day to fetch the latest data change in web site
    public static final int NoOfTimesDataFetchInADay = 2;

    //Fetch limit
    public static final int MessageLimit = 25;
    public static final int JobMessageListIncrement = 25;
}
