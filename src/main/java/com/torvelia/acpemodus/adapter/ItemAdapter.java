/*
 * Lists the items of a sub-category in shuffled order, binding name, like, download and view
 * counts and a remotely loaded image behind a shimmer placeholder. The row at position 0 also
 * hosts a medium-rectangle banner from AdsManager; it is requested only during the first two binds
 * of the adapter and retried once if loading fails. Other rows hide their banner area. A like
 * count goes up by one when AppPrefs records the post as liked on this device. Tapping a row opens
 * ItemDetailActivity for result with the item, the adapter's type string and the category name
 * from the hosting SubCategoryActivity.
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
import com.google.android.gms.ads.AdSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvelia.acpemodus.AdsManager;
import com.torvelia.acpemodus.ItemDetailActivity;
import com.torvelia.acpemodus.MyApplication;
import com.torvelia.acpemodus.SubCategoryActivity;
import com.torvelia.acpemodus.action.AdCallback;
import com.torvelia.acpemodus.keys.CategoryKeys;
import com.torvelia.acpemodus.keys.ItemKeys;
import com.torvelia.acpemodus.network.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;

import lib.common.core.model.DataMap;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    Activity activity;
    private ArrayList<DataMap> items = new ArrayList<DataMap>();
    LayoutInflater inflater;
    String type = "";
    /**
     * Counts binds over the adapter's lifetime and is never reset. Once it passes 2, no more
     * banner requests are made, even when position 0 is bound again.
     */
    int adCounter ;

    public ItemAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public ItemAdapter(Activity activity, String type) {
        this.type = type;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        adCounter++;
        if(adCounter<3) {
            if (position == 0) {
                // If this request reports failure, one more request is made into the same layout.
                // The second result is ignored, so there is at most one retry.
                AdsManager.getInstance(activity).showBanner(holder.adsLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
                    @Override
                    public void onLoaded(boolean success) {
                        if(!success){
                            AdsManager.getInstance(activity).showBanner(holder.adsLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
                                @Override
                                public void onLoaded(boolean success) {

                                }
                            });
                        }
                    }
                });
            }
        }
        // Because each position has its own view type, only the holder for position 0 ever keeps
        // its banner area visible.
        if(position!=0){
            holder.bannerLayout.setVisibility(View.GONE);
        }
        DataMap item = getItem(position);
        holder.nameText.setText(item.getString(ItemKeys.keyName, ""));
        holder.likeText.setText(item.getString(ItemKeys.keyPostLike, ""));
        holder.downloadText.setText(item.getString(ItemKeys.keyDownload, ""));
        holder.viewText.setText(item.getString(ItemKeys.keyViews, ""));
        // liked and likeCount are adapter fields overwritten on every bind, so they only hold the
        // values of the row bound most recently.
        liked = AppPrefs.isLiked(item.getString(ItemKeys.keyPostId, ""), activity);
        try {
            // A non-numeric or empty like value counts as 0. For example, "12" with a saved like
            // shows 13, and "" with a saved like shows 1.
            likeCount = Integer.parseInt(item.getString(ItemKeys.keyPostLike, ""));
        } catch (NumberFormatException e) {
            likeCount = 0;
        }
        if (liked) {
            likeCount++;
            holder.likeText.setText(likeCount + "");
        }
        // The shimmer runs while the image loads and stops alike on success, failure or
        // cancellation.
        ImageLoader.getInstance().displayImage(item.getString(ItemKeys.keyImage, ""), holder.image, MyApplication.createImageOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.shimmer.startShimmer();
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                holder.shimmer.stopShimmer();
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                holder.shimmer.stopShimmer();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                holder.shimmer.stopShimmer();
            }
        });
    }

    boolean liked;
    int likeCount = 0;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView image;
        TextView likeText;
        TextView downloadText;
        TextView viewText;
        ShimmerFrameLayout shimmer;
        LinearLayout adsLayout;
        LinearLayout bannerLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            nameText = itemView.findViewById(R.id.tvName);
            likeText = itemView.findViewById(R.id.tvLike);
            downloadText = itemView.findViewById(R.id.tvDownload);
            viewText = itemView.findViewById(R.id.tvView);
            shimmer = itemView.findViewById(R.id.layoutShimmer);
            adsLayout = itemView.findViewById(R.id.layoutAds);
            bannerLayout = itemView.findViewById(R.id.lnBannerView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataMap item = getItem(getAdapterPosition());
                    ImageLoader.getInstance().loadImage(item.getString(CategoryKeys.keyImage, ""), null);
                    Intent intent = new Intent(activity,
                            ItemDetailActivity.class);
                    intent.putExtra("data", item);
                    intent.putExtra("type", type);
                    // The cast requires the adapter's Activity to be a SubCategoryActivity; any
                    // other host throws ClassCastException on the first tap.
                    intent.putExtra("category", ((SubCategoryActivity) activity).getCategoryName());
                    activity.startActivityForResult(intent, 1);
                }
            });

        }

    }

    /**
     * Copies the given list and shuffles it, so positions and getItem follow the shuffled order
     * rather than the caller's.
     */
    public void setItems(ArrayList<DataMap> items) {
        this.items.clear();
        this.items.addAll(items);
        Collections.shuffle(this.items);
        notifyDataSetChanged();
    }
    /**
     * Same steps as setItems: copy, shuffle, then refresh.
     */
    public void replaceItems(ArrayList<DataMap> items) {
        this.items.clear();
        this.items.addAll(items);
        Collections.shuffle(this.items);
        notifyDataSetChanged();
    }

    /**
     * Per-position view types keep the banner holder tied to position 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public DataMap getItem(int position) {
        return items.get(position);
    }
}
