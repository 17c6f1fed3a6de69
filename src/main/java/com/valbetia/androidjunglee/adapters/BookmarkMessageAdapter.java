package com.valbetia.androidjunglee.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * Rows of bookmarked articles; the same rows and click listener as the category pages.
 */
public class BookmarkMessageAdapter extends PagerViewCursorAdapter {

    public BookmarkMessageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}
