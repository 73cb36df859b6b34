/*
 * Runs the photography assistant chat: the user types text and picks images, the message is stored
 * locally and sent as a multipart form to a recommendation service, and the list is shown in a
 * RecyclerView driven by ChatMessageAdapter. onCreate must run first, since it builds the
 * repository, adapters, token and launchers that every other method uses. Each send ends the list
 * with a Loading placeholder, and replaceLastMessage and updateRecommendedTemplatesUI both act on
 * that last slot. The send button doubles as a stop button through sendMode, and other threads see
 * the volatile stopRequested flag.
 */
package site.zallavo.smartcamera.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.custom_components.CustomImageButton;
import site.zallavo.smartcamera.javabean.ChatMessage;

import unnamed.PageResultHandler;
import unnamed.AppUtils;
import unnamed.ChatImageUploadAdapter;
import unnamed.ChatMessageAdapter;
import unnamed.ChatPageTask;
import unnamed.ChatRepository;
import unnamed.ChatResponseCallback;
import unnamed.ChatScrollListener;
import unnamed.ChatTaskHandler;
import unnamed.ChatTouchListener;
import unnamed.DatabaseHelper;
import unnamed.KeyboardLayoutListener;
import unnamed.PrefsHelper;
import unnamed.RemoteApi;
import unnamed.UiTask;
import unnamed.UiUpdateRunnable;

public class ChatPage extends AppCompatActivity implements View.OnClickListener {

    // 声明成员变量
    public static final int zeroValue = 0;
    /**
     * Used to fetch remote chat records, both at start and when local history is empty.
     */
    public RemoteApi apiClient;
    public String pageCursor;
    public boolean historyPending; // 是否正在等待历史记录加载
    /**
     * Read from the "token" preference in onCreate; while null, uploadChatRecord returns without
     * sending and no remote history is requested.
     */
    public String authToken;
    /**
     * Raw list of ChatMessage items, whose first entry is the welcome message; the casts in
     * updateRecommendedTemplatesUI rely on nothing else being added.
     */
    public ArrayList messages;
    public ChatRepository messageStore; // store chat message record
    public ActivityResultLauncher pickImageLauncher;
    public RecyclerView imageUploadRecyclerView;     // 上传图片的 RecyclerView
    /**
     * On send this list moves into the message as its imagePaths and the field gets a fresh empty
     * list, so the sent message keeps its own images.
     */
    public ArrayList<String> pendingImages;        // 临时存储已选图片的 URI（用于当前发送消息）
    public ArrayList<File> imageFiles;        // 存储上传图片的内容
    public ChatImageUploadAdapter imageUploadAdapter;  // 上传图片适配器
    public RecyclerView messageList;            // 消息列表显示的 RecyclerView
    public EditText inputText;                  // 文本输入框
    public ChatMessageAdapter messageAdapter;            // 消息列表适配器
    public CustomImageButton sendButton;        // 发送按钮
    public SharedPreferences prefs;             // 存储用户偏好设置（例如是否上传历史记录）

    // 发送按钮模式记录（用于判断正在发送还是发送未开始）  1 -> 未开始发送，点击时是发送消息。2->已经开始发送，点击时是停止向后端发送数据
    public int sendMode = 1; // 初始模式为“发送”
    public boolean newMessageFlag; // 是否有新消息加入列表
    // 滚动锁，用于暂停或停止滚动消息列表
    public boolean scrollLocked = false;
    // 停止请求标志，用于停止数据发送
    public volatile boolean stopRequested = false;
    // 标志位：用户是否请求查看历史消息
    public boolean historyRequested = false;

