package com.torvelia.acpemodus;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.core.model.DataMap;
import me.relex.circleindicator.CircleIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppHarness {
    MainActivity main;
    RecyclerView list;

    /**
     * This waits until at least one row is laid out, not just until the adapter has items, so
     * getChildAt works in the callers.
     */
    private void openMain() {
        main = launch(MainActivity.class, null);
        list = main.findViewById(R.id.list);
        waitFor("categories", () -> list.getChildCount() > 0);
    }

    @Test
    public void mainScreenShowsBannersAndTheEnabledCategories() {
        openMain();
        waitFor("the splash to hide", () -> main.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
        assertTrue(((LinearLayout) main.findViewById(R.id.lnBannerView)).getChildCount() > 0);
        // Five banner pages are expected, with one indicator dot per page.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(5, ((CircleIndicator) main.findViewById(R.id.circle)).getChildCount());

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCount)).getText().toString());
        }
        // Seven enabled categories are expected, in the order the rows are laid out.
        assertEquals(Arrays.asList("340+ Maps", "80+ Builder", "500+ Mods", "120+ Seeds", "40+ Servers",
                "60+ Packs", "90+ Textures"), rows);
    }

    @Test
    public void serverDownShowsTheErrorAndOfflineAlsoADialogWhoseButtonClosesTheApp() {
        // With the server stopped but the network still present, the app reports the failure only
        // as a toast, with no alert dialog.
        server.stop();
        main = launch(MainActivity.class, null);
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network not connected!", ShadowToast.getTextOfLatestToast());
        assertNull(latestAlert());

        // Clearing the active network makes the second launch find the device offline, and the app
        // answers with a dialog instead of only a toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main = launch(MainActivity.class, null);
        waitFor("the offline dialog", () -> latestAlert() != null);
        AlertDialog dialog = latestAlert();
        assertEquals("Clode", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachTileAndEachRowOpensItsCategory() {
        openMain();
        // tiles and ids are parallel arrays: the tile at index i must open the category whose id
        // is ids[i].
        int[] tiles = {R.id.imgMaps, R.id.imgBuilDing, R.id.imgMods, R.id.imgSeeds, R.id.imgServers,
                R.id.imgPacks, R.id.imgTextures};
        String[] ids = {"maps", "builder", "mods", "seeds", "servers", "packs", "textures"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(SubCategoryActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ids[i], ((DataMap) next.getParcelableExtra("data")).getString("id", ""));
        }

        // Row 2 is the third row, "500+ Mods", so its intent must carry the name "Mods".
        list.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Mods", ((DataMap) next.getParcelableExtra("data")).getString("name", ""));
    }

    @Test
    public void giftSpinsTheWheelAndAddsTheWonFreeDownloads() {
        openMain();
        main.findViewById(R.id.imgGift).performClick();
        idle();
        Fragment sheet = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof RewardDialogFragment);
        ((RewardDialogFragment) sheet).getDialog().findViewById(R.id.btnSpin).performClick();
        // Four seconds of looper time let the spin finish and the result dialog appear.
        idleFor(4);

        AlertDialog reward = latestAlert();
        String text = message(reward);
        // Each reward text is mapped to the downloads it grants. For example, "2 free rolls" gives
        // 2 and a mission gives 1. Any other text counts 0 and must then be the no-reward message.
        int won = text.equals("Free wheel roll") ? 1 : text.equals("2 free rolls") ? 2
                : text.equals("5 free rolls") ? 5 : text.startsWith("You receive a mission") ? 1 : 0;
        if (won == 0) {
            assertTrue(text, text.startsWith("No reward this time - Watch a video"));
        }
        assertEquals(won, RewardDialogFragment.getFreeDownloads(main));
        press(reward, DialogInterface.BUTTON_POSITIVE);
        // The label shows the count followed by " download free", for example "2 download free".
        assertEquals(won + " download free", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
    }
}
