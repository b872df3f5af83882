/*
 * Exercises the sub-category screen with the maps and packs categories from the server. It covers
 * one tab per menu, lists that load in pages of thirty, the empty view for a tab without items,
 * search within the screen, surviving a recreate, and rows that show an item and open its detail.
 * Tests reach each tab's views through the fragment manager and use waitFor wherever loading goes
 * over the network.
 */
package com.torvelia.acpemodus;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.torvelia.acpemodus.adapter.ItemAdapter;
import com.torvelia.acpemodus.fragment.CategoryFragment;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.network.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lib.common.core.model.DataMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryScreenTest extends AppHarness {
    /**
     * Set by open(); the rotation test replaces it with the recreated activity.
     */
    SubCategoryActivity screen;

    private void open(String categoryId) throws Exception {
        // The category goes into the data extra exactly as the server returned it.
        screen = launch(SubCategoryActivity.class,
                new Intent(app, SubCategoryActivity.class).putExtra("data", category(categoryId)));
    }

    private RecyclerView tabList(int tab) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // Takes the fragment index as the tab index. That fragment's view must already be created,
        // or getView() returns null.
        return fragments.get(tab).getView().findViewById(R.id.list);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsFollowTheMenusAndListTheirItemsThirtyAPage() throws Exception {
        open("maps");
        assertEquals("Maps", ((TextView) screen.findViewById(R.id.tvType)).getText().toString());
        TabLayout tabs = screen.findViewById(R.id.navigation);
        // The maps category has two menus, which gives two tabs in the server's order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Survival", tabs.getTabAt(0).getText().toString());
        assertEquals("Adventure", tabs.getTabAt(1).getText().toString());
        RecyclerView survival = tabList(0);
        // A full page holds thirty items. Adventure has only four, which makes it a single short
        // page.
        waitFor("the first page", () -> survival.getAdapter().getItemCount() == 30);
        waitFor("the other tab", () -> tabList(1).getAdapter().getItemCount() == 4);

        // Scrolling to the last row, index 29, asks for the next page. The adapter then holds the
        // five items of page two instead of 35, so a new page replaces the old one.
        survival.scrollToPosition(29);
        waitFor("the second page", () -> survival.getAdapter().getItemCount() == 5);
        // A TreeSet compares the ids without depending on row order.
        Set<String> secondPage = new TreeSet<>();
        for (int i = 0; i < 5; i++) {
            secondPage.add(((ItemAdapter) survival.getAdapter()).getItem(i).getString("post_id", ""));
        }
        assertEquals(new TreeSet<>(Arrays.asList("131", "132", "133", "134", "135")), secondPage);
    }

    @Test
    public void pagingStopsAfterAShortPage() throws Exception {
        open("maps");
        CategoryFragment adventure = (CategoryFragment) screen.getSupportFragmentManager().getFragments().get(1);
        waitFor("the short page", () -> tabList(1).getAdapter().getItemCount() == 4);
        // Lets two seconds of delayed work run, so that any late paging request would already have
        // started.
        idleFor(2);
        View progress = adventure.getView().findViewById(R.id.progressBar);
        assertEquals(View.GONE, progress.getVisibility());
        // Calling loadPage again after a short page keeps the progress bar hidden: paging has
        // stopped.
        adventure.loadPage();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aTabWithoutItemsShowsTheEmptyView() throws Exception {
        open("packs");
        // packs has three items in its first tab and none in its second.
        waitFor("both tabs", () -> tabList(0).getAdapter().getItemCount() == 3
                && screen.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // A tab with items keeps its empty view hidden.
        assertEquals(View.GONE, screen.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void theScreenComesBackFromARotationWithTheWheelOpen() throws Exception {
        ActivityController<SubCategoryActivity> controller = Robolectric.buildActivity(SubCategoryActivity.class,
                new Intent(app, SubCategoryActivity.class).putExtra("data", category("maps"))).setup();
        // The gift button opens the reward wheel. Idling commits that fragment before the
        // recreate.
        controller.get().findViewById(R.id.imgGift).performClick();
        idle();
        // recreate() rebuilds the activity the way a rotation does, saving and restoring its
        // state.
        controller.recreate();
        screen = controller.get();
        idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // The reward dialog fragment is not brought back with the new activity.
            assertFalse(fragment instanceof RewardDialogFragment);
        }
        // The rebuilt screen still loads its first page of thirty.
        waitFor("the first page", () -> tabList(0).getAdapter().getItemCount() == 30);
    }

    @Test
    public void searchListsWhatMatchesAndCancelAndBackClearAndClose() throws Exception {
        open("maps");
        // The search button replaces the type header with the search bar.
        screen.findViewById(R.id.rlBtSearch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnViewTextSearch).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lnViewType).getVisibility());

        EditText field = screen.findViewById(R.id.edtSearch);
        // Typing alone starts the search; there is no submit step.
        field.setText("castle");
        RecyclerView results = screen.findViewById(R.id.rcListSearch);
        // Four maps items match. The lower-case query finds names spelled Castle, so matching
        // ignores case.
        waitFor("the results", () -> results.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, results.getVisibility());
        for (int i = 0; i < 4; i++) {
            assertTrue(((ItemAdapter) results.getAdapter()).getItem(i).getString("name", "").contains("Castle"));
        }

        // Cancel clears the text and hides the results. Back then closes the search bar and
        // restores the header.
        screen.findViewById(R.id.imgCancelSearch).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        screen.findViewById(R.id.imgBackSearch).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.lnViewTextSearch).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnViewType).getVisibility());
    }

    @Test
    public void rowsShowTheItemWithItsPictureAndOpenItsDetail() throws Exception {
        // Saved before opening, so the like is already stored when the row is bound.
        AppPrefs.saveLike("101", app, true);
        open("maps");
        RecyclerView survival = tabList(0);
        waitFor("the first page", () -> survival.findViewHolderForAdapterPosition(0) != null);
        ItemAdapter adapter = (ItemAdapter) survival.getAdapter();
        RecyclerView.ViewHolder first = survival.findViewHolderForAdapterPosition(0);
        // The first row carries an ad inside its layoutAds container.
        assertTrue(((android.view.ViewGroup) first.itemView.findViewById(R.id.layoutAds)).getChildCount() > 0);

        int position = 0;
        // Looks for 101 in the loaded list, where it must appear.
        while (!adapter.getItem(position).getString("post_id", "").equals("101")) {
            position++;
        }
        survival.scrollToPosition(position);
        final int shown = position;
        waitFor("the row", () -> survival.findViewHolderForAdapterPosition(shown) != null);
        View row = survival.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("Castle Siege", text(row, R.id.tvName));
        // The server holds 11 likes for 101, as ItemDetailTest shows. The row shows 12 because the
        // like saved above adds one.
        assertEquals("12", text(row, R.id.tvLike));
        assertEquals("37", text(row, R.id.tvDownload));
        assertEquals("97", text(row, R.id.tvView));
        // Rows after the first keep their banner area hidden; when 101 is row 0, this check is
        // skipped.
        if (position != 0) {
            assertEquals(View.GONE, row.findViewById(R.id.lnBannerView).getVisibility());
        }
        ShimmerFrameLayout shimmer = row.findViewById(R.id.layoutShimmer);
        // The row is done once its image is drawn and the loading shimmer has stopped.
        waitFor("the picture", () -> ((ImageView) row.findViewById(R.id.img)).getDrawable() != null
                && !shimmer.isShimmerStarted());

        row.performClick();
        // The row starts the detail for a result, so the intent is read from the
        // started-for-result queue.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", ((DataMap) next.getParcelableExtra("data")).getString("post_id", ""));
        // type carries the tab's title. category must be set, but its value is not checked.
        assertEquals("Survival", next.getStringExtra("type"));
        assertNotNull(next.getStringExtra("category"));
    }
}
