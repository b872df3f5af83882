/*
 * Base class for the app's Robolectric tests. Before each test it starts ModsServer and clears the
 * AdsManager singleton, and after each test it stops the server. The helpers advance the main
 * looper while background requests run and launch activities through their lifecycle. They also
 * fetch the server's data through the app's own HttpClient, so tests compare against what the app
 * sees, and inspect analytics logs, dialogs and the ads config.
 */
package com.torvelia.acpemodus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lib.common.core.http.HttpClient;
import lib.common.core.model.DataMap;
import lib.common.core.util.DataMapUtils;
import stubserver.ModsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server (reached through the http proxy settings) and
 * a fresh AdsManager, with helpers to wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ModsServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        // A new server is started for every test and stopped in stopServer.
        server = ModsServer.startAsProxy();
        // Clearing the static instance makes this test's first getInstance call build a manager
        // for this test's application instead of reusing the previous test's manager.
        AdsManager.instance = null;
        // Cast to MyApplication because the tests set fields such as billingProcessor on it.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs the delayed tasks that fall due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 s of real time. Network and AsyncTask work runs on real threads, so
        // fake looper time alone cannot hurry it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass moves the looper 20 ms so that posted results and short delays run, then
            // checks the condition. The check comes before the deadline test, so a condition that
            // turns true on the last pass still passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real 20 ms sleep gives background threads time to make progress between
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than an early return.
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return. The tests also pass a null intent here.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A category as the main screen receives it from the stand-in server. */
    protected static DataMap category(String id) throws Exception {
        // Fetches the whole category list on every call and returns the first entry whose id
        // matches.
        for (DataMap category : DataMapUtils.toList(get("http://mods.example/category.php"))) {
            if (category.getString("id", "").equals(id)) {
                return category;
            }
        }
        throw new AssertionError("no category " + id);
    }

    /** The tab of the stand-in's data (by cat_id) as the app receives it. */
    protected static java.util.ArrayList<DataMap> items(String catId) {
        try {
            // JSONException becomes AssertionError so that callers can use this inside waitFor
            // lambdas, which cannot throw checked exceptions.
            return DataMapUtils.toList(get("http://mods.example/category.php?cat=" + catId));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static DataMap item(String catId, String postId) {
        // Fetches the tab again on every call, so it reflects counts the app has just changed on
        // the server.
        for (DataMap item : items(catId)) {
            if (item.getString("post_id", "").equals(postId)) {
                return item;
            }
        }
        throw new AssertionError("no item " + postId);
    }

    protected static JSONArray comments(String postId) throws Exception {
        return new JSONArray(get("http://mods.example/api.php?comment&pid=" + postId));
    }

    protected static String get(String url) {
        // Uses the app's HttpClient, so the request takes the same route as the app's own
        // requests.
        return HttpClient.getInstance().get(url);
    }

    protected static int count(DataMap item, String key) {
        // A missing or non-numeric count makes parseInt throw NumberFormatException. Inside
        // waitFor this fails the test at once instead of retrying.
        return Integer.parseInt(item.getString(key, ""));
    }

    /** How many analytics hits were logged that hold every given text. */
    protected static long hits(String... parts) {
        // A log line counts only if it contains every part, in any order. With no parts given,
        // every GAv4 line counts.
        return ShadowLog.getLogsForTag("GAv4").stream().filter(log -> {
            for (String part : parts) {
                if (!log.msg.contains(part)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog or has been dismissed, so
        // waitFor can poll it.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Returns null when the dialog shows no message view.
        return message == null ? null : message.getText().toString();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dismissal and any posted callbacks run before the test
        // reads the result.
        idle();
    }

    protected static void saveAds(String json) throws Exception {
        // Each call overwrites the config the app reads. The tests rely on this to change one
        // setting at a time between steps.
        AdsManager.saveAdsData(new JSONObject(json), RuntimeEnvironment.getApplication());
    }
}
