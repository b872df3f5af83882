/*
 * Shows one item handed over in the launching Intent: its image, counters, a like toggle, a
 * comment popup, a related-items list, and a download that saves the item's file to external
 * storage. onCreate runs bindViews and then loadItemData, which reads the Intent extras, fills the
 * views, reports a view, and starts the comment and related-item requests. Every server call goes
 * through ApiRequest with a numeric id, and every result comes back to the shared apiListener,
 * which dispatches on that id. A download passes through handleDownload, which picks free
 * downloads, a subscription or a rewarded video before startDownload runs DownloadTask in the
 * background. The callbacks share and update fields such as liked, likeCount, page, relatedPage,
 * canLoadMore, rewarded and verifyCode.
 */
package com.torvelia.acpemodus;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.collector.gottimod.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvelia.acpemodus.action.AdCallback;
import com.torvelia.acpemodus.action.BillingCallback;
import com.torvelia.acpemodus.action.DialogCallback;
import com.torvelia.acpemodus.action.DialogHelper;
import com.torvelia.acpemodus.action.PermissionHelper;
import com.torvelia.acpemodus.adapter.CommentAdapter;
import com.torvelia.acpemodus.adapter.RelatedItemAdapter;
import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.keys.CategoryKeys;
import com.torvelia.acpemodus.keys.ItemKeys;
import com.torvelia.acpemodus.network.ApiRequest;
import com.torvelia.acpemodus.network.AppPrefs;

