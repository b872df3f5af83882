/*
 * Tests what the application does at start: which activity it launches, the singletons it sets up,
 * and the analytics hits its tracking methods send. The hits are counted with hits() over text
 * fragments that a logged hit must contain.
 */
package com.torvelia.acpemodus;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHarness {

    @Test
    public void startSetsUpTheAppAndSendsTheInstallEventOnlyOnce() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertSame(app, MyApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.billingProcessor);
        assertEquals(1, hits("&ec=install", "&t=event"));

        // A second onCreate sends no second install event, so the count stays at 1.
        app.onCreate();
        assertEquals(1, hits("&ec=install"));
    }

    @Test
    public void screensEventsAndExceptionsGoThroughTheAppTracker() {
        app.trackScreen("ItemDetail");
        app.trackEvent("Download", "Maps", "mods");
        app.trackException(new IllegalStateException("broken"));

        // The screen name appears under "&cd" because Tracker.send adds the current screen name to
        // the hit.
        assertEquals(1, hits("&t=screenview", "&cd=ItemDetail"));
        assertEquals(1, hits("&t=event", "&ec=Download", "&ea=Maps", "&el=mods"));
        // The exception hit carries the class name and message as its description, and a fatal
        // flag of 0.
        assertEquals(1, hits("&t=exception", "IllegalStateException: broken", "&exf=0"));
    }
}
