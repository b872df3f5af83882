/*
 * Sends POST requests through the shared HttpClient and wraps the reply in an ApiResponse. A null
 * reply triggers a connectivity probe that sets status -1 or -2, and any other reply becomes the
 * data with status 1. postJson is the public entry point and serializes a DataMap as JSON.
 */
package com.torvelia.acpemodus.network;

import lib.common.core.http.Headers;
import lib.common.core.http.HttpClient;
import lib.common.core.model.DataMap;

public class HttpPoster {

	private HttpPoster() {

	}
	private static HttpPoster instance;
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static HttpPoster getInstance() {
		if (instance == null) {
			instance = new HttpPoster();
		}
		return instance;
	}
	private final ApiResponse execute(Headers extraHeaders, String url,
			String body) {
		ApiResponse apiResponse = new ApiResponse();
		HttpClient http = HttpClient.getInstance();
		// The headers are set on the shared client, so they stay in place until another call
		// replaces them.
		http.setHeaders(extraHeaders);
		String response = http.post(url, body);

		if(response==null){
			apiResponse.checkNetwork();
		} else {
			apiResponse.setData(response);
		}
		
		return apiResponse;
	}

	public final ApiResponse postJson(String url, DataMap data) {
		Headers.Builder builder = new Headers.Builder();
		builder.contentType("application/json");
		return execute(builder.build(), url, data.toJson()
				.toString());
	}

}