import lib.common.core.model.DataMap;
import lib.common.core.task.AsyncRequest;
import lib.common.core.task.RequestCallback;
import lib.common.core.util.KeyboardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class ItemDetailActivity extends BaseActivity {
    /**
     * loadItemData replaces this with the Intent's "data" parcelable, so the empty instance only
     * covers the time before that call.
     */
    DataMap itemData = new DataMap();
    TextView viewCountText;
    TextView downloadCountText;
    TextView commentCountText;
    ImageView image;
    TextView description;
    TextView version;
    View downloadButton;
    /**
     * category and type come from Intent extras and label every trackEvent call; type also picks
     * behaviour: "smalllisst" shows an interstitial on open and "notifi" starts MainActivity on
     * destroy.
     */
    String category = "";
    String type = "";
    LinearLayout adLayout;


    /**
     * Set from the item's keyPostId in loadItemData and used by the comment, count and
     * comment-post requests.
     */
    String postId = "";
    /**
     * Holds the latest text of the popup's edit field, written both by the TextWatcher and by the
     * send click.
     */
    String commentText;
    /**
     * Only the most recently received page of comments, not the full list.
     */
    ArrayList<DataMap> comments;
    CommentAdapter commentAdapter;
    RecyclerView relatedList;
    RelatedItemAdapter relatedAdapter;

    LinearLayout likeLayout;
    LinearLayout commentLayout;
    TextView likeLabel;
    TextView likeCountText;
    ImageView likeIcon;
    /**
     * Mirrors the AppPrefs like state for the current post: the like click re-reads it, toggleLike
     * flips it, and apiListener id 3 persists it.
     */
    boolean liked;
    PopupWindow popupWindow;

    /**
     * Key passed to AppPrefs.saveLike; the like click sets it to the item's post id before it
     * sends any like request, so the initial value is never saved by that path.
     */
    String likeId = "post_id";

    /**
     * Set true only in onRewarded and never reset here, so after one rewarded video every later
     * handleDownload in this activity skips the watch-ad dialog.
     */
    boolean rewarded = false;
    TextView typeText;
    TextView downloadFreeText;

    /**
     * Parsed from keyPostLike in loadItemData (0 when not a number), then moved up and down
     * locally by toggleLike.
     */
    int likeCount = 0;

    /**
     * page and relatedPage are page numbers sent to the server; each advances only after a full
     * page of perPage items arrives.
     */
    int page = 1;
    int relatedPage = 1;
    int perPage = 10;
    /**
     * Shared by the comment and the related-item results: loadNextPage clears it, and either list
     * receiving a full page sets it true again.
     */
    boolean canLoadMore = true;

    /**
     * Empty until "get code" is pressed; parseInt of an empty string throws, so confirming before
     * requesting a code always shows "Invalid CODE".
     */
    String verifyCode = "";


    /**
     * One callback for every ApiRequest in this activity; the apiId passed to each ApiRequest
     * constructor tells the results apart.
     */
    RequestCallback apiListener = new RequestCallback() {
        @Override
        public void onSuccess(int apiId, Object data, String message) {
            super.onSuccess(apiId, data, message);
            switch (apiId) {
                case 3: // like / unlike
                    // Persisted only after the server accepts; toggleLike already changed the UI,
                    // and on error the stored state stays as it was, so the next click re-reads
                    // the old value.
                    AppPrefs.saveLike(likeId, ItemDetailActivity.this, liked);
                    break;
                case 7: // comment posted
                    loadComments();
                    break;
                case 4: // download count
                case 5: // view count
                    break;
                case 6: // comments loaded
                    comments = (ArrayList<DataMap>) data;

                    // Shows the size of the page just received, e.g. 10 for a full page.
                    commentCountText.setText("" + comments.size());

                    if (page == 0)
                        commentAdapter.addItems(comments);
                    else commentAdapter.setItems(comments);

                    // A full page (e.g. 10 of perPage 10) means more may exist, so the next
                    // request asks for page 2; a short page leaves page and canLoadMore unchanged.
                    if (comments.size() == perPage) {
                        page++;
                        canLoadMore = true;
                    }
                    break;
                case 9: // related items loaded
                    ArrayList<DataMap> relatedItems = (ArrayList<DataMap>) data;
                    if (relatedPage == 0)
                        relatedAdapter.replaceItems(relatedItems);
                    else relatedAdapter.setItems(relatedItems);

                    // Same paging rule as the comments, but on relatedPage; it also reopens
                    // canLoadMore, which the comment loader reads.
                    if (relatedItems.size() == perPage) {
                        relatedPage++;
                        canLoadMore = true;
                    }
                    break;
            }
        }

        @Override
        public void onError(int apiId, String errorMessage) {
            super.onError(apiId, errorMessage);
            // Each known request reports failure as a long toast with the server's message; any
            // other id fails silently.
            switch (apiId) {
                case 3:
                case 7:
                case 4:
                case 5:
                case 6:
                case 9:
                    Toast.makeText(ItemDetailActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Must run after setContentView and before loadItemData, which writes into every view found
     * here; it also starts a full-screen ad request first.
     */
    private void bindViews() {
        AdsManager.getInstance(this).requestFullAd();

        // Placeholder; showCommentPopup replaces it with the real popup.
        popupWindow = new PopupWindow(this);
        adLayout = findViewById(R.id.layoutAds);
        image = findViewById(R.id.img);
        description = findViewById(R.id.tvDescription);
        version = findViewById(R.id.tvVersion);
        likeCountText = findViewById(R.id.tvLike);
        viewCountText = findViewById(R.id.tvView);
        downloadCountText = findViewById(R.id.tvDownload);
        commentCountText = findViewById(R.id.tvComment);

        likeLayout = findViewById(R.id.lnClickLike);
        likeLabel = findViewById(R.id.tvSetLike);
        likeIcon = findViewById(R.id.imgLike);
        commentLayout = findViewById(R.id.lnComment);
        downloadButton = findViewById(R.id.btnDownload);
        typeText = findViewById(R.id.tvType);
        downloadFreeText = findViewById(R.id.tvDownloadFree);

        relatedAdapter = new RelatedItemAdapter(this);
        relatedList = findViewById(R.id.listItemSmall);
        relatedList.setNestedScrollingEnabled(false);
        relatedList.setHasFixedSize(true);
        relatedList.setItemAnimator(new DefaultItemAnimator());
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        relatedList.setAdapter(relatedAdapter);
        initActivity(this);
    }

    /**
     * Sends "like" or "unlike" under id 3; like every request here, the parameters travel as one
     * DataMap under the key "parram".
     */
    private void sendReaction(String pid, String reaction) {
        DataMap param = new DataMap();
        param.putString("reaction", reaction);
        param.putString("pid", pid);
        AsyncRequest asyncRequest = new ApiRequest(apiListener, 3, this);

        asyncRequest.addParam("parram", param);
        asyncRequest.execute();
    }

    /**
     * The caller picks the id (5 for a view, 4 for a download); apiListener ignores both
     * successes.
     */
    private void sendCount(String pid, String type, int apiId) {
        DataMap param = new DataMap();
        param.putString("postcount", type);
        param.putString("pid", pid);
        AsyncRequest asyncRequest = new ApiRequest(apiListener, apiId, this);
        asyncRequest.addParam("parram", param);
        asyncRequest.execute();
    }

    /**
     * Sent under id 7, whose success reloads comments; the send button passes an empty parentId
     * for a top-level comment.
     */
    private void postComment(String pid, String parentId, String clientId, String content) {
        DataMap param = new DataMap();
        param.putString("pid", pid);
        param.putString("parent_id", parentId);
        param.putString("client_id", clientId);
        param.putString("content", content);
        AsyncRequest asyncRequest = new ApiRequest(apiListener, 7, this);
        asyncRequest.addParam("parram", param);
        asyncRequest.execute();
    }

    //popup window show comment
    private void showCommentPopup() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window_cmt, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        RecyclerView rcView = popupView.findViewById(R.id.rcView);

        TextView tvComment = popupView.findViewById(R.id.tvtypeComt);
        ImageView imgBack = popupView.findViewById(R.id.imgBack);
        tvComment.setText("Comment");

        EditText edtCmt = popupView.findViewById(R.id.edtCmt);
        ImageView imgSend = popupView.findViewById(R.id.imgSendCmt);
        edtCmt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the soft keyboard at once for the focused edit field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        rcView.setHasFixedSize(true);
        rcView.setItemAnimator(new DefaultItemAnimator());
        rcView.setLayoutManager(new LinearLayoutManager(this));
        rcView.setAdapter(commentAdapter);

        // Any touch or drag on the list hides the keyboard; returning false leaves the event to
        // the RecyclerView so it still scrolls.
        rcView.setOnTouchListener((v, event) -> {
            // hide keyboard
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    KeyboardUtils.hideKeyboard(this, edtCmt);
                    break;
            }
            return false;
        });

        edtCmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send icon is visible whenever the text is non-empty, including whitespace
                // only; the send click rejects that case.
                commentText = s.toString();
                if (!commentText.isEmpty()) {
                    imgSend.setVisibility(View.VISIBLE);
                } else {
                    imgSend.setVisibility(View.GONE);
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(ItemDetailActivity.this, edtCmt);
                popupWindow.dismiss();
            }
        });

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentText = edtCmt.getText().toString();
                // Text such as "   " trims to length 0 and is not posted.
                if (commentText.trim().length() == 0)
                    return;
                // The device's ANDROID_ID is sent as client_id for the comment.
                String androidId = Settings.Secure.getString(getActivityContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                postComment(postId, "", androidId, commentText);
                // Clearing the field fires afterTextChanged with empty text, which hides the send
                // icon again.
                edtCmt.setText("");
            }
        });
    }

    //load comments

    private void loadComments() {
        DataMap param = new DataMap();
        param.putString("pid", postId);
        param.putInt("per_page", perPage);
        param.putInt("page", page);
        AsyncRequest asyncRequest = new ApiRequest(apiListener, 6, this);
        asyncRequest.addParam("parram", param);
        asyncRequest.execute();
    }

    //load ItemData
    private void loadItemData() {
        // The launching Intent must carry "data" and a "type" extra, because type.equals is called
        // here and again in onDestroy.
        itemData = getIntent().getParcelableExtra("data");
        category = getIntent().getStringExtra("category");
        type = getIntent().getStringExtra("type");
        if (type.equals("smalllisst")) {
            AdsManager.getInstance(this).showInterstitialIfReady();
        }

        try {
            // E.g. "12" gives 12, while "" or "1.2k" throws NumberFormatException and gives 0.
            likeCount = Integer.parseInt(itemData.getString(ItemKeys.keyPostLike, ""));
        } catch (NumberFormatException e) {
            likeCount = 0;
        }

        //load like
        postId = itemData.getString(ItemKeys.keyPostId, "");
        likeCountText.setText(itemData.getString(ItemKeys.keyPostLike, ""));
        viewCountText.setText(itemData.getString(ItemKeys.keyViews, ""));
        downloadCountText.setText(itemData.getString(ItemKeys.keyDownload, ""));

        // The liked state is stored per post id on the device.
        liked = AppPrefs.isLiked(itemData.getString(ItemKeys.keyPostId, ""), this);
        if (!liked) {
            likeLayout.setBackground(getResources().getDrawable(R.drawable.custom_unlike));
            likeLabel.setText("Like this");
            likeLabel.setTextColor(getResources().getColor(R.color.black_overlay));
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_black));
        } else {
            // When this device has liked the post, the shown count is the server value plus one,
            // e.g. "12" shows 13.
            likeCount++;
            likeCountText.setText("" + likeCount);
            likeLayout.setBackground(getResources().getDrawable(R.drawable.custom_like));
            likeLabel.setText("Liked!");
            likeLabel.setTextColor(getResources().getColor(R.color.white));
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike));
        }

        //update view count on item
        sendCount(postId, "view", 5);

        typeText.setText(itemData.getString(CategoryKeys.keyId, ""));
        downloadFreeText.setText(RewardDialogFragment.getFreeDownloads(this) + " download free");

        // The thumbnail loads first; then the full image replaces it whether the thumbnail
        // succeeded or failed.
        ImageLoader.getInstance().displayImage(itemData.getString(CategoryKeys.keyThumbnail, ""), image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ImageLoader.getInstance().displayImage(itemData.getString(ItemKeys.keyImage, ""), image, MyApplication.createImageOptions());
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ImageLoader.getInstance().displayImage(itemData.getString(ItemKeys.keyImage, ""), image, MyApplication.createImageOptions());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        description.setText(itemData.getString(ItemKeys.keyDescription, ""));
        version.setText("Version: " + itemData.getString(ItemKeys.keyVersion, ""));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the code gate is on, showCodeDialog must be passed first and calls
                // handleDownload itself after a correct code.
                if (AdsManager.getInstance(ItemDetailActivity.this).isCodeEnabled()) {
                    showCodeDialog();
                } else {
                    handleDownload();
                }
            }
        });

        // With no file URL the download button is hidden, so no download can start from it.
        if (itemData.getString(ItemKeys.keyFile, "").isEmpty()) {
            downloadButton.setVisibility(View.GONE);
        }

       // The medium-rectangle banner is retried once on failure; onBannerLoadFinished runs after
       // the first success or after the second attempt, whatever its result.
       AdsManager.getInstance(this).showBanner(adLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
            @Override
            public void onLoaded(boolean success) {
                if (!success) {
                    AdsManager.getInstance(ItemDetailActivity.this).showBanner(adLayout, AdSize.MEDIUM_RECTANGLE, new AdCallback() {
                        @Override
                        public void onLoaded(boolean success) {
                            onBannerLoadFinished();
                        }
                    });
                } else {
                    onBannerLoadFinished();

                }
            }
        });

        // The rewarded video is preloaded only for users without a subscription, the only ones who
        // can reach showWatchAdDialog.
        if (!MyApplication.getInstance().hasActiveSubscription()) {
            AdsManager.getInstance(this).requestVideoAd();
        }

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // likeId and liked are re-read at click time so the request, the UI and the saved
                // preference all use this post's id.
                likeId = itemData.getString(ItemKeys.keyPostId, "");
                liked = AppPrefs.isLiked(likeId, ItemDetailActivity.this);
                toggleLike(likeId);
            }
        });

        // Created before loadNextPage so apiListener id 6 has an adapter to fill, and
        // showCommentPopup can show what has already loaded.
        commentAdapter = new CommentAdapter(this);
        loadNextPage();
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentPopup();
            }
        });

        // Related items are requested for the category id stored in AppPrefs, not the Intent's
        // "category" extra.
        loadRelatedItems();
    }

    //Unlike and Like post
    public void toggleLike(String postId) {
        if (!liked) {
            sendReaction(postId, "like");
            likeLayout.setBackground(getResources().getDrawable(R.drawable.custom_like));
            likeLabel.setText("Liked!");
            likeLabel.setTextColor(getResources().getColor(R.color.white));
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlike));
            likeCount++;
            likeCountText.setText("" + likeCount);
            liked = true;
        } else {
            sendReaction(postId, "unlike");
            likeLayout.setBackground(getResources().getDrawable(R.drawable.custom_unlike));
            likeLabel.setText("Like this");
            likeLabel.setTextColor(getResources().getColor(R.color.black_overlay));
            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_black));
            // The count stops at zero, so unliking at 0 still shows 0.
            if (likeCount > 0)
                likeCount--;
            likeCountText.setText("" + likeCount);
            liked = false;
        }
    }

    /**
     * Checks in order: remaining free downloads; then, with IAP on, an active subscription or a
     * purchase dialog; otherwise a reward already earned or the watch-ad dialog. E.g. with 2 free
     * downloads the download starts at once, and onPostExecute lowers the count to 1.
     */
    public void handleDownload() {
        if (RewardDialogFragment.getFreeDownloads(this) > 0) {
            startDownload();
            return;
        }

        if (AdsManager.getInstance(this).isIapEnabled()) {
            if (MyApplication.getInstance().hasActiveSubscription()) {
                startDownload();
                return;
            }
            DialogHelper.showPurchaseDialog(this, new DialogCallback() {
                @Override
                public void onNegative() {
                    MyApplication.getInstance().trackEvent("DialogIAP->Free", category, type);
                    // Choosing the free option still needs a rewarded video unless one was already
                    // earned in this activity.
                    if (rewarded) {
                        startDownload();
                    } else {
                        showWatchAdDialog();
                    }
                }

                @Override
                public void onPositive() {
                    MyApplication.getInstance().trackEvent("DialogIAP->Purchases", category, type);
                    // The download starts only from onPurchased; a failed purchase just shows a
                    // message.
                    MyApplication.getInstance().startSubscription(ItemDetailActivity.this, new BillingCallback() {
                        @Override
                        public void onPurchased() {
                            startDownload();
                        }

                        @Override
                        public void onFailed() {
                            showMessage("Error Billing!");
                        }
                    });
                }
            });
        } else {
            if (rewarded) {
                startDownload();
            } else {
                showWatchAdDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        bindViews();
        loadItemData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen came from a "notifi" launch, MainActivity is started as this activity is
        // destroyed.
        if (type.equals("notifi")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is handled the same way: the helper is re-initialised and the download
        // restarts if write-storage access is now granted; a denial does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.init(this);
        if (PermissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
        }
    }

    /**
     * E.g. a URL ending in "files%2Fpack.zip?alt=media" becomes ".../files/pack.zip?alt=media",
     * the last segment "pack.zip?alt=media" is cut at "?", and the result is the external storage
     * root plus "/pack.zip". Any exception is tracked and the relative name "file.tmp" is
     * returned.
     */
    public String getDownloadPath() {
        try {
            String[] spl = itemData.getString(ItemKeys.keyFile, "").replaceAll("%2F", "/").split("/");
            String[] split = spl[spl.length - 1].split("\\?");
            return Environment.getExternalStorageDirectory() + "/" + split[0];
        } catch (Exception ex) {
            MyApplication.getInstance().trackException(ex);
            return "file.tmp";
        }
    }

    /**
     * Stops a second comment request from going out until a full page in apiListener id 6 (or id
     * 9) sets canLoadMore again.
     */
    public void loadNextPage() {
        if (!canLoadMore)
            return;
        canLoadMore = false;
        loadComments();
    }

    /**
     * Results arrive in apiListener id 9, paged by relatedPage.
     */
    public void loadRelatedItems() {
        DataMap param = new DataMap();
        param.putString("cat", AppPrefs.getCategoryId(this));
        param.putInt("per_page", perPage);
        param.putInt("page", relatedPage);
        AsyncRequest asyncRequest = new ApiRequest(apiListener, 9, this);
        asyncRequest.addParam("parram", param);
        asyncRequest.execute();
    }

    /**
     * Builds a content URI with the package name as the FileProvider authority and grants read
     * access to the viewer; if that fails or no app can open it, a dialog offers to open a help
     * document instead.
     */
    protected void openDownloadedFile() {
        try {
            String filePath = getDownloadPath();

            Uri fileUri = FileProvider.getUriForFile(ItemDetailActivity.this, getPackageName(), new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION;
            intent.addFlags(flags);
            intent.setData(fileUri);
            startActivity(intent);
        } catch (Exception ex) {
            DialogHelper.showConfirmDialog(ItemDetailActivity.this, "User manual", "Close", null, "Minecraft not install", new DialogCallback() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive() {
                    try {
                        String urlText = "http://docs.example/policy/hdsd-app.pdf";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });
            // The exception is tracked after the dialog is shown.
            MyApplication.getInstance().trackException(ex);
        }
    }

    /**
     * rewarded is set in onRewarded, but the download starts only from onRewardedVideoAdClosed, so
     * closing the video before the reward starts nothing.
     */
    public void loadRewardAd() {
        AdsManager.getInstance(this).showRewardedAd(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewarded) {
                    startDownload();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled: "get code" makes a random code and opens the code
     * link with it appended; confirm compares the typed code with it as numbers and, on a match,
     * runs handleDownload.
     */
    public void showCodeDialog() {
        MyApplication.getInstance().trackEvent("ShowDialogCheckCode->GetCodeClick", category, type);
        Dialog customDialog = new Dialog(this);
        customDialog.setContentView(R.layout.dialog_confirm_download);
        customDialog.setCancelable(false);
        EditText edtSetCode = customDialog.findViewById(R.id.edtSetCode);
        TextView btnGetCode = customDialog.findViewById(R.id.btnGetCode);
        TextView btnConfirm = customDialog.findViewById(R.id.btnConfirm);
        ImageView btnCancel = customDialog.findViewById(R.id.btnCancel);

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("ShowDialogCheckCode->GetCodeClick", category, type);
                Random r = new Random();
                // nextInt(8999) yields 0..8998, so the code is 1000..9998, always four digits;
                // each press replaces the previous code.
                int randomNumber = r.nextInt(8999) + 1000;
                verifyCode = String.valueOf(randomNumber);
                String path = AdsManager.getInstance(ItemDetailActivity.this).getCodeLink() + verifyCode;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(i);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("ShowDialogCheckCode->ConfirmClick", category, type);
                String code = edtSetCode.getText().toString();

                if (code.isEmpty()) {
                    Toast.makeText(ItemDetailActivity.this, "Please enter CODE", Toast.LENGTH_SHORT).show();
                    return;
                }

                int enteredCode;
                int expectedCode;
                try {
                    // The comparison is numeric, so "01234" matches a code of 1234.
                    enteredCode = Integer.parseInt(code);
                    expectedCode = Integer.parseInt(verifyCode);
                } catch (NumberFormatException ex) {
                    // no code requested yet or not a number
                    Toast.makeText(ItemDetailActivity.this, "Invalid CODE", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (enteredCode != expectedCode) {
                    Toast.makeText(ItemDetailActivity.this, "Invalid CODE", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A correct code only opens handleDownload, whose free-download, subscription and
                // reward checks still apply.
                handleDownload();
                customDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Only the positive button leads further, by showing the rewarded video; closing only logs the
     * event.
     */
    public void showWatchAdDialog() {
        MyApplication.getInstance().trackEvent("Unlock", category, type);
        DialogHelper.showConfirmDialog(this, "Watch", "Close", null, "You need 50 coins to download. Watch videos get 50 coins free!", new DialogCallback() {
            @Override
            public void onNegative() {
                MyApplication.getInstance().trackEvent("Unlock->Close", category, type);
            }

            @Override
            public void onPositive() {
                MyApplication.getInstance().trackEvent("Unlock->Watch", category, type);
                loadRewardAd();
            }
        });
    }

    /**
     * When permissions are missing it returns without downloading; onRequestPermissionsResult
     * calls it again once write storage is granted.
     */
    public void startDownload() {
        MyApplication.getInstance().trackEvent("Download", category, type);

        PermissionHelper.init(this);
        if (!PermissionHelper.checkPermissions()) {
            return;
        }

        AsyncTask<Void, String, Void> asyncTask = new DownloadTask();

        // On Honeycomb and later the task runs on the thread pool; older versions use plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }

        // The toast appears as soon as the task is queued, not when it finishes.
        showMessage("Start download!");
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground streams the file,
     * onProgressUpdate moves the bar, and onPostExecute handles success or failure.
     */
    private class DownloadTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog progressDialog;
        /**
         * Non-null marks a failed download; onPostExecute reads it back on the UI thread.
         */
        private Exception error;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The first connection only supplies the content length; url.openStream opens a
                // second connection for the bytes.
                URL url = new URL(itemData.getString(ItemKeys.keyFile, ""));
                URLConnection connection = url.openConnection();
                connection.connect();
                int length = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());

                // Writes to the path from getDownloadPath, replacing any file already there.
                OutputStream output = new FileOutputStream(getDownloadPath());
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent done, e.g. 1024 bytes of a 2048-byte file gives "50".
                    publishProgress("" + (int) ((total * 100) / length));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception ex) {
                error = ex;
                MyApplication.getInstance().trackException(ex);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(new ContextThemeWrapper(ItemDetailActivity.this, android.R.style.Theme_Holo_Light_Dialog));

            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancellable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A failure only dismisses the dialog and shows a message: no download count is sent
            // and no free download is used.
            if (error != null) {
                progressDialog.dismiss();
                showMessage("Download failed!");
                return;
            }
            MyApplication.getInstance().trackEvent("Download Success", category, type);
            progressDialog.dismiss();

            // The download count is reported only after a successful download.
            sendCount(postId, "download", 4);

            // A free download is used only when some remain, e.g. 1 becomes 0; a paid or rewarded
            // download at 0 leaves it unchanged.
            if (RewardDialogFragment.getFreeDownloads(ItemDetailActivity.this) > 0) {
                RewardDialogFragment.addFreeDownloads(ItemDetailActivity.this, -1);
            }

            DialogHelper.showConfirmDialog(ItemDetailActivity.this, "Open", "Close", "Download success!", null, new DialogCallback() {
                @Override
                public void onNegative() {
                    MyApplication.getInstance().trackEvent("Download->Close", category, type);
                }

                @Override
                public void onPositive() {
                    MyApplication.getInstance().trackEvent("Download->Open", category, type);
                    openDownloadedFile();
                }
            });
            // The label is refreshed after the possible decrement so it shows the new count.
            downloadFreeText.setText(RewardDialogFragment.getFreeDownloads(ItemDetailActivity.this) + " download free");
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Each progress string is the integer percent built in doInBackground.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }
}
