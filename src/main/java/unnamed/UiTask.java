/*
 * Runs one UI-side step, selected by action. receiver and payload are cast to the types that
 * action expects, so a mismatched pair fails with ClassCastException. Most cases take a list
 * parsed by a callback, merge it into a page's list and adapter, and then advance or cap that
 * page's paging counters. Cases 1, 5 and 10 also size the RecyclerView item cache from the number
 * of rows that fit on screen. Cases 6 to 8 store a profile image URL, case 17 streams chat text
 * one character at a time, and the default case records a batch favorite and marks matching
 * template photos as selected.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.ManageFavPage;
import site.zallavo.smartcamera.pages.ManageMyWorkPage;
import site.zallavo.smartcamera.pages.PhoneLoginPage;
import site.zallavo.smartcamera.pages.TemplatePage;

final public class UiTask implements Runnable {
    public final Object receiver;
    public final Object payload;
    /**
     * Values 0 to 17 each have their own case; any other value runs the default case.
     */
    public final int action;

    public UiTask(Object receiver, Object payload, int action) {
        this.action = action;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (action) {
            // Next page of favorites. A non-empty page is appended and selectedPosition advances.
            // An empty page shows a no-more-data toast and copies selectedPosition into
            // currentPage.
            case 0: {
                FavPageCallback callback = (FavPageCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                ManageFavPage page = callback.page;
                if (!newItems.isEmpty()) {
                    int s = page.favoriteList.size();
                    page.favoriteList.addAll(newItems);
                    // s is the old size. With 20 items already present and 10 new ones, the
                    // adapter is told of inserts at positions 20 to 29.
                    page.adapter.notifyItemRangeInserted(s, newItems.size());
                    page.selectedPosition++;
                    page.initialized = false;
                } else {
                    Toast.makeText(page, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    page.currentPage = page.selectedPosition;
                }
                return;
            }
            case 1: {
                // First page of works. The new items are reported as a range starting at position
                // 0, and then the view cache is sized to fit the screen.
                MyWorkPageCallback callback = (MyWorkPageCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                ManageMyWorkPage page = callback.page;
                page.initialized = false;
                page.workList.addAll(newItems);
                page.adapter.notifyItemRangeInserted(0, newItems.size());
                RecyclerView.LayoutManager layoutManager = page.gridLayoutManager;
                // Worked example: a 1200 px tall list with no padding and 300 px rows gives 4
                // visible rows, times 5 is 20, which lies inside 10 to 60, so the cache holds 20
                // views. When no child is laid out yet, a row height of 150 is assumed.
                int usableHeight = page.recyclerView.getHeight() - page.recyclerView.getPaddingTop() - page.recyclerView.getPaddingBottom();
                View itemView = layoutManager.getChildAt(0);
                int itemHeight = itemView != null ? itemView.getHeight() : 150;
                int visibleRows = (int) Math.ceil(usableHeight * 1.0 / itemHeight);
                int i = visibleRows;
                // Zero rows means the list has not been measured. Zero is replaced by 40, which
                // after the factor of 5 and the clamp becomes 60.
                if (i == 0) i = 40;
                i *= 5;
                page.pageNumber = i;
                page.pageNumber = Math.max(10, Math.min(i, 60));
                ActivityManager activityManager = (ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE);
                // On low-RAM devices the cache is capped at 30 whatever the row count.
                if (activityManager.isLowRamDevice()) {
                    page.pageNumber = Math.min(page.pageNumber, 30);
                }
                int cacheSize = page.pageNumber;
                // The item view cache keeps this many off-screen rows ready for reuse without
                // binding them again.
                page.recyclerView.setItemViewCacheSize(cacheSize);
                return;
            }
            case 2: {
                // Next page of works, with the same rules as case 0 applied to workList.
                MyWorkPageCallback callback = (MyWorkPageCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                ManageMyWorkPage page = callback.page;
                if (!newItems.isEmpty()) {
                    int s = page.workList.size();
                    page.workList.addAll(newItems);
                    page.adapter.notifyItemRangeInserted(s, newItems.size());
                    page.selectedPosition++;
                    page.initialized = false;
                } else {
                    Toast.makeText(page, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    page.currentPage = page.selectedPosition;
                }
                return;
            }
            case 3: {
                // Finds the template image view under the adapter's itemView and passes it to the
                // consumer. The consumer must accept an ImageView.
                FavoritePhotoAdapter adapter = (FavoritePhotoAdapter) this.receiver;
                TemplatePhotoConsumer consumer = (TemplatePhotoConsumer) this.payload;
                ImageView imgTemplate = adapter.itemView.findViewById(R.id.iv_firstPage_pic);
                consumer.accept(imgTemplate);
                return;
            }
            case 4: {
                // Next page for the favorites fragment. This case updates the adapter through
                // DiffUtil instead of a fixed insert range.
                FragmentJsonCallback callback = (FragmentJsonCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                FavoritesFragment fragment = callback.fragment;
                // The snapshot of the old list must be taken before addAll, because DiffUtil
                // compares this copy with the grown list.
                ArrayList<MyPagePhoto> oldPhotoList = new ArrayList<>(fragment.photoList);
                fragment.photoList.addAll(newItems);
                for (Object obj : newItems) {
                    MyPagePhoto photo = (MyPagePhoto) obj;
                    String imageUrl = photo.path;

                    // 预加载图片
                    View v = fragment.imageView;
                    // Preloading runs only when the fragment has an imageView. Each image is
                    // fetched into Glide's disk cache at that view's current width and height.
                    if (v != null) {
                        int width = v.getWidth();
                        int height = v.getHeight();
                        Glide.with(fragment.getContext()).downloadOnly().load(imageUrl).override(width, height).diskCacheStrategy(DiskCacheStrategy.DATA).preload(width,height);
                    }
                }
                // 使用DiffUtil更新RecyclerView
                MyPagePhotoDiffCallback diffCallback = new MyPagePhotoDiffCallback(oldPhotoList, fragment.photoList);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                // Because the new items are only appended, the diff reports them as insertions at
                // the end.
                diffResult.dispatchUpdatesTo(fragment.photoAdapter);
                if (!newItems.isEmpty()) {
                    fragment.selectedIndex+=1;
                } else {
                    fragment.page = fragment.selectedIndex;
                    Toast.makeText(fragment.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // Unlike case 9, isLoading is cleared whether or not items arrived.
                fragment.isLoading = false;
                return;
            }
            case 5: {
                // First page of favorites. The list is replaced, the view cache is sized and the
                // manage text is updated.
                PrefsHelper helper = (PrefsHelper) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                Handler handler = new Handler();
                // The Handler uses the looper of the thread running this task. ActionRunnable
                // action 10 runs 200 ms later, after this case has finished.
                handler.postDelayed(new ActionRunnable(helper, 10), 200);
                FavoritesFragment fragment = (FavoritesFragment) helper.target;
                fragment.isLoading = false;
                fragment.recyclerView.setHasFixedSize(true);
                ArrayList<MyPagePhoto> photoList = fragment.photoList;
                // The first page replaces what the list held: the local stand-in rows, or the
                // answer to an earlier request for the same first page.
                photoList.clear();
                photoList.addAll(newItems);
                fragment.photoAdapter.notifyDataSetChanged();
                RecyclerView.LayoutManager layoutManager = fragment.layoutManager;
                int usableHeight = fragment.recyclerView.getHeight() - fragment.recyclerView.getPaddingTop() - fragment.recyclerView.getPaddingBottom();
                View itemView = layoutManager.getChildAt(0);
                int itemHeight = itemView != null ? itemView.getHeight() : 150;
                // The same sizing as case 1, but with a factor of 8 and a ceiling of 80. Four
                // visible rows give 32, and zero rows give 40 times 8, which the clamp limits to
                // 80.
                int visibleRows = (int) Math.ceil(usableHeight * 1.0 / itemHeight);
                int i = visibleRows;
                if (i == 0) i = 40;
                i *= 8;
                fragment.spanCount = i;
                fragment.spanCount = Math.max(10, Math.min(i, 80));
                ActivityManager activityManager = (ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager.isLowRamDevice()) {
                    // On low-RAM devices the value is still capped at 30.
                    fragment.spanCount = Math.min(fragment.spanCount, 30);
                }
                int cacheSize = fragment.spanCount;
                fragment.recyclerView.setItemViewCacheSize(cacheSize);
                fragment.recyclerView.addOnScrollListener(new ScrollCacheListener(fragment));
                // The manage text is visible only when the first page returned at least one
                // favorite.
                fragment.host.setManageTextVisible(!photoList.isEmpty());
                return;
            }
            case 6: {
                // Cases 6 to 8 share one body. The first element of the reply must be an object
                // with a path, and the URL is the media host followed by that path.
                ResponseHandler handler = (ResponseHandler) this.receiver;
                JSONArray response = (JSONArray) this.payload;
                ProfileFragment page = handler.page;

                SharedPreferences.Editor editor = page.sessionPrefs.edit();
                try {
                    // An empty array or a missing path throws JSONException. The catch only logs
                    // it, so nothing is stored or loaded.
                    JSONObject dataObject = response.getJSONObject(0);
                    String path = dataObject.getString("path");
                    String imageUrl = "https://media.example" + path;
                    editor.putString("personalImage", imageUrl);
                    // apply writes in the background, and the image is loaded right away without
                    // waiting for the write.
                    editor.apply();
                    page.loadPersonalImage(imageUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 7: {
                // Same steps as case 6.
                ResponseHandler handler = (ResponseHandler) this.receiver;
                JSONArray response = (JSONArray) this.payload;
                ProfileFragment page = handler.page;

                SharedPreferences.Editor editor = page.sessionPrefs.edit();
                try {
                    JSONObject dataObject = response.getJSONObject(0);
                    String path = dataObject.getString("path");
                    String imageUrl = "https://media.example" + path;
                    editor.putString("personalImage", imageUrl);
                    editor.apply();
                    page.loadPersonalImage(imageUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            case 8: {
                // Same steps as case 6.
                ResponseHandler handler = (ResponseHandler) this.receiver;
                JSONArray response = (JSONArray) this.payload;
                Handler mainThreadHandler = new Handler();
                ProfileFragment page = handler.page;

                SharedPreferences.Editor editor = page.sessionPrefs.edit();
                try {
                    JSONObject dataObject = response.getJSONObject(0);
                    String path = dataObject.getString("path");
                    String imageUrl = "https://media.example" + path;
                    editor.putString("personalImage", imageUrl);
                    editor.apply();
                    page.loadPersonalImage(imageUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Next page of works. loading is cleared only when items arrived; an empty page leaves
            // it as it was and sets pageCount to nextPage.
            case 9: {
                PageDataCallback callback = (PageDataCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                MyWorksFragment fragment = callback.fragment;
                if (!newItems.isEmpty()) {
                    int s = fragment.works.size();
                    fragment.works.addAll(newItems);

                    // The inserts are reported from the old size onward. nextPage advances only
                    // when the page returned items.
                    fragment.worksAdapter.notifyItemRangeInserted(s, newItems.size());
                    fragment.nextPage++;
                    fragment.loading = false;
                } else {
                    Toast.makeText(fragment.getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    fragment.pageCount = fragment.nextPage;
                }
                return;
            }
            case 10: {
                // First page of works. Here loading is cleared before anything else, whatever
                // arrives.
                PageDataCallback callback = (PageDataCallback) this.receiver;
                ArrayList newItems = (ArrayList) this.payload;
                MyWorksFragment fragment = callback.fragment;
                fragment.loading = false;

                fragment.works.addAll(newItems);

                // The insert range starts at 1, and the check on works.size() below uses 1 as its
                // empty mark. Both fit a single entry already held at position 0 of works.
                fragment.worksAdapter.notifyItemRangeInserted(1, newItems.size());
                RecyclerView.LayoutManager layoutManager = fragment.layoutManager;
                int usableHeight = fragment.recyclerView.getHeight() - fragment.recyclerView.getPaddingTop() - fragment.recyclerView.getPaddingBottom();
                View itemView = layoutManager.getChildAt(0);
                int itemHeight = itemView != null ? itemView.getHeight() : 150;
                int visibleRows = (int) Math.ceil(usableHeight * 1.0 / itemHeight);
                int i = visibleRows;
                if (i == 0) i = 40;
                i *= 5;
                fragment.viewCacheSize = i;
                // Same sizing as case 1: factor 5, clamped to 10 to 60, and capped at 30 on
                // low-RAM devices.
                fragment.viewCacheSize = Math.max(10, Math.min(i, 60));
                ActivityManager activityManager = (ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager.isLowRamDevice()) {
                    fragment.viewCacheSize = Math.min(fragment.viewCacheSize, 30);
                }
                int cacheSize = fragment.viewCacheSize;
                fragment.recyclerView.setItemViewCacheSize(cacheSize);
                // The manage text is hidden only when works holds exactly one entry.
                fragment.contentFragment.setManageTextVisible(fragment.works.size() != 1);
                return;
            }
            case 11: {
                // Failed phone-code request. The server message is shown, agreement is reset and
                // the send-code button returns to its usable state.
                PhoneLoginCallback callback = (PhoneLoginCallback) this.receiver;
                String message = (String) this.payload;
                PhoneLoginPage page = callback.page;
                AppUtils.showToast(page, message);
                page.agreed = false;
                // Replaces any countdown text with the send-code label, so the user can request a
                // code again.
                page.countdownText.setText("发送验证码");
                page.sendCodeButton.setEnabled(true);
                page.sendCodeButton.setBackgroundResource(R.drawable.sendcode__button_backshape);
                page.sendCodeButton.setAlpha(1.0F);
                return;
            }
            case 12: {
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) this.receiver;
                Context context = (Context) this.payload;
                // Writes the app's ART profile for the given context. The receiver is only cast.
                androidx.profileinstaller.ProfileInstaller.writeProfile(context);
                return;
            }
            case 13: {
                ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) this.receiver;
                Typeface typeface = (Typeface) this.payload;
                // Delivers the loaded typeface to the font callback on the thread running this
                // task.
                fontCallback.onFontRetrieved(typeface);
                return;
            }
            case 14: {
                SearchDetailFragment fragment = (SearchDetailFragment) this.receiver;
                String keyword = (String) this.payload;
                // Slot 0 of the fragment cache holds the all-results tab. If that tab has not been
                // created yet, the keyword is dropped.
                SearchAllTabFragment allTab = (SearchAllTabFragment) fragment.adapter.fragmentCache.get(0);
                if (allTab != null) {
                    // lastQuery is set before search runs, so the tab already holds the new
                    // keyword while the search proceeds.
                    allTab.lastQuery = keyword;
                    allTab.search(keyword);
                }
                return;
            }
            case 15: {
                SearchHistoryAdapter adapter = (SearchHistoryAdapter) this.receiver;
                HistoryViewHolder holder = (HistoryViewHolder) this.payload;
                // The measured title height becomes the expanded row height. All rows are then
                // bound again so they pick it up.
                adapter.expandHeight = holder.titleText.getHeight();
                adapter.notifyDataSetChanged();
                return;
            }
            case 16: {
                PrefsHelper helper = (PrefsHelper) this.receiver;
                ArrayList results = (ArrayList) this.payload;
                SearchResultsFragment fragment = (SearchResultsFragment) helper.target;
                SearchResultAdapter adapter = fragment.resultsAdapter;
                // clear empties the previous list object before the field is pointed at results.
                // results itself is not emptied.
                adapter.items.clear();
                adapter.items = results;
                adapter.notifyDataSetChanged();
                return;
            }
            case 17: {
                // Streams message into the chat one character at a time. Here the receiver is the
                // text and the payload is the handler.
                String message = (String) this.receiver;
                ChatTaskHandler handler = (ChatTaskHandler) this.payload;
                ChatPage page = (ChatPage) handler.target;
                try {
                    // Splitting on the empty string gives one piece per char, so "hi" becomes "h"
                    // and "i". An empty message gives a single empty piece.
                    String[] parts = message.split("");

                    StringBuilder shownText = new StringBuilder();

                    for (String part : parts) {
                        // Sleeps 50 ms per character, so a 100-character message takes about 5
                        // seconds. Running this on the UI thread would block it for that time.
                        Thread.sleep(50);
                        shownText.append(part);
                        // The flag is true only for the last piece, when the shown text is as long
                        // as the message. For "hi" the calls get false and then true, and an empty
                        // message gets a single true.
                        handler.appendStreamText(part, shownText.length() == message.length());
                    }
                    // Follow-up work is posted to the UI thread: TaskRunnable 18 after a full
                    // stream, or DispatchTask 14 with the exception if anything throws, including
                    // an interrupted sleep.
                    page.runOnUiThread(new TaskRunnable(handler, 18));
                } catch (Exception e) {
                    page.runOnUiThread(new DispatchTask(handler, e, 14));
                }
                return;
            }
            default: {
                // Completes a batch favorite. It shows a success toast, hands the chosen photos to
                // two database tasks and marks the matching template photos as selected.
                ChatTaskHandler callback = (ChatTaskHandler) this.receiver;
                ArrayList selectedPhotos = (ArrayList) this.payload;
                TemplatePhotoAdapter adapter = (TemplatePhotoAdapter) callback.target;
                // The toast appears before either database task has run.
                AppUtils.showToast(adapter.page, "批量收藏成功");
                ArrayList<MyPagePhoto> loadedPhotos = adapter.loadedPhotos;
                Collections.reverse(loadedPhotos);
                TemplatePage page = adapter.page;
                if (page != null) {
                    // The tasks read selectedCopy, so clearing adapter.selectedPhotos further down
                    // cannot empty the list they are working on.
                    ArrayList selectedCopy = new ArrayList(selectedPhotos);

                    ArrayList keys = new ArrayList();
                    for (Object obj : selectedCopy) {
                        MyPagePhoto p = (MyPagePhoto) obj;
                        // Keys use the same createTime_updateTime form as the single favorite
                        // toggle, so times 5 and 9 give "5_9".
                        String key = p.createTime + "_" + p.updateTime;
                        keys.add(key);
                    }

                    ChatTaskHandler favHelper = page.userHelper;
                    if (favHelper != null) {
                        // The key task and the photo task run on two separate single-thread
                        // executors. Neither is ordered before the other.
                        ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
                        Runnable selectChecker = new FavoriteDbTask(favHelper, keys, 0);
                        checkExecutor.execute(selectChecker);
                        checkExecutor.shutdown();

                        ChatTaskHandler userHelper = page.userHelper;
                        ExecutorService insertExecutor = Executors.newSingleThreadExecutor();
                        Runnable selectInsert = new FavoriteDbTask(userHelper, selectedCopy, 1);
                        insertExecutor.execute(selectInsert);
                        insertExecutor.shutdown();
                    }

                    if (page.photos != null && page.adapter != null) {
                        for (Object obj : selectedCopy) {
                            MyPagePhoto selectedPhoto = (MyPagePhoto) obj;
                            // Each selected photo is matched by both times against page.photos.
                            // Only the first match is marked and notified, and the loop breaks
                            // there. The cost grows with selected photos times page photos.
                            for (int j = 0; j < page.photos.size(); j++) {
                                TemplatePagePhoto photo = (TemplatePagePhoto) page.photos.get(j);
                                if (photo.updateTime == selectedPhoto.updateTime && photo.createTime == selectedPhoto.createTime) {
                                    photo.isSelected = true;
                                    page.adapter.notifyItemChanged(j);
                                    break;
                                }
                            }
                        }
                    }
                    // The selection and the loaded photos are cleared only when the page is not
                    // null. loadedPhotos was reversed above, and that list is emptied here.
                    adapter.selectedPhotos.clear();
                    loadedPhotos.clear();
                }
            }
        }
    }
}
