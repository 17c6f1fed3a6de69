/*
 * Binds a post's comment list to a RecyclerView, one inflated comment_row per entry. The adapter
 * keeps the list it was given rather than a copy, and getItemCount reads its size each time, so
 * entries added to that list appear once the view is notified.
 */
package com.valbetia.androidjunglee.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetia.androidjunglee.R;
import com.valbetia.androidjunglee.utils.CommentDetail;

import java.util.ArrayList;

/**
 * Rows of a post's comments: name, date and text.
 */
public class CommentArrayListAdapter extends RecyclerView.Adapter<CommentArrayListAdapter.ViewHolder> {

    Context context;
    ArrayList<CommentDetail> commentDetails;

    public CommentArrayListAdapter(Context context, ArrayList<CommentDetail> commentDetails) {
        this.context = context;
        this.commentDetails = commentDetails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentDetail comment = commentDetails.get(position);
        holder.tvCommentName.setText(comment.getName());
        holder.tvCommentDate.setText(comment.getDate());
        // fromHtml turns the comment's markup into plain text; trim removes the blank lines that
        // converted paragraphs leave at the ends.
        holder.tvCommentContent.setText(Html.fromHtml(comment.getContent()).toString().trim());
    }

    @Override
    public int getItemCount() {
        return commentDetails.size();
    }

    /**
     * Static, since it needs nothing from the adapter; it looks up the three text views once per
     * inflated row so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCommentName;
        TextView tvCommentDate;
        TextView tvCommentContent;

        ViewHolder(View itemView) {
            super(itemView);
            tvCommentName = (TextView) itemView.findViewById(R.id.tvCommentName);
            tvCommentDate = (TextView) itemView.findViewById(R.id.tvCommentDate);
            tvCommentContent = (TextView) itemView.findViewById(R.id.tvCommentContent);
        }
    }
}
