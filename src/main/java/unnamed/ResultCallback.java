/*
 * Callback for a request that yields one JSONObject on success or a bare failure signal.
 */
package unnamed;

import org.json.JSONObject;

public interface ResultCallback {
    void onFailure();
    void onSuccess(JSONObject json);
}
