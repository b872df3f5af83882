/*
 * Builds the home screen: a splash overlay, an ad banner, a pager of banners, a category list and
 * seven category image buttons. onCreate must call bindViews before setupContent, because
 * setupContent dereferences the bound view fields. setupContent starts a category request. Its
 * success stores the list in categories, and the shared onClick handler searches that list by id
 * to build the intent for SubCategoryActivity. The splash is hidden only from the banner ad
 * callbacks. versionText shows a fixed string that the reward dialog replaces with a free-download
 * count, and onActivityResult resets it.
 */
package com.torvelia.acpemodus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.collector.gottimod.R;
import com.google.android.gms.ads.AdSize;
import com.torvelia.acpemodus.action.AdCallback;
import com.torvelia.acpemodus.action.AdCallback2;
import com.torvelia.acpemodus.action.DialogCallback;
import com.torvelia.acpemodus.action.DialogHelper;
import com.torvelia.acpemodus.adapter.BannerPagerAdapter;
import com.torvelia.acpemodus.adapter.CategoryAdapter;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.keys.CategoryKeys;
import com.torvelia.acpemodus.network.ApiRequest;
import com.torvelia.acpemodus.network.RequestMarker;
import lib.common.core.model.DataMap;
import lib.common.core.network.NetworkUtils;
import lib.common.core.task.RequestCallback;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MainActivity extends BaseActivity implements RequestMarker, View.OnClickListener {

    /**
     * Hidden only inside the banner callbacks, so the splash stays up until AdsManager reports a
     * banner result.
     */
    View splashLayout;
    TextView toolbarTitle;
    TextView versionText;
    ImageView giftImage;

    private BannerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    RecyclerView recyclerView;
    CategoryAdapter recyclerAdapter;

    ImageView mapsImage;
    ImageView buildingImage;
    ImageView modsImage;
    ImageView seedsImage;
    ImageView serversImage;
    ImageView packsImage;
    ImageView texturesImage;

    LinearLayout bannerLayout;

    /**
     * Null until the category request succeeds. onClick ignores taps while it is null.
     */
    ArrayList<DataMap> categories;

    /**
     * Reused by every loop iteration in onClick, so after a click it holds the last list entry,
     * not necessarily the matched one.
     */
    DataMap currentCategory;
    String category = "";

    private void setupContent() {
        initActivity(MainActivity.this);

        // Retry the banner once; the splash is hidden either way
        AdsManager.getInstance(this).showBanner(bannerLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
            @Override
            public void onLoaded(boolean isLoaded) {
                if (!isLoaded) {
                    // The retry's callback hides the splash whatever its own result, so a second
                    // failure does not keep the splash on screen.
                    AdsManager.getInstance(MainActivity.this).showBanner(bannerLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
                        @Override
                        public void onLoaded(boolean isLoaded) {
                            splashLayout.setVisibility(View.GONE);
                            onSplashHidden();
                        }
                    });
                } else {
                    splashLayout.setVisibility(View.GONE);
                    onSplashHidden();
                }
            }
        });

        pagerAdapter = new BannerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached after the pager has its adapter, so it can read the page
        // count.
        circleIndicator.setViewPager(viewPager);

        recyclerAdapter = new CategoryAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recyclerAdapter);

        // Tag 0 and this activity as marker are passed to the request. The body is cast to a list
        // of DataMap, which both the adapter and the click handler use.
        new ApiRequest(new RequestCallback() {
            @Override
            public void onSuccess(int tag, Object body, String xml) {
                super.onSuccess(tag, body, xml);
                recyclerAdapter.updateItems((ArrayList<DataMap>) body);
                categories = (ArrayList<DataMap>) body;
            }

            @Override
            public void onError(int tag, String error) {
                super.onError(tag, error);
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
                // The toast shows on every error, but the dialog only when there is no connection.
                // Its positive action closes the activity and its negative does nothing.
                if (!NetworkUtils.isConnected(MainActivity.this)) {
                    DialogHelper.showDialog(MainActivity.this, "Clode", "Network not connected!", null, new DialogCallback() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            }
        }, 0, this).execute();

        toolbarTitle.setText(getResources().getText(R.string.app_name));
        versionText.setText("1.1.0");

        MyApplication.getInstance().trackScreen("MainActivity");

        // Ads are initialised after the banner request above was already issued.
        AdsManager.getInstance(this).initAds();

        // All seven category images share this activity's onClick, which tells them apart by view
        // id.
        mapsImage.setOnClickListener(this);
        buildingImage.setOnClickListener(this);
        modsImage.setOnClickListener(this);
        seedsImage.setOnClickListener(this);
        serversImage.setOnClickListener(this);
        packsImage.setOnClickListener(this);
        texturesImage.setOnClickListener(this);
    }

    private void bindViews() {
        splashLayout = findViewById(R.id.layoutSplash);
        toolbarTitle = findViewById(R.id.tvToolBar);
        versionText = findViewById(R.id.tvVersion);
        giftImage = findViewById(R.id.imgGift);
        viewPager = findViewById(R.id.view_pager);
        circleIndicator = findViewById(R.id.circle);
        recyclerView = findViewById(R.id.list);
        mapsImage = findViewById(R.id.imgMaps);
        buildingImage = findViewById(R.id.imgBuilDing);
        modsImage = findViewById(R.id.imgMods);
        seedsImage = findViewById(R.id.imgSeeds);
        serversImage = findViewById(R.id.imgServers);
        packsImage = findViewById(R.id.imgPacks);
        texturesImage = findViewById(R.id.imgTextures);
        bannerLayout = findViewById(R.id.lnBannerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result puts the fixed version text back, replacing a free-download count
        // shown earlier.
        versionText.setText("1.1.0");
    }

    @Override
    public void onClick(View v) {
        // Categories are not loaded yet (or the request failed)
        if (categories == null) {
            return;
        }
        int id = v.getId();
        // The intent is built before the match, so a tap whose category is not found still starts
        // SubCategoryActivity, just without a "data" extra.
        Intent intent = new Intent(MainActivity.this, SubCategoryActivity.class);
        switch (id) {
            case R.id.imgBuilDing:
                // The loop scans the whole list without breaking, and putExtra replaces the value,
                // so the last matching entry wins. For example, with ids [maps, builder, mods],
                // tapping building stores the builder entry while currentCategory ends on mods.
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("builder")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgMaps:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("maps")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgMods:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("mods")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgPacks:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("packs")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgSeeds:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("seeds")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgServers:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("servers")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
            case R.id.imgTextures:
                for (int i = 0; i < categories.size(); i++) {
                    currentCategory = categories.get(i);
                    category = currentCategory.getString(CategoryKeys.keyId, "");
                    if (category.equals("textures")) {
                        intent.putExtra("data", currentCategory);
                    }
                }
                break;
        }
        // Runs for every non-null categories list, even when no entry matched.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        // Must follow bindViews, since setupContent uses the bound views.
        setupContent();
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("ShowVongQuayMayMan", "", "");
                // The dialog gets an empty string and a callback. Only onShowAds changes the
                // screen, and both callbacks send analytics events.
                RewardDialogFragment dialog = new RewardDialogFragment("", new AdCallback2() {
                    @Override
                    public void onShowAds() {
                        // For example, if getFreeDownloads returns 3, the text reads "3 download
                        // free".
                        versionText.setText(RewardDialogFragment.getFreeDownloads(MainActivity.this) + " download free");
                        MyApplication.getInstance().trackEvent("ShowVongQuayMayMan->ShowAds", "", "");
                    }

                    @Override
                    public void onDownload() {
                        MyApplication.getInstance().trackEvent("ShowVongQuayMayMan->Download", "", "");
                    }
                });
                // A new fragment has no tag until it is added, so getTag() here supplies null.
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });
    }
}
