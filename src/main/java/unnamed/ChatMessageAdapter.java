/*
 * Feeds a RecyclerView chat list from a shared list of ChatMessage objects, giving each message
 * one of three row kinds by its type: a user row with an optional right-to-left image grid, a bot
 * row with a grid of suggested photos, or a loading row with an animated drawable. Rows are
 * inflated and sized against the screen in onCreateViewHolder, filled in onBindViewHolder, and
 * redrawn through setComplete and updateLastBotMessage after messages change. Binding a bot row
 * that is not yet streaming starts a RemoteApi.fetchTemplatesWithImages request keyed by the
 * message's reference, and fetchReply starts the same kind of request for a given position. The
 * isStreaming flag is set before each request, so a message is not fetched twice.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same items;
     * changes made elsewhere need a notify call before they are drawn.
     */
    public ArrayList<ChatMessage> messages;
    public ChatPage chatPage;
    /**
     * When set, binding a bot row whose message has isUser set shows its aiTip view.
     */
    public boolean animating;
    public boolean ready;
    /**
     * Guards fetchReply against being entered again while it runs; it is set on entry and cleared
     * before every return after that.
     */
    public boolean isLoading;
    public int latestIndex;
    /**
     * Photos for the image grid attached to each new user row; when null, no grid adapter is set
     * there.
     */
    public ArrayList selectedPhotos;
    /**
     * Cleared whenever fetchReply or a bot-row bind starts a new fetch.
     */
    public JSONArray pendingItems;
    public RecyclerView botImageList;
    /**
     * Emptied each time a bot row begins its fetch.
     */
    public ArrayList cachedViews = new ArrayList();

    public ChatMessageAdapter(ArrayList messages, ChatPage chatPage) {
        this.messages = messages;
        this.chatPage = chatPage;
    }

    /**
     * Sets isComplete on the message with this id and redraws its row.
     */
    public final void setComplete(long id, boolean complete) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (message.id == id) {
                message.isComplete = complete;
                notifyItemChanged(i);
                // Stops at the first match, so only one row is redrawn; an id with no match
                // changes nothing.
                return;
            }
        }
    }
    /**
     * Returns a new list holding the same message objects, so adding to or removing from it leaves
     * the adapter's list alone, while edits to a message still show.
     */
    public final ArrayList getMessages() { return new ArrayList(this.messages); }

    /**
     * Maps a template JSON object to a FirstPagePhoto. The url is a fixed prefix plus coverPath,
     * and optString gives an empty string when the key is absent, which leaves only the prefix.
     * Tags come from the images array or are null, height takes templateId or 0, and isVip is
     * always false. For a null object it posts ActionRunnable with code 3 to the main thread after
     * 2000 ms and returns null, so callers must handle null.
     */
    public final FirstPagePhoto parseFirstPagePhoto(JSONObject jsonobj) {
        if (jsonobj != null) {
            FirstPagePhoto firstPagePhoto = new FirstPagePhoto();

            firstPagePhoto.url = "https://media.example" + jsonobj.optString("coverPath");
            firstPagePhoto.title = jsonobj.optString("templateName");
            firstPagePhoto.isVip = false;
            firstPagePhoto.tags = jsonobj.optJSONArray("images");
            firstPagePhoto.height = jsonobj.optInt("templateId");
            return firstPagePhoto;
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ActionRunnable(this, 3), 2000L);
            return null;
        }
    }

    /**
     * Starts a reply fetch for the message at position, which must be in range when the list is
     * not empty. A message with isUser clear ends the call at once. Otherwise its choices are
     * dropped, and only a BOT message that is not streaming goes on. The request gets a
     * ChatRequestCallback holding this adapter, the message, the position and the results list,
     * both bare and wrapped in an AtomicReference.
     */
    public final void fetchReply(int position) {
        ArrayList results = new ArrayList();
        AtomicReference resultsRef = new AtomicReference<>(results);
        // A call made while isLoading is set does nothing.
        if (!isLoading) {
            isLoading = true;
            if (!messages.isEmpty()) {
                ChatMessage chatMessage = messages.get(position);
                if (!chatMessage.isUser) {
                    isLoading = false;
                    return;
                }
                chatMessage.choices = null;
                if (chatMessage.type == ChatMessage.MessageType.BOT && !chatMessage.isStreaming) {
                    pendingItems = null;
                    String reference = chatMessage.reference;
                    // Marked before the reference check, so a message without a reference is not
                    // fetched again here either.
                    chatMessage.isStreaming = true;
                    if (reference != null) {
                        Object encoded = RemoteApi.JSON_TYPE;
                        ChatRequestCallback callback = new ChatRequestCallback(this, chatMessage, resultsRef, results, position);
                        RemoteApi.fetchTemplatesWithImages(reference, callback);
                    }

                }
            }
            isLoading = false;
        }
    }

    /**
     * Only the final message is touched, and only while it is a BOT message with isUser clear.
     * Passing true for isUserMessage therefore makes later calls leave it unchanged, since the
     * check then fails.
     */
    public final void updateLastBotMessage(String newText, boolean isUserMessage) {
        if (!messages.isEmpty()) {
            ChatMessage lastMessage = messages.get(messages.size() - 1);
            if (lastMessage.type == ChatMessage.MessageType.BOT && !lastMessage.isUser) {
                lastMessage.text = newText;
                lastMessage.isUser = isUserMessage;
                notifyItemChanged(messages.size() - 1);
            }}
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    /**
     * Maps type ordinals 0, 1 and 2 to the same view type numbers, which onCreateViewHolder turns
     * into user, bot and loading rows; any other ordinal gives -1, for which onCreateViewHolder
     * returns null.
     */
    @Override
    public final int getItemViewType(int position) {
        ChatMessage chatMessage = messages.get(position);
        int viewType = -1;
        switch (chatMessage.type.ordinal()) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
        }
        return viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage msg = (ChatMessage) this.messages.get(position);
        ChatPage page;
        if (holder instanceof UserMessageViewHolder) {
            UserMessageViewHolder holderUser = (UserMessageViewHolder) holder;
            TextView userMessageText = holderUser.messageText;
            RecyclerView imageList = holderUser.chatImageList;
            // defaultTag remembers the text last shown in this holder, so the view is only updated
            // when the text changes; an empty text hides the view instead.
            if (!holderUser.defaultTag.equals(msg.text)) {
                holderUser.defaultTag = msg.text;
                if (!holderUser.defaultTag.equals("")) {
                    userMessageText.setVisibility(View.VISIBLE);
                    userMessageText.setText(msg.text);
                } else {
                    userMessageText.setVisibility(View.GONE);
                }
            }
            // With no image paths the grid's adapter is removed, so a recycled holder shows no
            // images from an earlier message.
            if (msg.imagePaths == null || msg.imagePaths.isEmpty()) {
                imageList.setAdapter(null);
                imageList.setVisibility(View.GONE);
            } else {
                // The holder keeps its own copy of the paths, and the new grid adapter reads from
                // that copy.
                holderUser.imageUrls = new ArrayList(msg.imagePaths);
                // init ImageGridAdapter
                RecyclerView.Adapter gridAdapter = new ImageGridAdapter(holderUser.itemView.getContext(), holderUser.imageUrls);
                // config RecyclerView
                if (holderUser.imageUrls.size() == 0) {
                    imageList.setVisibility(View.GONE);
                } else {
                    Context context = holderUser.itemView.getContext();
                    // Up to four columns: 2 images give 2 columns, and 6 images give 4 columns
                    // that wrap onto a second row.
                    int columnCount = Math.min(holderUser.imageUrls.size(), 4);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                    imageList.setVisibility(View.VISIBLE);
                    imageList.setLayoutManager(gridLayoutManager);
                    // Right-to-left layout makes the grid fill from the right edge.
                    imageList.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    imageList.setAdapter(gridAdapter);
                    Objects.toString(msg.imagePaths);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        } else if (holder instanceof BotMessageViewHolder) {
            BotMessageViewHolder holderBot = (BotMessageViewHolder) holder;
            page = this.chatPage;
            View aiTip = holderBot.aiTip;
            ChatMessageAdapter parentAdapter = holderBot.owner;
            RecyclerView recyclerView = holderBot.chatImages;
            ArrayList newTcList = new ArrayList();
            AtomicReference newTcListRef = new AtomicReference<>(newTcList);
            holderBot.botMessage.setText(msg.text);
            // aiTip is shown when the text equals the fixed literal, or when the message has
            // isUser set while animating is on.
            if (msg.text.equals("欢迎小主，我是你的摄影小助手，输入你喜欢的风格或拍照地点，我能为你推荐合适的拍照打卡模板。（PS：上传你的照片有助于我向你推荐更合适的照片）") || msg.isUser && parentAdapter.animating) {
                aiTip.setVisibility(View.VISIBLE);
            }
            // Suggested photos are handled only for messages with isUser set and isRetry clear.
            // Null choices become an empty list, which then takes the hidden branch unless
            // isSelected is set.
            if (!msg.isRetry && msg.isUser) {
                if (msg.choices == null) {
                    msg.choices = new ArrayList();
                }
                List tcList = msg.choices;
                if (msg.isSaved) {
                    Objects.toString(tcList);
                }
                if (tcList != null && !tcList.isEmpty()) {

                    page.runOnUiThread(new TaskRunnable(holderBot, 13));
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new RobotChatAdapter is built for a fresh holder, when isComplete is set,
                    // or when the holder's adapter shows another message's choices; clearing
                    // isComplete makes later binds of this message reuse it.
                    if (holderBot.adapter == null || msg.isComplete || holderBot.adapter.photos != tcList) {
                        RobotChatAdapter robotAdapter = new RobotChatAdapter();
                        robotAdapter.cachedPhotos = new ArrayList();
                        robotAdapter.chatPage = page;
                        robotAdapter.photos = tcList;
                        holderBot.adapter = robotAdapter;

                        Context context = holderBot.itemView.getContext();
                        // At most two columns: 1 choice gives 1 column, and 5 choices give 2
                        // columns over three rows.
                        int columnCount= Math.min(tcList.size(), 2);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                        if (page!= null) {
                            page.runOnUiThread(new DispatchTask(holderBot, page, 11));
                        }
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(holderBot.adapter);
                        msg.isComplete = false;
                    }
                } else if (msg.isSelected) {
                    recyclerView.setVisibility(View.VISIBLE);
                    aiTip.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                }
            // A message with isUser clear that is not streaming starts its fetch here. The grid is
            // hidden, the adapter's pendingItems and cachedViews are reset, and isStreaming is set
            // before the request. Later binds of the same message then skip this block, even when
            // reference is null and no request was sent.
            if (!msg.isUser && !msg.isStreaming) {
                recyclerView.setVisibility(View.GONE);
                parentAdapter.pendingItems = null;
                parentAdapter.cachedViews.clear();
                String reference = msg.reference;
                msg.isStreaming = true;
                Object encoded = RemoteApi.JSON_TYPE;
                if (reference != null) {
                    RemoteApi.fetchTemplatesWithImages(reference, new ChatResponseHandler(holderBot, msg, newTcList, page, newTcListRef));
                }

            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder holderLoading = (LoadingViewHolder) holder;
            page = this.chatPage;
            Integer param = R.drawable.loading;
            // The loading drawable is loaded through Glide, with the chat page as context, on each
            // bind.
            Glide.with((Context) page).load(param).into(holderLoading.loadingGif);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PrefsHelper preferenceSP = new PrefsHelper(this.chatPage);
        SharedPreferences userInfoSP = preferenceSP.loadPrefs();
        View userLayout = LayoutInflater.from(this.chatPage).inflate(R.layout.item_user_message, parent, false);
        View robotLayout = LayoutInflater.from(this.chatPage).inflate(R.layout.item_bot_message, parent, false);
        RecyclerView userChatImage = userLayout.findViewById(R.id.user_chatImage_recyclerView);
        this.botImageList = robotLayout.findViewById(R.id.robot_chatImage_recyclerView);
        if (viewType == 0) {
            View userMessageLayout = LayoutInflater.from(this.chatPage).inflate(R.layout.item_user_message, parent, false);
            ImageView avatarView = userMessageLayout.findViewById(R.id.user_ask);
            // User rows take their avatar and name from the stored preference keys personalImage
            // and username; a missing key leaves the layout's default in place.
            if (userInfoSP != null) {
                String userImagePath = userInfoSP.getString("personalImage", null);
                String userNameText = userInfoSP.getString("username", null);
                if (userImagePath != null) {
                    RequestBuilder request = Glide.with((Context)this.chatPage).load(userImagePath);
                    // The avatar is cropped to a circle and downsampled with CENTER_INSIDE before
                    // it is shown.
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
                    RequestBuilder requestBuilder = request.apply(requestOptions);
                    RequestOptions downsampleOptions = RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE);
                    RequestBuilder downsampledRequest = requestBuilder.apply(downsampleOptions);
                    ImageView imageView = avatarView;
                    downsampledRequest.into(imageView);
                }

                TextView username = userMessageLayout.findViewById(R.id.user_name);
                if (userNameText != null) {
                    username.setText(userNameText);
                }
            }

            ViewGroup.LayoutParams plp = avatarView.getLayoutParams();
            // Avatar height is 5% of the real screen height: 2400 px gives (2400 + 0.5) * 0.05 =
            // 120.025, cut to 120.
            plp.height = (int) ((AppUtils.getRealHeight(userMessageLayout.getContext()) + 0.5f) * 0.05);
            avatarView.setLayoutParams(plp);
            avatarView.requestLayout();
            DisplayMetrics dm = new DisplayMetrics();
            Object systemService = this.chatPage.getSystemService(Context.WINDOW_SERVICE);
            // Message text may use 85% of the screen width and its box 88%, which is 918 and 950
            // px on a 1080 px wide screen.
            double width = this.chatPage.getResources().getDisplayMetrics().widthPixels;
            double textMaxWidth = width * 0.85;
            ((TextView)userMessageLayout.findViewById(R.id.userMessageText)).setMaxWidth((int)textMaxWidth);
            double boxMaxWidth = width * 0.88;
            ((ConstraintLayout)userMessageLayout.findViewById(R.id.text_and_pic_box)).setMaxWidth((int)boxMaxWidth);
            ImageGridAdapter adapter = new ImageGridAdapter(this.chatPage, this.selectedPhotos);
            RecyclerView recyclerView = userMessageLayout.findViewById(R.id.user_chatImage_recyclerView);

            // The grid adapter is attached only when selectedPhotos is set; onBindViewHolder later
            // replaces or clears it for each message.
            if (this.selectedPhotos != null) {
                recyclerView.setAdapter(adapter);
            }

            return new UserMessageViewHolder(userMessageLayout);
        } else {

            if (viewType == 1) {
                RecyclerView recyclerView;
                View botLayout = LayoutInflater.from(this.chatPage).inflate(R.layout.item_bot_message, parent, false);
                SVGImageView botImg = botLayout.findViewById(R.id.robot_answer);

                // A missing or unreadable asset only logs the error and leaves the view without a
                // picture, while a parse failure is rethrown unchecked.
                try {
                    SVG svg = SVG.getFromAsset(this.chatPage.getAssets(), "robot_chat.svg");
                    String documentWidth = "108%";
                    svg.setDocumentWidth(documentWidth);
                    String documentHeight = "108%";
                    svg.setDocumentHeight(documentHeight);
                    SVGImageView svgImageView = botImg;
                    svgImageView.setSVG(svg);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SVGParseException e) {
                    throw new RuntimeException(e);
                }

                ViewGroup.LayoutParams ap = botImg.getLayoutParams();
                // Same 5% of the real screen height as the user avatar.
                ap.height = (int) ((AppUtils.getRealHeight(botLayout.getContext()) + 0.5f) * 0.05);
                botImg.setLayoutParams(ap);
                botImg.requestLayout();
                DisplayMetrics dm = new DisplayMetrics();
                chatPage.getSystemService(Context.WINDOW_SERVICE);
                double width = this.chatPage.getResources().getDisplayMetrics().widthPixels;
                // Bot rows allow slightly less width: 83% for text and 86% for the box, which is
                // 896 and 928 px on a 1080 px screen.
                double textMaxWidth = width * 0.830;
                ((TextView)botLayout.findViewById(R.id.botMessageText)).setMaxWidth((int)textMaxWidth);
                double boxMaxWidth = width * 0.86;
                ((ConstraintLayout)botLayout.findViewById(R.id.text_and_pic_box)).setMaxWidth((int)boxMaxWidth);
                // botImageList is pointed at the image list of the row returned here.
                this.botImageList = recyclerView = botLayout.findViewById(R.id.robot_chatImage_recyclerView);

                return new BotMessageViewHolder(this, botLayout);
            } else if (viewType == 2) {
                View loadingLayout = LayoutInflater.from(this.chatPage).inflate(R.layout.item_loading_message, parent, false);
                SVGImageView botImg = loadingLayout.findViewById(R.id.robot_answer);

                try {
                    SVG svg = SVG.getFromAsset(this.chatPage.getAssets(), "robot_chat.svg");
                    String documentWidth = "108%";
                    svg.setDocumentWidth(documentWidth);
                    String documentHeight = "108%";
                    svg.setDocumentHeight(documentHeight);
                    SVGImageView svgImageView = botImg;
                    svgImageView.setSVG(svg);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SVGParseException e) {
                    throw new RuntimeException(e);
                }

                ViewGroup.LayoutParams ap = botImg.getLayoutParams();
                // The loading row's robot picture gets the same 5% height.
                ap.height = (int) ((AppUtils.getRealHeight(loadingLayout.getContext()) + 0.5f) * 0.05);
                botImg.setLayoutParams(ap);
                botImg.requestLayout();
                return new LoadingViewHolder(loadingLayout);
            } else {
                // Any other view type, including -1 from getItemViewType, yields no holder.
                return null;
            }
        }
    }
}
