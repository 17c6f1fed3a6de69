/*
 * Turns a cursor of stored posts into RecyclerView rows and reports row taps to an optional
 * listener. onBindViewHolder moves the cursor to the row's position and reads columns by name, so
 * the cursor must hold TITLE, AUTHOR, POSTED_DATE and IMG_URL. The adapter never closes the
 * cursor; whoever passes it keeps that job.
 */
package com.valbetia.androidjunglee.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbetia.androidjunglee.R;

/**
 * Rows of stored articles (title, author and date, thumbnail) over a cursor of
 * WORDPRESS_POSTS_TABLE columns.
 */
public class PagerViewCursorAdapter extends RecyclerView.Adapter<PagerViewCursorAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * The cursor is passed so the listener can move it to the position and read any column of
         * the tapped post.
         */
        void onItemClicked(View view, int position, Cursor cursor);
    }

    Context context;
    Cursor cursor;
    OnItemClickListener onItemClickListener;

    public PagerViewCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pager_view_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All rows share one cursor, so it is moved before every read; the column lookups below
        // depend on this.
        cursor.moveToPosition(position);
        holder.tvTitle.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("TITLE"))));
        // Author and date share one line: author "Sam" and date "D" show as "Sam  |  D".
        holder.tvAuthorAndDate.setText(cursor.getString(cursor.getColumnIndex("AUTHOR")) + "  |  "
                + cursor.getString(cursor.getColumnIndex("POSTED_DATE")));
        String imgURL = cursor.getString(cursor.getColumnIndex("IMG_URL"));
        // The thumbnail is set only when a URL is stored; Fresco loads it by URI.
        if (imgURL != null)
            holder.ivThumbnail.setImageURI(Uri.parse(imgURL));
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as no rows, so the adapter can be created before data exists.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Not static, because onClick needs the adapter's listener and cursor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView ivThumbnail;
        TextView tvTitle;
        TextView tvAuthorAndDate;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ivThumbnail);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvAuthorAndDate = (TextView) itemView.findViewById(R.id.tvAuthorAndDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while no listener is set. getAdapterPosition can be
            // RecyclerView.NO_POSITION while the list is being rearranged, and that value is
            // passed on as it is.
            if (onItemClickListener != null)
                onItemClickListener.onItemClicked(view, getAdapterPosition(), cursor);
        }
    }
}
