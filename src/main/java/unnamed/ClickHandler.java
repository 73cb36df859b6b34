/*
 * Handles clicks for several screens, picking the behaviour by actionId and casting source and
 * extra to the types that case expects. Case 0 switches the tilt display in a floating window on
 * or off and registers or unregisters the orientation sensor with it. Case 1 deletes an upload
 * thumbnail. Cases 2, 4 and 5 turn a card's tags JSON array into TemplatePagePhoto items and URLs,
 * warm Glide's disk cache and open TemplatePage. Case 3 opens the camera with a favourite photo,
 * and the default fills the search box and searches. Cases 2, 4 and 5 refill a URL list owned by
 * the adapter and put copies of it in the Intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzf.easyfloat.EasyFloat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.EventEnum;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.SearchPage;
import site.zallavo.smartcamera.pages.TemplatePage;

/**
 * Each instance is bound to one item: source is the adapter or handler that owns it, and extra is
 * that item's data, view holder, view or keyword.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * Owner whose type depends on actionId, for example ChatTaskHandler for 0 or
     * SearchResultAdapter for the default.
     */
    public final Object source;
    /**
     * Per-item value: the float's view for 0, a view holder for 1, a FirstPagePhoto for 2, 4 and
     * 5, a MyPagePhoto for 3, a keyword String otherwise.
     */
    public final Object extra;
    /**
     * Selects the case in onClick; values 0 to 5 have their own cases and anything else is handled
     * as a search keyword tap.
     */
    public final int actionId;

    public ClickHandler(Object source, Object extra, int actionId) {
        this.actionId = actionId;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                // 获取悬浮窗对象和悬浮窗中的开关
                ChatTaskHandler chatTaskHandler = (ChatTaskHandler) source;
                // The switch is read from this view, while the angle text and circle are looked up
                // in the window registered as TAG_FLOAT_VIEW.
                View floatView = (View) extra;
                CameraPage target = (CameraPage) chatTaskHandler.target;
                // 获取悬浮窗口的根视图
                View contentView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");

                // 在 contentView 内部查找其子视图 TextView
                TextView angleView  = contentView.findViewById(R.id.angle_view);

                Switch angleSwitch = floatView.findViewById(R.id.switch_angle);
                if (angleSwitch.isChecked()) {
                    // With aspectRatioKey set, the page first runs its toggle and logo-restore
                    // methods before the angle views appear.
                    if (target.aspectRatioKey) {
                        target.toggleXiaohui();
                        target.restoreXiaohuiLogo();
                    }
                    angleView.setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.angle_circle).setVisibility(View.VISIBLE);
                    DeviceOrientationListener deviceOrientationListener = target.orientationListener;
                    if (deviceOrientationListener.sensor != null) { // 检查传感器是否可用
                        // The active flag guards against registering the same listener twice when
                        // the switch is turned on again; SENSOR_DELAY_GAME sets the event rate.
                        if (!deviceOrientationListener.active) {
                            // 注册监听器
                            SensorManager sensorManager = deviceOrientationListener.sensorManager;
                            Sensor sensor = deviceOrientationListener.sensor;
                            sensorManager.registerListener(deviceOrientationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                            deviceOrientationListener.active = true;
                        }
                    } else {
                        AppUtils.showToast(target.getApplication(), "设备不支持旋转矢量传感器");
                    }
                } else {
                    angleView.setVisibility(View.GONE);
                    contentView.findViewById(R.id.angle_circle).setVisibility(View.GONE);
                    // 注销监听器并停止传感器
                    DeviceOrientationListener deviceOrientationListener = target.orientationListener;
                    // Turning off twice is harmless, because the second time active is already
                    // false and unregister is skipped.
                    if (deviceOrientationListener.active) {
                        deviceOrientationListener.sensorManager.unregisterListener(deviceOrientationListener);
                        deviceOrientationListener.active = false;
                    }
                }
                break;
            case 1:      // 删除对应位置的图片
                ChatImageUploadAdapter adapter = (ChatImageUploadAdapter) source;
                ChatUploadImageViewHolder holder = (ChatUploadImageViewHolder) extra;
                // A holder already removed by an earlier tap reports NO_POSITION, so a quick
                // double tap deletes only once.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Both lists lose the same index and must stay in step: with three images,
                    // tapping the second removes index 1 from imagePaths and from the page's
                    // imageFiles.
                    adapter.imagePaths.remove(position);
                    adapter.chatPage.imageFiles.remove(position);
                    adapter.notifyItemRemoved(position);
                }
                break;
            case 2:
                FirstPagePhotoAdapter photoAdapter = (FirstPagePhotoAdapter) source;
                FirstPagePhoto firstPagePhoto = (FirstPagePhoto) extra;
                List<String> urlList = photoAdapter.items;
                photoAdapter.prefHelper.loadPrefs();
                // Anything other than a FragmentActivity context makes the tap do nothing.
                if (photoAdapter.context instanceof FragmentActivity) {
                    List<TemplatePagePhoto> photoList = new ArrayList<>();
                    // 图片URL列表
                    int tagsCount = firstPagePhoto.tags.length();
                    // The list holds only this card's URLs, whatever an earlier tap left in it.
                    urlList.clear();
                    // Each tag becomes one photo: path is the fixed prefix plus imagePath,
                    // createTime is the parent's height (templateId), and updateTime is imageId, as
                    // TemplateDetailPage, the favourite keys and onActivityResult read them. A tag missing
                    // either key throws JSONException, which is rethrown unchecked.
                    for (int j = 0; j < tagsCount; j++) {
                        TemplatePagePhoto photo = new TemplatePagePhoto();
                        try {
                            // URLs are appended to the adapter's own items list, emptied above. The
                            // preload loops and the imageUrls extra both read that whole list.
                            urlList.add(photo.path = "https://api.example" + firstPagePhoto.tags.getJSONObject(j).getString("imagePath"));
                            photo.createTime = firstPagePhoto.height;
                            photo.updateTime = firstPagePhoto.tags.getJSONObject(j).getLong("imageId");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        photoList.add(photo);
                    }
                    // 使用Glide预加载图片
                    RequestManager requestManager = Glide.with(photoAdapter.context);
                    UrlListPreloadProvider preloadModelProvider =
                            new UrlListPreloadProvider(urlList, requestManager);
                    FixedPreloadSizeProvider preloadSizeProvider =
                            new FixedPreloadSizeProvider();
                    new RecyclerViewPreloader<>(
                            requestManager, preloadModelProvider, preloadSizeProvider, 10);
                    // 预加载图片
                    for (int i = 0; i < urlList.size(); i++) {
                        List<String> preloadItems = preloadModelProvider.getPreloadItems(i);
                        for (String imageUrl : preloadItems) {
                            RequestBuilder<Drawable> requestBuilder =
                                    preloadModelProvider.requestManager.load(imageUrl);
                            if (requestBuilder != null) {
                                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                                requestBuilder.preload();
                            }
                        }
                    }

                    Intent intent = new Intent(photoAdapter.context, TemplatePage.class);
                    // 接收完整的 ImageItem 对象列表
                    intent.putParcelableArrayListExtra("data", new ArrayList<>(photoList));
                    intent.putStringArrayListExtra("imageUrls", new ArrayList<>(urlList));
                    String categoryType = firstPagePhoto.title;
                    intent.putExtra("tabName", categoryType);
                    // contact is left null when the card has no extras.
                    intent.putExtra("contact", firstPagePhoto.extras != null
                            ? firstPagePhoto.extras.toString()
                            : null);
                    // A one-element array serves as a mutable counter that every ImageLoadListener
                    // below shares, since each listener holds the same array object.
                    final int[] preloadedCount = {0}; // 已预加载图片数量计数器

                    for (String url : new ArrayList<>(urlList)) { // a cached load may clear the list at once
                        // Size is 46% of the real screen width by 27% of the real height, rounded
                        // by adding 0.5 and truncating: on a 1080 x 2400 screen, (int)(496.8 +
                        // 0.5) = 497 and (int)(648 + 0.5) = 648.
                        Glide.with(photoAdapter.context)
                                .load(url)
                                .override((int) (AppUtils.getRealWidth(photoAdapter.context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(photoAdapter.context)*0.27+ 0.5))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).preload(); // 使用Glide加载图片，并指定目标尺寸

                        // 带监听器再次预加载
                        Glide.with(photoAdapter.context).load(url)
                                .override((int) (AppUtils.getRealWidth(photoAdapter.context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(photoAdapter.context)*0.27+ 0.5))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .listener(new ImageLoadListener(photoAdapter, url, preloadedCount, 0))
                                .preload();
                    }
                    // The detail page starts at once; the preloads above run asynchronously and
                    // may finish after it opens.
                    photoAdapter.context.startActivity(intent);      //跳转到详情页activity
                }
                break;
            case 3: {
                FavoritePhotoAdapter favoritePhotoAdapter = (FavoritePhotoAdapter) source;
                MyPagePhoto myPagePhoto = (MyPagePhoto) extra;
                final Context context = favoritePhotoAdapter.context;
                Intent intent = new Intent(context, CameraPage.class);
                // CLEAR_TOP reuses a CameraPage already in the task by clearing the activities
                // above it instead of stacking a second camera page.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // updateTime carries the image id, the same field cases 2, 4 and 5 fill from each
                // tag's imageId.
                bundle.putLong("imageId", myPagePhoto.updateTime);   //图片ID
                bundle.putString("imageUri", myPagePhoto.path);      //图片地址
                intent.putExtras(bundle);
                HashMap params = new HashMap<>();
                // The tracking event receives the id as a String, while the bundle keeps it as a
                // long.
                String imageId = String.valueOf(myPagePhoto.updateTime);
                params.put("imageId", imageId);
                EventTracker.track(context, EventEnum.PHOTOGRAPH_0351, params);
                context.startActivity(intent);
                break;
            }
            case 4: {
                RobotChatAdapter chatAdapter = (RobotChatAdapter) source;
                FirstPagePhoto robotPagePhoto = (FirstPagePhoto) extra;
                // The chat page is the Context here, so Glide requests and the new activity are
                // tied to that page.
                final Context context = chatAdapter.chatPage;
                List<String> cacheImage = chatAdapter.cachedPhotos;
                List<TemplatePagePhoto> photoList = new ArrayList<>();
                int tagCount = robotPagePhoto.tags.length();
                // Only this result's URLs, whatever an earlier tap left in cachedPhotos.
                cacheImage.clear();
                for (int j = 0; j < tagCount; j++) {
                    TemplatePagePhoto photo = new TemplatePagePhoto();
                    // 图片URL列表
                    try {
                        photo.path = "https://api.example" + robotPagePhoto.tags.getJSONObject(j).getString("imagePath");
                        photo.updateTime = robotPagePhoto.tags.getJSONObject(j).getLong("imageId");
                        photo.createTime = robotPagePhoto.height;
                        // The URL is added only after both keys parse, so a bad tag throws before
                        // the list gains a partial entry.
                        cacheImage.add(photo.path);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    photoList.add(photo);
                }

                // 使用Glide预加载图片
                RequestManager requestManager = Glide.with(context);
                UrlListPreloadProvider preloadModelProvider =
                        new UrlListPreloadProvider(cacheImage, requestManager);
                FixedPreloadSizeProvider preloadSizeProvider =
                        new FixedPreloadSizeProvider();
                new RecyclerViewPreloader<>(
                        requestManager, preloadModelProvider, preloadSizeProvider, 10);
                // 预加载图片
                for (int i = 0; i < cacheImage.size(); i++) {
                    List<String> preloadItems = preloadModelProvider.getPreloadItems(i);
                    for (String imageUrl : preloadItems) {
                        RequestBuilder<Drawable> requestBuilder =
                                preloadModelProvider.requestManager.load(imageUrl);
                        if (requestBuilder != null) {
                            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                            requestBuilder.preload();
                        }
                    }
                }

                Intent intent = new Intent(context, TemplatePage.class);
                // 接收完整的 ImageItem 对象列表
                intent.putParcelableArrayListExtra("data", new ArrayList<>(photoList));
                // Unlike cases 2 and 5, no contact extra is sent from a chat result.
                intent.putStringArrayListExtra("imageUrls", new ArrayList<>(cacheImage));
                String tabName = robotPagePhoto.title;
                intent.putExtra("tabName", tabName);
                final int[] preloadedCount = {0}; // 已预加载图片数量计数器

                // Iterating a copy keeps the loop stable even if a listener changes cachedPhotos
                // while it runs.
                for (String url : new ArrayList<>(cacheImage)) {
                    Glide.with(context)
                            .load(url)
                            .override((int) (AppUtils.getRealWidth(context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(context)*0.27+ 0.5))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).preload(); // 使用Glide加载图片，并指定目标尺寸

                    // 带监听器再次预加载
                    Glide.with(context).load(url)
                            .override((int) (AppUtils.getRealWidth(context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(context)*0.27+ 0.5))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new ImageLoadListener(chatAdapter, url, preloadedCount, 1))
                            .preload();
                }

                context.startActivity(intent);      //跳转到详情页activity

                break;
            }
            case 5:
                FirstPageAdapter firstPageAdapter = (FirstPageAdapter) source;
                FirstPagePhoto thisFirstPagePhoto = (FirstPagePhoto) extra;
                List<String> cardUrls = firstPageAdapter.recycledHolders;
                PrefsHelper userSession = firstPageAdapter.session;
                // A null SharedPreferences or a missing token both fall through to the login
                // prompt below.
                SharedPreferences sp = userSession.loadPrefs();
                if (firstPageAdapter.context instanceof FragmentActivity) {
                    if (sp != null) {
                        String token = sp.getString("token", null);
                        if (token != null) {
                            List<TemplatePagePhoto> photoList = new ArrayList<>();
                            // 图片URL列表
                            int tagsCount = thisFirstPagePhoto.tags.length();
                            // Only this card's URLs, whatever an earlier tap left in the list.
                            cardUrls.clear();
                            // Same tag parsing as case 2: path, createTime from height and
                            // updateTime from imageId.
                            for (int j = 0; j < tagsCount; j++) {
                                TemplatePagePhoto photo = new TemplatePagePhoto();
                                try {
                                    cardUrls.add(photo.path = "https://api.example" + thisFirstPagePhoto.tags.getJSONObject(j).getString("imagePath"));
                                    photo.createTime = thisFirstPagePhoto.height;
                                    photo.updateTime = thisFirstPagePhoto.tags.getJSONObject(j).getLong("imageId");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                photoList.add(photo);
                            }

                            // 使用Glide预加载图片
                            RequestManager requestManager = Glide.with(firstPageAdapter.context);
                            UrlListPreloadProvider preloadModelProvider =
                                    new UrlListPreloadProvider(cardUrls, requestManager);
                            FixedPreloadSizeProvider preloadSizeProvider =
                                    new FixedPreloadSizeProvider();
                            new RecyclerViewPreloader<>(
                                    requestManager, preloadModelProvider, preloadSizeProvider, 10);
                            // 预加载图片
                            for (int j = 0; j < cardUrls.size(); j++) {
                                List<String> preloadItems = preloadModelProvider.getPreloadItems(j);
                                for (String imageUrl : preloadItems) {
                                    RequestBuilder<Drawable> requestBuilder =
                                            preloadModelProvider.requestManager.load(imageUrl);
                                    if (requestBuilder != null) {
                                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                                        requestBuilder.preload();
                                    }
                                }
                            }

                            Intent intent = new Intent(firstPageAdapter.context, TemplatePage.class);
                            // 接收完整的 ImageItem 对象列表
                            intent.putParcelableArrayListExtra("data", new ArrayList<>(photoList));
                            intent.putStringArrayListExtra("imageUrls", new ArrayList<>(cardUrls));
                            String categoryType = thisFirstPagePhoto.title;
                            intent.putExtra("tabName", categoryType);
                            intent.putExtra("contact", thisFirstPagePhoto.extras != null
                                    ? thisFirstPagePhoto.extras.toString()
                                    : null);
                            final int[] preloadedCount = {0}; // 已预加载图片数量计数器

                            for (String url : new ArrayList<>(cardUrls)) {
                                Glide.with(firstPageAdapter.context)
                                        .load(url)
                                        .override((int) (AppUtils.getRealWidth(firstPageAdapter.context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(firstPageAdapter.context)*0.27+ 0.5))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL).preload(); // 使用Glide加载图片，并指定目标尺寸

                                // 带监听器再次预加载
                                Glide.with(firstPageAdapter.context).load(url)
                                        .override((int) (AppUtils.getRealWidth(firstPageAdapter.context)*0.46+ 0.5), (int) (AppUtils.getRealHeight(firstPageAdapter.context)*0.27+ 0.5))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .listener(new ImageLoadListener(firstPageAdapter, url, preloadedCount, 2))
                                        .preload();
                            }

                            firstPageAdapter.context.startActivity(intent);
                            // This break leaves the switch, so the login fallback below runs only
                            // for users without prefs or a token.
                            break;
                        }
                    }
                    // Not logged in: the profile fragment is looked up by tag and asked to launch
                    // login; if it isn't found, the tap does nothing.
                    Fragment contentFragment = firstPageAdapter.contentFragment;
                    if (contentFragment != null && contentFragment.getActivity() != null) {
                        ProfileFragment profileFragment = (ProfileFragment) contentFragment.getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_2_TAG");
                        if (profileFragment != null)
                        profileFragment.launchLogin();
                    }
                }
                break;
            default:
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) source;
                String keyword = (String) extra;
                PageResultHandler searchResultsHolder = searchResultAdapter.keywordHolder;
                // A null holder or an activity other than SearchPage, including none at all, makes
                // the tap do nothing.
                if (searchResultsHolder != null) {
                    Fragment fragment = (SearchResultsFragment) searchResultsHolder.target;
                    if (fragment.getActivity() instanceof SearchPage) {
                        SearchPage searchPage = (SearchPage) fragment.getActivity();
                        // Setting the text first lets performSearch read the keyword from the
                        // search box.
                        searchPage.searchEditText.setText(keyword);
                        // 立即搜索
                        searchPage.performSearch();
                    }
                }
        }
    }
}
