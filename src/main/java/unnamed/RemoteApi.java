/*
 * Wraps the app's HTTP calls with OkHttp and parses single messages of a streamed reply shown on
 * the camera page. Most methods build a request carrying the caller's token and enqueue it
 * asynchronously. The response goes to a callback adapter built from the caller's handler and an
 * integer code. Two calls reuse the shared static client, and the rest build a fresh client per
 * call. updatePassword alone runs synchronously and returns its result, and
 * handleCameraStreamMessage makes no request at all.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.FavoriteRequest;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;

public final class RemoteApi {
    /**
     * Used only by fetchTemplatesWithImages and submitFeedback, so its 10 s connect and 30 s read
     * limits apply only to those calls.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    public Call call;
    /**
     * Dispatches on the first key present, in this order: function_used, text_delta, audio_chunk,
     * finished status, error. A message with none of these is ignored. callback.listener must be a
     * boolean[] and callback.context a CameraPage, or the casts throw before parsing.
     */
    public static void handleCameraStreamMessage(RemoteApi api, String message, DownloadCallback callback) {

        boolean[] streamFlags = (boolean[])callback.listener;
        CameraPage page = (CameraPage)callback.context;
        try {
            String details = "";
            JSONObject json = new JSONObject(message);
            json.toString();

            if (json.has("function_used")) {
                callback.reportStatus(json.getString("function_used"));
            } else if (json.has("text_delta")) {
                String textDelta = json.getString("text_delta");
                // Text deltas are dropped unless the first stream flag is set. Kept ones are
                // applied on the UI thread.
                if (streamFlags[0]) {
                    page.runOnUiThread(new DispatchTask(callback, textDelta, 9));
                }
            } else if (json.has("audio_chunk")) {
                String audioChunk = json.getString("audio_chunk");
                // Audio is posted to the page's audio handler together with the stream flags and
                // the boolean[] held in callback.file.
                page.audioHandler.post(new MediaTaskRunnable(callback, streamFlags, audioChunk, (boolean[])callback.file));
            } else if (json.has("status") && "finished".equals(json.getString("status"))) {
                // A finished message lacking usage or any of its three counts throws and is
                // reported as a JSON parsing error. Only the total is passed on.
                JSONObject usage = json.getJSONObject("usage");
                usage.getInt("prompt_tokens");
                usage.getInt("completion_tokens");
                int totalTokens = usage.getInt("total_tokens");
                page.runOnUiThread(new CameraVoiceTipRunnable(callback, totalTokens));
            } else if (json.has("error")) {
                String error = json.getString("error");
                if (json.has("details")) {
                    // Without a details field, the error is reported with an empty details string.
                    details = json.getString("details");
                }

                callback.onDownloadError(error, details);
            }
        } catch (JSONException e) {
            callback.onDownloadError("JSON parsing error", e.getMessage());
        }

    }


    /**
     * Sends photoId as imagePath and createTime as templateId for each entry, and an empty list
     * posts []. An entry whose put fails is left out, and the rest are still sent.
     */
    public static void addFavorites(ArrayList<FavoriteRequest> favoriteList,String token, ActionResponseHandler callback){
        JSONArray jsonArray = new JSONArray();
        for (FavoriteRequest item : favoriteList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imagePath",item.photoId);
                jsonObject.put("templateId",item.createTime);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RequestBody requestBody = RequestBody.create(
                jsonArray.toString(),
                MediaType.get("application/json; charset=utf-8")
        );

        Request request = new Request.Builder()
                .url("http://api.example:9090/favorites/add")
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        new OkHttpClient().newCall(request).enqueue( new ApiCallback(callback,4));
    }
    public static void fetchChatRecords(String token, ChatTaskHandler callback){
        OkHttpClient client = new OkHttpClient.Builder()
                // 启用 HTTP/2
                .retryOnConnectionFailure(true)
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .build();
        // Prefixes the token with Bearer. The client offers HTTP/2 and HTTP/1.1 and retries failed
        // connections.
        Request request = new Request.Builder()
                .url("https://api.example:9090/api/chat/records")
                .addHeader("Authorization", "Bearer " + token) // 认证头
                .build();
        client.newCall(request).enqueue(new PrefsHelper(callback,24));

    }

    /**
     * page and size are appended unencoded, so page 2 and size 10 give ?page=2&size=10. This GET
     * carries no body despite the form content type.
     */
    public static void fetchFavoritePage(String token, int page, int size, ObjectCallback callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/favorites/user?page=" + page + "&size=" + size)
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                // 启用 HTTP/2
                .retryOnConnectionFailure(true)
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .build();

        client.newCall(request).enqueue( new JsonResponseCallback(callback,1));
    }

    /**
     * Sends no token, and the page size is fixed at 6.
     */
    public static void fetchImageTemplates(int page, ResultCallback callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/imagetemplate/images?paged=true&page=" + page + "&size=6")
                .build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new ApiCallback(callback,3));

    }

    /**
     * Same paging as fetchFavoritePage, with the size fixed at 15.
     */
    public static void fetchUserTemplatesWithoutImages(String token,int page, ObjectCallback callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/user-template/get-user-templates-without?page="+ page + "&size=15")
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        OkHttpClient client = new OkHttpClient();
        // 异步请求
        client.newCall(request).enqueue(new JsonResponseCallback(callback,0));
    }
    /**
     * Passes the PrefsHelper straight into an ApiCallback with code 5.
     */
    public static void fetchAllFavorites(String token, PrefsHelper callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/favorites/user/all")
                .addHeader("Authorization", token )
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        OkHttpClient client = new OkHttpClient();
        // 异步请求
        client.newCall(request).enqueue(new ApiCallback(callback,5));

    }

    /**
     * templateIds is inserted into the query unchanged, so the caller must pass it already in its
     * final form.
     */
    public static void fetchTemplatesWithImages(String templateIds,ArrayCallback callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/imagetemplate/get-templates-with-images?templateIds="+ templateIds)
                .build();

        client.newCall(request).enqueue(new PrefsHelper(callback,19));
    }

    /**
     * GET with a fresh default client. refreshToken follows the same shape with code 16.
     */
    public static void fetchPersonalPaths(String token,ResponseHandler callback){
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder()
                .url("http://api.example:9090/image/PersonalPaths")
                .addHeader("Authorization", token)
                .build();

        client.newCall(request).enqueue(new PrefsHelper(callback,14));
    }

    public static void refreshToken(String token,ResponseHandler callback){
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder()
                .url("http://api.example:9090/user/refreshToken")
                .addHeader("Authorization", token)
                .build();

        client.newCall(request).enqueue(new PrefsHelper(callback,16));
    }

    /**
     * The connection pool belongs to this per-call client, so its five idle connections kept for
     * five minutes are not shared with any other request.
     */
    public static void fetchUserTemplatesPooled(String token, ArrayResultCallback callback){
        Request request = new Request.Builder()
                .url("http://api.example:9090/user-template/get-user-templates")
                .header("Accept-Encoding", "gzip") // 内容协商
                .addHeader("Authorization", token)
                .build();

        // 配置连接池，最多保留5个空闲连接，每个空闲连接保持5分钟
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                .retryOnConnectionFailure(true)
                .build();
        client.newCall(request).enqueue(new PrefsHelper(callback,21));
    }

    /**
     * Same body shape as addFavorites, with path used as imagePath. Here a failed put throws a
     * RuntimeException instead of skipping the entry.
     */
    public static void cancelFavorites(ArrayList<MyPagePhoto> arrayList,String token,LoadListener callback){
        // 构建 JSON 数组
        JSONArray jsonArray = new JSONArray();
        for (MyPagePhoto item : arrayList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("imagePath",item.path);
                jsonObject.put("templateId",item.createTime);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            jsonArray.put(jsonObject);
        }
        RequestBody requestBody = RequestBody.create(
                jsonArray.toString(),
                MediaType.get("application/json; charset=utf-8")
        );

        Request request = new Request.Builder()
                .url("http://api.example:9090/favorites/cancel")
                .addHeader("Authorization",token )
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new PrefsHelper(callback,12));



    }

    /**
     * Posts the keys as a JSON array of strings. The handler gets code 13, the same code
     * deleteTemplateImages uses.
     */
    public static void cancelFavoritesByKeys(ArrayList<String> keys,String token,ChatTaskHandler callback){
        // 按 "templateId_imageId" 键批量取消收藏
        RequestBody requestBody = RequestBody.create(
                new JSONArray(keys).toString(),
                JSON_TYPE
        );

        Request request = new Request.Builder()
                .url("http://api.example:9090/favorites/cancel-batch")
                .addHeader("Authorization",token )
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new PrefsHelper(callback,13));
    }

    /**
     * Posts the ids as a JSON number array, for example [5,9].
     */
    public static void deleteTemplateImages(ArrayList<Long> imageIds,String token,ChatTaskHandler callback){
        // 按 imageId 批量删除用户作品
        RequestBody requestBody = RequestBody.create(
                new JSONArray(imageIds).toString(),
                JSON_TYPE
        );

        Request request = new Request.Builder()
                .url("http://api.example:9090/user-template/delete-template-images")
                .addHeader("Authorization",token )
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        new OkHttpClient().newCall(request).enqueue(new PrefsHelper(callback,13));
    }

    /**
     * Blocks on execute, so it must run off the Android main thread. It returns true only for a
     * 2xx reply, and false for any other status or an I/O failure. try-with-resources closes the
     * response.
     */
    public static boolean updatePassword(String accessToken,String newPassword){
        OkHttpClient client = new OkHttpClient.Builder().build();
        JSONObject json = new JSONObject();

        try {
            json.put("password",newPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(json.toString(),JSON_TYPE);
        Request request = new Request.Builder()
                .url("https://api.example:9090/user/updateUserInfo")
                .put(body)
                .addHeader("Authorization",accessToken)
                .build();


        try(Response response = client.newCall(request).execute()){
            if(response.isSuccessful()){
                return true;
            }else {
                return false;
            }
        }catch (IOException e){
            e.getMessage();
            return false;
        }

    }

    /**
     * Uses the shared client, and the JSON body holds only the content field.
     */
    public static void submitFeedback(String token, String content, ObjectCallback callback){
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request.Builder builder = new Request.Builder()
                .url("http://api.example:9090/feedback")
                .post(RequestBody.create(json.toString(), JSON_TYPE));
        // 未登录时匿名提交
        if (token != null) {
            builder.addHeader("Authorization", token);
        }
        client.newCall(builder.build()).enqueue(new JsonResponseCallback(callback, 1));
    }

    /**
     * Sends the caller's JSON string unchanged to a different port, typed application/json without
     * a charset and without a token.
     */
    public static void batchCollect(String json, ResponseCallback callback){
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url("http://api.example:9191/api/data-collection/batch-collect")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new ApiCallback(callback,0));
    }

    public static void uploadTemplateImages(String token,ArrayList<File> croppedFiles,LoadCallback callback){
        OkHttpClient uploadClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .callTimeout(0, TimeUnit.SECONDS) // 无调用超时限制
                .build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (File file : croppedFiles) {
            RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/*"));
            multipartBuilder.addFormDataPart("files", file.getName(), fileBody);
        }

        Request request = new Request.Builder()
                .url("http://api.example:9090/user-template/upload-template-images")
                .post(multipartBuilder.build())
                .addHeader("Authorization",token)
                .build();

        uploadClient.newCall(request).enqueue(new PrefsHelper(callback,20));
    }
}
