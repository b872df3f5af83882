/*
 * Shows a full-screen ad image whose address comes from AdsManager, and closes itself from either
 * the image or the close button. Tapping the image opens the ad's link when AdsManager has one.
 * Otherwise it opens the Play Store page for the ad's package, with a web-page fallback, and then
 * finishes. Because of that order, the user leaves the ad screen whichever target opens.
 */
package com.torvelia.acpemodus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.collector.gottimod.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AdsFullActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_full);

        final ImageView imgBanner = findViewById(R.id.imgBanner);
        View btnClose = findViewById(R.id.btnClose);

        // The image loads asynchronously with the shared options from MyApplication. All four
        // listener callbacks are empty, so a failed load leaves the view blank and is not
        // reported.
        ImageLoader.getInstance().displayImage(AdsManager.getInstance(this).getFullImage(), imgBanner,
                MyApplication.createImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read again on each tap rather than cached, so they reflect
                // AdsManager's state at click time.
                String packageName = AdsManager.getInstance(AdsFullActivity.this).getAdPackage();
                String linkDownload = AdsManager.getInstance(AdsFullActivity.this).getAdLink();
                if (!linkDownload.isEmpty()) {
                    try {
                        // If no app can handle the link, the exception is swallowed and the
                        // activity still finishes below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkDownload)));
                    } catch (ActivityNotFoundException anfe) {
                    }
                } else {
                    try {
                        // The market: scheme targets an installed store app. When none handles it,
                        // the same package id is opened as a web page instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
                // The activity finishes after every image tap, whether or not a target opened.
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
