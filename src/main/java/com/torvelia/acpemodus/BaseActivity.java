/*
 * Common parent activity: it shows short toasts through a stored activity and provides empty hooks
 * that subclasses override to act when a splash, a banner or a delayed start finishes.
 */
package com.torvelia.acpemodus;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of every screen: keeps the activity it was set up with and offers the hooks that the
 * screens call when their splash, banner or delayed start is done.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Points at this screen until initActivity replaces it; showMessage uses whichever activity is
     * stored.
     */
    private Activity activity = this;

    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivityContext() {
        return activity;
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    protected void onSplashHidden() {
    }

    protected void onBannerLoadFinished() {
    }

    protected void onDelayedStart() {
    }
}
