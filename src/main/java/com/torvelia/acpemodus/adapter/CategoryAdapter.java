/*
 * Shows the category list in a RecyclerView. updateItems drops disabled entries and refreshes the
 * list, and onCreateViewHolder inflates one row per position. onBindViewHolder picks a bundled
 * icon for known ids, or otherwise loads the image from the item's URL. Tapping a row opens
 * SubCategoryActivity for result with that row's DataMap. The Activity given to the constructor
 * serves both as the inflater's context and as the starter of the child screen.
 */
package com.torvelia.acpemodus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvelia.acpemodus.MyApplication;
import com.torvelia.acpemodus.SubCategoryActivity;
import com.torvelia.acpemodus.keys.CategoryKeys;

import java.util.ArrayList;

import lib.common.core.model.DataMap;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

	Activity activity;
	private ArrayList<DataMap> items = new ArrayList<DataMap>();
	LayoutInflater inflater;

	public CategoryAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		DataMap item = getItem(position);
		// -1 means no bundled icon. Any id outside the cases below, including the empty default,
		// leaves it at -1 and falls through to the remote image.
		int drawable = -1;
		switch (item.getString(CategoryKeys.keyId, "")) {
			case "mods":drawable = R.drawable.mods;break;
			case "maps":drawable = R.drawable.maps;break;
			case "textures":drawable = R.drawable.textures;break;
			case "servers":drawable = R.drawable.servers;break;
			case "seeds":drawable = R.drawable.seeds;break;
			case "builder":drawable = R.drawable.building;break;
			case "packs":drawable = R.drawable.packs;break;
		}
		if(drawable != -1)
			holder.image.setImageResource(drawable);
		else
		ImageLoader.getInstance().displayImage(item.getString(CategoryKeys.keyImage, ""), holder.image, MyApplication.createImageOptions());
		// A missing count falls back to the placeholder text. For example, count "250" and name
		// "Maps" show "250 Maps".
		holder.countText.setText(item.getString(CategoryKeys.keyCount, "coming soon 100+") + " "
				+ item.getString(CategoryKeys.keyName, ""));
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		TextView countText;
		ImageView image;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			countText = itemView.findViewById(R.id.tvCount);
			image = itemView.findViewById(R.id.img);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(activity,
							SubCategoryActivity.class);
					// The item is looked up at click time through getAdapterPosition, so it
					// follows the row's current position rather than the position it was bound at.
					intent.putExtra("data", getItem(getAdapterPosition()));
					activity.startActivityForResult(intent, 1);
				}
			});

		}

	}

	/**
	 * Replaces the whole list. Entries whose disable flag is true are skipped, and entries without
	 * the flag count as enabled and are kept.
	 */
	public void updateItems(ArrayList<DataMap> items) {
		this.items.clear();
		for (int i = 0; i < items.size(); i++) {
			DataMap item = items.get(i);
			if (!item.getBoolean(CategoryKeys.keyDisable, false)) {
				this.items.add(item);

			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returning the position gives every row its own view type, so RecyclerView never reuses a
	 * holder from one position for another.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.category, parent, false);
		return new CategoryViewHolder(itemView);
	}

	public DataMap getItem(int position) {
		return items.get(position);
	}
}
