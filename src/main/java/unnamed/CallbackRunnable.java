/*
 * Runs one of two UI-thread updates, chosen by mode. Mode 0 rebuilds the camera page's
 * recommended-photo list from a JSON array and hides its loading animations. Any other mode
 * appends a streamed text chunk to the chat page's last message. The constructor only stores its
 * four arguments, and run casts first and second to the types its branch needs, so each caller
 * must pair mode with matching objects or the casts throw.
 */
package unnamed;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.ChatPage;

/**
 * 回调Runnable：用于在UI线程执行来自后台的回调任务
 * 功能：将网络请求结果的处理委托到UI线程执行，避免直接在非UI线程操作UI
 */
public final class CallbackRunnable implements Runnable {
    /**
     * Holds the page handler: a RecommendHandler in mode 0, a ChatTaskHandler in any other mode.
     */
    public final Object first;
    /**
     * Holds the payload: the JSONArray of photos in mode 0, the new text chunk in any other mode.
     */
    public final Object second;
    /**
     * In mode 0, false closes the tip and calls onRecommendLoaded; in the chat branch it marks the
     * final chunk and is passed to updateLastBotMessage.
     */
    public final boolean flag;
    public final int mode; //任务的动作代号，用于在 run() 中区分执行哪个分支

    /**
     * 构造函数注释：构建回调操作
     * @param dataObj1 外部容器数据1（第一个）
     * @param dataObj2 外部容器数据2（第二个）
     * @param status 传给对应分支的布尔参数
     * @param action 功能选项，指定要执行的具体操作类型"case"
     */
    public CallbackRunnable(Object dataObj1, Object dataObj2, boolean status, int action) {
        this.mode = action;
        this.first = dataObj1;
        this.second = dataObj2;
        this.flag = status;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                RecommendHandler handler = (RecommendHandler) this.first;
                JSONArray jsonArray = (JSONArray) this.second;
                boolean b = this.flag;
                CameraPage page = handler.page;
                // The list is rebuilt only while the fragment tagged FRAGMENT_0_TAG is attached,
                // but the loading animations below are hidden either way.
                if (page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_0_TAG") != null) {
                    page.homeFragmentShown = true;
                    FavoriteFragment fragment = (FavoriteFragment) page.getSupportFragmentManager().findFragmentByTag("Camera_FRAGMENT_4_TAG");
                    page.favoriteFragment = fragment;
                    if (fragment != null) {
                        // The fragment's items and the page's recommendPhotos are both emptied,
                        // and the adapter is notified, before the refill, so old photos never mix
                        // with the new batch.
                        fragment.items.clear();
                        page.recommendPhotos.clear();
                        fragment.adapter.notifyDataSetChanged();
                        // 解析图片列表
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            // The fixed host prefix is put in front of the relative image_url. A
                            // missing key yields an empty string and 0 ids, because the opt
                            // getters are used.
                            String imageUrl = "https://images.example" + item.optString("image_url");
                            long groupId = item.optLong("group_id");
                            long imageId = item.optLong("image_id");
                            MyPagePhoto photo = new MyPagePhoto(groupId, imageId, imageUrl);
                            page.recommendPhotos.add(photo);
                        }
                        // postValue lets observers of photosUpdated pick up the refilled
                        // recommendPhotos, and recommendPhotosLoaded then records that a batch has
                        // arrived.
                        page.photoViewModel.photosUpdated.postValue(Boolean.TRUE);
                        page.recommendPhotosLoaded = true;
                    }
                }
                page.loadingAnimation.cancelAnimation();
                page.loadingAnimation.setVisibility(View.GONE);
                page.secondLoadingAnimation.cancelAnimation();
                page.secondLoadingAnimation.setVisibility(View.GONE);
                // The tip is closed in this order: switch tip mode off, reset its state, hide the
                // tip view, then clear tipShowing.
                if (!b) {
                    if (page.tipShowing) {
                        CameraPage.setTipMode(page, false);
                        page.resetTipState();
                        page.tipRootView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                        page.tipShowing = false;
                    }
                    page.onRecommendLoaded();
                }
                return;
            }
            default: {
                ChatTaskHandler chatTaskHandler = (ChatTaskHandler) this.first;
                String chunk = (String) this.second;
                boolean isLast = this.flag;
                // Once stopRequested is set, later chunks are dropped. The message list must hold
                // at least one message, because index size-1 is read. For example, last text "Hel"
                // plus chunk "lo" becomes "Hello".
                if (!((ChatPage) chatTaskHandler.target).stopRequested) {
                    // 将新内容追加到最后一条消息
                    String lastText = ((ChatMessage) ((ChatPage) chatTaskHandler.target).messageAdapter.getMessages()
                            .get(((ChatPage) chatTaskHandler.target).messageAdapter.messages.size() - 1)).text;
                    ((ChatPage) chatTaskHandler.target).updateInputState(2);
                    ((ChatPage) chatTaskHandler.target).messageAdapter.updateLastBotMessage(lastText + chunk, isLast);
                    ChatPage chatPage = (ChatPage) chatTaskHandler.target;
                    // Auto-scroll to the newest message is skipped while scrollLocked is set.
                    if (!chatPage.scrollLocked) {
                        chatPage.scrollToLatest();
                    }
                }
                return;
            }
        }
    }
}
