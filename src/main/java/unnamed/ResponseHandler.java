/*
 * Adapts profile network replies for the ProfileFragment. handleResult posts a UiTask to the UI
 * thread, using action 6, 7 or 8 depending on mode. Each of those actions saves the returned image
 * URL and loads it. saveToken stores the reply's token in the session preferences.
 */
package unnamed;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler {

    public final ProfileFragment page;
    public final int mode;

    public ResponseHandler(ProfileFragment page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    /**
     * The three actions currently have identical bodies, so mode only decides which case number
     * runs.
     */
    public void handleResult(JSONArray response) {
        switch (mode) {
            case 0: {
                page.getActivity().runOnUiThread(new UiTask(this, response, 6));
                return;
                }
            case 1: {
                page.getActivity().runOnUiThread(new UiTask(this, response, 7));
                return;
            }
            default: {
                page.getActivity().runOnUiThread(new UiTask(this, response, 8));
                return;
            }
        }
    }

    /**
     * When the reply has no token, the literal string "null" is stored. apply writes in the
     * background and does not report failure.
     */
    public void saveToken(JSONObject response) {
        String message;
        String token;
        message = response.optString("msg","null");
        token = response.optString("token","null");
        SharedPreferences.Editor editor = page.sessionPrefs.edit();
        editor.putString("token", token);
        editor.apply();
    }

}
