/*
 * Base AsyncRequest for server requests that passes the callback, request id and context to its
 * superclass. Subclasses must override doInBackground.
 */
package com.torvelia.acpemodus.network;

import android.content.Context;

import lib.common.core.task.AsyncRequest;
import lib.common.core.task.RequestCallback;

public class RequestTask extends AsyncRequest implements RequestMarker {

    public RequestTask(RequestCallback callback, int requestID,
                       Context context) {
        super(callback, requestID, context);
    }

    public RequestTask() {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A subclass that does not override this method fails with this error as soon as it runs.
        throw new AbstractMethodError();
    }

}
