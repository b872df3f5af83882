/*
 * Drives the real app with nothing faked but the server. ModsServer is started first and stopped
 * in finally, so it stops even when a step throws. The launcher activity is built and set up, and
 * then the main looper is idled in a loop. The loop ends once the list has items and the splash is
 * no longer visible, or after 15 seconds. The toolbar texts, the splash state and each row are
 * then printed, and the decor view is drawn into a PNG.
 */
package com.torvelia.acpemodus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.collector.gottimod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.ModsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=Launch): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric, prints what the main screen shows and saves a
 * screenshot to target/main-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        ModsServer server = ModsServer.startAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher intent comes from the manifest. Its component names the activity class,
            // which is loaded by name, so the class to start is never written here.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the findViewById calls below find laid-out views.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            RecyclerView list = activity.findViewById(R.id.list);
            View splash = activity.findViewById(R.id.layoutSplash);
            // This is a wall-clock deadline. If the list is still empty after 15 seconds, the loop
            // ends anyway and what the screen shows at that moment is printed.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end
                    && (list.getAdapter().getItemCount() == 0 || splash.getVisibility() == View.VISIBLE)) {
                // idle() runs the tasks already posted to the main thread, such as ad loads. The
                // sleep gives other threads time to post their results before the next pass.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // This advances the looper clock by 2 seconds, so delayed posts due in that window run
            // before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + ((TextView) activity.findViewById(R.id.tvToolBar)).getText()
                    + "  " + ((TextView) activity.findViewById(R.id.tvVersion)).getText());
            System.out.println("splash hidden: " + (splash.getVisibility() != View.VISIBLE));
            // getChildCount counts only the rows laid out on screen, which can be fewer than the
            // adapter's items.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("category: " + ((TextView) list.getChildAt(i).findViewById(R.id.tvCount)).getText());
            }
            View root = activity.getWindow().getDecorView();
            // If the decor view was never laid out, its width or height is 0 and createBitmap
            // throws.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is resolved against the working directory. The target folder must already
            // exist, or the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/main-screen.png");
        } finally {
            server.stop();
        }
    }
}
