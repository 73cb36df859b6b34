/*
 * Callback pair for an operation yielding a JSON array or failing.
 */
package unnamed;

import org.json.JSONArray;

public interface ArrayCallback {

    public void onSuccess(JSONArray array);

    public void onFailure();
}
