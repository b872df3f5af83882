/*
 * Shows one category's items as a scrolling list that loads pages from the API as the user nears
 * the end. onCreateView builds the list once, starts the first load and logs a screen event using
 * the hosting SubCategoryActivity's category name. loadPage clears canLoadMore before sending, and
 * the success callback sets it again only when a full page came back, so one request runs at a
 * time. Paging stops after a short page, and an error also leaves the flag cleared.
 */
package com.torvelia.acpemodus.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.MyApplication;
import com.torvelia.acpemodus.SubCategoryActivity;
import com.torvelia.acpemodus.adapter.ItemAdapter;
import com.torvelia.acpemodus.network.ApiRequest;

import java.util.ArrayList;

import lib.common.core.model.DataMap;
import lib.common.core.task.AsyncRequest;
import lib.common.core.task.RequestCallback;

public class CategoryFragment extends BaseFragment {
    RecyclerView recyclerView;
    ItemAdapter adapter;
    DataMap category;

    public CategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(DataMap category) {
        this.category = category;
        // setArguments must run before getArguments, which returns null until a Bundle has been
        // set.
        setArguments(new Bundle());
        getArguments().putParcelable("category", category);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments, so a fragment that the system restores has its category too.
        category = getArguments().getParcelable("category");
        // After the first call the stored view is returned as is, so the adapter, scroll listener,
        // first loadPage and tracking event are set up once per fragment instance.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        emptyView = rootView.findViewById(R.id.tvEmpty);

        adapter = new ItemAdapter(getActivity(), category.getString("name", ""));

        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Load the next page once the end of a full page is reached
                if ( ( visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // Example: with perPage 30, a list of 12 items never gets here. A list of 30
                    // scrolled to its last row calls loadPage, which still returns early if
                    // canLoadMore is false.
                    if (totalItemCount >= perPage) {
                        loadPage();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadPage();

        // The host is cast to SubCategoryActivity, so this fragment can only live inside that
        // activity.
        MyApplication.getInstance().trackEvent("Screen", ((SubCategoryActivity)getActivity()).getCategoryName(), category.getString("name", ""));
        return rootView;
    }

    public void loadPage() {
        if (!canLoadMore) {
            return;
        }
        canLoadMore = false;
        AsyncRequest request = new ApiRequest(new RequestCallback() {
            @Override
            public void onSuccess(int requestId, Object response, String rawResponse) {
                super.onSuccess(requestId, response, rawResponse);

                hideProgress();

                ArrayList<DataMap> items = (ArrayList<DataMap>) response;
                if (page == 0) {
                    adapter.replaceItems(items);
                } else {
                    adapter.setItems(items);
                }

                if (adapter.getItemCount() == 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
                // Only a response exactly perPage long (30) advances page and allows the next
                // load. With 29 or fewer items, canLoadMore stays false for this fragment.
                if (items.size() == perPage) {
                    page ++;

                    canLoadMore = true;
                }

            }

            @Override
            public void onError(int requestId, String error) {
                super.onError(requestId, error);
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }, 1, getActivity());

        DataMap dataMap = new DataMap();
        dataMap.putString("cat", category.getString("cat_id", ""));
        dataMap.putInt("per_page", perPage);
        dataMap.putInt("page", page);
        // All paging parameters go as one nested map under the "parram" key: the category's
        // cat_id, per_page and page.
        request.addParam("parram", dataMap);
        request.execute();

        // Shown after execute. The callbacks' hideProgress hides it one second after the response
        // arrives.
        showProgress();
    }
}
