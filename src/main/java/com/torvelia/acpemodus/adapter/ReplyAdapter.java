/*
 * RecyclerView adapter for comment replies; each row shows a reply's text and date, read from a
 * DataMap. setItems replaces the whole list and refreshes every row. Each view type is the row's
 * position, so every row keeps its own holder.
 */
package com.torvelia.acpemodus.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.keys.CommentKeys;

import java.util.ArrayList;

import lib.common.core.model.DataMap;

/**
 * Shows one reply per row, its text and date, from a private copy of the list given to setItems.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    private ArrayList<DataMap> items = new ArrayList<>();
    /**
     * The activity argument is not kept; rows inflate from the parent's context instead.
     */
    public ReplyAdapter(Activity activity) {
    }

    @Override
    public int getItemCount () {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, int position) {
        DataMap item = getItem(position);
        // Missing keys show as empty text rather than failing.
        holder.commentText.setText(item.getString(CommentKeys.keyComment, ""));
        holder.commentTime.setText(item.getString(CommentKeys.keyCommentDate, ""));
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach this adapter. A null
     * list throws.
     */
    public void setItems(ArrayList<DataMap> items) {
        this.items.clear();
        for (int i = 0; i < items.size(); i++)
        {
            this.items.add(items.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView never reuses one row's holder for
        // another row and inflates a new holder for each position.
        return position;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmt_reply, parent, false);
        return new ReplyViewHolder(itemView);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public DataMap getItem(int position) {
        return items.get(position);
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView commentText;
        TextView commentTime;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.tvContentReply);
            commentTime = itemView.findViewById(R.id.tvTimeReply);
        }
    }
}
