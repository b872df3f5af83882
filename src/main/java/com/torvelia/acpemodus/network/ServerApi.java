/*
 * Static calls to the content and settings servers. Each one fetches with get or posts with
 * HttpPoster, and returns the ApiResponse at once when its status is not 1. Otherwise it replaces
 * the raw text with parsed data: a list of DataMaps, a single DataMap, or, for ad settings, the
 * text OK after storing them. A caught parse failure turns the response into status -2, so callers
 * check getStatus before reading getData.
 */
package com.torvelia.acpemodus.network;

import android.content.Context;

import com.torvelia.acpemodus.AdsManager;
import com.torvelia.acpemodus.MyApplication;
import com.torvelia.acpemodus.keys.ItemKeys;

import java.util.ArrayList;

import lib.common.core.http.Headers;
import lib.common.core.http.HttpClient;
import lib.common.core.model.DataMap;
import lib.common.core.util.DataMapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /**
     * Returns the categories as an ArrayList of DataMaps. On a parse failure the exception is also
     * reported through trackException.
     */
    public static ApiResponse fetchCategories() {
        ApiResponse res = get("http://mods.example/category.php");
        if (res.getStatus() != 1)
            return res;
        try {
            res.setData(DataMapUtils.toList(res.getDataString()));
        } catch (Exception e) {

            e.printStackTrace();
            res.markConnectError();
            MyApplication.getInstance().trackException(e);
        }
        return res;
    }

    public static  ApiResponse fetchAdsSettings(Context activity) {
        DataMap param = new DataMap();

        param.putString("app_id", "YOUR_APP_ID");
        String url = "http://settings.example/setting/admob/get_adsid.php";
        // The parsed object goes to AdsManager.saveAdsData, and callers receive only the text OK,
        // not the settings themselves.
        ApiResponse res = get(buildUrl(url, param));
        if (res.getStatus() != 1)
            return res;
        try {
            JSONObject response = new JSONObject(res.getDataString());

            AdsManager.saveAdsData(response,activity);

            res.setData("OK");
        } catch (Exception e) {
            e.printStackTrace();
            res.markConnectError();
            MyApplication.getInstance().trackException(e);
        }
        return res;
    }

    public static ApiResponse fetchComments(DataMap data) {

        // The URL already has a query, so buildUrl appends the DataMap's parameters after an
        // ampersand.
        ApiResponse res = get(buildUrl("http://mods.example/api.php?comment&pid=1", data));
        if (res.getStatus() != 1)
            return res;
        try {
            res.setData(DataMapUtils.toList(res.getDataString()));
        } catch (Exception e) {

            e.printStackTrace();
            res.markConnectError();
            MyApplication.getInstance().trackException(e);
        }

        return res;
    }

    /**
     * Replaces the shared client's headers with an empty set first, so a content type left by an
     * earlier POST is not sent with this GET.
     */
    private final static ApiResponse get(String url) {
        HttpClient http = HttpClient.getInstance();
        http.setHeaders(new Headers.Builder().build());
        String response = http.get(url);

        ApiResponse apiResponse = new ApiResponse();
        if (response == null) {
            apiResponse.checkNetwork();
        } else {
            apiResponse.setData(response);
        }

        return apiResponse;
    }

    /**
     * Example: a URL ending in page.php with data giving "cat=5" becomes page.php?cat=5, while a
     * URL that already contains a question mark gets "&cat=5" appended. Null data returns the URL
     * unchanged.
     */
    public static String buildUrl(String url, DataMap data) {
        if (data == null) {
            return url;
        }
        String params = data.toQueryString();
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * Uses the same endpoint as fetchCategories, with the caller's parameters added to the query.
     */
    public static ApiResponse fetchCategoryItems(DataMap param) {
        ApiResponse res = get(buildUrl("http://mods.example/category.php", param));
        if (res.getStatus() != 1)
            return res;
        try {
            res.setData(DataMapUtils.toList(res.getDataString()));
        } catch (Exception e) {

            e.printStackTrace();
            res.markConnectError();
            MyApplication.getInstance().trackException(e);
        }
        return res;
    }

    public static ApiResponse saveComment(DataMap data) {
        ApiResponse response = HttpPoster.getInstance().postJson(
                "http://mods.example/api.php?savecomment", data);
        if (response.getStatus() != 1) {
            return response;
        }
        try {
            // A saved comment comes back as one DataMap. A parse failure marks status -2 but is
            // not reported to trackException.
            response.setData(DataMapUtils.toDataMap(response.getDataString()));
        } catch (Exception e) {
            e.printStackTrace();
            response.markConnectError();
        }
        return response;
    }

    public static ApiResponse likeReaction(DataMap param) {
        ApiResponse response = HttpPoster.getInstance().postJson(
                "http://mods.example/api.php?reaction=like&pid=1", param);
        if (response.getStatus() != 1) {
            return response;
        }
        try {
            // Only JSONException is caught here, so other parse errors propagate to the caller.
            response.setData(DataMapUtils.toDataMap(response.getDataString()));
        }catch (JSONException e) {
            e.printStackTrace();
            response.markConnectError();
        }
        return response;
    }
    public static ApiResponse sendPostCount(DataMap param) {
        ApiResponse response = HttpPoster.getInstance().postJson(
                "http://mods.example/api.php?postcount=view&pid=1", param);
        if (response.getStatus() != 1) {
            return response;
        }
        try {
            // Handled like likeReaction: the reply becomes one DataMap, and only a JSONException
            // is turned into -2.
            response.setData(DataMapUtils.toDataMap(response.getDataString()));
        }catch (JSONException e) {
            e.printStackTrace();
            response.markConnectError();
        }
        return response;
    }

    public static ApiResponse searchItems(DataMap data) {

        ApiResponse res = get(buildUrl("http://mods.example/api.php?s=minion", data));
        if (res.getStatus() != 1)
            return res;
        try {
            // Each element must be an object with description and name keys. JSONObject.getString
            // throws when either key is missing, which turns the whole search into status -2.
            JSONArray arr = new JSONArray(res.getDataString());
            ArrayList<DataMap> itemsList = DataMapUtils.toList(arr);
            for (int i = 0; i < arr.length(); i++) {
                DataMap item = new DataMap();
                JSONObject dataJson = arr.getJSONObject(i);
                item.putString(ItemKeys.keyDescription, dataJson.getString(ItemKeys.keyDescription));


                item.putString(ItemKeys.keyName, dataJson.getString(ItemKeys.keyName));
            }
            res.setData(itemsList);
        } catch (JSONException e) {
            e.printStackTrace();
            res.markConnectError();
        }
        return res;
    }
    public static ApiResponse fetchRelatedItems(DataMap data) {
        // Returns a list of DataMaps, with the same failure handling as fetchCategories.
        ApiResponse res = get("http://mods.example/category.php?cat=5");
        if (res.getStatus() != 1)
            return res;
        try {
            res.setData(DataMapUtils.toList(res.getDataString()));
        } catch (Exception e) {

            e.printStackTrace();
            res.markConnectError();
            MyApplication.getInstance().trackException(e);
        }
        return res;
    }

}