    // 将用户消息与模型建议作为聊天记录上传到服务器
    public static void uploadChatRecord(ChatPage page, ChatMessage message, String advice, String images) {
        String token = page.authToken;
        if (token != null) {
            String userText = message.text;
            ChatTaskHandler handler = new ChatTaskHandler(page, message, 4);
            // A new client is built per upload; it retries on connection failure and offers HTTP/2
            // before HTTP/1.1.
            OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                    .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)).build();
            JSONObject record = new JSONObject();
            if (images == null) {
                try {
                    record.put("userText", userText);
                    JSONObject modelText = new JSONObject();
                    modelText.put("advice", advice);
                    modelText.put("images", new JSONArray());
                    record.put("modelText", modelText.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    record.put("userText", userText);
                    JSONObject modelText = new JSONObject();
                    modelText.put("advice", advice);
                    // images is the inner part of a JSON array: "\"a.jpg\",\"b.jpg\"" becomes
                    // ["a.jpg","b.jpg"]. If it does not parse, the exception is caught and the
                    // record keeps only userText, which is still posted.
                    modelText.put("images", new JSONArray("[" + images + "]"));
                    record.put("modelText", modelText.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RequestBody body = RequestBody.create(record.toString(), RemoteApi.JSON_TYPE);
            Request request = new Request.Builder().url("https://chat.example:9090/api/chat/records").post(body)
                    .addHeader("Authorization", "Bearer " + token).build();
            client.newCall(request).enqueue(new ChatResponseCallback(handler));
        }
    }

    // 切换发送模式的方法，1 -> 准备发送，2 -> 开始发送
    public final void updateInputState(int mode) {
        sendMode = mode;

        // 根据不同模式切换按钮外观和功能
        if (mode == 1) {
            // 准备发送状态
            inputText.setFocusableInTouchMode(true);
            inputText.setFocusable(true);
            inputText.setCursorVisible(true);
            sendButton.setImageResource(R.drawable.send_chat_data); // 切换为发送图标
        } else {
            // 停止发送状态
            inputText.setFocusableInTouchMode(false);
            inputText.setFocusable(false);
            inputText.setCursorVisible(false);
            sendButton.setImageResource(R.drawable.stop_chat_send); // 切换为停止图标
        }
    }

    /**
     * 触发推荐模型
     *
     * @param userRequest 用户的请求，是文本类型
     */
    public final void fetchRecommendation(String userRequest) {
        // Cleared before the thread starts, so the flag only reflects stops requested after this
        // call.
        stopRequested = false;
        new Thread(new UiTask(userRequest, new ChatTaskHandler(this), 17)).start();
    }

    /**
     * 用空白消息替换消息列表中的最后一条消息，并滚动到最新消息
     *
     * @param kind      为 2 时为空白消息设置引用内容
     * @param reference 引用内容
     */
    public final void replaceLastMessage(int kind, String reference) {
        // 创建一个新的 ChatMessage，表示空消息的回复
        ChatMessage message;
        if (kind == 2) {
            message = new ChatMessage("", false); // 空白消息
            message.reference = reference;
        } else {
            message = new ChatMessage("", false); // 空白消息
        }
        // 替换最后一个加载消息，显示这个空消息
        messages.set(messages.size() - 1, message);
        scrollToLatest(); // 滚动到最新消息
    }

    // 滚动消息列表到最新的消息，避免阻塞滑动
    public final void scrollToLatest() {
        // Scrolls only when the user is near the bottom: with 10 messages, size - 3 is 7, so a
        // last visible position of 7 or more scrolls, while 6 or less leaves the user where they
        // are reading. Posting runs the scroll later on the UI thread's queue rather than inside
        // this call.
        if (!scrollLocked) {
            int lastVisiblePosition = Objects.requireNonNull(((LinearLayoutManager) messageList.getLayoutManager())).findLastVisibleItemPosition();
            if (!(lastVisiblePosition < messageAdapter.messages.size() - 3)) {// 判断当前滚动位置，如果已经接近底部，则执行平滑滚动。
                messageList.post(new ChatPageTask(this, 0));
            }
        }
    }

    // 在最后一条（空白）消息中显示文本，并刷新该行
    public final void updateRecommendedTemplatesUI(String text) {
        // Only the last row is refreshed, through notifyItemChanged; the list must be non-empty
        // and its last element a ChatMessage.
        ChatMessage message = (ChatMessage) messages.get(messages.size() - 1);
        message.text = text;
        messageAdapter.notifyItemChanged(messages.size() - 1);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "NotifyDataSetChanged"})
    @Override
    public void onClick(View v) {
        // 发送消息按钮
        if (v.getId() == R.id.sendButton) {

            // 正在发送时再次点击：请求停止发送并恢复为准备发送状态
            if (sendMode != 1) {
                // A tap while sending acts as stop: it raises stopRequested, restores the input
                // and skips everything below.
                stopRequested = true;
                updateInputState(1);
                return;
            }

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isUploadHistory", false).apply();
            }

            messageAdapter.ready = true;
            // 确保有新消息加入
            newMessageFlag = true;
            historyPending = false;
            pageCursor = "0";

            // The keyboard is hidden through whichever view holds focus; with no view focused
            // there is no window token to use, so the step is skipped.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // inputText为用户输入的内容
            String messageText = inputText.getText().toString();
            // An empty text with no pending images returns here, after the flags and preference
            // above have already been updated.
            if (messageText.isEmpty()) {
                if(pendingImages == null){
                    return;
                }else if(pendingImages.isEmpty()){
                    return;
                }
            }
            ChatMessage userMessage = new ChatMessage(messageText, ChatMessage.MessageType.USER);
            userMessage.imagePaths = null;  // 初始化图片附件为null（显示文字消息不需要显示图片）
            // 创建一个存储用户输入的 ChatMessage 对象。
            if (pendingImages != null && !pendingImages.isEmpty()) {
                // 设置图片路径列表为当前待发送的图片列表
                userMessage.imagePaths = pendingImages;

                // 清空当前图片列表
                pendingImages = new ArrayList<>();
                // Detaching the adapter clears the upload strip from view.
                imageUploadRecyclerView.setAdapter(null);

                Objects.toString(userMessage.imagePaths);
            } else {
                // 没有图片，保持为null
                userMessage.imagePaths = null;
            }

            // 将用户输入的消息添加到消息列表中。
            messages.add(userMessage);

            messageStore.saveMessage(userMessage);
            inputText.setText("");

            // 创建并添加一个加载中的消息。
            ChatMessage loadingMessage = new ChatMessage(ChatMessage.MessageType.Loading);
            // This placeholder becomes the last item, the slot that replaceLastMessage and
            // updateRecommendedTemplatesUI act on.
            messages.add(loadingMessage);

            messageList.smoothScrollToPosition(messages.size() - 1);

            // Because && binds tighter than ||, the request goes out when imageFiles holds files
            // or the text is non-empty. With empty text and only pendingImages set, the message is
            // shown but nothing is sent.
            if (imageFiles != null && !imageFiles.isEmpty() || !messageText.isEmpty()) {
                ArrayList<File> files = this.imageFiles;
                PrefsHelper apiRequestResp = new PrefsHelper(this, 1);
                // 配置请求参数
                String url = "https://203.0.113.10:5002/recommend";
                int modelId = 1;
                MediaType JSON_TYPE = RemoteApi.JSON_TYPE;
                // The form carries text and model_id, here "1", followed by one "images" part per
                // file, each sent as image/jpeg under its own file name.
                MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("text", messageText).addFormDataPart("model_id", String.valueOf(modelId));
                // 遍历待上传的图片
                Iterator<File> fileIterator = files.iterator();
                while(fileIterator.hasNext()) {
                    File file = fileIterator.next();
                    // Null entries are skipped with a console line instead of failing the request.
                    if (file != null) {
                        builder.addFormDataPart("images", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
                    } else {
                        System.out.println("文件不存在：" );
                    }
                }
                    // 构造完整请求
                    MultipartBody requestBody = builder.build();
                    // Enqueued on the shared RemoteApi.client, so onClick returns at once and the
                    // response arrives through OkHttp's callback.
                    Request request = (new Request.Builder()).url(url).post(requestBody).build();
                    // 发起请求
                    RemoteApi.client.newCall(request).enqueue(new PrefsHelper(apiRequestResp,17));
            }
        } else {

            if (v.getId() == R.id.uploadImage) {
                // 创建一个选择多张图片的 Intent
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                // ACTION_PICK with EXTRA_ALLOW_MULTIPLE lets the gallery return several images;
                // the result goes to the PageResultHandler registered at the end of onCreate.
                pickImageIntent.setType("image/*");  // 设置为接受所有类型的图片
                pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 允许多选
                // 启动选择图片的 Intent
                findViewById(R.id.moreTemplate_box).setVisibility(View.GONE);
                pickImageLauncher.launch(pickImageIntent);
            } else if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.change_image_data) {
                // Each tap moves to the next page of four templates. If latestIndex becomes 2,
                // items 8 to 11 of jsonData are wanted; with 10 items only 8 and 9 exist, so the
                // loop stops early, and past the end the page is empty.
                messageAdapter.latestIndex = messageAdapter.latestIndex + 1;
                messageAdapter.cachedViews.clear();
                // 获取消息列表
                final ArrayList<ChatMessage> messages = messageAdapter.getMessages();
                ArrayList<ChatMessage> originalMessages = messageAdapter.messages;
                // The last message is taken to hold the template results, and it is marked
                // complete even when it has no jsonData.
                final ChatMessage message = messages.get(originalMessages.size() - 1);
                ArrayList pageChoices = new ArrayList<>();
                // 设置消息的状态为已完成
                message.isComplete = true;

                // 获取最新消息中的 JSON 数据，并按页处理模板数据
                messageAdapter.pendingItems = message.jsonData;
                if (messageAdapter.pendingItems != null) {
                    int page = messageAdapter.latestIndex;
                    int pageSize = 4;
                    int start = page * pageSize;
                    int end = 4 + page * pageSize;
                    for (int k = start; k < end && k < messageAdapter.pendingItems.length(); k++) {
                        JSONObject pageItem = messageAdapter.pendingItems.optJSONObject(k);
                        // 可以方便地用来查看对象的当前状态或属性列表
                        Objects.toString(pageItem);
                        // 可以方便地用来查看对象的当前状态或属性列表
                        Objects.toString(messageAdapter.pendingItems);
                        pageChoices.add(messageAdapter.parseFirstPagePhoto(pageItem));
                    }
                    // 获取当前消息在消息列表中的位置
                    int position = messageAdapter.messages.size() - 1;

                    // 将模板结果数据添加到消息的 `choices` 字段中
                    ArrayList choices = new ArrayList<>(pageChoices);
                    // choices gets a copy of pageChoices, so clearing pageChoices below leaves the
                    // message's list intact.
                    messageAdapter.messages.get(position).choices = choices;

                    // 通过 UI 线程更新界面的 RecyclerView，刷新下一页的数据
                    messageAdapter.chatPage.runOnUiThread(new UiUpdateRunnable(messageAdapter, position, 1));

                    // 清空当前页数据，准备添加下一页的模板
                    pageChoices.clear();
                }
            } else if (v.getId() == R.id.more_history_message) {
                historyRequested = true;
                findViewById(R.id.more_history_message).setVisibility(View.GONE);
                messageAdapter.animating = true;
                // Local history is tried first. The server is asked only when the database returns
                // nothing and a token exists, and that list is seeded with the welcome message.
                // Without a token and without local rows, the button is simply hidden.
                ArrayList<ChatMessage> storedMessages = messageStore.loadMessages(); // load messages from the database
                if (storedMessages.isEmpty()) {
                    if (this.authToken != null) {
                        // 后端拿数据
                        ArrayList<ChatMessage> messages = new ArrayList<>();
                        messages.add(new ChatMessage("欢迎小主，我是你的摄影小助手，输入你喜欢的风格或拍照地点，我能为你推荐合适的拍照打卡模板。（PS：上传你的照片有助于我向你推荐更合适的照片）", ChatMessage.MessageType.BOT));
                        this.apiClient.fetchChatRecords(this.authToken, new ChatTaskHandler(this, messages, 2));
                    }
                } else {
                    storedMessages.size();
                    ChatMessage welcomeMessage = new ChatMessage("欢迎小主，我是你的摄影小助手，输入你喜欢的风格或拍照地点，我能为你推荐合适的拍照打卡模板。（PS：上传你的照片有助于我向你推荐更合适的照片）", ChatMessage.MessageType.BOT);
                    // The welcome text is put first, matching the list built in onCreate.
                    storedMessages.add(0, welcomeMessage);  // 将该消息插入到消息列表的开头
                    // 清空当前消息列表，加载从数据库返回的消息列表
                    this.messages.clear();
                    this.messages.addAll(storedMessages);
                    messageAdapter.fetchReply(messageAdapter.messages.size() - 1);
                    int lastItemPosition = messageAdapter.messages.size() - 1;
                    // scrollToPosition jumps without animation, so a long restored history lands
                    // on its last item immediately.
                    this.messageList.scrollToPosition(lastItemPosition);
                }
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "NotifyDataSetChanged", "InternalInsetResource", "DiscouragedApi"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_page);
        // 让内容布局延伸到系统栏下方
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // 保持布局稳定
        );
        // 设置状态栏为透明
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        // setSystemUiVisibility replaces the whole flag set, so after this call the window uses
        // LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |   // 允许内容绘制到状态栏
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR  // 状态栏使用深色图标
        );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        messageList = findViewById(R.id.chatRecyclerView);
        // The page and dbHelper are set here, before the loadMessages calls further down in this
        // method.
        this.messageStore = new ChatRepository();
        messageStore.chatPage = this;// 设置实体化数据库操作的活动
        messageStore.dbHelper = new DatabaseHelper(this, "SmartCameraChat.db", null, 3);

