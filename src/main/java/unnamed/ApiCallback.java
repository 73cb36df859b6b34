/*
 * Adapts OkHttp's Callback to several kinds of listener, where the mode given at construction
 * decides both how target is cast and how each outcome is handled. Mode 0 clears the EventTracker
 * event cache after a 2xx reply. Modes 1, 2 and the default parse the body as a JSONObject or
 * JSONArray and pass it to a PrefsHelper. Mode 3 does the same for a ResultCallback, and mode 4
 * only reports success or failure to an ActionResponseHandler. For an enqueued call, OkHttp
 * invokes one of the two callbacks on its own worker thread, so a listener that touches views has
 * to move to the UI thread itself.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.TemplatePagePhoto;

public final class ApiCallback implements Callback {
    /**
     * Listener whose concrete type must match mode. A mismatch only shows up as a
     * ClassCastException when a callback arrives, not at construction.
     */
    public final Object target;
    /**
     * Selects the branch in both callbacks. Any value outside 0 to 4 takes the default branch,
     * which casts target to PrefsHelper.
     */
    public final int mode;

        public ApiCallback(Object target, int mode) {
            this.mode = mode;
            this.target = target;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // A transport failure (no HTTP reply at all) reaches a listener only in modes 2, 3, 4
            // and the default. Modes 0 and 1 call no listener method.
            switch (mode) {
                case 0:
                    e.getMessage();
                    ((ResponseCallback)target).getClass();
                    break;
                case 1:
                    e.getMessage();
                    break;
                case 2:
                    ((PrefsHelper)target).onFailure2();
                    break;
                case 3:
                    ((ResultCallback) target).onFailure();
                    break;
                case 4:
                    ((ActionResponseHandler)target).onFailure();
                    break;
                default:
                    ((PrefsHelper)target).onFailure2();
            }
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            switch (mode) {
                case 0:
                    // try-with-resources closes the body on every path, including the error
                    // branch, which releases the underlying connection.
                    try (ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful() && responseBody != null) {
                            // The in-memory list and the persisted "events" key in "event_cache"
                            // are cleared together, and only after a 2xx reply with a body. Any
                            // other reply leaves both untouched.
                            EventTracker.events.clear();
                            EventTracker.context.getSharedPreferences("event_cache", Context.MODE_PRIVATE)
                                    .edit()
                                    .remove("events")
                                    .apply();
                        } else {
                            if (responseBody != null) {
                                responseBody.string();
                            }
                            response.code();
                        }
                    } catch (Exception e) {
                        // Any exception in this branch ends here and is not rethrown to OkHttp,
                        // including one from reading the body or editing the preferences.
                        e.getMessage();
                    }
                    break;
                case 1:
                    PrefsHelper objectHelper = (PrefsHelper) target;
                     {
                        try (ResponseBody responseBody = response.body()) {
                            if (response.isSuccessful() && responseBody != null) {
                                var bodyText = responseBody.string();
                                // In mode 1, non-2xx responses, bad JSON and read errors are all
                                // swallowed. objectHelper.onFailure is never called.
                                objectHelper.onSuccess(new JSONObject(bodyText));
                            } else {
                                if (responseBody != null) {
                                    responseBody.string();
                                }
                                response.code();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        break;
                    }
                case 2:
                    PrefsHelper resultHelper = (PrefsHelper) target;
                     // A non-2xx status and unparseable JSON both end in onFailure2. A
                     // JSONException thrown by onSuccess itself is caught by the same block and
                     // also becomes onFailure2.
                     try (ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful()) {
                            var bodyText = responseBody.string();
                            try {
                                resultHelper.onSuccess(new JSONObject(bodyText));
                            } catch (JSONException e) {
                                resultHelper.onFailure2();
                            }
                        } else {
                            resultHelper.onFailure2();
                        }
                    }
                    break;
                case 3:
                    ResultCallback callback = (ResultCallback) target;
                    // Each path makes exactly one listener call. onSuccess runs for a 2xx reply
                    // whose body parses as a JSON object. onFailure runs for a non-2xx reply, a
                    // null body, bad JSON, or a JSONException thrown from onSuccess.
                    if (response.isSuccessful()) {
                        try (ResponseBody responseBody = response.body()) {
                            if (responseBody != null) {
                                String jsonString = responseBody.string();
                                try {
                                    callback.onSuccess(new JSONObject(jsonString));
                                } catch (JSONException e) {
                                    callback.onFailure();
                                }
                            } else {
                                callback.onFailure();
                            }
                        }
                    } else {
                        response.code();
                        callback.onFailure();
                    }
                    break;
                case 4:
                    ActionResponseHandler handler = (ActionResponseHandler) target;
                    try (ResponseBody responseBody = response.body()) {

                        // Only the status and whether a body exists matter here. The content is
                        // never read and is closed unread when the try block exits.
                        if (response.isSuccessful() && responseBody != null) {
                            handler.onSuccess();
                        } else {
                            response.code();
                            response.code();
                            handler.onFailure();
                        }
                    }
                    break;
                // Any mode other than 0 to 4 lands here. It expects a PrefsHelper target and a
                // body that is a JSON array.
                default:
                    PrefsHelper arrayHelper = (PrefsHelper) target;
                    try (ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful() && responseBody != null) {
                            String jsonArrayStr = responseBody.string();
                            try {
                                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                                // A JSONException thrown from onSuccess(JSONArray) also leads to
                                // onFailure.
                                arrayHelper.onSuccess(jsonArray);
                            } catch (JSONException e) {
                                arrayHelper.onFailure2();
                            }
                        } else {
                            response.code();
                            arrayHelper.onFailure2();
                        }
                    }
            }
        }

        /**
         * Stores the photo as target with mode 6, which both callbacks route to their default
         * branch.
         */
        public ApiCallback(TemplatePhotoAdapter adapter, TemplatePagePhoto photo) {
            this.mode = 6;
            this.target = photo;
        }
    }
