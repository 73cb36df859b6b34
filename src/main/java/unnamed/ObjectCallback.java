/*
 * Callback pair for an operation yielding a JSON object or failing.
 */
package unnamed;

import org.json.JSONObject;

public interface ObjectCallback {

    public void onSuccess(JSONObject json);

    public void onFailure2();
}
