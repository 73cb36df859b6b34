/*
 * Serves as one callback object for several pages, where kind fixes what target and payload hold
 * and so which branch each callback takes. Request outcomes arrive through onSuccess, onError and
 * onFailure() and are routed to runAltTask or runTask, which post UI work or finish the
 * message-edit page with a result. Other methods serve single uses: a Room count over favorites,
 * streamed chat text gathered into a shared StringBuilder, chat history rebuilt from JSON, an
 * event-stream body read line by line through OkHttp, and a multipart image upload. Because target
 * and payload are plain Objects, each method casts them, so calling a method on a handler of the
 * wrong kind fails with ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.database.fav.AppDatabase;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.UserMessageEditPage;

// Shared callback; kind selects the page and the behaviour it serves.
public final class ChatTaskHandler implements OnFloatCallbacks, LoadListener, Callback, ActionResponseHandler, LoadCallback {
    /**
     * kind decides what target and payload hold and which branch every callback takes. Kind 3
     * holds a ChatPage and a StringBuilder. Kind 5 holds a FavDaoSet and a user id.
     */
    public final int kind;
    /**
     * Kind-specific data: a WorkRunnable or MiscActionRunnable for kinds 8 and 9, an ArrayList for
     * 11, a username String for the edit-page branch, a TextView or message list for
     * buildChatHistory, a ChatMessage for uploadImages, a DownloadCallback for the stream and
     * file-cache methods, or a CameraPage for createdResult.
     */
    public Object payload;
    /**
     * The object acted on, which may be a ChatPage, UserMessageEditPage, TemplatePhotoAdapter,
     * CameraPage or RemoteApi depending on the method, or the user id String for kind 5.
     */
    public Object target;

    /**
     * Leaves target and payload null; every branch of runTask and runAltTask reads at least one of
     * them, so they must be assigned before either runs.
     */
    public ChatTaskHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Callers must pair kind with the target and payload types that kind's branches cast to.
     */
    public ChatTaskHandler(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Starts with an empty StringBuilder that appendStreamText fills as chunks arrive.
     */
    public ChatTaskHandler(ChatPage page) {
        this.kind = 3;
        this.target = page;
        this.payload = new StringBuilder();
    }

    public ChatTaskHandler(Context context, String userId) {
        this.kind = 5;
        // Double-checked locking on AppDatabase.class builds the shared Room instance once; the
        // inner check stops a thread that waited on the lock from building a second one.
        if (AppDatabase.instance == null) {
            synchronized (AppDatabase.class) {
                if (AppDatabase.instance == null) {
                    // The application context is passed so the singleton doesn't keep the caller's
                    // shorter-lived context.
                    Context appContext = context.getApplicationContext();
                    RoomDatabase.Builder builder = Room.databaseBuilder(appContext, AppDatabase.class, "favorites.db");
                    builder.addMigrations(AppDatabase.MIGRATION_1_2);
                    // MIGRATION_1_2 is applied where it fits; for any version change without a
                    // migration, Room drops and recreates the tables, losing stored favorites.
                    builder.fallbackToDestructiveMigration();
                    AppDatabase.instance = (AppDatabase) builder.build();
                }
            }
        }
        AppDatabase db = AppDatabase.instance;
        FavDaoSet dao = db.favoriteDao();
        // Payload and target now hold the types that hasNoFavorites casts them to.
        this.payload = dao;
        this.target = userId;
    }

    /**
     * Failure path, reached from onError and onFailure(). For kinds 8 and 9 it posts the same task
     * as runAltTask, but with mode 1 instead of 0.
     */
    public void runTask() {
        switch (this.kind) {
            case 8: {
                // Kinds 8 and 9 hold no Activity, so the work reaches the UI thread through a
                // Handler on the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new CollectionDeleteTask(this, (WorkRunnable) this.payload, 1));
                return;
            }
            case 9: {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new BatchDeleteRunnable(this, (MiscActionRunnable) this.payload, 1));
                return;
            }
            case 11: {
                ((TemplatePhotoAdapter) this.target).loadedPhotos.clear();
                return;
            }
            case 1: {
                ChatPage chatPage = (ChatPage) this.target;
                chatPage.runOnUiThread(new TaskRunnable(this, 15));
                return;
            }
            case 2: {
                ChatPage chatPage = (ChatPage) this.target;
                chatPage.runOnUiThread(new TaskRunnable(this, 17));
                return;
            }
            // Any other kind treats target as a UserMessageEditPage. It posts the UI update,
            // returns RESULT_OK with the username, clears imageUri and finishes. runAltTask does
            // the same with mode 0, so the page closes with a result on both success and failure.
            default: {
                UserMessageEditPage page = (UserMessageEditPage) this.target;
                Runnable runnable = new UserMessageRunnable(this, 1);
                page.runOnUiThread(runnable);
                Intent intent = new Intent();
                String username = (String) this.payload;
                intent.putExtra("username", username);
                page.setResult(Activity.RESULT_OK, intent);
                page.imageUri = null;
                page.finish();
                return;
            }
        }
    }

    public void runAltTask() {
        switch (this.kind) {
            case 8: {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new CollectionDeleteTask(this, (WorkRunnable) this.payload, 0));
                return;
            }
            case 9: {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new BatchDeleteRunnable(this, (MiscActionRunnable) this.payload, 0));
                return;
            }
            // Hands the payload list to a UiTask on the adapter's page.
            case 11: {
                TemplatePhotoAdapter adapter = (TemplatePhotoAdapter) this.target;
                Activity page = adapter.page;
                Runnable runnable = new UiTask(this, (ArrayList) this.payload, 18);
                page.runOnUiThread(runnable);
                return;
            }
            default: {
                UserMessageEditPage page = (UserMessageEditPage) this.target;
                Runnable runnable = new UserMessageRunnable(this, 0);
                page.runOnUiThread(runnable);
                Intent intent = new Intent();
                String username = (String) this.payload;
                intent.putExtra("username", username);
                page.setResult(Activity.RESULT_OK, intent);
                page.imageUri = null;
                page.finish();
                return;
            }
        }
    }

    /**
     * Success of a request runs runAltTask; an error or failure runs runTask.
     */
    @Override
    public void onSuccess() {
        runAltTask();
    }

    @Override
    public void onError() {
        runTask();
    }

    @Override
    public void onFailure() {
        runTask();
    }

    /**
     * Counts this user's rows in favorites and reports whether there are none; a cursor with no
     * first row counts as zero. The query runs on the calling thread.
     */
    public boolean hasNoFavorites() {
        FavDaoSet dao = (FavDaoSet) this.payload;
        RoomDatabase db = dao.database;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM favorites WHERE userId = ?", 1);
        String userId = (String) this.target;
        // A null user id is bound as SQL NULL, and since userId = NULL matches no row, the count
        // is 0 and the result is true.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            return count == 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs when the floating help window is created and does nothing unless the CameraPage in
     * target has started. It wires the AI switch to an ActionClickListener for the CameraPage in
     * payload, and the angle switch to a ClickHandler. Both switches are looked up in the float
     * view registered as TAG_AI_HELP.
     */
    @Override
    public void createdResult(boolean expanded, String id, View rootView) {
        if (!((CameraPage) this.target).started) {
            return;
        }
        View parent = EasyFloat.getFloatView("TAG_AI_HELP");
        View aiSwitch = parent.findViewById(R.id.switch_ai);
        CameraPage page = (CameraPage) this.payload;
        ActionClickListener listener = new ActionClickListener(this, parent, page, 2);
        aiSwitch.setOnClickListener(listener);
        ClickHandler clickHandler = new ClickHandler(this, parent, 0);
        parent.findViewById(R.id.switch_angle).setOnClickListener(clickHandler);
    }

    /**
     * True only when the filter record exists, is marked downloaded, and its file is present and
     * non-empty; a zero-length file makes a downloaded record return false.
     */
    public boolean hasCachedFile(String id) {
        FilterItem cached = ((DownloadCallback) this.payload).queryFilter(id);
        if (cached == null) return false;
        if (!cached.downloaded) return false;
        File file = new File(cached.filePath);
        if (file.exists() && file.length() > 0) return true;
        return false;
    }

    /**
     * Handles one streamed chunk for a kind-3 handler. After a stop request the chunk is dropped.
     * The first such call marks the last message as retry, saves it, and uploads a record pairing
     * the message before it with the last message's text; later calls see isRetry and return. The
     * adapter must hold at least two messages, or the index lookups throw.
     */
    public void appendStreamText(String chunk, boolean isLast) {
        ChatPage chatPage = (ChatPage) this.target;
        if (chatPage.stopRequested) {
            ArrayList<ChatMessage> messages = chatPage.messageAdapter.getMessages();
            ChatMessageAdapter adapter = ((ChatPage) this.target).messageAdapter;
            int idx = adapter.messages.size() - 1;
            ChatMessage last = messages.get(idx);
            if (last.isRetry) {
                return;
            }
            ArrayList<ChatMessage> messages2 = ((ChatPage) this.target).messageAdapter.getMessages();
            ChatMessageAdapter adapter2 = ((ChatPage) this.target).messageAdapter;
            int idx2 = adapter2.messages.size() - 1;
            ChatMessage last2 = messages2.get(idx2);
            ArrayList<ChatMessage> messages3 = ((ChatPage) this.target).messageAdapter.getMessages();
            ChatMessageAdapter adapter3 = ((ChatPage) this.target).messageAdapter;
            int idx3 = adapter3.messages.size() - 2;
            ChatMessage prev = messages3.get(idx3);
            last2.isRetry = true;
            ChatRepository store = ((ChatPage) this.target).messageStore;
            store.updateMessage(last2);
            ChatPage.uploadChatRecord((ChatPage) this.target, prev, last2.text, null);
            return;
        } else {
            // On the normal path the UI update is posted, and the chunk is appended so the payload
            // holds all text received so far.
            ChatPage page = (ChatPage) this.target;
            page.runOnUiThread(new CallbackRunnable(this, chunk, isLast, 1));
            StringBuilder builder = (StringBuilder) this.payload;
            builder.append(chunk);
            return;
        }
    }

    @Override
    public void dismiss() {
        // no-op
    }

    @Override
    public void drag(View view, MotionEvent event) {
        // no-op
    }

    @Override
    public void dragEnd(View view) {
        // no-op
    }

    /**
     * Kind 1 only checks whether any history exists: a non-empty array posts a task for the
     * TextView in payload. Every other kind rebuilds the chat from stored pairs and hands the list
     * to the page.
     */
    public void buildChatHistory(JSONArray array) {
        switch (this.kind) {
            case 1: {
                int len = array.length();
                if (len != 0) {
                    ChatPage chatPage = (ChatPage) this.target;
                    TextView textView = (TextView) this.payload;
                    chatPage.runOnUiThread(new TaskRunnable(textView, 14));
                }
                return;
            }
            default: {
                Objects.toString(array);
                ChatPage chatPage = (ChatPage) this.target;
                ArrayList<ChatMessage> messages = (ArrayList<ChatMessage>) this.payload;
                int idx = 0;
                // Each element pairs a user turn with a model reply. A pair whose modelText is the
                // string "null", which optString gives for a JSON null, is skipped together with
                // its user text.
                while (idx < array.length()) {
                    JSONObject pair = array.optJSONObject(idx);
                    String userText = pair.optString("userText");
                    String modelJson = pair.optString("modelText");
                    if (!modelJson.equals("null")) {
                        JSONArray images = pair.optJSONArray("userImages");
                        ArrayList<String> paths = new ArrayList<>();
                        ChatMessage userMsg = new ChatMessage(userText, ChatMessage.MessageType.USER);
                        userMsg.imagePaths = null;
                        StringBuilder baseUrl = new StringBuilder();
                        baseUrl.append("https://app.photohelper.example");
                        String relative;
                        // Each imagePath is relative and gets the fixed server base prefixed to
                        // form a full URL.
                        for (int i = 0; i < images.length(); i++) {
                            JSONObject pathObj = images.optJSONObject(i);
                            relative = pathObj.optString("imagePath");
                            StringBuilder full = new StringBuilder();
                            full.append(baseUrl);
                            String fullUrl = full.append(relative).toString();
                            paths.add(fullUrl);
                        }
                        // An empty image list is stored as null rather than as an empty list.
                        if (paths.isEmpty()) {
                            userMsg.imagePaths = null;
                        } else {
                            userMsg.imagePaths = paths;
                        }
                        messages.add(userMsg);
                        // A reply of "[]" means the turn has no answer, so only the user message
                        // is added.
                        if (modelJson.equals("[]")) {
                            idx++;
                            continue;
                        } else {
                            try {
                                // Any other modelText must be a JSON object with advice and
                                // images. Anything else raises a JSONException that is rethrown as
                                // RuntimeException, ending the whole rebuild.
                                JSONObject modelObj = new JSONObject(modelJson);
                                String modelText = modelObj.getString("advice");
                                JSONArray gifArr = modelObj.getJSONArray("images");
                                ChatMessage modelMsg = new ChatMessage(modelText, true);
                                String gifJson = gifArr.toString();
                                if (gifJson.equals("[]")) {
                                    modelMsg.reference = null;
                                } else {
                                    // The images array is kept as its JSON text without the outer
                                    // brackets, so ["a","b"] becomes "a","b" with the quotes kept.
                                    modelMsg.reference = gifJson.substring(1, gifJson.length() - 1);
                                }
                                messages.add(modelMsg);
                            } catch (JSONException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                        idx++;
                        continue;
                    }
                    idx++;
                }
                messages.size();
                chatPage.messages.size();
                // The whole list reaches the page in one UI-thread task after parsing finishes,
                // not message by message.
                chatPage.runOnUiThread(new DispatchTask(chatPage, messages, 13));
                return;
            }
        }
    }

    @Override
    public void hide(View view) {
        // no-op
    }

    /**
     * Handles a connection-level failure by reporting it through the DownloadCallback in payload,
     * whose context must be a CameraPage, then posting a no-op to that page's UI thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        DownloadCallback cb = (DownloadCallback) this.payload;
        cb.onDownloadError("Connection failed", e.getMessage());
        CameraPage camera = (CameraPage) cb.context;
        camera.runOnUiThread(new NoOpRunnable());
    }

    /**
     * Reads the body line by line until it ends or the call is cancelled. Each line passes through
     * the "data:" strip, the blank-line check and the "[DONE]" check before being handed to
     * handleCameraStreamMessage.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        DownloadCallback cb = (DownloadCallback) this.payload;
        CameraPage camera = (CameraPage) cb.context;
        // A status outside 200 to 299 closes the response before reporting. The error detail is
        // "HTTP " plus the code, for example "HTTP 500".
        if (!response.isSuccessful()) {
            StringBuilder errBuilder = new StringBuilder();
            int code = response.code();
            response.close();
            cb.onDownloadError("Server error", errBuilder.append("HTTP ").append(code).toString());
            camera.runOnUiThread(new NoOpRunnable());
            return;
        }
        ResponseBody body = response.body();
        try {
            if (body == null) {
                cb.onDownloadError("Empty response", "Response body is null");
                camera.runOnUiThread(new NoOpRunnable());
                return;
            }
            BufferedSource source = Okio.buffer(body.source());
            String line;
            do {
                // Cancellation is checked before each read, so a cancelled call stops before the
                // next line is read.
                if (call.isCanceled()) {
                    break;
                }
                line = source.readUtf8Line();
                if (line != null) {
                    String json;
                    if (line.startsWith("data:")) {
                        // Removes the five characters of "data:", and trim drops any surrounding
                        // spaces, so data: {"a":1} gives {"a":1}.
                        json = line.substring(5, line.length()).trim();
                    } else {
                        json = line.trim();
                    }
                    if (json.isEmpty()) {
                        continue;
                    }
                    // The "[DONE]" marker is skipped like a blank line rather than ending the
                    // loop, so reading stops only at end of stream or on cancellation.
                    if ("[DONE]".equals(json)) {
                        continue;
                    }
                    RemoteApi.handleCameraStreamMessage((RemoteApi) this.target, json, cb);
                }
            } while (line != null);
            // Posted once after the loop, whether it ended at end of stream or on cancellation.
            camera.runOnUiThread(new NoOpRunnable());
        } catch (Throwable throwable) {
            if (body != null) {
                try {
                    body.close();
                } catch (Throwable closeError) {
                    throwable.addSuppressed(closeError);
                }
            }
            throw throwable;
        }
        body.close();
    }

    @Override
    public void show(View view) {
        // no-op
    }

    @Override
    public void touchEvent(View view, MotionEvent event) {
        // no-op
    }

    /**
     * Takes the record id from a server reply and uploads the message's local images to it as one
     * multipart POST. Paths that are null, empty or point to missing files are dropped, and if
     * none remain nothing is sent. An absent recordId becomes 0 through optInt.
     */
    public void uploadImages(JSONObject json) {
        int recordId = json.optInt("recordId");
        String msg = json.optString("message");
        int fileIndex = 0;
        ChatMessage message = (ChatMessage) this.payload;
        ArrayList<String> paths = message.imagePaths;
        ArrayList<File> files = new ArrayList<File>();
        int pathCount = paths.size();
        int i = 0;
        while (i < pathCount) {
            String path = paths.get(i);
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
            i++;
        }
        if (files.isEmpty()) {
            return;
        }
        ChatPage chatPage = (ChatPage) this.target;
        RemoteApi dataSource = chatPage.apiClient;
        String jwtToken = chatPage.authToken;
        ChatResponseCallback helper = new ChatResponseCallback(this);
        dataSource.getClass();
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        MediaType typeForm = MultipartBody.FORM;
        MultipartBody.Builder formBuilder = multipartBuilder.setType(typeForm);
        String recordIdStr = String.valueOf((long) recordId);
        // The record id is sent as a text form field, and each file follows as a "file" part typed
        // image/jpeg whatever its actual format.
        formBuilder.addFormDataPart("recordId", recordIdStr);
        int totalFiles = files.size();
        while (fileIndex < totalFiles) {
            File file = files.get(fileIndex);
            String fileName = file.getName();
            okhttp3.MediaType imageType = okhttp3.MediaType.parse("image/jpeg");
            RequestBody requestBody = okhttp3.RequestBody.create(file, imageType);
            formBuilder.addFormDataPart("file", fileName, requestBody);
            fileIndex++;
        }
        MultipartBody multipartBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append("https://");
        baseUrl.append("app.photohelper.example");
        baseUrl.append(":9090/");
        baseUrl.append("api/");
        baseUrl.append("chat/");
        baseUrl.append("images/");
        StringBuilder uploadPath = baseUrl.append("upload");

        Request.Builder reqBuilder = requestBuilder.url(uploadPath.toString()).post(multipartBody);
        StringBuilder tokenBuilder = new StringBuilder();
        tokenBuilder.append("Bearer ");
        // Appending a null token yields the text "Bearer null" in the Authorization header.
        tokenBuilder.append(jwtToken);

        String authToken = tokenBuilder.toString();
        Request request = reqBuilder.addHeader("Authorization", authToken).build();

        // The call runs asynchronously, and its result reaches a kind-23 PrefsHelper wrapping a
        // ChatResponseCallback for this handler.
        client.newCall(request).enqueue(new PrefsHelper(helper, 23));
    }
}