        SharedPreferences preferences = new PrefsHelper(this).loadPrefs();
        this.prefs = preferences;
        // Without preferences authToken stays null, which turns off the token-gated record fetches
        // and uploads on this page.
        if (prefs != null) {
            this.authToken = preferences.getString("token", null);
        }

        // 用于输入的模块
        inputText = findViewById(R.id.editTextMessage);
        inputText.setFocusableInTouchMode(true);
        inputText.setOnTouchListener(new ChatTouchListener(this, 0));

        ImageView uploadImage = findViewById(R.id.uploadImage);
        uploadImage.setOnClickListener(this);

        sendButton = findViewById(R.id.sendButton);
        this.messages = new ArrayList<>();
        this.messageAdapter = new ChatMessageAdapter(this.messages, this);
        // 初始化待发送的图片列表和adapter
        this.pendingImages = new ArrayList<>();
        this.imageFiles = new ArrayList<>();
        this.imageUploadAdapter = new ChatImageUploadAdapter(this.pendingImages, this);

        // 初始化上传图片的RecyclerView
        imageUploadRecyclerView = findViewById(R.id.imageUploadRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageUploadRecyclerView.setLayoutManager(layoutManager);
        imageUploadRecyclerView.setAdapter(imageUploadAdapter);

        getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

        this.apiClient = new RemoteApi();
        this.messageList.setLayoutManager(new LinearLayoutManager(this));

        TextView historyMessageBtn = findViewById(R.id.more_history_message);
        historyMessageBtn.setOnClickListener(this);

        messageList.setClipToPadding(false);
        CustomImageButton backPage = findViewById(R.id.back);
        backPage.setOnClickListener(this);

        // change data button
        Button changeData = findViewById(R.id.change_image_data);
        changeData.setOnClickListener(this);
        messageList.setAdapter(this.messageAdapter);
        ConstraintLayout inputBox = findViewById(R.id.edittext_box);
        ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
        // Sizes scale with the screen. For a real height of 2400, the send button is (int) (0.048
        // * 2400.5) = 115 and the top bar is (int) (0.06 * 2400.5) = 144; for a real width of
        // 1080, the input box is (int) (0.78 * 1080.5) = 842 wide.
        layoutParams.height = (int) (0.048 * (AppUtils.getRealHeight(this) + 0.5F));
        sendButton.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams inputBoxParams = inputBox.getLayoutParams();
        ViewGroup.LayoutParams topBoxParams = findViewById(R.id.topbox).getLayoutParams();
        topBoxParams.height = (int) (0.06 * (AppUtils.getRealHeight(this) + 0.5F));
        findViewById(R.id.topbox).setLayoutParams(topBoxParams);
        inputBoxParams.width = (int) (0.78 * (AppUtils.getRealWidth(this) + 0.5F));
        inputBox.setLayoutParams(inputBoxParams);

        ChatMessage initialMessage = new ChatMessage("欢迎小主，我是你的摄影小助手，输入你喜欢的风格或拍照地点，我能为你推荐合适的拍照打卡模板。（PS：上传你的照片有助于我向你推荐更合适的照片）", ChatMessage.MessageType.BOT);
        // At start the welcome message is always the first item, before any history is shown.
        this.messages.add(initialMessage);

        messageStore.loadMessages();
        // The history button shows only when the local database already has messages; loadMessages
        // runs twice here and only the second result is checked.
        if (!messageStore.loadMessages().isEmpty()) {
            historyMessageBtn.setVisibility(View.VISIBLE);
        }
        if (this.authToken != null) {
            // With a token, remote records are also requested, and the handler is given the
            // history button.
            this.apiClient.fetchChatRecords(this.authToken, new ChatTaskHandler(this, historyMessageBtn, 1));
        }
        // 为发送按钮添加点击事件监听
        this.sendButton.setOnClickListener(this);
        this.messageList.setOnTouchListener(new ChatTouchListener(this, 1));
        this.messageList.addOnScrollListener(new ChatScrollListener(this));

        // With no item animator, notifyItemChanged redraws rows in place with no change animation.
        this.messageList.setItemAnimator(null); // 禁用动画
        messageList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 监听布局变化，用于检测键盘的展开和收起
        View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardLayoutListener(this, rootView));

        // 初始化 ActivityResultLauncher处理用户从图库中选择图片后的操作结果
        this.pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PageResultHandler(this, 4));

    }
}
