/*
 * Runs a spin wheel in a bottom sheet. The spin button turns the wheel to a slot chosen by
 * pickRandomSlot. A wheel item click flagged as a user click requests a video ad and calls
 * showReward for that slot. showReward adds to the per-day free download count kept in Prefs, sets
 * freeRoll, and opens a confirm dialog whose buttons call the AdCallback2 given at construction
 * (onDownload or onShowAds) or show a rewarded ad. A video ad is also requested whenever the view
 * is built, and the sheet always opens fully expanded.
 */
package com.torvelia.acpemodus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.collector.gottimod.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.torvelia.acpemodus.AdsManager;
import com.torvelia.acpemodus.action.AdCallback2;
import com.torvelia.acpemodus.action.DialogCallback;
import com.torvelia.acpemodus.action.DialogHelper;
import com.torvelia.acpemodus.wheelview.LabelDrawable;
import com.torvelia.acpemodus.wheelview.WheelView;
import com.torvelia.acpemodus.wheelview.adapter.ListWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import lib.common.core.util.Prefs;

/**
 * Bottom-sheet spin wheel with six slots. The slot it lands on decides the reward text, how many
 * free downloads are added for today, and what the dialog buttons do.
 */
public class RewardDialogFragment extends BottomSheetDialogFragment {
    View spinButton;
    WheelView wheelView;
    /**
     * Set by showReward for the latest slot and read later by the dialog's positive button when
     * actionText is not empty.
     */
    boolean freeRoll = false;
    /**
     * Whether this is empty decides which of the two dialog callbacks showReward builds.
     */
    String actionText = "";
    /**
     * Stays null when the no-argument constructor is used, which makes onCreate dismiss the sheet.
     */
    AdCallback2 rewardListener;

    public RewardDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public RewardDialogFragment(String actionText, AdCallback2 callback) {
        this.actionText = actionText;
        rewardListener = callback;
    }

