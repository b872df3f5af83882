/*
 * Gives fragments empty request hooks, so a subclass overrides only the success or error case it
 * handles.
 */
package lib.common.core.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment that hears about the requests it starts.
 */
public class CoreFragment extends Fragment {

    public void onRequestSuccess(int requestId, Object response, String rawResponse) {
    }

    public void onRequestError(int requestId, String error) {
    }
}
