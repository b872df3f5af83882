/*
 * Shared base for list fragments that holds the root, progress and empty views and the paging
 * state. It hides the progress bar whenever a request succeeds or fails. Subclasses must set
 * rootView and emptyView themselves, and each show or hide helper does nothing while its view is
 * still null.
 */
package com.torvelia.acpemodus.fragment;

import android.os.Bundle;
import android.view.View;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.network.RequestMarker;

import lib.common.core.ui.CoreFragment;

public class BaseFragment extends CoreFragment implements RequestMarker {
    protected View rootView;
    protected View progressBar;
    protected View emptyView;
    /**
     * Paging state that subclasses read and advance: page starts at 1, and perPage is both the
     * requested page size and the test for a full page.
     */
    int page = 1;
    int perPage = 30;
    boolean canLoadMore = true;


    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is never set in this class, so unless a subclass sets it before this runs,
        // progressBar stays null and both progress helpers return early.
        if (rootView == null) {
            return;
        }

        progressBar = rootView.findViewById(R.id.progressBar);
    }

    @Override
    public void onRequestError (int requestId, String error) {
        super.onRequestError(requestId, error);

        hideProgress();
    }

    @Override
    public void onRequestSuccess (int requestId, Object response, String rawResponse) {
        super.onRequestSuccess(requestId, response, rawResponse);

        hideProgress();
    }

    public void hideEmptyView() {
        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(View.GONE);
    }

    public void hideProgress() {
        if (progressBar == null) {
            return;
        }
        // Hidden after one second (1000 ms). A showProgress call during that second is undone
        // when the delay ends.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void showEmptyView() {
        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
    }

}