    // Free downloads are counted per calendar day, under a key whose day, month and year are kept
    // apart, so no two dates share one key.
    public static void addFreeDownloads(Context context, int count) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January puts 0 in the middle part. The key follows the
        // device's current day in its default time zone.
        String date = "" + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR);

        int freeDownloads = Prefs.getInt(date, context, 0);
        // Adds to today's stored total, which starts at 0; two calls with 2 and 5 leave 7.
        freeDownloads = freeDownloads + count;
        Prefs.put(date, freeDownloads, context);
    }
    /**
     * Builds the same key as addFreeDownloads, so both must build it the same way.
     */
    public static int getFreeDownloads(Context context) {
        Calendar calendar = Calendar.getInstance();
        String date = "" + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR);

        // Returns 0 when nothing has been stored today, so each new day starts from zero. Earlier
        // days' keys stay in Prefs but are no longer read.
        return Prefs.getInt(date, context, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system restores has no listener to report to, so it closes.
        if (rewardListener == null) {
            dismiss();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_vongquay, container, false);

        wheelView = view.findViewById(R.id.wheel_view);
        spinButton = view.findViewById(R.id.btnSpin);

        // The label order is the slot order. showReward's cases 0 to 5 and ColorWheelAdapter's
        // colours follow these indices, so reordering labels changes both rewards and colours.
        List<String> orangeLabels = new ArrayList<>();
        orangeLabels.add("+1 download");
        orangeLabels.add("Game over");
        orangeLabels.add("+2 download");
        orangeLabels.add("Watch video");
        orangeLabels.add("+5 download");
        orangeLabels.add("Continue");
        wheelView.setAdapter(new ColorWheelAdapter(orangeLabels, getActivity()));
        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView wheelView, int position, boolean userClick) {
                // Calls with userClick false do nothing.
                if( userClick){
                    // Requests another video ad just before the reward dialog, on top of the
                    // request made when the view was built.
                    AdsManager.getInstance(getActivity()).requestVideoAd();
                    showReward(position);
                    return;
                }
            }
        });
        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves the wheel; showReward runs from the item-click listener above, not
                // from here.
                wheelView.spinTo(pickRandomSlot());
            }
        });

        // A video ad is requested each time the sheet's view is built.
        AdsManager.getInstance(getActivity()).requestVideoAd();

        return view;
    }

    public void showReward(final int position) {
        // Each case from 0 to 5 sets its own message. Any other position gets an empty message and
        // keeps the previous freeRoll value.
        String rewardString = "No reward this time - Watch a video to receive a free foll now!";
        switch (position) {
            case 0:
                rewardString = "Free wheel roll";
                freeRoll = true;
                // Example: landing on slot 0 adds 1 to today's count before the dialog opens,
                // whichever button is pressed afterwards.
                addFreeDownloads(getActivity(), 1);
                break;
            case 1:
                rewardString = "No reward this time - Watch a video to receive a free foll now!";
                freeRoll = false;
                break;
            case 2:
                rewardString = "2 free rolls";
                freeRoll = true;
                addFreeDownloads(getActivity(), 2);
                break;
            case 3:
                rewardString = "You receive a mission - watch the video to get free download";
                freeRoll = false;
                // Slot 3 adds a free download but keeps freeRoll false, so the button text stays
                // "Yes".
                addFreeDownloads(getActivity(), 1);
                break;
            case 4:
                rewardString = "5 free rolls";
                freeRoll = true;
                addFreeDownloads(getActivity(), 5);
                break;
            case 5:
                rewardString = "No reward this time - Watch a video to receive a free foll now!";
                freeRoll = false;
                break;
            default:
                rewardString = "";
                break;
        }

        // Used as is only in the branch with action text; the empty-action branch sets it to "Yes"
        // again.
        String yesText ;
        if (freeRoll) {
            yesText = "Download";
        } else {
            yesText = "Yes";
        }
        DialogCallback callback;
        // With no action text, slots 1, 3 and 5 offer a rewarded ad. Every slot then finishes
        // through rewardListener.onShowAds.
        if (actionText.isEmpty()) {
            callback = new DialogCallback() {
                @Override
                public void onNegative() {
                    // In this branch Close also reports onShowAds, then dismisses the sheet.
                    rewardListener.onShowAds();
                    dismiss();
                }

                @Override
                public void onPositive() {
                    // onShowAds below runs right after the ad is requested, not after the ad ends.
                    if (position == 1 || position == 3 || position == 5) {
                        AdsManager.getInstance(getActivity()).showRewardedAd(new RewardedVideoAdListener() {
                            @Override
                            public void onRewarded(RewardItem rewardItem) {}

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {}

                            @Override
                            public void onRewardedVideoStarted() {}

                            @Override
                            public void onRewardedVideoCompleted() {}

                            @Override
                            public void onRewardedVideoAdClosed() {
                                // Once the ad is closed, the next video ad is requested; all other
                                // ad events are ignored.
                                AdsManager.getInstance(RewardDialogFragment.this.getActivity()).requestVideoAd();
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {}

                            @Override
                            public void onRewardedVideoAdOpened() {}

                            @Override
                            public void onRewardedVideoAdLoaded() {}
                        });
                    }

                    // Unlike Close, this button does not dismiss the sheet itself.
                    rewardListener.onShowAds();
                }
            };
            yesText = "Yes";
        } else {
            callback = new DialogCallback() {
                @Override
                public void onNegative() {
                    dismiss();
                }

                @Override
                public void onPositive() {
                    // freeRoll is true only after slots 0, 2 and 4, so those close the sheet and
                    // ask the listener to download.
                    if (freeRoll) {
                        dismiss();

                        rewardListener.onDownload();
                    } else {
                        // Slot 3 goes to onShowAds and closes the sheet without showing an ad
                        // here. Slots 1 and 5 show a rewarded ad and leave the sheet open.
                        if (position == 3) {
                            rewardListener.onShowAds();
                            dismiss();
                        } else {
                            AdsManager.getInstance(getActivity()).showRewardedAd(new RewardedVideoAdListener() {
                                @Override
                                public void onRewarded(RewardItem rewardItem) {}

                                @Override
                                public void onRewardedVideoAdFailedToLoad(int errorCode) {}

                                @Override
                                public void onRewardedVideoStarted() {}

                                @Override
                                public void onRewardedVideoCompleted() {}

                                @Override
                                public void onRewardedVideoAdClosed() {
                                    // Same reload on close as in the empty-action branch.
                                    AdsManager.getInstance(RewardDialogFragment.this.getActivity()).requestVideoAd();
                                }

                                @Override
                                public void onRewardedVideoAdLeftApplication() {}

                                @Override
                                public void onRewardedVideoAdOpened() {}

                                @Override
                                public void onRewardedVideoAdLoaded() {}
                            });
                        }
                    }
                }
            };
        }

        // The title and Close label are fixed; only the positive label, the message and the
        // callback vary by slot and actionText.
        DialogHelper.showConfirmDialog(getActivity(), yesText, "Close", "Today's reward", rewardString,  callback);
    }

    public int pickRandomSlot() {
        // nextInt(100) gives 0 to 99, and a new Random is made for each draw.
        int ratio = new Random().nextInt(100);
        // Values 41 to 99, 59 out of 100, land on slot 1 or 5 with equal chance, so each gets
        // about 29.5% from this branch alone.
        if (ratio > 40) {
            if (new Random().nextBoolean()) {
                return 5;
            } else {
                return 1;
            }
        } else {
            // In the remaining 41 of 100, 5% go to slot 4 and the rest pick 0 to 5 evenly.
            // Overall, slot 4 comes up about 8.5%, slots 0, 2 and 3 about 6.5% each, and slots 1
            // and 5 about 36% each.
            int random = new Random().nextInt(6);
            ratio = new Random().nextInt(100);
            if (ratio < 5) {
                return 4;
            } else {
                return random;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the design library's id for the sheet container, and
                // setting STATE_EXPANDED on show opens it at full height.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    /**
     * Gives each wheel slot a LabelDrawable that draws the slot's label text on a colour chosen by
     * its index.
     */
    private static class ColorWheelAdapter extends ListWheelAdapter<String> {
        private List<String> labels;
        private Context context;

        ColorWheelAdapter(List<String> list, Context context) {
            super(list);
            labels = list;
            this.context = context;
        }

        @Override
        public Drawable getDrawable(int index) {
            String keyword = labels.get(index);
            int color;
            // Indices 0 to 5 use the roulette colours for the six labels. Indices 6 to 10 and the
            // default branch give colours to longer lists.
            switch (index) {
                case 0:
                    color = context.getResources().getColor(R.color.item_roulette_1);
                    break;
                case 1:
                    color = context.getResources().getColor(R.color.item_roulette_2);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.item_roulette_3);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.item_roulette_4);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.item_roulette_5);
                    break;
                case 5:
                    color = context.getResources().getColor(R.color.item_roulette_6);
                    break;
                case 6:
                    color = context.getResources().getColor(R.color.deep_orange_a700);
                    break;
                case 7:
                    color = context.getResources().getColor(R.color.green_800);
                    break;
                case 8:
                    color = context.getResources().getColor(R.color.cyan_a700);
                    break;
                case 9:
                    color = context.getResources().getColor(R.color.light_blue_a700);
                    break;
                case 10:
                    color = context.getResources().getColor(R.color.indigo_a700);
                    break;
                default:
                    color = context.getResources().getColor(R.color.purple_a700);
                    break;
            }
            return new LabelDrawable(context, keyword, color);
        }
    }
}
