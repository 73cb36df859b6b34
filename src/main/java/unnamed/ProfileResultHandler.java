/*
 * Handles the results of activities started from the profile screen, and mode picks which result
 * this instance handles. Each branch first checks for RESULT_OK and then for a flag or extra in
 * the returned intent. A deletion reloads either the favorites page or the works page. A login
 * rereads the saved session and refreshes both pages, and a username change writes the new name to
 * the cache and shows it. The pages are found through the activity's fragment manager by the "f0"
 * and "f1" tags that ViewPager2 gives positions 0 and 1 when item ids are the positions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class ProfileResultHandler implements ActivityResultCallback {
    public final ProfileFragment host;
    /**
     * Mode 0 is a favorites deletion, 1 is a works deletion, 2 is a login, and any other value is
     * a username change.
     */
    public final int mode;

    @Override
    public final void onActivityResult(Object obj) {
        switch (mode) {
            case 0:
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent data = result.getData();
                // A missing intent or an absent or false isDelete extra means nothing was deleted,
                // so the list is left alone.
                if (data == null || !data.getBooleanExtra("isDelete", false)) {
                    return;
                }

                ProfileFragment fragment = host;
                // 获取收藏页 Fragment
                Fragment currentFragment = fragment.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
                // Returns quietly when the favorites page has not been created yet or its tag
                // holds another type.
                if (!(currentFragment instanceof FavoritesFragment)) return;
                FavoritesFragment favorites = (FavoritesFragment) currentFragment;

                // 先拿到旧的列表引用，用来清空
                ArrayList oldList = favorites.photoList;
                // The token stays null while the list is emptied and the adapter is detached. It
                // is set again from the profile's current token just before the reload.
                favorites.token = null;
                // The list is cleared in place, so photoList and the new adapter keep sharing the
                // same object.
                oldList.clear();
                // 先解除旧的 Adapter
                favorites.recyclerView.setAdapter(null);
                // 重新绑定 token
                favorites.token = fragment.token;
                // The new adapter starts over the emptied shared list, and loadPhotos fills it
                // again.
                FavoritePhotoAdapter adapter = new FavoritePhotoAdapter();
                adapter.context = favorites.getContext();
                adapter.photos = oldList;
                favorites.photoAdapter = adapter;
                // 让 RecyclerView 使用新的 Adapter
                favorites.recyclerView.setAdapter(adapter);
                // 重新加载收藏列表
                favorites.loadPhotos();
                break;
            case 1:
                ActivityResult result1 = (ActivityResult) obj;
                if (result1.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent data1 = result1.getData();
                if (data1 == null || !data1.getBooleanExtra("isDelete", false)) {
                    return;
                }

                ProfileFragment profile = host;
                // 获取作品页 Fragment
                Fragment worksTagged = profile.getActivity().getSupportFragmentManager().findFragmentByTag("f0");
                // Works-page counterpart of case 0: returns when no MyWorksFragment sits under
                // "f0".
                if (!(worksTagged instanceof MyWorksFragment)) return;
                MyWorksFragment works = (MyWorksFragment) worksTagged;

                works.token = null;
                works.workList.clear();
                works.recyclerView.setAdapter(null);
                works.token = profile.token;
                Context worksContext = works.getContext();
                ArrayList workList = works.workList;
                ActivityResultLauncher launcher = works.pickLauncher;
                // One assignment stores the new adapter on the fragment and keeps it in a local
                // for setAdapter. The adapter is built over the same cleared workList and the
                // fragment's pick launcher.
                MyWorksAdapter worksAdapter = works.worksAdapter = new MyWorksAdapter(worksContext, workList, launcher);
                works.recyclerView.setAdapter(worksAdapter);
                // 重新加载作品列表
                works.loadWorks();
                break;
            case 2:
                // 登录返回
                ActivityResult result2 = (ActivityResult) obj;
                if (result2.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent data2 = result2.getData();
                if (data2 == null || !data2.getBooleanExtra("isLogin", false)) {
                    return;
                }
                // isLogin must be true. Otherwise the login branch does nothing.
                ProfileFragment fragment2 = host;

                Context context = fragment2.getContext();
                SharedPreferences prefs = new PrefsHelper(context).loadPrefs();
                fragment2.sessionPrefs = prefs;
                // The token stays null when the prefs cannot be loaded or hold no "token". In that
                // case the personal paths are not fetched, but the fragment token is still
                // overwritten with null.
                String token = null;
                if (prefs != null) {
                    token = prefs.getString("token", null);
                    if (token != null) {
                        ResponseHandler handler = new ResponseHandler(fragment2, 1);
                        RemoteApi.fetchPersonalPaths(token, handler);
                    }
                }
                fragment2.token = token;

                // Gets sessionPrefs as just loaded, which may be null.
                fragment2.applyLoginState(fragment2.sessionPrefs);

                Fragment frag1 = fragment2.getActivity().getSupportFragmentManager().findFragmentByTag("f1");
                Fragment frag0 = fragment2.getActivity().getSupportFragmentManager().findFragmentByTag("f0");

                // 刷新我的收藏（f1），未登录则不处理
                if (frag1 instanceof FavoritesFragment && token != null) {
                    // Runs only when logged in. Unlike case 0, photoList is not cleared and the
                    // old adapter is not detached before the new one is bound over the same list.
                    FavoritesFragment fav = (FavoritesFragment) frag1;
                    fav.token = token;

                    Context context1 = fav.getContext();

                    ArrayList list = fav.photoList;
                    FavoritePhotoAdapter favAdapter = new FavoritePhotoAdapter();
                    favAdapter.context = context1;
                    favAdapter.photos = list;
                    fav.photoAdapter = favAdapter;
                    // 让 RecyclerView 重新绑定新 Adapter
                    fav.recyclerView.setAdapter(favAdapter);

                    fav.loadPhotos();

                }

                // 刷新我的作品（f0）
                if (frag0 instanceof MyWorksFragment) {
                    MyWorksFragment worksFragment = (MyWorksFragment) frag0;

                    // 重新读取 SharedPreferences
                    SharedPreferences preferences = worksFragment.session.loadPrefs();
                    worksFragment.preferences = preferences;



                    if (preferences != null) {
                        String freshToken = preferences.getString("token", null);
                        if (freshToken != null) {
                            PageDataCallback pageCallback = new PageDataCallback(worksFragment, 1);
                            RemoteApi.fetchUserTemplatesPooled(freshToken, pageCallback);
                        }
                    }
                }
                break;
            default:
                // Any mode outside 0 to 2 ends up here. It needs RESULT_OK and a non-null intent,
                // but no flag.
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) {
                    return;
                }
                // 用户名修改返回：写入缓存并刷新
                String updatedName = activityResult.getData().getStringExtra("username");
                ProfileFragment fragment3 = host;
                // With no loaded session prefs, the new name is neither cached, shown nor followed
                // by a fetch.
                if (fragment3.sessionPrefs != null) {
                    SharedPreferences prefs2 = fragment3.sessionPrefs;
                    SharedPreferences.Editor editor = prefs2.edit();
                    editor.putString("username", updatedName);
                    // apply writes in the background, so the label is set from updatedName
                    // directly rather than read back.
                    editor.apply();
                    fragment3.usernameView.setText(updatedName);
                    String fragmentToken = fragment3.token;
                    ResponseHandler nameHandler = new ResponseHandler(fragment3, 2);
                    RemoteApi.fetchPersonalPaths(fragmentToken, nameHandler);
                }
                break;
        }


    }

    public ProfileResultHandler(ProfileFragment profileFragment, int mode) {
        this.mode = mode;
        host = profileFragment;
    }
}
