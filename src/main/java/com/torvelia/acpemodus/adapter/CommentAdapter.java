/*
 * Lists comments, and each row holds a nested RecyclerView of replies driven by its own
 * ReplyAdapter. onBindViewHolder fills the text fields and decodes the comment's child-reply JSON
 * string into DataMaps for that nested adapter. The outer list is replaced wholesale by setItems
 * or addItems, and both end with notifyDataSetChanged.
 */
package com.torvelia.acpemodus.adapter;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.keys.CommentKeys;

import java.util.ArrayList;

import lib.common.core.model.DataMap;
import lib.common.core.util.DataMapUtils;

import org.json.JSONException;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

	Activity activity;
	private ArrayList<DataMap> items = new ArrayList<DataMap>();
	
	public CommentAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(CommentViewHolder holder, int position) {
		DataMap item = getItem(position);
		holder.contentText.setText(item.getString(CommentKeys.keyComment, ""));
		holder.timeText.setText(item.getString(CommentKeys.keyCommentDate, ""));
		// A malformed replies string empties the nested list instead of leaving behind replies
		// from an earlier bind of this holder.
		try {
			holder.repliesAdapter.setItems(DataMapUtils.toList(item.getString(CommentKeys.keyChilds, "")));
		} catch (JSONException e) {
			e.printStackTrace();
			holder.repliesAdapter.setItems(new ArrayList<DataMap>());
		}

	}

	public class CommentViewHolder extends RecyclerView.ViewHolder {
		TextView contentText;
		TextView timeText;
		RecyclerView repliesList ;
		ReplyAdapter repliesAdapter;
		/**
		 * Each holder builds its own ReplyAdapter and LinearLayoutManager on the adapter's
		 * Activity, so reply lists are never shared between rows.
		 */
		public CommentViewHolder(View itemView) {
			super(itemView);
			contentText = itemView.findViewById(R.id.tvContent);
			timeText = itemView.findViewById(R.id.tvTime);
			repliesList = itemView.findViewById(R.id.rcItemComment);
			repliesAdapter = new ReplyAdapter(activity);
			repliesList.setHasFixedSize(true);
			repliesList.setItemAnimator(new DefaultItemAnimator());
			repliesList.setLayoutManager(new LinearLayoutManager(activity));
			repliesList.setAdapter(repliesAdapter);
		}

	}

	public void setItems(ArrayList<DataMap> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	/**
	 * Clears first, so despite its name it replaces the list just as setItems does.
	 */
	public void addItems(ArrayList<DataMap> items) {
		this.items.clear();
		for(int i =0;i<items.size();i++){
			this.items.add(items.get(i));
		}

		notifyDataSetChanged();
	}

	/**
	 * One view type per position means each comment row keeps its own holder and nested reply
	 * list.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View itemView = inflater.inflate(R.layout.item_cmt, parent, false);
		return new CommentViewHolder(itemView);
	}

	public DataMap getItem(int position) {
		return items.get(position);
	}
}
