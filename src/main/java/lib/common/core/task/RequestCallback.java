/*
 * Both hooks do nothing by default, so a caller overrides only the outcome it needs.
 */
package lib.common.core.task;

/**
 * Hears how an AsyncRequest ended, on the main thread.
 */
public class RequestCallback {

    public void onSuccess(int requestId, Object data, String message) {
    }

    public void onError(int requestId, String error) {
    }
}
