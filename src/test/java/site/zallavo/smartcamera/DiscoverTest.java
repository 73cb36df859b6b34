/*
 * Covers the discovery flows under Robolectric against the local Backend: the feed in CameraPage's
 * find-idea sheet, the TemplatePage a card opens, favouriting and use in TemplateDetailPage,
 * search with history, suggestions and results, and EventTracker batching. The helpers build on
 * one another. openFeed builds the camera page and waits for cards, and openTemplate taps the
 * first card and builds the TemplatePage from the intent it starts. openDetail taps a photo and
 * builds the detail page, keeping the for-result request in a static field so a test can hand the
 * result back later. Favourites are checked on both sides: Backend.favorites for the server, and a
 * read-only query on favorites.db for the device.
 */
package site.zallavo.smartcamera;

import static site.zallavo.smartcamera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.zallavo.smartcamera.TestSupport.nextStarted;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.SearchPage;
import site.zallavo.smartcamera.pages.TemplateDetailPage;
import site.zallavo.smartcamera.pages.TemplatePage;
import site.zallavo.smartcamera.pages.WebViewActivity;
import unnamed.EventTracker;
import unnamed.FirstPageFragment;
import unnamed.FindIdeaPagerAdapter;
import unnamed.SearchDetailFragment;
import unnamed.SearchHistoryFragment;
import unnamed.SearchLatestTabFragment;
import unnamed.SearchAllTabFragment;
import unnamed.SearchResultsFragment;

