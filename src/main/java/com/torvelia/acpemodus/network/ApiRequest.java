/*
 * Dispatches on the numeric request id: each id names one ServerApi call, ids 4 and 5 share the
 * post-count call, and an unknown id throws. The value returned is cast to ApiResponse afterwards,
 * so every ServerApi method used here must return one.
 */
package com.torvelia.acpemodus.network;

import android.content.Context;

import lib.common.core.model.DataMap;
import lib.common.core.task.RequestCallback;

/**
 * Runs the ServerApi call for its request id in the background, with the DataMap added under
 * "parram", and hands the ApiResponse to the callback: onSuccess with its data for status 1,
 * else onError with its error message.
 */
public class ApiRequest extends RequestTask {

    public ApiRequest(RequestCallback callback, int requestID, Context context) {
        super(callback, requestID, context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Read once for every id, though fetchCategories and fetchAdsSettings do not use it.
        DataMap param = (DataMap) paramMap.get("parram");
        switch (requestId) {
            case 0:
                return ServerApi.fetchCategories();
            case 1:
                return ServerApi.fetchCategoryItems(param);
            case 2:
                return ServerApi.fetchAdsSettings(context);
            case 3:
                return ServerApi.likeReaction(param);
            case 4: // download count
            case 5: // view count
                return ServerApi.sendPostCount(param);
            case 6:
                return ServerApi.fetchComments(param);
            case 7:
                return ServerApi.saveComment(param);
            case 8:
                return ServerApi.searchItems(param);
            case 9:
                return ServerApi.fetchRelatedItems(param);
            default:
                throw new IllegalArgumentException("Unknown request id " + requestId);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        ApiResponse response = (ApiResponse) result;
        // Any other status, for example 0, goes to onError with the response's message; onSuccess
        // always receives null as its third argument.
        if (response.getStatus() == 1) {
            callback.onSuccess(requestId, response.getData(), null);
        } else {
            callback.onError(requestId, response.getErrorMessage());
        }
    }
}
