/*
 * Binds related items into rows of the shared item layout. Each row shows the name and counts from
 * the item's DataMap, a like count raised by one when the post is liked locally, and a thumbnail
 * that shimmers while it loads. setItems and replaceItems both swap in a shuffled copy and refresh
 * every row. A tap reads the item at the row's current adapter position and starts
 * ItemDetailActivity for a result.
 */
package com.torvelia.acpemodus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvelia.acpemodus.ItemDetailActivity;
import com.torvelia.acpemodus.MyApplication;
import com.torvelia.acpemodus.keys.CategoryKeys;
import com.torvelia.acpemodus.keys.ItemKeys;
import com.torvelia.acpemodus.network.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;

import lib.common.core.model.DataMap;

/**
 * Shows at most ten related items, reshuffled each time a list is set. Tapping a row opens its
 * detail screen.
 */
public class RelatedItemAdapter extends RecyclerView.Adapter<RelatedItemAdapter.ItemViewHolder> {
    Activity activity;
    LayoutInflater inflater;
    /**
     * liked and likeCount only hold values for the row being bound. Every bind overwrites them.
     */
    boolean liked;
    int likeCount = 0;
    /**
     * The adapter owns this list; only the first ten entries after the shuffle are ever bound.
     */
    private ArrayList<DataMap> items = new ArrayList<>();
    public RelatedItemAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount () {
        // A longer list shows only its first ten entries after the shuffle, so each new list can
        // show a different ten.
        if (items.size() > 10)
            return 10;
        else
            return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Hidden on every bind because holders are reused.
        holder.bannerLayout.setVisibility(View.GONE);
        // position is always below ten because getItemCount caps it, so the later entries are
        // never read here.
        DataMap item = getItem(position);
        holder.nameText.setText(item.getString(ItemKeys.keyName, ""));
        // Shows the raw server count first; the liked branch below overwrites it.
        holder.likeText.setText(item.getString(ItemKeys.keyPostLike, ""));
        holder.downloadText.setText(item.getString(ItemKeys.keyDownload, ""));
        holder.viewText.setText(item.getString(ItemKeys.keyViews, ""));

        // Read by post id on every bind, so the like state shown comes from AppPrefs each time the
        // row is bound again.
        liked = AppPrefs.isLiked(item.getString(ItemKeys.keyPostId, ""),activity);
        // A like count that is missing or not a whole number counts as 0.
        try {
            likeCount = Integer.parseInt(item.getString(ItemKeys.keyPostLike, ""));
        } catch (NumberFormatException e) {
            likeCount = 0;
        }

        // A post liked on this device shows one more like than the server count
        if (liked)
        {
            // A liked post with a server count of "12" shows 13; a liked post with a missing or
            // non-numeric count shows 1.
            likeCount = likeCount + 1;
            holder.likeText.setText("" + likeCount);
        }

        // The shimmer starts when loading begins and stops on each of the three outcomes: success,
        // failure or cancel.
        ImageLoader.getInstance().displayImage(item.getString(ItemKeys.keyThumbnail, ""), holder.thumbnail, MyApplication.createImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.shimmerLayout.startShimmer();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.shimmerLayout.stopShimmer();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.shimmerLayout.stopShimmer();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.shimmerLayout.stopShimmer();
            }
        });
    }

    /**
     * Does the same as replaceItems: copy, shuffle, then refresh. A null list throws.
     */
    public void setItems(ArrayList<DataMap> items) {
        this.items.clear();
        // Shuffles a copy, so the caller's list keeps its order.
        this.items.addAll(items);
        Collections.shuffle(this.items);
        notifyDataSetChanged();    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's size parameters apply.
        View itemView = inflater.inflate(R.layout.item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void replaceItems(ArrayList<DataMap> items) {
        this.items.clear();
        this.items.addAll(items);
        Collections.shuffle(this.items);
        notifyDataSetChanged();
    }

    /**
     * Indexes the shuffled copy, so position follows the shuffled order, not the order of the
     * caller's list.
     */
    public DataMap getItem(int position) {
        return items.get(position);
    }

    /**
     * Finds the row's views once per inflated layout and installs the tap handler.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView likeText;
        TextView downloadText;
        TextView viewText;
        ShimmerFrameLayout shimmerLayout;
        LinearLayout bannerLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
            nameText = itemView.findViewById(R.id.tvName);
            likeText = itemView.findViewById(R.id.tvLike);
            downloadText = itemView.findViewById(R.id.tvDownload);
            viewText = itemView.findViewById(R.id.tvView);
            shimmerLayout = itemView.findViewById(R.id.layoutShimmer);
            bannerLayout = itemView.findViewById(R.id.lnBannerView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, not when it is bound, so the
                    // tap opens the item the row shows now, even after the list has changed.
                    DataMap map = getItem(getAdapterPosition());
                    // Starts loading the image stored under CategoryKeys.keyImage with no listener
                    // before the detail screen opens; nothing here waits for that load.
                    ImageLoader.getInstance().loadImage(map.getString(CategoryKeys.keyImage, ""), null);
                    Intent intent = new Intent(activity, ItemDetailActivity.class);
                    // The whole item map goes to the detail screen under "data". The category is
                    // read with CategoryKeys.keyName, which is the same "name" key as the item's
                    // own name.
                    intent.putExtra("data", map);
                    intent.putExtra("type","smalllisst");
                    intent.putExtra("category",map.getString(CategoryKeys.keyName, ""));

                    // Request code 1 identifies this screen's result when the detail activity
                    // returns.
                    activity.startActivityForResult(intent, 1);
                }
            });

        }
    }
}
