/*
 * Carries the outcome of one HTTP call. Status 1 with data means success, -1 means no connection
 * is available, and -2 means the server could not be reached or its reply could not be used.
 * getErrorMessage turns -1 and -2 into text and otherwise returns the generic message.
 */
package com.torvelia.acpemodus.network;

import lib.common.core.http.HttpClient;

public class ApiResponse {
	int status = 1;
	String errorMessage = "error(101)";
	Object data;

	public ApiResponse() {

	}

	public Object getData() {
		return data;
	}

	/**
	 * Also resets status to 1, so callers can replace the raw text with parsed data and still
	 * report success.
	 */
	public void setData(Object data) {
		this.status = 1;
		this.data = data;
	}

	/**
	 * Requires data to have been set first, because data is null on a fresh instance.
	 */
	public String getDataString() {
		return data.toString();
	}

	public String getErrorMessage() {
		if (status == -1) {
			errorMessage = "Network not connected!";
		}
		if (status == -2) {
			errorMessage = "Connect to server error!";
		}
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}
	public void markConnectError(){
		status = -2;
	}
	/**
	 * Sets the status to -1 when no connection is available, otherwise to -2.
	 */
	public void checkNetwork() {
		String testConnect = HttpClient.getInstance()
				.get("https://www.google.com");
		if (testConnect == null) {
			status = -1;
		} else {
			status = -2;
		}
	}
}
