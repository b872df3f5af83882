/*
 * Shows one category, passed as the "data" intent extra, as tabs in a ViewPager, with a search row
 * that sends an API request (task code 8) on every text change and lists the results over the
 * tabs. onCreate binds the views before setupContent uses them, then wires a gift button that
 * opens a reward dialog. The category id is saved to the app prefs, and the shared AdsManager
 * requests an interstitial when the screen starts and tries to show one whenever another activity
 * returns a result.
 */
package com.torvelia.acpemodus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.core.task.RequestCallback;
import lib.common.core.model.DataMap;
import lib.common.core.util.DataMapUtils;
import lib.common.core.util.KeyboardUtils;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.action.AdCallback2;
import com.torvelia.acpemodus.adapter.ItemAdapter;
import com.torvelia.acpemodus.adapter.TabPagerAdapter;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.keys.CategoryKeys;
import com.torvelia.acpemodus.network.ApiRequest;
import com.torvelia.acpemodus.network.AppPrefs;

import java.util.ArrayList;

import org.json.JSONException;

public class SubCategoryActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    /**
     * Replaced in setupContent by the "data" extra; the empty map is only the value held before
     * that.
     */
    DataMap category = new DataMap();
    LinearLayout viewTypeLayout;

    LinearLayout searchTextLayout;
    RelativeLayout searchButton;
    ImageView backSearchButton;
    ImageView cancelSearchButton;
    EditText searchEditText;
    /**
     * Search row starts hidden, matching the visibility set in bindViews; both the search and back
     * buttons toggle this flag.
     */
    boolean searchVisible = false;
    ApiRequest searchTask;
    String searchText = "";
    DataMap searchParams = new DataMap();
    ItemAdapter searchAdapter;

    ArrayList<DataMap> searchResults = new ArrayList<>();
    /**
     * Only task code 8 is handled; the callback object is cast to a list of results, which
     * replaces the adapter's items.
     */
    RequestCallback searchCallback = new RequestCallback() {
        @Override
        public void onSuccess(int taskCode, Object callbackObject, String imsg) {
            super.onSuccess(taskCode, callbackObject, imsg);
            if (taskCode == 8) {
                searchResults = (ArrayList<DataMap>) callbackObject;
                searchAdapter.replaceItems(searchResults);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
        }
    };

    RecyclerView searchList;
    TextView typeText;
    TextView versionText;
    ImageView giftImage;

    /**
     * False shows the search field and hides the type row and search button. True restores the
     * normal row.
     */
    private void setSearchMode(boolean hideSearch) {
        if (!hideSearch) {
            viewTypeLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            searchTextLayout.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            KeyboardUtils.showKeyboard(this, searchEditText);
        } else {
            viewTypeLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchTextLayout.setVisibility(View.GONE);
            searchEditText.setText("");
        }
    }


    private void setupContent() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // getParcelableExtra returns null when the "data" extra is absent, and the getString call
        // below then throws.
        category = getIntent().getParcelableExtra("data");
        String categoryId = category.getString("cat_id", "");
        AppPrefs.saveCategoryId(this, categoryId);

        typeText.setText(getCategoryName());
        // Version text starts as a fixed string and is reset to it in onActivityResult.
        versionText.setText("1.1.0");

        // Runs onDelayedStart 2000 ms after setup, posted on the version text view.
        versionText.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDelayedStart();
            }
        }, 2000);

        initActivity(this);

        try {
            String keyMenus = category.getString(CategoryKeys.keyMenus, "");
            // The menus field holds JSON text that is turned into the tab list; on a parse error
            // the error is tracked and the pager stays without tabs.
            pagerAdapter.setItems(DataMapUtils.toList(keyMenus));
            tabLayout.setupWithViewPager(viewPager);
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }

        // Only prepares or loads an interstitial; nothing is shown here.
        AdsManager.getInstance(this).requestFullAd();

        searchButton.setOnClickListener(this);
        backSearchButton.setOnClickListener(this);
        cancelSearchButton.setOnClickListener(this);

        searchAdapter = new ItemAdapter(this);
        searchList.setHasFixedSize(true);
        searchList.setItemAnimator(new DefaultItemAnimator());
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter);
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_MOVE:
                        KeyboardUtils.hideKeyboard(SubCategoryActivity.this, searchEditText);
                        break;
                }
                // Returning false leaves the touch to the list, so it still scrolls while the
                // keyboard hides on any press or move.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                int visibility = View.GONE;
                // Params are rebuilt only for non-empty text; clearing the field hides the list
                // and cancel button, yet search() still runs with the last non-empty params.
                if (!searchText.isEmpty()) {
                    visibility = View.VISIBLE;
                    searchParams = new DataMap();
                    searchParams.putString("s", searchText);
                }
                cancelSearchButton.setVisibility(visibility);
                searchList.setVisibility(visibility);
                // Every change, one character at a time, starts a new request; searchTask holds
                // only the latest.
                search();

            }
        });

    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.navigation);
        giftImage = findViewById(R.id.imgGift);
        typeText = findViewById(R.id.tvType);
        versionText = findViewById(R.id.tvVersion);
        viewTypeLayout = findViewById(R.id.lnViewType);
        searchTextLayout = findViewById(R.id.lnViewTextSearch);
        searchButton = findViewById(R.id.rlBtSearch);
        backSearchButton = findViewById(R.id.imgBackSearch);
        cancelSearchButton = findViewById(R.id.imgCancelSearch);
        searchEditText = findViewById(R.id.edtSearch);
        searchList = findViewById(R.id.rcListSearch);

        // Initial state: normal type row and search button shown, search field and cancel button
        // hidden.
        toolbar.setVisibility(View.VISIBLE);
        viewTypeLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        searchTextLayout.setVisibility(View.GONE);
        cancelSearchButton.setVisibility(View.GONE);
    }

    public String getCategoryName() {
        return category.getString(CategoryKeys.keyName, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity gives the interstitial a chance to show, subject to the
        // AdsManager show interval.
        AdsManager.getInstance(this).showInterstitialIfReady();
        // Overwrites the free-download count the gift dialog may have written into this view.
        versionText.setText("1.1.0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackSearch:
                // Passing the current flag and then flipping it makes each tap toggle: false opens
                // search, true closes it.
                setSearchMode(searchVisible);
                KeyboardUtils.hideKeyboard(this, searchEditText);
                searchVisible = !searchVisible;
                break;
            case R.id.rlBtSearch:
                setSearchMode(searchVisible);
                searchVisible = !searchVisible;
                break;
            case R.id.imgCancelSearch:
                // Clearing the text goes through the text watcher, which hides the list and the
                // cancel button.
                searchEditText.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        bindViews();
        setupContent();

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("ShowVongQuayMayMan", "", "");

                RewardDialogFragment rewardDialogFragment = new RewardDialogFragment("", new AdCallback2() {
                    @Override
                    public void onShowAds() {
                        // After the dialog's ad, the version line shows the free-download count
                        // RewardDialogFragment keeps for this context.
                        versionText.setText(RewardDialogFragment.getFreeDownloads(SubCategoryActivity.this) + " download free");
                        MyApplication.getInstance().trackEvent("ShowVongQuayMayMan->ShowAds", "", "");
                    }

                    @Override
                    public void onDownload() {
                        MyApplication.getInstance().trackEvent("ShowVongQuayMayMan->Download", "", "");
                    }
                });
                rewardDialogFragment.show(getSupportFragmentManager(), rewardDialogFragment.getTag());
            }
        });
    }

    public void search() {
        searchTask = new ApiRequest(searchCallback, 8, this);
        // The whole params map goes under the key "parram"; its "s" entry holds the current search
        // text.
        searchTask.addParam("parram", searchParams);
        searchTask.execute();
    }
}
