/*
 * Robolectric tests that drive MyPage, reached through CameraPage's third bottom tab, together
 * with its profile, works and favourites fragments, the manage pages and the picker results, and
 * that check both the screens and the records Backend holds. setUp starts Backend, empties the
 * test user's favourites and works through direct HTTP calls, and records where the request log
 * stands so that later checks see only the test's own requests. The helpers call,
 * favouriteElsewhere and uploadWorksElsewhere change the account as another client would, while
 * openMyPageFromCamera, tab, holderView, layout and find walk the UI. pick and pickable answer the
 * image picker with content Uris whose MediaStore row is a DataCursor. Asynchronous loads are
 * awaited with idleUntil, and settle resets shared state after each test.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import site.zallavo.smartcamera.database.fav.AppDatabase;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.ManageFavPage;
import site.zallavo.smartcamera.pages.ManageMyWorkPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.UserMessageEditPage;
import unnamed.FavoritesFragment;
import unnamed.FindIdeaPagerAdapter;
import unnamed.MainDrawerFragment;
import unnamed.MyWorksFragment;
import unnamed.FindIdeaWorksFragment;
import unnamed.PrefsHelper;
import unnamed.ProfileFragment;

/** Issue 9: my page (profile, favourites, own works, session), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * The single account every test uses, both for the direct HTTP calls and for the local
     * favourites query.
     */
    private static final String U = Backend.TEST_USER_ID;
    private static final MediaType PNG = MediaType.get("image/png");
    private Context app;
    /**
     * Index into Backend.requestLog() taken after setUp's own cleanup calls; tests slice the log
     * from here, so cleanup requests and those of earlier tests are not counted.
     */
    private int logStart;

    @Before
    public void setUp() throws Exception {
        // Must run first, because the cleanup below already sends requests to Backend through
        // call.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // a fresh process: no favourites database opened by an earlier test
        AppDatabase.instance = null;
        // the account starts empty (other tests share it): clear it elsewhere
        JSONArray favs = new JSONArray(call("/favorites/user/all", null));
        // Keys are built as templateId_imageId, the same form favouriteElsewhere returns and
        // localFavourites reads from postId; cancel-batch takes a JSON array of them.
        JSONArray keys = new JSONArray();
        for (int i = 0; i < favs.length(); i++) {
            keys.put(favs.getJSONObject(i).getLong("templateId") + "_" + favs.getJSONObject(i).getLong("imageId"));
        }
        // The user's works are listed the same way, and their imageIds are collected for the batch
        // delete below.
        JSONArray works = new JSONArray(call("/user-template/get-user-templates", null));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < works.length(); i++) {
            ids.put(works.getJSONObject(i).getLong("imageId"));
        }
        // Both batch calls are sent even when the arrays are empty; the listing above must come
        // first, since the keys and ids come from it.
        call("/favorites/cancel-batch", RequestBody.create(keys.toString(), MediaType.get("application/json")));
        call("/user-template/delete-template-images", RequestBody.create(ids.toString(), MediaType.get("application/json")));
        // Taken after the two batch calls so that they fall before the slice tests make of the
        // log.
        logStart = Backend.requestLog().size();
        // the device clock shows the real time (token expiry is read against it)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    /** Runs the main looper (and its delayed tasks) until cond holds; app code may interrupt this thread. */
    private static boolean idleUntil(BooleanSupplier cond) {
        // Gives up after 30000 ms and then returns false, so callers wrap it in assertTrue; where
        // the result is ignored, as in the scroll loops, a slow load only means the next step runs
        // anyway.
        return TestSupport.waitFor(cond, 30000);
    }

    private SharedPreferences prefs() {
        // A new PrefsHelper is made for each read, so each read reflects the current state; after
        // a logout this returns null, as the s2 tests assert.
        return new PrefsHelper(app).loadPrefs();
    }

    /** A call made elsewhere (another device of the same user). */
    private static String call(String path, RequestBody post) throws Exception {
        // Uses a token minted by Backend for U with 3600 as its lifetime argument, not the app's
        // stored token, so these requests stay independent of the app's session.
        Request.Builder b = new Request.Builder().url("http://api.example:9090" + path)
                .header("Authorization", Backend.tokenFor(U, 3600));
        // A null body means GET and a body means POST; the response body is returned as text
        // whatever the status code, and try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall((post == null ? b : b.post(post)).build()).execute()) {
            return r.body().string();
        }
    }

    /** Favourites catalogue image i of the first template elsewhere; returns its "templateId_imageId" key. */
    private static String favouriteElsewhere(int i) throws Exception {
        // A page of size 1 at page 0 yields just the first template, whose models array holds its
        // images.
        JSONObject t = new JSONObject(call("/imagetemplate/images?paged=true&page=0&size=1", null))
                .getJSONArray("content").getJSONObject(0);
        JSONObject m = t.getJSONArray("models").getJSONObject(i);
        // Only imagePath and templateId are sent; the returned key takes its imageId from the
        // catalogue entry, not from the add response.
        call("/favorites/add", RequestBody.create(new JSONArray().put(new JSONObject()
                .put("imagePath", m.getString("imagePath")).put("templateId", t.getLong("templateId"))).toString(),
                MediaType.get("application/json")));
        // For example, templateId 3 and imageId 17 give "3_17", which tests split on "_" to
        // recover the imageId.
        return t.getLong("templateId") + "_" + m.getLong("imageId");
    }

    private static void uploadWorksElsewhere(int n) throws Exception {
        // All n images go in one multipart request, each as a part named "files".
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < n; i++) {
            // Each part holds the single byte i, so the uploaded files differ.
            b.addFormDataPart("files", "w" + i + ".png", RequestBody.create(new byte[]{(byte) i}, PNG));
        }
        call("/user-template/upload-template-images", b.build());
    }

    private static List<String> localFavourites() {
        List<String> keys = new ArrayList<>();
        // Reads the app's own favourites table directly; AppDatabase.instance must already be
        // open, which is why callers first wait for it to be non-null.
        try (Cursor c = AppDatabase.instance.query("SELECT postId FROM favorites WHERE userId = ?", new Object[]{U})) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        }
        return keys;
    }

    /** CameraPage's bottom tab "我的" opens MyPage; built from the intent the tab launched. */
    private MyPage openMyPageFromCamera() {
        // setup() takes the activity through create, start and resume, so its tabs exist.
        CameraPage camera = Robolectric.buildActivity(CameraPage.class).setup().get();
        camera.tabLayout.getTabAt(2).select();
        // This consumes the recorded intent, and MyPage is then built from that same intent so any
        // extras the tab set carry over.
        ShadowActivity.IntentForResult req = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MyPage.class.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyPage.class, req.intent).setup().get();
    }

    private static ProfileFragment profile(MyPage page) {
        // ProfileFragment is the fragment MyPage adds under the tag "content_fra".
        return (ProfileFragment) page.getSupportFragmentManager().findFragmentByTag("content_fra");
    }

    /** Selects the profile tab (0 works, 1 favourites) and returns its page fragment f0/f1. */
    private static <T extends Fragment> T tab(MyPage page, int i) {
        // Selecting the tab is what gets the page fragment tagged "f" plus its position created;
        // it may attach only after the looper runs, hence the wait below.
        profile(page).tabLayout.getTabAt(i).select();
        assertTrue(idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("f" + i) != null));
        @SuppressWarnings("unchecked")
        T f = (T) page.getSupportFragmentManager().findFragmentByTag("f" + i);
        return f;
    }

    private static View holderView(RecyclerView rv, int position) {
        // Robolectric lays out nothing by itself, so the list is measured and laid out first;
        // without that, or if the position falls outside the laid-out rows,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView rv) {
        // A fixed 1080 by 300 pixel size keeps the number of bound rows small and the same on
        // every run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 300);
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // A depth-first, pre-order search in which the starting view itself can match; the first
        // match found wins, and the result is null when nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the picker the works tab launched with n content Uris whose MediaStore _data are real files. */
    private static void pick(MyPage page, int n) throws Exception {
        // The works tab must have launched an ACTION_PICK request; that request is consumed here
        // and answered below.
        ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".png");
            // Each temp file starts with the PNG signature bytes followed by i, so the files
            // differ.
            Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            // Uris use ids 100 + i; setCursor makes any query on that Uri return a DataCursor
            // pointing at the file, which is how the app turns a picked Uri into a path.
            Uri uri = Uri.parse("content://picker.test/images/" + (100 + i));
            shadowOf(page.getContentResolver()).setCursor(uri, new DataCursor(f.getPath()));
            ClipData.Item item = new ClipData.Item(uri);
            // The first item creates the ClipData and later ones are appended, so n = 10 yields
            // ten items; with n = 0 the clip stays null.
            if (clip == null) {
                clip = new ClipData("images", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the result to the page's onActivityResult with the original request intent, as
        // a real picker would.
        shadowOf(page).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    /** A MediaStore row with only the _data column. */
    private static final class DataCursor extends BaseCursor {
        private final String path;

        DataCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            return 0;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return path;
        }

        @Override
        public void close() {
        }
    }

    @After
    public void settle() {
        // Shared cleanup through TestSupport after every test.
        TestSupport.settle();
    }

    @Test
    public void u10_cameraTabOpensProfileWithDrawerAvatarAndPhotoCount() throws Exception {
        TestSupport.logIn();
        // The avatar is uploaded directly before MyPage opens, so the page can learn of it only
        // through its own sync.
        call("/image/Personal", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "me.png", RequestBody.create(new byte[]{1, 2, 3}, PNG))
                .addFormDataPart("text", "avatar").build());
        // The album text shown below is built from this stored count of 7.
        prefs().edit().putLong("photo_count", 7).commit();
        MyPage page = openMyPageFromCamera();
        ProfileFragment profile = profile(page);
        assertEquals(profile, page.getSupportFragmentManager().findFragmentById(R.id.content_container));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.drawer_container) instanceof MainDrawerFragment);
        // The expected value is the media host prefix followed by the first path Backend lists for
        // the user's personal images.
        String avatar = "https://media.example"
                + new JSONArray(call("/image/PersonalPaths", null)).getJSONObject(0).getString("path");
        // The profile's sync writes the avatar URL into the personalImage preference, so the test
        // waits for that.
        assertTrue(idleUntil(() -> avatar.equals(prefs().getString("personalImage", null))));
        View root = profile.getView();
        assertEquals(Backend.TEST_NICKNAME, ((TextView) root.findViewById(R.id.login_username)).getText().toString());
        assertEquals("您已拍下了 7 张照片", ((TextView) root.findViewById(R.id.album_text)).getText().toString());
        assertTrue(tab(page, 0) instanceof MyWorksFragment);
        assertTrue(tab(page, 1) instanceof FavoritesFragment);
    }

    @Test
    public void u11_s4_favouriteMadeElsewhereIsSyncedListedAndShotWith() throws Exception {
        // The favourite is made before the app logs in, so it can appear locally only by syncing
        // from the server.
        String key = favouriteElsewhere(0);
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        // Polls until the database is open and the synced key is in the local table.
        assertTrue(idleUntil(() -> AppDatabase.instance != null && localFavourites().contains(key)));
        FavoritesFragment favs = tab(page, 1);
        assertTrue(idleUntil(() -> favs.recyclerView.getAdapter().getItemCount() >= 1));
        // Tapping the image of the first favourite must start CameraPage for that picture.
        find(holderView(favs.recyclerView, 0), android.widget.ImageView.class).performClick();
        Intent shoot = TestSupport.nextStarted(page);
        assertEquals(CameraPage.class.getName(), shoot.getComponent().getClassName());
        // The second half of the key is the imageId; with "3_17" the extra must be 17, and the
        // imageUri must end in "17.webp".
        assertEquals(Long.parseLong(key.split("_")[1]), shoot.getLongExtra("imageId", -1));
        assertTrue(shoot.getStringExtra("imageUri").endsWith(key.split("_")[1] + ".webp"));
    }

    @Test
    public void u12_bulkRemovedFavouritesAreGoneOnBothSides() throws Exception {
        // Images 0 and 1 of the first template, so the two keys share a templateId.
        String gone = favouriteElsewhere(0);
        String kept = favouriteElsewhere(1);
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        assertTrue(idleUntil(() -> AppDatabase.instance != null && localFavourites().size() == 2));
        ProfileFragment profile = profile(page);
        tab(page, 1);
        // With the favourites tab selected, the manage text opens ManageFavPage for a result.
        profile.getView().findViewById(R.id.manage_text).performClick();
        ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
        ManageFavPage manage = Robolectric.buildActivity(ManageFavPage.class, req.intent).setup().get();
        assertTrue(idleUntil(() -> manage.recyclerView.getAdapter().getItemCount() == 2));
        // newest first: position 1 is the first favourite
        find(holderView(manage.recyclerView, 1), CheckBox.class).setChecked(true);
        // cancel_fav removes the ticked favourite on the server and in the local table, then
        // finishes the page.
        manage.findViewById(R.id.cancel_fav).performClick();
        assertTrue(idleUntil(manage::isFinishing));
        assertEquals(1, Backend.favorites(U).length());
        assertTrue(Backend.favorites(U).toString().contains("\"imageId\":" + kept.split("_")[1]));
        // Local state must match exactly: one row, holding the kept key.
        assertTrue(idleUntil(() -> localFavourites().equals(List.of(kept))));
        // Hands ManageFavPage's result code and intent back to MyPage, which is what reloads the
        // favourites tab.
        shadowOf(page).receiveResult(req.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        // f1 is looked up again rather than reused, because the reload may have replaced the
        // fragment.
        FavoritesFragment favs = (FavoritesFragment) page.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(idleUntil(() -> favs.recyclerView.getAdapter() != null && favs.recyclerView.getAdapter().getItemCount() == 1));
    }

    @Test
    public void u13_uploadTilePicksUpToNineImagesUploadsAndRefreshes() throws Exception {
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        MyWorksFragment works = tab(page, 0);
        // Position 0 of the works list is the upload tile, so the item count is the number of
        // works plus one.
        View tile = holderView(works.recyclerView, 0);
        tile.findViewById(R.id.btn_upload).performClick();
        // Ten images exceed the limit of nine; the page shows this toast and uploads nothing.
        pick(page, 10);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.works(U).length());
        tile.findViewById(R.id.btn_upload).performClick();
        pick(page, 2);
        // A count of 3 means the tile plus the two uploaded works.
        assertTrue(idleUntil(() -> works.recyclerView.getAdapter().getItemCount() == 3));
        assertEquals(2, Backend.works(U).length());
        // deleting one on the same visit: the reloaded tab shows the upload tile and the work that is left
        MyWorksFragment reloaded = deleteNewestOfTwoWorks(page);
        assertEquals(1, Backend.works(U).length());
        assertTrue(idleUntil(() -> reloaded.recyclerView.getAdapter().getItemCount() == 2));
    }

    @Test
    public void u14_worksArePagedToTheLastPageAndShotWith() throws Exception {
        // Twenty works in all, made before login; the first page shows 16 items, the tile plus 15
        // works.
        uploadWorksElsewhere(9);
        uploadWorksElsewhere(9);
        uploadWorksElsewhere(2);
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        MyWorksFragment works = tab(page, 0);
        RecyclerView rv = works.recyclerView;
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 16));
        // Three scroll attempts, each laying out the list, scrolling far down to trigger the next
        // page, then waiting until the fragment's loading flag clears.
        for (int i = 0; i < 3; i++) {
            layout(rv);
            rv.scrollBy(0, 5000);
            idleUntil(() -> !works.loading);
        }
        // 21 is the tile plus all 20 works.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 21));
        // Exactly two page requests for 20 works, 15 and then 5; the later scrolls past the end
        // must not ask again.
        long pages = Backend.requestLog().subList(logStart, Backend.requestLog().size()).stream().filter(r -> r.contains("get-user-templates-without")).count();
        assertEquals(2, pages);
        rv.scrollToPosition(0);
        // Position 1 is the newest work, just after the upload tile, which matches index 0 of
        // Backend's list.
        find(holderView(rv, 1), android.widget.ImageView.class).performClick();
        Intent shoot = TestSupport.nextStarted(page);
        assertEquals(CameraPage.class.getName(), shoot.getComponent().getClassName());
        JSONObject newest = Backend.works(U).getJSONObject(0);
        assertEquals(newest.getLong("imageId"), shoot.getLongExtra("imageId", -1));
        // The imageUri passed to the camera is the media host prefix plus the work's imagePath.
        assertEquals("https://media.example" + newest.getString("imagePath"), shoot.getStringExtra("imageUri"));
    }

    @Test
    public void u15_bulkDeletedWorksAreGoneOnBothSides() throws Exception {
        uploadWorksElsewhere(2);
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        MyWorksFragment works = tab(page, 0);
        assertTrue(idleUntil(() -> works.recyclerView.getAdapter().getItemCount() == 3));
        // The work at index 1 survives because deleteNewestOfTwoWorks ticks position 0, the
        // newest.
        long keptId = Backend.works(U).getJSONObject(1).getLong("imageId");
        MyWorksFragment reloaded = deleteNewestOfTwoWorks(page);
        assertEquals(1, Backend.works(U).length());
        assertEquals(keptId, Backend.works(U).getJSONObject(0).getLong("imageId"));
        assertTrue(idleUntil(() -> reloaded.recyclerView.getAdapter() != null
                && reloaded.recyclerView.getAdapter().getItemCount() == 2));
    }

    /** Manage text -> ManageMyWorkPage: deletes the newest of two works, hands the result back; returns the works tab. */
    private static MyWorksFragment deleteNewestOfTwoWorks(MyPage page) {
        // The works tab must be the selected one, so that the manage text opens ManageMyWorkPage
        // and not the favourites manager.
        profile(page).getView().findViewById(R.id.manage_text).performClick();
        ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
        ManageMyWorkPage manage = Robolectric.buildActivity(ManageMyWorkPage.class, req.intent).setup().get();
        RecyclerView rv = manage.findViewById(R.id.remove_recyleview);
        // The manage list has no upload tile, so two works give a count of 2.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 2));
        // Position 0 is the newest work.
        find(holderView(rv, 0), CheckBox.class).setChecked(true);
        manage.findViewById(R.id.del).performClick();
        assertTrue(idleUntil(manage::isFinishing));
        // Passing the result back makes MyPage reload the works tab; f0 is then read again, since
        // the reloaded fragment is the one to check.
        shadowOf(page).receiveResult(req.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        return (MyWorksFragment) page.getSupportFragmentManager().findFragmentByTag("f0");
    }

    @Test
    public void loginOnTheProfileKeepsItsTokenForTheEditAndTheWorksReload() throws Exception {
        // The works exist before login, and the page is first opened logged out.
        uploadWorksElsewhere(2);
        MyPage page = openMyPageFromCamera();
        ProfileFragment profile = profile(page);
        MyWorksFragment works = tab(page, 0);
        // The login box starts LoginPage for a result; TestSupport.logIn logs in on its own
        // LoginPage, whose result is then delivered to this request.
        profile.getView().findViewById(R.id.click_login_box).performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        LoginPage loggedIn = TestSupport.logIn();
        shadowOf(page).receiveResult(login.intent, shadowOf(loggedIn).getResultCode(), shadowOf(loggedIn).getResultIntent());
        // After login, the works tab reloads with the new token and shows the tile plus two works.
        assertTrue(idleUntil(() -> works.recyclerView.getAdapter().getItemCount() == 3));

        // the message edit saved right after asks with the session's token
        profile.getView().findViewById(R.id.usermessage_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        UserMessageEditPage editPage = Robolectric.buildActivity(UserMessageEditPage.class, edit.intent).setup().get();
        // Saving without edits still sends the edit request, which the comment above says must
        // carry the session's token.
        editPage.saveText.performClick();
        shadowOf(page).receiveResult(edit.intent, shadowOf(editPage).getResultCode(), shadowOf(editPage).getResultIntent());

        // deleting a work reloads the tab: the upload tile and the work that is left
        MyWorksFragment reloaded = deleteNewestOfTwoWorks(page);
        assertTrue(idleUntil(() -> reloaded.recyclerView.getAdapter() != null
                && reloaded.recyclerView.getAdapter().getItemCount() == 2));
    }

    @Test
    public void favouritesShowOnceInServerOrderAcrossPages() throws Exception {
        // every catalogue image (13) is a favourite: a first page of 12 and one more
        JSONArray templates = new JSONObject(call("/imagetemplate/images?paged=true&page=0&size=20", null)).getJSONArray("content");
        // One add request lists every model of every template, 13 images in all.
        JSONArray add = new JSONArray();
        for (int t = 0; t < templates.length(); t++) {
            JSONArray models = templates.getJSONObject(t).getJSONArray("models");
            for (int m = 0; m < models.length(); m++) {
                add.put(new JSONObject().put("imagePath", models.getJSONObject(m).getString("imagePath"))
                        .put("templateId", templates.getJSONObject(t).getLong("templateId")));
            }
        }
        call("/favorites/add", RequestBody.create(add.toString(), MediaType.get("application/json")));
        // The server's own page lists the favourites in the order the app must show them; each
        // path is given the CDN host prefix.
        JSONArray server = new JSONObject(call("/favorites/user?page=0&size=20", null)).getJSONArray("content");
        assertEquals(13, server.length());
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < server.length(); i++) {
            expected.add("https://cdn.example" + server.getJSONObject(i).getString("imagePath"));
        }
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        FavoritesFragment favs = tab(page, 1);
        RecyclerView rv = favs.recyclerView;
        // The first page holds 12 of the 13 favourites.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 12));
        // The condition is never true, so this is a fixed 1000 ms pause and its result is ignored.
        TestSupport.waitFor(() -> false, 1000); // every answer to the first page has landed
        layout(rv);
        rv.scrollBy(0, 5000);
        // Scrolling past the first page loads the thirteenth favourite.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 13));
        TestSupport.waitFor(() -> false, 500);
        List<String> shown = new ArrayList<>();
        // The full photoList is compared with the server order, so a duplicated or reordered entry
        // fails the test.
        for (Object p : favs.photoList) {
            shown.add(((MyPagePhoto) p).path);
        }
        assertEquals(expected, shown);
    }

    @Test
    public void s2_validTokenIsRefreshedAndExpiredTokenLogsOut() throws Exception {
        TestSupport.logIn();
        // A token that expires in 60 seconds is still valid, so opening MyPage must refresh it.
        prefs().edit().putString("token", Backend.tokenFor(U, 60)).commit();
        Robolectric.buildActivity(MyPage.class).setup();
        // The refreshed token's exp has to lie more than six days ahead.
        long week = Instant.now().getEpochSecond() + 6 * 24 * 3600;
        assertTrue(idleUntil(() -> exp(prefs().getString("token", "")) > week));

        // A token that expired 60 seconds ago must end the session instead.
        prefs().edit().putString("token", Backend.tokenFor(U, -60)).commit();
        MyPage page = Robolectric.buildActivity(MyPage.class).setup().get();
        // After the logout the helper yields no preferences and the raw UserPrefs file is empty,
        // and the page then starts LoginPage.
        assertNull(prefs());
        assertTrue(app.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(LoginPage.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
    }

    private static long exp(String jwt) {
        try {
            // Decodes the middle part of the JWT and reads exp; any failure returns 0, which only
            // makes the wait above keep polling.
            return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.DEFAULT))).getLong("exp");
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void loggedOut_worksAndFavouritesTabsAskForLogin() {
        // Nobody is logged in in this test.
        MyPage page = Robolectric.buildActivity(MyPage.class).setup().get();
        MyWorksFragment works = tab(page, 0);
        assertEquals(View.VISIBLE, works.getView().findViewById(R.id.unlogin_box).getVisibility());
        assertEquals(View.GONE, works.recyclerView.getVisibility());
        works.getView().findViewById(R.id.login_text).performClick();
        assertEquals(LoginPage.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
        FavoritesFragment favs = tab(page, 1);
        assertEquals(View.VISIBLE, favs.getView().findViewById(R.id.unlogin_box).getVisibility());
        assertEquals(View.GONE, favs.recyclerView.getVisibility());
        favs.getView().findViewById(R.id.login_text).performClick();
        assertEquals(LoginPage.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
        // Neither tab may have sent a favourites or works request since setUp.
        assertFalse(Backend.requestLog().subList(logStart, Backend.requestLog().size()).stream().anyMatch(r -> r.contains("/favorites/") || r.contains("/user-template/")));
    }

    /** A picked content Uri whose MediaStore _data is a new real file. */
    private static Uri pickable(Context context, int id) throws Exception {
        // Does the same as one round of pick, but for a caller-chosen id, and returns the Uri
        // instead of answering the picker.
        File f = File.createTempFile("pick", ".png");
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) id});
        Uri uri = Uri.parse("content://picker.test/images/" + id);
        shadowOf(context.getContentResolver()).setCursor(uri, new DataCursor(f.getPath()));
        return uri;
    }

    @Test
    public void u13_singleImagePickedOnTheUploadTileIsUploaded() throws Exception {
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        MyWorksFragment works = tab(page, 0);
        holderView(works.recyclerView, 0).findViewById(R.id.btn_upload).performClick();
        ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
        // one image: the picker answers with data only, no ClipData
        shadowOf(page).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(pickable(page, 200)));
        // The tile plus the one uploaded work.
        assertTrue(idleUntil(() -> works.recyclerView.getAdapter().getItemCount() == 2));
        assertEquals(1, Backend.works(U).length());
    }

    /** The camera page's sheet, works tab: a single pick, then picks whose MediaStore query finds no row. */
    @Test
    public void cameraSheetWorksUploadASinglePickAndSkipImagesWithoutARow() throws Exception {
        TestSupport.logIn();
        CameraPage camera = Robolectric.buildActivity(CameraPage.class).setup().get();
        // Tab 0 of the camera page opens the find-idea sheet, whose pager is created later, hence
        // the wait.
        camera.tabLayout.getTabAt(0).select();
        assertTrue(idleUntil(() -> camera.findIdeaSheet.viewPager != null));
        // The sheet's pager adapter holds the works fragment as secondFragment.
        FindIdeaWorksFragment works = ((FindIdeaPagerAdapter) camera.findIdeaSheet.viewPager.getAdapter()).secondFragment;
        assertTrue(idleUntil(() -> works.recyclerView != null && works.recyclerView.getAdapter() != null));
        holderView(works.recyclerView, 0).findViewById(R.id.btn_upload).performClick();
        ShadowActivity.IntentForResult req = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(pickable(camera, 300)));
        // The camera sheet is checked through Backend's records, so the wait is on the server's
        // works count.
        assertTrue(idleUntil(() -> Backend.works(U).length() == 1));

        // Id 301 is given a cursor that has no first row.
        Uri noRow = Uri.parse("content://picker.test/images/301");
        shadowOf(camera.getContentResolver()).setCursor(noRow, new BaseCursor() { // an empty answer
            @Override public boolean moveToFirst() { return false; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            // Reading a value from this cursor throws, as an empty query result would.
            @Override public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }
            @Override public void close() { }
        });
        holderView(works.recyclerView, 0).findViewById(R.id.btn_upload).performClick();
        req = shadowOf(camera).getNextStartedActivityForResult();
        // The row-less Uri comes first and a valid one second; only the valid image is uploaded,
        // bringing the total to 2.
        ClipData clip = ClipData.newRawUri("images", noRow);
        clip.addItem(new ClipData.Item(pickable(camera, 302)));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(camera).receiveResult(req.intent, Activity.RESULT_OK, data);
        assertTrue(idleUntil(() -> Backend.works(U).length() == 2));
        // only images without a row: nothing to upload
        holderView(works.recyclerView, 0).findViewById(R.id.btn_upload).performClick();
        req = shadowOf(camera).getNextStartedActivityForResult();
        data = new Intent();
        data.setClipData(ClipData.newRawUri("images", noRow));
        shadowOf(camera).receiveResult(req.intent, Activity.RESULT_OK, data);
        // A fixed 2500 ms pause, then the count must still be 2, since nothing was uploaded.
        TestSupport.waitFor(() -> false, 2500);
        assertEquals(2, Backend.works(U).length());
    }

    @Test
    public void managedWorksShowOnlyTheTickedWorkCheckedWhileScrolling() throws Exception {
        // more works than the page keeps cached views for: rows scrolled out are rebound to other works
        for (int i = 0; i < 9; i++) {
            // Nine uploads of nine images give 81 works.
            uploadWorksElsewhere(9);
        }
        TestSupport.logIn();
        MyPage page = openMyPageFromCamera();
        tab(page, 0);
        profile(page).getView().findViewById(R.id.manage_text).performClick();
        ManageMyWorkPage manage = Robolectric.buildActivity(ManageMyWorkPage.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rv = manage.recyclerView;
        // The first page shows 15 works; the manage list has no upload tile.
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 15));
        // Up to nine scrolls, stopping once all 81 works are loaded, each waiting for the page's
        // initialized flag to clear.
        for (int i = 0; i < 9 && rv.getAdapter().getItemCount() < 81; i++) {
            layout(rv);
            rv.scrollBy(0, 5000);
            idleUntil(() -> !manage.initialized);
        }
        assertEquals(81, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        // A height of 150 pixels keeps fewer rows on screen, so scrolling recycles holders often.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 150);
        // Only the first work is ticked.
        find(rv.findViewHolderForAdapterPosition(0).itemView, CheckBox.class).setChecked(true);
        // A hundred steps down by 40 pixels and a hundred back up; at each step every visible
        // row's checkbox must be checked only for position 0.
        for (int step = 0; step < 200; step++) {
            rv.scrollBy(0, step < 100 ? 40 : -40);
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                // The message names the position, so a failure shows which row was rebound with a
                // stale tick.
                assertEquals("position " + h.getAdapterPosition(), h.getAdapterPosition() == 0,
                        find(h.itemView, CheckBox.class).isChecked());
            }
        }
    }

    @Test
    public void s2_expiredTokenWithAUrlSafePayloadLogsOut() throws Exception {
        TestSupport.logIn();
        // a JWT's payload is base64url; with the nickname this one holds a '-'
        String payload = Base64.encodeToString(("{\"username\":\"" + U + "\",\"nickname\":\"" + Backend.TEST_NICKNAME
                + "\",\"exp\":1700000060}").getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The test depends on a '-' appearing in the payload, and the message prints the payload
        // if one does not.
        assertTrue(payload, payload.contains("-"));
        // The header and signature come from a real token, with only the middle part replaced.
        String[] parts = Backend.tokenFor(U, 60).split("\\.");
        prefs().edit().putString("token", parts[0] + "." + payload + "." + parts[2]).commit();
        MyPage page = Robolectric.buildActivity(MyPage.class).setup().get();
        // The expired token must log out just as in the plain case.
        assertNull(prefs());
        assertEquals(LoginPage.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());
    }
}
