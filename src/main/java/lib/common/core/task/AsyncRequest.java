/*
 * Keeps the state that a concrete request reads while it runs: the callback to tell, its numeric
 * id, a Context and its parameters.
 */
package lib.common.core.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that subclasses run in doInBackground, off the main thread, with the parameters
 * added before execute(); onPostExecute hands the result to the callback on the main thread.
 */
public abstract class AsyncRequest extends AsyncTask<Object, Object, Object> {
    protected RequestCallback callback;
    protected int requestId;
    protected Context context;
    /**
     * Each instance creates its own map, so parameters never pass from one request to another. A
     * repeated key keeps only the last value.
     */
    protected final Map<String, Object> paramMap = new HashMap<>();

    public AsyncRequest(RequestCallback callback, int requestId, Context context) {
        this.callback = callback;
        this.requestId = requestId;
        this.context = context;
    }

    /**
     * Leaves callback and context null and requestId 0 until a subclass assigns the protected
     * fields.
     */
    public AsyncRequest() {
    }

    public void addParam(String key, Object value) {
        paramMap.put(key, value);
    }
}
