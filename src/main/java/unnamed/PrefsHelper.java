/*
 * Serves as one multi-purpose callback whose behaviour is chosen by the integer kind fixed at
 * construction, with target cast to whatever type that kind expects. onResponse and onFailure
 * handle raw OkHttp results: they check the status, read the body, parse it as a JSON object or
 * array and forward it to the target, or report failure. The onSuccess overloads and onFailure2
 * act on pages and fragments, mostly by posting runnables to the UI thread. Kinds 17, 25 and 28
 * hold a second PrefsHelper as target, so the outer instance does the HTTP work and the inner one
 * handles the data. loadPrefs separately chooses a per-user preferences file and keeps it in a
 * static field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.PasswordLoginPage;

public final class PrefsHelper implements ObjectCallback, ArrayResultCallback, Callback {

    /**
     * Failure handler shared by ObjectCallback and ArrayResultCallback, reached directly or
     * through an outer helper of kind 17. Kinds 0, 7 and 8 ignore the failure, and kind 1 posts a
     * chat error after two seconds. Kinds 2, 5 and 9 post onto the owning activity only while the
     * fragment is attached, so a detached fragment drops the failure.
     */
    @Override
    public void onFailure2() {
        switch (this.kind) {
            case 0:
            case 7:
            case 8: {
                break;
            }
            case 1: {
                Handler chatHandler = new Handler(Looper.getMainLooper());
                // Posts through a main-looper Handler after 2000 ms. The empty-result path in
                // onSuccess uses the same delay, with variant 0 instead of 1.
                chatHandler.postDelayed(new ChatErrorRunnable(this, 1), 2000L);
                break;
            }
            case 2: {
                MainPageFragment fragment = (MainPageFragment) this.target;
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TaskRunnable(this, 24));
                }
                return;
            }
            case 5: {
                // For kinds 5 and 9 the target is a ChatTask whose first field holds the fragment.
                // Runnable variant 0 here is the failure case, and onSuccess(JSONArray) posts
                // variant 1 for success.
                FindIdeaWorksFragment myWorksFragment = (FindIdeaWorksFragment) ((ChatTask) this.target).first;
                Activity activity = myWorksFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new SheetWorksListRunnable(this, 0));
                }
                return;
            }
            case 9: {
                MyWorksFragment myWorksFragment2 = (MyWorksFragment) ((ChatTask) this.target).first;
                Activity activity = myWorksFragment2.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new WorksListRunnable(this, 0));
                    break;
                }
                break;
            }
            // Any kind not listed above, including the login kind 10, treats target as a
            // PasswordLoginPage and posts directly with its runOnUiThread, with no attachment
            // check.
            default: {
                PasswordLoginPage page = ((PasswordLoginPage) this.target);
                page.runOnUiThread(new MiscActionRunnable(this, 11));
                return;
            }
        }

    }
    /**
     * Static, so every instance and caller sees the last value that loadPrefs chose. It is null
     * when no user id is stored.
     */
    public static SharedPreferences sharedPrefs;

    /**
     * Selects the branch taken in every callback method. The same number means different things
     * across methods: for example, 2 is a favourites list in onSuccess(JSONArray) but falls to the
     * template default in onResponse.
     */
    public final int kind;

    /**
     * Object the current kind acts on. It is cast without checks, so pairing a kind with the wrong
     * target type throws ClassCastException when that branch runs.
     */
    public final Object target;

    public PrefsHelper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes the kind at 6 and keeps the application context, which lives as long as the process,
     * so that loadPrefs can cast target to Context.
     */
    public PrefsHelper(Context context) {
        this.kind = 6;
        this.target = context.getApplicationContext();
    }

    /**
     * Reads userID from the UserPrefs file. A missing id, or the literal text "null", clears the
     * static field and returns null. Otherwise the file user_prefs_<id> is opened; for example, id
     * 42 gives user_prefs_42. If an exception is thrown, null is returned and the static field
     * keeps its earlier value.
     */
    public SharedPreferences loadPrefs() {
        Context context = (Context) this.target;
        try {
            SharedPreferences globalPrefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            String userId = globalPrefs.getString("userID", null);
            if (userId == null || userId.equals("null")) {
                sharedPrefs = null;
            } else {
                if (userId != null && !userId.equals("null")) {
                    sharedPrefs = context.getSharedPreferences("user_prefs_" + userId, Context.MODE_PRIVATE);
                } else {
                    sharedPrefs = context.getSharedPreferences("default_prefs", Context.MODE_PRIVATE);
                }
            }
            return sharedPrefs;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    // ON SUCCESS - JSONObject
    @Override
    public void onSuccess(JSONObject data) {
        // Handles JSON object results for kinds 0, 1, 8, 10 and a search-suggestion default. It is
        // also reached from onResponse kind 17 through an outer helper.
        switch (this.kind) {
            case 0: {

                // Kind 0 records the page count and loadState 1 on this thread, parses content
                // into groups and posts the list only if the fragment is still attached.
                MyPhotosFragment myPhotosFragment = ((MyPhotosFragment) this.target);
                myPhotosFragment.pageCount = data.optInt("totalPages");
                data.optInt("totalElements");
                myPhotosFragment.loadState = 1;
                ArrayList groupedPhotos = MyPhotosFragment.parsePhotos(myPhotosFragment, data.optJSONArray("content"));
                Activity activity = myPhotosFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DispatchTask(this, groupedPhotos, 2));
                }
                return;
            }
            case 1: {
                // Kind 1 handles recommended image groups for the chat page. imageFiles is reset
                // both on entry and after the recommendation request.
                ChatPage chatPage = (ChatPage) this.target;
                chatPage.imageFiles = new ArrayList<>();

                Objects.toString(data);
                // optJSONArray returns null when recommended_images is missing or not an array;
                // that is taken as an empty list, which reports the error below.
                JSONArray rawPhotos = data.optJSONArray("recommended_images");
                if (rawPhotos == null) {
                    rawPhotos = new JSONArray();
                }
                String advice = data.optString("advice");

                rawPhotos.length();

                StringBuilder groupIdList = new StringBuilder();

                if (rawPhotos.length() != 0) {


                    // pageCursor is overwritten on each pass, so it ends up holding the last
                    // group_id.
                    for (int i = 0; i < rawPhotos.length(); i++) {
                        JSONObject photo = rawPhotos.optJSONObject(i);
                        chatPage.pageCursor = photo.optString("group_id");

                        // A comma follows every id except the last: group ids a, b and c give
                        // "a,b,c", and a single id gives "a".
                        if (rawPhotos.length() > 1 && i != rawPhotos.length() - 1) {
                            groupIdList.append(chatPage.pageCursor).append(",");
                        } else {
                            groupIdList.append(chatPage.pageCursor);
                        }
                    }
                    chatPage.replaceLastMessage(2, groupIdList.toString());
                    chatPage.fetchRecommendation(advice);
                    chatPage.imageFiles = new ArrayList<>();


                } else {
                    Handler chatHandler = new Handler(Looper.getMainLooper());
                    chatHandler.postDelayed(new ChatErrorRunnable(this, 0), 2000L);
                }
                return;

            }
            case 8: {
                // Kind 8 mirrors kind 0 for favourites and posts UiTask variant 5. pending is set
                // to true after the post, whether or not an activity was attached.
                FavoritesFragment favoritesFragment = ((FavoritesFragment) this.target);
                favoritesFragment.page = data.optInt("totalPages");
                data.optInt("totalElements");
                favoritesFragment.selectedIndex = 1;
                JSONArray favContent = data.optJSONArray("content");
                Objects.toString(favContent);
                ArrayList favItems = FavoritesFragment.parsePhotos(favoritesFragment, favContent);
                Activity activity = favoritesFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new UiTask(this, favItems, 5));
                }
                favoritesFragment.pending = true;
                return;
            }
            case 10: {
                // Defaults cover missing fields: success is false, msg is a fixed failure message
                // and token is the text "null". detail is null when it is absent or not an object.
                // All of these go to the login page's UI thread together.
                String msg = data.optString("msg", "登录失败");
                boolean success = data.optBoolean("success", false);
                String token = data.optString("token", "null");
                JSONObject detail = data.optJSONObject("detail");
                PasswordLoginPage loginPage = ((PasswordLoginPage) this.target);
                loginPage.runOnUiThread(new LoginResultRunnable(this, success, msg, detail, token, 0));
                return;
            }
            default: {
                // The default kind handles search suggestions. Each valid entry becomes a pair of
                // its keyword and the query string that the server sent back.
                String searchWord = data.optString("query");
                JSONArray results = data.optJSONArray("results");
                SearchResultsFragment searchFragment = ((SearchResultsFragment) this.target);
                ArrayList<StringPair> pairList = new ArrayList<>();
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject obj = results.getJSONObject(i);
                            String keyword = obj.getString("keyword");
                            // Read only so that a missing or non-numeric search_count throws. A
                            // malformed entry is skipped, and the others are still added.
                            obj.getLong("search_count");

                            StringPair pair = new StringPair();
                            pair.key = keyword;
                            pair.value = searchWord;
                            pairList.add(pair);
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }
                }
                // The fragment's list is extended on the calling thread, before UI task variant 16
                // is posted, and even when the fragment is detached.
                searchFragment.results.addAll(pairList);
                Activity activity = searchFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new UiTask(this, pairList, 16));
                }
            }
        }
    }

    // ON SUCCESS - JSONArray
    @Override
    public void onSuccess(JSONArray arr) {
        // Handles JSON array results for kinds 2, 4, 5, 7 and a works-list default. onResponse
        // kind 28 reaches it through an outer helper.
        switch (this.kind) {
            case 2: {
                MainPageFragment mainFragment = (MainPageFragment) this.target;
                ArrayList<String> favKeys = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject favObj = arr.optJSONObject(i);
                    // The key is templateId and imageId joined by an underscore; for example, 3
                    // and 17 give "3_17". optInt yields 0 for a missing field, so such an entry
                    // becomes "0_0".
                    String key = favObj.optInt("templateId") + "_" + favObj.optInt("imageId");
                    favKeys.add(key);
                }
                // The keys are written on a new single-thread executor only when the handler
                // exists and reports that no favourites are stored yet. Otherwise the list is
                // dropped.
                if (mainFragment.chatTaskHandler != null && mainFragment.chatTaskHandler.hasNoFavorites()) {
                    Executors.newSingleThreadExecutor().execute(new FavoriteDbTask(mainFragment.chatTaskHandler, favKeys, 0));
                }
                return;
            }
            case 4: {
                JSONArray params = arr;
                Objects.toString(params);
                FilterFragment filterFrag = (FilterFragment) this.target;
                ArrayList<FilterInfo> infoList = new ArrayList<>();
                for (int i = 0; i < params.length(); i++) {
                    FilterInfo filterInfo = new FilterInfo();
                    JSONObject paramObj = params.optJSONObject(i);
                    // Each filter gets its id, its name, a relative download path ending in the
                    // id, and a preview URL made by appending the id to a fixed base.
                    String downloadUrl = "/api/download/android/" + paramObj.optString("id");
                    String normalId = paramObj.optString("id");
                    String filterName = paramObj.optString("name");
                    filterInfo.filterId = normalId;
                    filterInfo.filterName = filterName;
                    filterInfo.remoteUrl = downloadUrl;
                    filterInfo.previewUrl = StringUtils.concatStrings("http://203.0.113.10:5000/api/preview/", normalId);
                    infoList.add(filterInfo);
                }
                // The whole list replaces filters before TaskRunnable variant 28 is posted, so the
                // UI task sees the new list.
                filterFrag.filters = infoList;
                Activity act = filterFrag.getActivity();
                if (act != null) {
                    act.runOnUiThread(new TaskRunnable(this, 28));
                }
                return;
            }
            case 5: {
                FindIdeaWorksFragment worksFragment2 = (FindIdeaWorksFragment) ((ChatTask) this.target).first;
                worksFragment2.photos = FindIdeaWorksFragment.parsePhotos(worksFragment2, arr);
                Objects.toString(worksFragment2.photos);
                Activity activity = worksFragment2.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new SheetWorksListRunnable(this, 1));
                }
                return;
            }
            case 7: {
                MyPage myPage = (MyPage) this.target;
                ArrayList<String> favKeys = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject favObj = arr.optJSONObject(i);
                    String key = favObj.optInt("templateId") + "_" + favObj.optInt("imageId");
                    favKeys.add(key);
                }
                // Kind 7 uses the same key building and guard as kind 2, applied to MyPage's
                // contentHelper.
                if (myPage.contentHelper != null && myPage.contentHelper.hasNoFavorites()) {
                    Executors.newSingleThreadExecutor().execute(new FavoriteDbTask(myPage.contentHelper, favKeys, 0));
                }
                return;
            }
            default: {
                // For the default kind, such as 9, the target is a ChatTask whose first field is
                // the works fragment. WorksListRunnable variant 1 marks success here, and variant
                // 0 in onFailure2 marks failure.
                MyWorksFragment worksFragment = (MyWorksFragment) ((ChatTask) this.target).first;
                worksFragment.works = MyWorksFragment.parsePhotos(worksFragment, arr);
                Objects.toString(worksFragment.works);
                Activity activity = worksFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new WorksListRunnable(this, 1));
                }
            }
        }
    }

    // ON FAILURE
    @Override
    public void onFailure(Call call, IOException e) {
        // Handles a network-level failure from OkHttp, where no response arrived. Kinds 16 and 28
        // ignore it, as they do a bad status. Kinds 22 and 23 ignore it too, though their
        // onResponse acts on a bad status. Kinds 14 and 20 only read the message. Every other
        // listed kind, and the default, calls the same failure path as its bad-status branch in
        // onResponse.
        switch (this.kind) {
            case 12: {
                LoadListener loadListener = (LoadListener) this.target;
                loadListener.onError();
                return;
            }
            case 13: {
                e.getMessage();
                ChatTaskHandler chatHandler = (ChatTaskHandler) this.target;
                chatHandler.runTask();
                return;
            }
            case 14: {
                e.getMessage();
                return;
            }
            case 15: {
                // Kind 15 reports a fixed message through the parser's callback, the same one
                // onResponse uses.
                PostureIndexParser parser = (PostureIndexParser) this.target;
                parser.callback.onError("请检测网络设置");
                return;
            }
            case 16: {
                break;
            }
            case 17: {
                // Kind 17 forwards to the wrapped helper's onFailure2, where that helper's own
                // kind picks the reaction.
                PrefsHelper prefsHelper = (PrefsHelper) this.target;
                prefsHelper.onFailure2();
                break;
            }
            case 18: {
                RecommendHandler recommendHandler = (RecommendHandler) this.target;
                recommendHandler.scheduleRetry();
                return;
            }
            case 19: {
                ArrayCallback arrayCallback = (ArrayCallback) this.target;
                arrayCallback.onFailure();
                return;
            }
            case 20: {
                e.getMessage();
                return;
            }
            case 21: {
                ArrayResultCallback respCallback = (ArrayResultCallback) this.target;
                respCallback.onFailure2();
                return;
            }
            case 24: {
                ChatTaskHandler chatHandler = (ChatTaskHandler) this.target;
                chatHandler.runTask();
                return;
            }
            case 22:
            case 23: {
                return;
            }
            case 25: {
                PrefsHelper helperListener = (PrefsHelper) this.target;
                // The wrapped helper's target must be a MainDrawerFragment. A detached drawer has
                // no activity, and the failure is then dropped.
                MainDrawerFragment drawerFragment = ((MainDrawerFragment) helperListener.target);
                Activity activity = drawerFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TaskRunnable(helperListener, 25));
                }
                return;
            }
            case 26: {
                PhoneLoginCallback phoneCallback = (PhoneLoginCallback) this.target;
                phoneCallback.page.runOnUiThread(new ResetSendCodeRunnable(phoneCallback, 1));
                return;
            }
            case 27: {
                PhoneLoginCallback phoneCallback = (PhoneLoginCallback) this.target;
                phoneCallback.onFailure();
                return;
            }
            case 28: {
                return;
            }
            default: {
                // The default kind expects a TemplateCallback target and reports the same
                // search-failure message as onResponse's default.
                TemplateCallback templateCallback = (TemplateCallback) this.target;
                templateCallback.onError("获取搜索结果失败,请检测网络设置");
                return;
            }
        }
    }

    // ON RESPONSE
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Each branch checks the status, reads the body at most once and, in most cases, closes it
        // through try-with-resources. It then forwards the parsed JSON to the target or reports
        // failure. Wherever the body is checked, a 2xx response with a null body counts as a
        // failure.
        switch (this.kind) {
            case 12: {
                LoadListener loadListener = (LoadListener) this.target;
                try (ResponseBody body = response.body()) {
                    // Kind 12 needs only a 2xx status and a body; the body content is never read.
                    if (response.isSuccessful() && body != null) {
                        loadListener.onSuccess();
                    } else {
                        loadListener.onError();
                        response.code();
                    }
                }
                return;
            }
            case 13: {
                // Kinds 13 and 22 behave alike: runAltTask on success, runTask on any bad status.
                ChatTaskHandler chatHandler = (ChatTaskHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        chatHandler.runAltTask();
                    } else {
                        chatHandler.runTask();
                        response.code();
                    }
                }
                return;
            }
            case 14: {
                ResponseHandler resultHandler = (ResponseHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        // Parse errors are dropped, as is a bad status, so the handler is called
                        // only with a valid array.
                        String jsonStr = body.string();
                        try {
                            JSONArray jsonResult = new JSONArray(jsonStr);
                            resultHandler.handleResult(jsonResult);
                            jsonResult.toString();
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    } else {
                        response.code();
                    }
                }
                return;
            }
            case 15: {
                PostureIndexParser parser = (PostureIndexParser) this.target;
                ErrorCallback errorCallback = parser.callback;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            json.toString();
                            parser.onResult(json);
                        } catch (JSONException e) {
                            // Invalid JSON gets the same fixed message as a bad status.
                            errorCallback.onError("请检测网络设置");
                        }
                    } else {
                        response.code();
                        errorCallback.onError("请检测网络设置");
                    }
                }
                return;
            }
            case 16: {
                ResponseHandler resultHandler = (ResponseHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // A null body becomes the empty string, which JSONObject rejects, so the
                        // catch below ignores it. saveToken runs only when success is true and a
                        // string token exists, because getString throws otherwise.
                        String jsonStr = body != null ? body.string() : "";
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.getBoolean("success")) {
                                json.getString("token");
                                resultHandler.saveToken(json);
                            } else {
                                json.getString("msg");
                            }
                        } catch (JSONException e) {
                            // malformed responses are ignored
                        }
                    } else {
                        response.code();
                    }
                }
                return;
            }
            case 17: {
                PrefsHelper prefsHelper = (PrefsHelper) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        try {
                            // For kind 17 the parsed object goes to the wrapped helper's
                            // onSuccess(JSONObject). A parse error or bad status goes to its
                            // onFailure2.
                            prefsHelper.onSuccess(new JSONObject(jsonStr));
                        } catch (JSONException e) {
                            prefsHelper.onFailure2();
                        }
                    } else {
                        response.code();
                        prefsHelper.onFailure2();
                    }
                }
                return;
            }
            case 18: {
                RecommendHandler recommendHandler = (RecommendHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        try {
                            // Kind 18 retries on a bad status or invalid JSON; a valid object goes
                            // to handleResponse.
                            recommendHandler.handleResponse(new JSONObject(jsonStr));
                        } catch (JSONException e) {
                            recommendHandler.scheduleRetry();
                        }
                    } else {
                        response.code();
                        recommendHandler.scheduleRetry();
                    }
                }
                return;
            }
            case 19: {
                ArrayCallback arrayCallback = (ArrayCallback) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        try {
                            arrayCallback.onSuccess(new JSONArray(jsonStr));
                        } catch (JSONException e) {
                            arrayCallback.onFailure();
                        }
                    } else {
                        response.code();
                        arrayCallback.onFailure();
                    }
                }
                return;
            }
            case 20: {
                LoadCallback loadCallback = (LoadCallback) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // Kind 20 judges success by the status alone; the body is closed unread.
                        loadCallback.onSuccess();
                    } else {
                        loadCallback.onError();
                        response.code();
                    }
                }
                return;
            }
            case 21: {
                ArrayResultCallback respCallback = (ArrayResultCallback) this.target;
                if (response.isSuccessful()) {
                    try (ResponseBody body = response.body()) {
                        if (body != null) {
                            String jsonStr = body.string();
                            try {
                                respCallback.onSuccess(new JSONArray(jsonStr));
                            } catch (JSONException e) {
                                respCallback.onFailure2();
                            }
                        } else {
                            respCallback.onFailure2();
                        }
                    }
                } else {
                    // This branch sits outside try-with-resources, so the response is closed
                    // explicitly before the failure is reported.
                    response.code();
                    response.close();
                    respCallback.onFailure2();
                }
                return;
            }
            case 22: {
                ChatTaskHandler chatHandler = (ChatTaskHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        chatHandler.runAltTask();
                    } else {
                        chatHandler.runTask();
                        response.code();
                    }
                }
                return;
            }
            case 23: {
                // Kind 23 parses a 2xx body only to check that it is JSON and keeps nothing. On a
                // bad status, the error body is drained and TaskRunnable variant 20 is posted to
                // the ChatPage held as the target of chatRequest.chat. Every exception here is
                // swallowed.
                ChatResponseCallback chatRequest = (ChatResponseCallback) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        new JSONObject(jsonStr).toString();
                    } else {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                        ((ChatPage) chatRequest.chat.target).runOnUiThread(new TaskRunnable(chatRequest, 20));
                    }
                } catch (Exception e) {
                    // errors are ignored for this request
                }
                return;
            }
            case 24: {
                ChatTaskHandler chatHandler = (ChatTaskHandler) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        JSONArray jsonResult = new JSONArray(jsonStr);
                        jsonResult.toString();
                        chatHandler.buildChatHistory(jsonResult);
                    } else {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                        chatHandler.runTask();
                    }
                } catch (Exception e) {
                    // Parse errors, and any exception thrown by buildChatHistory, also lead to a
                    // retry.
                    chatHandler.runTask();
                }
                return;
            }
            case 25: {
                PrefsHelper helperRef = ((PrefsHelper) this.target);
                // Kind 25 wraps a helper whose target is the drawer fragment. Success posts
                // DispatchTask variant 16 with the parsed object.
                MainDrawerFragment drawerFragment = (MainDrawerFragment) helperRef.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        JSONObject data = new JSONObject(jsonStr);
                        data.toString();
                        Activity activity = drawerFragment.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new DispatchTask(helperRef, data, 16));
                        }
                    } else {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                        Activity activity = drawerFragment.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new TaskRunnable(helperRef, 25));
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON and other exceptions get the same TaskRunnable variant 25 as a
                    // bad status, again only while the drawer is attached.
                    Activity activity = drawerFragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new TaskRunnable(helperRef, 25));
                    }
                }
                return;
            }
            case 26: {
                PhoneLoginCallback phoneCallback = (PhoneLoginCallback) this.target;
                try {
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            String jsonStr = body.string();
                            // A body that is not JSON resets the send-code state, as a failure
                            // does.
                            phoneCallback.handleResponse(new JSONObject(jsonStr));
                        } else {
                            // A bad status or missing body posts the same variant 1 runnable as a
                            // network failure does.
                            phoneCallback.page.runOnUiThread(new ResetSendCodeRunnable(phoneCallback, 1));
                        }
                    }
                    return;
                } catch (JSONException e) {
                    // The catch wraps the resource block, so the body is already closed when the
                    // reset runnable is posted.
                    phoneCallback.page.runOnUiThread(new ResetSendCodeRunnable(phoneCallback, 1));
                    return;
                }
            }
            case 27: {

                PhoneLoginCallback phoneCallback = (PhoneLoginCallback) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // Kind 27 requires only a 2xx status before reading the body. Invalid JSON
                        // and bad statuses both call onFailure.
                        String jsonStr = body.string();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            phoneCallback.handleResponse(json);
                        } catch (JSONException e) {
                            phoneCallback.onFailure();
                        }
                    } else {
                        phoneCallback.onFailure();
                    }
                }
                return;
            }
            case 28: {
                PrefsHelper helper = (PrefsHelper) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        JSONArray jsonResult = new JSONArray(jsonStr);
                        jsonResult.toString();
                        // Kind 28 hands the parsed array to the wrapped helper's
                        // onSuccess(JSONArray), so the inner kind decides what happens; for
                        // example, kind 4 fills the filter list. Any exception, including one from
                        // that call, is ignored.
                        helper.onSuccess(jsonResult);
                    } else {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                    }
                } catch (Exception e) {
                    // errors are ignored for this request
                }
                return;
            }
            default: {
                // The default kind handles template search results. A bad status, invalid JSON or
                // an exception from onResult all report the same fixed search-failure message.
                TemplateCallback templateCallback = (TemplateCallback) this.target;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        String jsonStr = body.string();
                        templateCallback.onResult(new JSONObject(jsonStr));
                    } else {
                        if (body != null) {
                            body.string();
                        }
                        response.code();
                        templateCallback.onError("获取搜索结果失败,请检测网络设置");
                    }
                } catch (Exception e) {
                    templateCallback.onError("获取搜索结果失败,请检测网络设置");
                }
                return;
            }
        }

    }

    private final void handleCallFailure(Call call, IOException e) {
    }
    private final void handleCallFailure2(Call call, IOException e) {
    }
    private final void handleCallFailure3(Call call, IOException e) {
    }

    private final void stubA() { }

    private final void stubB() { }

    private final void stubC() { }
}