/** Discover (issue 10): feed U16, template set U17, one template U18, search U19, events S3. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() {
        // Every test starts the Backend here; some also log in.
        Backend.start();
        EventTracker.events.clear();
        // statics outlive Robolectric's per-test application and its data directory
        EventTracker.instance = null;
        // Clearing both singletons makes EventTracker and the favourites database rebuild against
        // this test's application instead of keeping objects from an earlier one.
        site.zallavo.smartcamera.database.fav.AppDatabase.instance = null;
    }

    /** CameraPage's bottom tab 0 opens the sheet; returns its community page once it shows cards. */
    private static FirstPageFragment openFeed() {
        // Selecting bottom tab 0 opens the sheet whose pager adapter holds the feed fragment.
        CameraPage camera = Robolectric.buildActivity(CameraPage.class).setup().get();
        camera.tabLayout.getTabAt(0).select();
        waitFor(() -> camera.findIdeaSheet.viewPager != null, 5000);
        FirstPageFragment feed = ((FindIdeaPagerAdapter) camera.findIdeaSheet.viewPager.getAdapter()).firstFragment;
        // The results of these waits are not asserted here, so a timeout shows up later as a
        // failed assertion or a null in the caller.
        waitFor(() -> feed.adapter != null && feed.adapter.getItemCount() > 0 && !feed.refreshLayout.isRefreshing(), 10000);
        return feed;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // A RecyclerView only binds rows once it has been measured and laid out. This forces a
        // 1080x2400 layout, and the returned holder is null if that position is not within the
        // laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** U16 up to the card tap; builds the TemplatePage the tap starts. */
    private static TemplatePage openTemplate() {
        FirstPageFragment feed = openFeed();
        holder(feed.recyclerView, 0).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        // The card tap only records a started intent; the TemplatePage is built from that intent
        // by hand.
        Intent intent = nextStarted(feed.getActivity());
        TemplatePage page = Robolectric.buildActivity(TemplatePage.class, intent).setup().get();
        // Lays the new page's list out so its first rows are bound before callers look them up.
        holder(page.recyclerView, 0);
        return page;
    }

    /**
     * Set by openDetail; the result test reads it to deliver the detail page's result to the
     * TemplatePage that asked for it.
     */
    private static ShadowActivity.IntentForResult request;

    private static TemplateDetailPage openDetail(TemplatePage page, int position) {
        holder(page.recyclerView, position).itemView.findViewById(R.id.iv_templatePage_pic).performClick();
        request = shadowOf(page).getNextStartedActivityForResult();
        // The photo tap must start the detail page for a result with request code 1001.
        assertEquals(1001, request.requestCode);
        return Robolectric.buildActivity(TemplateDetailPage.class, request.intent).setup().get();
    }

    private static int localFavorites(String postId) {
        // Counts favourites rows for the seeded test user and the given key.
        return localRows("SELECT postId FROM favorites WHERE userId=? AND postId=?", Backend.TEST_USER_ID, postId);
    }

    /** Rows that a query finds in the local favorites.db. */
    private static int localRows(String query, String... args) {
        // Returns 0 when favorites.db does not exist yet, as well as when the query fails while
        // the file is still being created.
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("favorites.db");
        if (!file.exists()) {
            return 0;
        }
        // Opens the file read-only and closes both the database and the cursor when the count is
        // taken.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(query, args)) {
            return c.getCount();
        } catch (android.database.sqlite.SQLiteException e) {
            return 0; // Room is still creating the file
        }
    }

    private static boolean reportedFavourite(TemplateDetailPage detail) {
        // True only when the detail page has set a result whose newFavState is true; no result
        // reads as false.
        Intent result = shadowOf(detail).getResultIntent();
        return result != null && result.getBooleanExtra("newFavState", false);
    }

    private static boolean backendHas(long imageId) {
        // Matches entries on their imageId field. The callers pass photo.updateTime or
        // detail.imageId as that id.
        JSONArray favs = Backend.favorites(Backend.TEST_USER_ID);
        for (int i = 0; i < favs.length(); i++) {
            if (favs.optJSONObject(i).optLong("imageId") == imageId) {
                return true;
            }
        }
        return false;
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void feedLoadsRefreshesAndOpensTemplate() {
        FirstPageFragment feed = openFeed();
        // The Backend's feed holds six cards.
        assertEquals(6, feed.adapter.getItemCount());
        int before = Backend.requestLog().size();
        // The refresh listener is read from SwipeRefreshLayout's private field by reflection and
        // called as a swipe would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(feed.refreshLayout, "mListener");
        refresh.onRefresh();
        // Only requests logged after the refresh started are searched, so the first load's request
        // does not satisfy the wait.
        assertTrue(waitFor(() -> Backend.requestLog().subList(before, Backend.requestLog().size()).stream()
                .anyMatch(l -> l.contains("/imagetemplate/images")) && !feed.refreshLayout.isRefreshing(), 10000));
        assertTrue(feed.adapter.getItemCount() > 0);

        holder(feed.recyclerView, 0).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        Intent intent = nextStarted(feed.getActivity());
        assertEquals(TemplatePage.class.getName(), intent.getComponent().getClassName());
        ArrayList<TemplatePagePhoto> photos = intent.getParcelableArrayListExtra("data");
        assertFalse(photos.isEmpty());
        // The photos a card passes on carry the Backend's template image paths.
        assertTrue(photos.get(0).path.startsWith("https://api.example/templates/"));
    }

    @Test
    public void templateSetBatchFavouriteCreatorLinkAndDetail() {
        TestSupport.logIn();
        TemplatePage page = openTemplate();
        TemplatePagePhoto photo = (TemplatePagePhoto) page.photos.get(0);
        // Tapping fav enters manage mode; the first photo's box is ticked and confirm saves the
        // batch. The server gets the photo's updateTime as imageId, and the local key is
        // createTime_updateTime.
        page.findViewById(R.id.fav).performClick();
        ((CheckBox) holder(page.recyclerView, 0).itemView.findViewById(R.id.cb_templatePage_fav)).setChecked(true);
        page.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> backendHas(photo.updateTime), 10000));
        String key = photo.createTime + "_" + photo.updateTime;
        assertTrue(waitFor(() -> localFavorites(key) == 1, 10000));
        assertEquals("批量收藏成功", ShadowToast.getTextOfLatestToast());

        // The creator's name opens WebViewActivity with a scheme URL built from cameristXhsId, and
        // that activity passes it on as an ACTION_VIEW intent.
        page.findViewById(R.id.camerist_name).performClick();
        Intent web = nextStarted(page);
        assertEquals("xhsdiscover://user/" + page.cameristXhsId, web.getStringExtra("url"));
        WebViewActivity webPage = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        Intent view = nextStarted(webPage);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("xhsdiscover://user/" + page.cameristXhsId, view.getDataString());

        TemplateDetailPage detail = openDetail(page, 0);
        assertEquals(photo.path, detail.imageUrl);
        // another account on this device: the photo is not its favourite, but favorite_photos
        // (one row per imageId, whoever stored it) holds it; ticking it keeps that one row
        TestSupport.smsLogIn("13987650060");
        TemplateDetailPage other = openDetail(openTemplate(), 0);
        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught exceptions from any thread while the box is ticked, and restores the
        // previous handler in finally. The wait ends early only if something crashed.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ((CheckBox) other.findViewById(R.id.fav_btn)).setChecked(true);
            waitFor(() -> !crashes.isEmpty(), 2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), crashes);
        // favorite_photos must still hold exactly one row for this imageId after both accounts
        // stored it.
        assertEquals(1, localRows("SELECT imageId FROM favorite_photos WHERE imageId=?", String.valueOf(photo.updateTime)));
    }

    @Test
    public void templateFavouriteUnfavouriteUseAndResult() {
        TestSupport.logIn();
        TemplatePage page = openTemplate();
        TemplatePagePhoto photo = (TemplatePagePhoto) page.photos.get(1);
        // Position 1 is used so this test does not depend on the photo the batch test favourites.
        TemplateDetailPage detail = openDetail(page, 1); // not the photo the batch test favourites
        // On the detail page the local key is templateId_imageId.
        String key = detail.templateId + "_" + detail.imageId;
        CheckBox fav = detail.findViewById(R.id.fav_btn);
        fav.setChecked(true);
        // The page has shown the favourite (its result says so) before the next tap; a tap between
        // would meet that update and toggle once more.
        assertTrue(waitFor(() -> backendHas(detail.imageId) && localFavorites(key) == 1 && reportedFavourite(detail), 10000));
        // Unticking must remove the favourite from both the server and the local table.
        fav.setChecked(false);
        assertTrue(waitFor(() -> !backendHas(detail.imageId) && localFavorites(key) == 0, 10000));
        fav.setChecked(true);
        assertTrue(waitFor(() -> backendHas(detail.imageId) && reportedFavourite(detail), 10000));

        // Use template starts CameraPage with the photo's path and its image id.
        detail.findViewById(R.id.use_template_button).performClick();
        Intent camera = nextStarted(detail);
        assertEquals(CameraPage.class.getName(), camera.getComponent().getClassName());
        assertEquals(photo.path, camera.getStringExtra("imageUri"));
        // Both ids are read back from the path; for example, .../templates/12/34.webp gives
        // templateId 12 and imageId 34.
        long templateId = Long.parseLong(photo.path.replaceAll(".*/templates/(\\d+)/.*", "$1"));
        long imageId = Long.parseLong(photo.path.replaceAll(".*/(\\d+)\\.webp$", "$1"));
        assertEquals(imageId, camera.getLongExtra("imageId", -1));
        assertEquals(templateId, detail.templateId);

        // After back, the detail page's result code and intent are handed to the TemplatePage
        // through the saved request, which marks the photo as a favourite.
        detail.findViewById(R.id.btn_templatePage_back).performClick();
        shadowOf(page).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(photo.isSelected);
    }

    @Test
    public void searchSuggestsRecordsHistoryCountsAndShowsResults() {
        FirstPageFragment feed = openFeed();
        feed.getView().findViewById(R.id.search_icon).performClick();
        // The search icon starts SearchPage, which is built from the started intent.
        SearchPage search = Robolectric.buildActivity(SearchPage.class, nextStarted(feed.getActivity())).setup().get();
        EditText box = search.findViewById(R.id.search_edit_text);
        box.setText("海边");
        search.findViewById(R.id.search_button).performClick();
        // A search is stored in the search_history preferences and counted once on the Backend.
        assertEquals("海边", search.getSharedPreferences("search_history", 0).getString("history", null));
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(Backend.searchCounts().get("海边")), 10000));
        // fragments[2] holds the result tabs. Tab 0 must show results, then tab 1 is selected and
        // must show its own results.
        SearchDetailFragment detail = (SearchDetailFragment) search.fragments[2];
        assertTrue(waitFor(() -> detail.adapter.fragmentCache.get(0) != null
                && ((SearchAllTabFragment) detail.adapter.fragmentCache.get(0)).adapter.getItemCount() > 0, 10000));
        detail.viewPager.setCurrentItem(1, false);
        assertTrue(waitFor(() -> detail.adapter.fragmentCache.get(1) != null
                && ((SearchLatestTabFragment) detail.adapter.fragmentCache.get(1)).photoAdapter.getItemCount() > 0, 10000));

        // typing: one debounced E23 call for two edits; the searched keyword is in the hot list
        SearchResultsFragment suggestions = (SearchResultsFragment) search.fragments[1];
        // Counts suggestion requests before typing. Two quick edits must produce exactly one more
        // request, which returns the searched keyword as its only hot entry.
        long hot = Backend.requestLog().stream().filter(l -> l.contains("/api/search/hot")).count();
        box.setText("海");
        box.setText("边");
        assertTrue(waitFor(() -> suggestions.results.size() == 1, 10000));
        assertEquals(hot + 1, Backend.requestLog().stream().filter(l -> l.contains("/api/search/hot")).count());
        assertEquals("海边", ((unnamed.StringPair) suggestions.results.get(0)).key);

        SearchHistoryFragment history = (SearchHistoryFragment) search.fragments[0];
        // Clearing the box shows the history, which holds the one search. Deleting that entry
        // empties both the list and the stored preference string.
        box.setText("");
        assertFalse(history.isHidden());
        assertEquals("[海边]", history.history.toString());
        holder(history.historyRecycler, 0).itemView.findViewById(R.id.delete_item_button).performClick();
        assertTrue(history.history.isEmpty());
        assertEquals("", search.getSharedPreferences("search_history", 0).getString("history", null));
    }

    @Test
    public void twentiethEventSendsTheBatchAndClearsTheCache() throws Exception {
        // Sets a known ANDROID_ID, because a logged-out event's username is built from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TemplatePage page = openTemplate();
        TemplateDetailPage detail = openDetail(page, 0);
        int batches = Backend.analyticsBatches().size();
        int queued = EventTracker.events.size();
        // Tops the queue up to 19 events, one per tap, starting from what is already queued.
        // Nothing is sent yet, and the queued event is kept in the event_cache preferences.
        for (int i = queued; i < 19; i++) {
            detail.findViewById(R.id.use_template_button).performClick();
        }
        waitFor(() -> false, 300);
        assertEquals(batches, Backend.analyticsBatches().size());
        assertTrue(detail.getSharedPreferences("event_cache", 0).getString("events", "").contains("PHOTOGRAPH_0206"));
        // The 20th event sends one batch of 20. Afterwards the in-memory queue is emptied and the
        // cached events key is removed.
        detail.findViewById(R.id.use_template_button).performClick();
        assertTrue(waitFor(() -> Backend.analyticsBatches().size() == batches + 1, 10000));
        JSONArray sent = Backend.analyticsBatches().get(batches);
        assertEquals(20, sent.length());
        // logged out: the event's code as eventId, the device's id as username
        assertEquals("PHOTOGRAPH_0206", sent.getJSONObject(19).getString("eventId"));
        assertEquals("unlogin-a1b2c3d4", sent.getJSONObject(19).getString("username"));
        assertTrue(waitFor(() -> EventTracker.events.isEmpty()
                && !detail.getSharedPreferences("event_cache", 0).contains("events"), 10000));
    }

    @Test
    public void emptySearchDoesNothing() {
        // A search with an empty box must neither store history nor upload anything.
        SearchPage search = Robolectric.buildActivity(SearchPage.class).setup().get();
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> false, 300);
        assertNull(search.getSharedPreferences("search_history", 0).getString("history", null));
        assertFalse(Backend.requestLog().stream().anyMatch(l -> l.contains("/api/search/upload")));
    }

    @Test
    public void failedFeedShowsTheNetworkMessage() {
        // the proxy points at a closed local port, so the call fails without leaving this machine
        String port = System.getProperty("http.proxyPort");
        // The previous value is put back in finally, so later tests use the normal proxy port
        // again.
        System.setProperty("http.proxyPort", "1");
        try {
            CameraPage camera = Robolectric.buildActivity(CameraPage.class).setup().get();
            camera.tabLayout.getTabAt(0).select();
            assertTrue(waitFor(() -> "请检测网络设置".equals(ShadowToast.getTextOfLatestToast()), 15000));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void favouritingLoggedOutOpensLoginThenBatchFavouritesOnTheSamePage() {
        TemplatePage page = openTemplate();
        // Logged out, fav opens LoginPage instead of manage mode. On the detail page, the ticked
        // box springs back unchecked and LoginPage opens too.
        page.findViewById(R.id.fav).performClick();
        assertEquals(LoginPage.class.getName(), nextStarted(page).getComponent().getClassName());
        TemplateDetailPage detail = openDetail(page, 0);
        CheckBox fav = detail.findViewById(R.id.fav_btn);
        fav.setChecked(true);
        assertFalse(fav.isChecked());
        assertEquals(LoginPage.class.getName(), nextStarted(detail).getComponent().getClassName());

        // logged in, back on the same page: 收藏, tick, 确认 sends the new session's token
        TestSupport.logIn();
        TemplatePagePhoto photo = (TemplatePagePhoto) page.photos.get(1);
        // The same TemplatePage, after logging in, must use the new session for the batch
        // favourite of photo 1.
        page.findViewById(R.id.fav).performClick();
        ((CheckBox) holder(page.recyclerView, 1).itemView.findViewById(R.id.cb_templatePage_fav)).setChecked(true);
        page.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> "批量收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(backendHas(photo.updateTime));
    }

    /** The feed's answer comes after the camera page (and its sheet's feed) is gone: it is dropped, no crash. */
    @Test
    public void feedAnswerAfterThePageClosedIsDropped() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected, so a crash in a late callback shows
        // up as a failed assertion.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            long feeds = feedRequests();
            // the stand-in answers once it may log the request: hold it until the page is closed
            synchronized (Backend.start().store) {
                org.robolectric.android.controller.ActivityController<CameraPage> controller =
                        Robolectric.buildActivity(CameraPage.class).setup();
                CameraPage camera = controller.get();
                camera.tabLayout.getTabAt(0).select();
                assertTrue(waitFor(() -> camera.findIdeaSheet.viewPager != null
                        && ((FindIdeaPagerAdapter) camera.findIdeaSheet.viewPager.getAdapter()).firstFragment != null
                        && ((FindIdeaPagerAdapter) camera.findIdeaSheet.viewPager.getAdapter()).firstFragment.adapter != null, 5000));
                controller.pause().stop().destroy();
            }
            // Once the monitor is released, the request gets logged, and settle lets its late
            // callback run, which must not crash.
            assertTrue(waitFor(() -> feedRequests() > feeds, 10000));
            TestSupport.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(List.of(), crashes);
    }

    private static long feedRequests() {
        // Counts the feed requests in the Backend's log.
        return Backend.requestLog().stream().filter(l -> l.contains("/imagetemplate/images")).count();
    }

    /** S3 logged in: a nickname with quotes goes into the batch as it is, and the batch is taken. */
    @Test
    public void nicknameWithQuotesIsSentInTheBatch() throws Exception {
        String nickname = "Leo \"Lens\" Li";
        // Sets the seeded account's nickname before logging in, then fills the queue to 20 events
        // so that one batch is sent.
        nickname(nickname);
        try {
            TestSupport.logIn();
            TemplateDetailPage detail = openDetail(openTemplate(), 0);
            int batches = Backend.analyticsBatches().size();
            for (int i = EventTracker.events.size(); i < 20; i++) {
                detail.findViewById(R.id.use_template_button).performClick();
            }
            assertTrue(waitFor(() -> Backend.analyticsBatches().size() == batches + 1, 10000));
            // The 20th event's username must equal the nickname exactly, quotes included.
            assertEquals(nickname, Backend.analyticsBatches().get(batches).getJSONObject(19).getString("username"));
        } finally {
            // The seeded account is shared by every test: give it its nickname back.
            nickname(Backend.TEST_NICKNAME);
        }
    }

    private static void nickname(String name) throws Exception {
        // Sends the nickname change straight to the Backend with a token for the test user. The
        // response is closed without checking its status.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://api.example:9090/user/updateUserInfo")
                .header("Authorization", Backend.tokenFor(Backend.TEST_USER_ID, 60))
                .put(okhttp3.RequestBody.create(new org.json.JSONObject().put("nickname", name).toString(),
                        okhttp3.MediaType.get("application/json"))).build()).execute().close();
    }

    @Test
    public void managingALongSetKeepsTicksAndEnablesBoxesWhileScrolling() {
        TestSupport.logIn();
        // a set as long as the whole feed, opened as a card opens one: rows scroll out and their holders are reused
        FirstPageFragment feed = openFeed();
        ArrayList<TemplatePagePhoto> all = new ArrayList<>();
        Intent intent = null;
        // Taps every feed card and joins all their photos into one long set. It reuses the first
        // card's intent with its data replaced, so the page is opened the way a card opens it.
        for (int i = 0; i < feed.adapter.getItemCount(); i++) {
            holder(feed.recyclerView, i).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
            Intent card = nextStarted(feed.getActivity());
            all.addAll(card.getParcelableArrayListExtra("data"));
            intent = intent == null ? card : intent;
        }
        intent.putParcelableArrayListExtra("data", all);
        TemplatePage first = Robolectric.buildActivity(TemplatePage.class, intent).setup().get();
        TemplatePagePhoto favourite = (TemplatePagePhoto) first.photos.get(0);
        String key = favourite.createTime + "_" + favourite.updateTime;
        first.findViewById(R.id.fav).performClick();
        ((CheckBox) shown(first.recyclerView, 0).itemView.findViewById(R.id.cb_templatePage_fav)).setChecked(true);
        // Saves the first photo as a favourite and waits for both the server and the local row.
        first.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> backendHas(favourite.updateTime) && localFavorites(key) == 1, 10000));
        // opened again: the lookup marks the favourite, and managing shows its box disabled
        TemplatePage page = Robolectric.buildActivity(TemplatePage.class, intent).setup().get();
        RecyclerView list = page.recyclerView;
        shown(list, 0);
        assertTrue(waitFor(() -> ((TemplatePagePhoto) page.photos.get(0)).isSelected, 10000));
        page.findViewById(R.id.fav).performClick();
        assertFalse(shown(list, 0).itemView.findViewById(R.id.cb_templatePage_fav).isEnabled());
        TemplatePagePhoto ticked = (TemplatePagePhoto) page.photos.get(1);
        ((CheckBox) shown(list, 1).itemView.findViewById(R.id.cb_templatePage_fav)).setChecked(true);
        // Scrolling 5000 px down makes the list reuse holders. Each visible box must be enabled
        // exactly when its photo is not a favourite. After scrolling back, confirm must still save
        // the tick made before the scroll.
        list.scrollBy(0, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            TemplatePagePhoto p = (TemplatePagePhoto) page.photos.get(h.getAdapterPosition());
            assertEquals(!p.isSelected, h.itemView.findViewById(R.id.cb_templatePage_fav).isEnabled());
        }
        list.scrollBy(0, -5000);
        page.findViewById(R.id.confirm_button).performClick();
        assertTrue(waitFor(() -> localFavorites(ticked.createTime + "_" + ticked.updateTime) == 1, 10000));
    }

    /** Lays the list out 300 px high (about two rows) and returns the holder at position. */
    private static RecyclerView.ViewHolder shown(RecyclerView list, int position) {
        // Same layout step as holder, but only 300 px high, so few rows are bound and scrolling
        // reuses their holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The paths of the photos a TemplatePage intent carries, in order. */
    private static List<String> paths(Intent intent) {
        // Collects the path of each TemplatePagePhoto in the intent's data list, in order.
        List<String> paths = new ArrayList<>();
        for (Object p : intent.getParcelableArrayListExtra("data")) {
            paths.add(((TemplatePagePhoto) p).path);
        }
        return paths;
    }

    @Test
    public void secondFeedCardOpensWithOnlyItsOwnImages() {
        // Each of the first two feed cards must pass imageUrls that match its own photos.
        Glide.tearDown(); // its images are fetched anew, as in a fresh process (Glide outlives a test)
        FirstPageFragment feed = openFeed();
        holder(feed.recyclerView, 0).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        Intent first = nextStarted(feed.getActivity());
        assertEquals(paths(first), first.getStringArrayListExtra("imageUrls"));
        holder(feed.recyclerView, 1).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        Intent second = nextStarted(feed.getActivity());
        assertEquals(paths(second), second.getStringArrayListExtra("imageUrls"));
    }

    @Test
    public void loggedInSecondSearchResultOpensWithOnlyItsOwnImages() {
        Glide.tearDown(); // its images are fetched anew, as in a fresh process (Glide outlives a test)
        TestSupport.logIn();
        SearchPage search = Robolectric.buildActivity(SearchPage.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("海边");
        search.findViewById(R.id.search_button).performClick();
        // Needs more than one result in the latest tab, so the second result can be tapped and its
        // intent compared with its own photos.
        SearchDetailFragment detail = (SearchDetailFragment) search.fragments[2];
        assertTrue(waitFor(() -> detail.adapter.fragmentCache.get(0) != null, 10000));
        detail.viewPager.setCurrentItem(1, false);
        assertTrue(waitFor(() -> detail.adapter.fragmentCache.get(1) != null
                && ((SearchLatestTabFragment) detail.adapter.fragmentCache.get(1)).photoAdapter.getItemCount() > 1, 10000));
        RecyclerView results = ((SearchLatestTabFragment) detail.adapter.fragmentCache.get(1)).recyclerView;
        holder(results, 0).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        Intent first = nextStarted(search);
        assertEquals(TemplatePage.class.getName(), first.getComponent().getClassName());
        holder(results, 1).itemView.findViewById(R.id.iv_firstPage_pic).performClick();
        Intent second = nextStarted(search);
        assertEquals(paths(second), second.getStringArrayListExtra("imageUrls"));
    }
}
