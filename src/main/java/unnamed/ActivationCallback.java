/*
 * Hooks a network request calls: a context for its queue, then start, failure and success notices.
 */
package unnamed;

import android.content.Context;

import com.android.volley.VolleyError;

public interface ActivationCallback {
    public Context getContext();

    public void onRequestStart();

    public void onFailure(VolleyError volleyError);

    public void onSuccess(Object o);
}
