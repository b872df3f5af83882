/*
 * Drives the detail screen of item 101 in category 1. It covers the counts the screen shows and
 * reports back to the server, likes, comments with replies, and four download paths: free, failed,
 * unlocked by a code, and unlocked by a rewarded video when no free downloads remain. Each test
 * opens the screen with an item fetched from the server, sometimes edited first. Afterwards it
 * fetches the server's data again to see what the screen recorded. grantStorage answers the
 * storage permission request by hand.
 */
package com.torvelia.acpemodus;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.collector.gottimod.R;
import com.torvelia.acpemodus.adapter.ItemAdapter;
import com.torvelia.acpemodus.adapter.RelatedItemAdapter;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.network.AppPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import lib.common.core.model.DataMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemDetailTest extends AppHarness {
    ItemDetailActivity detail;

    private void open(String catId, String postId, String type) throws Exception {
        // Fetches the item from the server on each call, so its counts are current.
        open(item(catId, postId), type);
    }

    private void open(DataMap item, String type) {
        // category is always Maps here. type takes whatever value the caller gives, such as a tab
        // title.
        detail = launch(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class)
                .putExtra("data", item).putExtra("category", "Maps").putExtra("type", type));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheItemCountsTheViewAndOpensRelatedItems() throws Exception {
        // Two free downloads are stored before opening, so the screen reads them when it starts.
        RewardDialogFragment.addFreeDownloads(app, 2);
        open("1", "101", "Survival");
        assertEquals("Defend the walls of a great castle against waves of raiders.", text(R.id.tvDescription));
        assertEquals("Version: 1.1.1", text(R.id.tvVersion));
        assertEquals("maps", text(R.id.tvType));
        // The screen shows the counts of the item as it was passed in: 11 likes, 37 downloads and
        // 97 views.
        assertEquals("11", text(R.id.tvLike));
        assertEquals("37", text(R.id.tvDownload));
        assertEquals("97", text(R.id.tvView));
        assertEquals("2 download free", text(R.id.tvDownloadFree));
        // Opening the detail records a view. The server's count goes from 97 to 98 while the
        // screen still shows 97.
        waitFor("the view count", () -> count(item("1", "101"), "views") == 98);
        waitFor("the picture", () -> ((ImageView) detail.findViewById(R.id.img)).getDrawable() != null);

        RecyclerView related = detail.findViewById(R.id.listItemSmall);
        // There are four related items. Waiting for row 0's holder makes sure the row is laid out
        // before the click.
        waitFor("related items", () -> related.getAdapter().getItemCount() == 4
                && related.findViewHolderForAdapterPosition(0) != null);
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        // A related item opens another detail, passing smalllisst as its type.
        assertEquals("smalllisst", next.getStringExtra("type"));
    }

    @Test
    public void anItemWithoutAWholeLikeCountShowsInTheDetailAndInBothKindsOfRow() throws Exception {
        DataMap item = item("1", "101");
        // The like count is overwritten before opening. With the like saved, all three views show
        // 1: a count that is not a whole number reads as 0, and the saved like adds one.
        item.putString("post_like", "");
        AppPrefs.saveLike("101", app, true);
        open(item, "Survival");
        assertEquals("1", text(R.id.tvLike));

        ArrayList<DataMap> rows = new ArrayList<>(Collections.singletonList(item));
        // A list row and a related row are bound by hand through their adapters, without a
        // RecyclerView, to check the same rule in both.
        ItemAdapter adapter = new ItemAdapter(detail);
        adapter.setItems(rows);
        ItemAdapter.ItemViewHolder row = adapter.onCreateViewHolder(new FrameLayout(detail), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.tvLike)).getText().toString());
        RelatedItemAdapter related = new RelatedItemAdapter(detail);
        related.setItems(rows);
        RelatedItemAdapter.ItemViewHolder relatedRow = related.onCreateViewHolder(new FrameLayout(detail), 0);
        related.onBindViewHolder(relatedRow, 0);
        assertEquals("1", ((TextView) relatedRow.itemView.findViewById(R.id.tvLike)).getText().toString());
    }

    @Test
    public void likeAndUnlikeChangeTheLookTheCountsAndWhatIsKept() throws Exception {
        open("1", "101", "Survival");
        // A like changes the label and adds one to the count on screen at once. The server count
        // and the kept flag follow in the background.
        detail.findViewById(R.id.lnClickLike).performClick();
        assertEquals("Liked!", text(R.id.tvSetLike));
        assertEquals("12", text(R.id.tvLike));
        waitFor("the like", () -> count(item("1", "101"), "post_like") == 12 && AppPrefs.isLiked("101", app));

        // A second click undoes both, back to 11 likes and not liked.
        detail.findViewById(R.id.lnClickLike).performClick();
        assertEquals("Like this", text(R.id.tvSetLike));
        assertEquals("11", text(R.id.tvLike));
        waitFor("the unlike", () -> count(item("1", "101"), "post_like") == 11 && !AppPrefs.isLiked("101", app));
    }

    @Test
    public void commentsShowWithRepliesAndANewCommentIsSentAndShown() throws Exception {
        open("1", "101", "Survival");
        // Item 101 has two top-level comments.
        waitFor("the comments", () -> text(R.id.tvComment).equals("2"));
        // Related items that fill a page of ten leave the comments' page as it is.
        detail.apiListener.onSuccess(9, new ArrayList<>(items("1").subList(0, 10)), null);
        // The comment bar opens a popup window whose content view holds the list and the input
        // field.
        detail.findViewById(R.id.lnComment).performClick();
        View popup = detail.popupWindow.getContentView();
        RecyclerView list = popup.findViewById(R.id.rcView);
        waitFor("the comment rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The popup lists the two comments, and the first one holds two replies in its own nested
        // list.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView replies = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcItemComment);
        assertEquals(2, replies.getAdapter().getItemCount());

        EditText field = popup.findViewById(R.id.edtCmt);
        View send = popup.findViewById(R.id.imgSendCmt);
        // Text made only of spaces is not sent. After the real comment the total is 3, not 4.
        field.setText("   ");
        send.performClick();
        field.setText("Nice castle");
        // The send button is visible once there is text to send.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The screen's counter moves from 2 to 3 once the comment is sent.
        waitFor("the new comment", () -> text(R.id.tvComment).equals("3"));
        JSONArray stored = comments("101");
        assertEquals(3, stored.length());
        // The new comment is stored last, at index 2.
        assertEquals("Nice castle", stored.getJSONObject(2).getString("comment"));
    }

    private void download() throws Exception {
        // The download starts only after the permission is granted, and it ends with a success
        // alert.
        grantStorage();
        waitFor("the download", () -> latestAlert() != null && "Download success!".equals(
                ((TextView) latestAlert().findViewById(R.id.alertTitle)).getText().toString()));
    }

    private void grantStorage() {
        // The screen must have asked for write access first. Robolectric records the request but
        // never answers it, so the test grants the permission and calls the result method itself
        // with request code 100.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This toast shows that the download has begun.
        assertEquals("Start download!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeDownloadSavesTheFileCountsItAndOffersToOpenIt() throws Exception {
        // One free download and no code step send the button straight to the permission request.
        RewardDialogFragment.addFreeDownloads(app, 1);
        open("1", "101", "Survival");
        detail.findViewById(R.id.btnDownload).performClick();
        download();

        // The saved file must be a zip archive that contains manifest.json.
        try (ZipFile saved = new ZipFile(new File(detail.getDownloadPath()))) {
            assertTrue(saved.getEntry("manifest.json") != null);
        }
        // The server's download count goes from 37 to 38, and the free download is used up, from 1
        // to 0.
        waitFor("the download count", () -> count(item("1", "101"), "download") == 38);
        assertEquals(0, RewardDialogFragment.getFreeDownloads(app));
        assertEquals("0 download free", text(R.id.tvDownloadFree));
        // Confirming the success alert opens the file through a content URI under the app's own
        // authority.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.collector.gottimod", open.getData().getAuthority());
    }

    @Test
    public void aFailedDownloadIsReportedAndUsesUpNothing() throws Exception {
        RewardDialogFragment.addFreeDownloads(app, 1);
        DataMap item = item("1", "101");
        // Points the item at a file the server does not serve, so the download fails.
        item.putString("file", "http://mods.example/download/999/gone.mcaddon");
        open(item, "Survival");
        detail.findViewById(R.id.btnDownload).performClick();
        grantStorage();
        waitFor("the failure", () -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is used up: one free download remains and the server still counts 37.
        assertEquals(1, RewardDialogFragment.getFreeDownloads(app));
        assertEquals("1 download free", text(R.id.tvDownloadFree));
        assertEquals(37, count(item("1", "101"), "download"));
    }

    @Test
    public void theCodeDialogRefusesAnEmptyOrWrongCodeAndLetsTheRightOneDownload() throws Exception {
        // Enabling get_code adds a code step before the download. The link is the base that the
        // code is appended to.
        saveAds("{\"get_code\":{\"enable\":true,\"link\":\"http://mods.example/code.php?code=\"}}");
        RewardDialogFragment.addFreeDownloads(app, 1);
        open("1", "101", "Survival");
        detail.findViewById(R.id.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.edtSetCode);

        // Confirming with nothing typed is refused with a toast.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please enter CODE", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btnGetCode).performClick();
        String link = shadowOf(detail).getNextStartedActivity().getData().toString();
        // Get code opens the link with a four-digit code appended, and the test keeps those four
        // digits.
        assertTrue(link, link.matches("http://mods\\.example/code\\.php\\?code=\\d{4}"));
        String sent = link.substring(link.length() - 4);
        // Picks a code that must differ from the one sent: 1001 if 1000 was sent, else 1000.
        code.setText(sent.equals("1000") ? "1001" : "1000");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Invalid CODE", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the dialog open.
        assertTrue(dialog.isShowing());

        code.setText(sent);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // The right code closes the dialog and the download runs.
        assertFalse(dialog.isShowing());
        download();
    }

    @Test
    public void withoutFreeDownloadsIapOffersBuyingThenTheRewardedVideoUnlocksTheDownload() throws Exception {
        // No free downloads are added. With iap on and a video unit id, the screen first offers a
        // purchase and then a video.
        saveAds("{\"iap\":true,\"video\":\"video-unit\",\"list_sub\":[{\"id\":\"month_sub\",\"disable\":false}]}");
        // Prepares the rewarded ad. The idle after opening lets its setup run on the main looper.
        AdsManager.getInstance(app).createRewardedAd();
        open("1", "101", "Survival");
        idle();
        detail.findViewById(R.id.btnDownload).performClick();
        AlertDialog purchase = latestAlert();
        // The purchase offer's positive button reads Buy.
        assertEquals("Buy", purchase.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(purchase, DialogInterface.BUTTON_POSITIVE);
        // Billing is unavailable here, so buying fails with a toast. No permission was requested,
        // so no download started.
        assertEquals("Error Billing!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getLastRequestedPermission());

        // Declining the purchase brings up the offer to watch a video for 50 coins.
        press(purchase, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog watch = latestAlert();
        assertEquals("You need 50 coins to download. Watch videos get 50 coins free!", message(watch));
        // Watching the video unlocks the download; idling lets the ad's result reach the screen.
        press(watch, DialogInterface.BUTTON_POSITIVE);
        idle();
        download();
    }
}
