/*
 * Callback pair for a request: a JSON array on success, or a no-argument failure.
 */
package unnamed;

import org.json.JSONArray;

public interface ArrayResultCallback {
    // 请求成功时回调
    void onSuccess(JSONArray data);

    // 请求失败时回调
    void onFailure2();
}
