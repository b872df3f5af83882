/*
 * Tests rules that need no screen. These are ApiResponse status codes and messages, how
 * ServerApi.buildUrl joins parameters, how DataMap reads JSON and survives a Parcel, the per-day
 * free-download count in Prefs, how often the wheel draws each slot, and the defaults of
 * AdsManager. The settings test writes its settings with saveAds before each read, and counts
 * logged analytics hits with hits.
 */
package com.torvelia.acpemodus;

import android.os.Parcel;

import com.torvelia.acpemodus.fragment.RewardDialogFragment;
import com.torvelia.acpemodus.network.ApiResponse;
import com.torvelia.acpemodus.network.ServerApi;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

import lib.common.core.model.DataMap;
import lib.common.core.util.DataMapUtils;
import lib.common.core.util.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppHarness {

    @Test
    public void apiResponsesGiveTheMessageOfTheirStatus() {
        ApiResponse ok = new ApiResponse();
        ok.setData("data");
        // Setting data alone makes the status 1.
        assertEquals(1, ok.getStatus());

        ApiResponse serverError = new ApiResponse();
        serverError.markConnectError();
        assertEquals(-2, serverError.getStatus());
        assertEquals("Connect to server error!", serverError.getErrorMessage());

        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        try {
            ApiResponse offline = new ApiResponse();
            offline.checkNetwork();
            assertEquals(-1, offline.getStatus());
            assertEquals("Network not connected!", offline.getErrorMessage());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void buildUrlAppendsTheEncodedParameters() {
        // Null parameters return the URL unchanged, with no "?" added.
        assertEquals("http://mods.example/category.php", ServerApi.buildUrl("http://mods.example/category.php", null));
        DataMap params = new DataMap();
        params.putString("s", "red & blue");
        params.putInt("page", 2);
        // Values are form-encoded: "red & blue" becomes "red+%26+blue". Parameters follow in the
        // order they were put in the map.
        assertEquals("http://mods.example/api.php?s=red+%26+blue&page=2",
                ServerApi.buildUrl("http://mods.example/api.php", params));
        // When the URL already has a query, the parameters follow an "&". The existing "s" is
        // kept, so the key appears twice.
        assertEquals("http://mods.example/api.php?s=minion&s=red+%26+blue&page=2",
                ServerApi.buildUrl("http://mods.example/api.php?s=minion", params));
    }

    @Test
    public void dataMapsSurviveParcelsAndKeepNestedJsonAsText() throws Exception {
        ArrayList<DataMap> list = DataMapUtils.toList(
                "[{\"name\":\"Mods\",\"count\":5,\"disable\":true,\"menus\":[{\"name\":\"New\",\"cat_id\":\"3\"}]}]");
        DataMap category = list.get(0);
        // The JSON number 5 reads back as the string "5". A missing key returns the default given.
        assertEquals("5", category.getString("count", ""));
        assertTrue(category.getBoolean("disable", false));
        assertFalse(category.getBoolean("missing", false));
        // The nested "menus" array is kept as JSON text and must be parsed again with toList.
        assertEquals("3", DataMapUtils.toList(category.getString("menus", "")).get(0).getString("cat_id", ""));

        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be reset to 0 before the
        // copy is read.
        parcel.setDataPosition(0);
        DataMap copy = DataMap.CREATOR.createFromParcel(parcel);
        assertEquals(category.toJson().toString(), copy.toJson().toString());
        assertEquals("Mods", DataMapUtils.toDataMap(copy.toJson().toString()).getString("name", ""));
    }

    @Test
    public void freeDownloadsCountPerDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's key joins date, month and year with dashes, and Calendar.MONTH counts from
        // 0. Its value of 5 must not count today.
        Prefs.put(yesterday.get(Calendar.DATE) + "-" + yesterday.get(Calendar.MONTH) + "-" + yesterday.get(Calendar.YEAR), 5, app);
        // A key that runs day and month together ("1112026" is 1 Dec and 11 Feb) is no day's own.
        Calendar today = Calendar.getInstance();
        Prefs.put("" + today.get(Calendar.DATE) + today.get(Calendar.MONTH) + today.get(Calendar.YEAR), 7, app);
        // Neither stored value counts, so today starts at 0. Adding 2 and then -1 leaves 1, so
        // negative amounts subtract.
        assertEquals(0, RewardDialogFragment.getFreeDownloads(app));
        RewardDialogFragment.addFreeDownloads(app, 2);
        RewardDialogFragment.addFreeDownloads(app, -1);
        assertEquals(1, RewardDialogFragment.getFreeDownloads(app));
    }

    @Test
    public void theWheelDrawsEverySlotAndNoOther() {
        // An empty name and a null second argument are enough for pickRandomSlot to run without
        // the fragment being shown.
        RewardDialogFragment wheel = new RewardDialogFragment("", null);
        int[] seen = new int[6];
        // Over 3000 draws across 6 slots, a slot that is drawn even sometimes would almost surely
        // appear at least once. A count of 0 therefore means that slot is never drawn.
        for (int i = 0; i < 3000; i++) {
            seen[wheel.pickRandomSlot()]++;
        }
        for (int slot = 0; slot < 6; slot++) {
            assertTrue("slot " + slot, seen[slot] > 0);
        }
        // Slot 1 is drawn more often than slot 0, and slot 5 more often than slot 4, so the slots
        // are not equally likely.
        assertTrue(seen[1] > seen[0] && seen[5] > seen[4]);
    }

    @Test
    public void adSettingsFallBackToTheirDefaults() throws Exception {
        AdsManager ads = AdsManager.getInstance(app);
        // These are the values read before any settings are saved.
        assertEquals("month_5dola", ads.getSubscriptionId());
        assertFalse(ads.isAdsBlocked());
        assertFalse(ads.isCodeEnabled());
        // Entry "a" has no disable key and "b" has disable false, and the id read is "b". An
        // enabled get_code with an empty link still reads as not enabled.
        saveAds("{\"list_sub\":[{\"id\":\"a\"},{\"id\":\"b\",\"disable\":false}],"
                + "\"get_code\":{\"enable\":true,\"link\":\"\"},\"ads_block\":{\"is_block\":true}}");
        assertEquals("b", ads.getSubscriptionId());
        assertTrue(ads.isAdsBlocked());
        assertFalse(ads.isCodeEnabled());

        ads.logEvent("AdsBanner", "Loaded");
        saveAds("{\"debug\":true}");
        ads.logEvent("AdsBanner", "Loaded");
        // The count is 0 after both calls, so neither the blocking settings nor debug true produce
        // a hit. Only the empty settings at the next step do.
        assertEquals(0, hits("&ea=AdsBanner"));
        saveAds("{}");
        ads.logEvent("AdsBanner", "Loaded");
        assertEquals(1, hits("&ea=AdsBanner"));
    }
}
