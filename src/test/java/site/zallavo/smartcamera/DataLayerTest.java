/*
 * Exercises the app's local storage through the app's own runnables and stores. Favourites go
 * through ChatTaskHandler with DatabaseRunnable and WorkRunnable, and downloaded filters through
 * DownloadTask and FilterStyleAdapter's cache helper. Chat messages go through ChatPage's message
 * store and the ChatMessage Parcelable round trip. Database work runs on one worker thread through
 * offMain. offMain waits for each task, then drains the main looper so that callbacks the task
 * posted have run before the assertions.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;
import unnamed.ApiCallback;
import unnamed.ChatTaskHandler;
import unnamed.DatabaseRunnable;
import unnamed.DownloadTask;
import unnamed.FilterInfo;
import unnamed.FilterStyleAdapter;
import unnamed.FilterStyleViewHolder;
import unnamed.TemplatePhotoConsumer;
import unnamed.WorkRunnable;

/** Issue 4: the beans and the three local databases, through the app's own readers and writers. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * A single thread, so the tasks submitted to it run one at a time and in order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Room refuses the main thread: run as the app does, on a worker, and wait. */
    private void offMain(Runnable task) throws Exception {
        // get() blocks until the task ends and rethrows any failure wrapped in ExecutionException,
        // which fails the test.
        worker.submit(task).get();
        // Drains the main looper so that results the task posted back to the main thread are
        // applied before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TemplatePhotoAdapter's lookup (WorkRunnable mode 2) as it marks a template photo. */
    private boolean isFavourite(ChatTaskHandler fav, String key, boolean before) throws Exception {
        // The lookup writes its answer into photo.isSelected. Starting from the opposite of the
        // expected value proves the lookup set it; for example, before=true with a result of false
        // shows that it cleared the flag.
        TemplatePagePhoto photo = new TemplatePagePhoto();
        photo.isSelected = before;
        offMain(new WorkRunnable(fav, key, new TemplatePhotoConsumer(new ApiCallback(null, photo), 1), 2));
        return photo.isSelected;
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void favouriteIsFoundAfterSaveAndGoneAfterDelete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // TemplatePage / TemplateDetailPage build it so; the key is createTime_updateTime
        ChatTaskHandler fav = new ChatTaskHandler(app, "751431350");
        // Mode 0 stores the key and mode 1 removes it, as the pairs of calls in this test show.
        offMain(new DatabaseRunnable(fav, "100_200", 0));
        assertTrue(isFavourite(fav, "100_200", false));
        assertFalse(isFavourite(fav, "100_999", true));
        offMain(new DatabaseRunnable(fav, "100_200", 1));
        assertFalse(isFavourite(fav, "100_200", true));
    }

    @Test
    public void downloadedFilterIsMarkedAndFoundInCache() throws Exception {
        Backend.start();
        // the filter database is a process-wide singleton; this test's app starts without it
        java.lang.reflect.Field db = site.zallavo.smartcamera.database.filter.AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilterStyleAdapter adapter = new FilterStyleAdapter(host, new ArrayList());
        // Creates a real holder from the adapter, so DownloadTask can update its views as it would
        // in the list.
        FilterStyleViewHolder holder = (FilterStyleViewHolder) adapter.onCreateViewHolder(new FrameLayout(host), 0);
        FilterInfo info = new FilterInfo();
        info.filterId = "warm_sun";
        info.filterName = "暖阳";
        info.remoteUrl = "/api/download/android/warm_sun";
        // DownloadTask inserts the row, downloads, and WorkRunnable case 4 marks it downloaded
        offMain(new DownloadTask(0, info, holder, adapter));
        // The filter's name shown in a toast marks the end of the download and the marking step.
        assertTrue(TestSupport.idleUntil(() -> "暖阳".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Cache queries go through the adapter's own executor; only the downloaded filter id is
        // found, and an id that was never downloaded is not.
        assertTrue(adapter.executor.submit(() -> adapter.filterCacheHelper.hasCachedFile("warm_sun")).get());
        assertFalse(adapter.executor.submit(() -> adapter.filterCacheHelper.hasCachedFile("blue_mist_change")).get());
    }

    @Test
    public void chatMessageSavedComesBack() {
        // onCreate builds the store; the page is not laid out (its first bind is another job's)
        ChatPage page = Robolectric.buildActivity(ChatPage.class).create().get();
        ChatMessage sent = new ChatMessage("海边拍照", ChatMessage.MessageType.USER);
        sent.isUser = true;
        sent.imagePaths = new ArrayList<>(List.of("/sdcard/a.jpg"));
        // One saved message loads back as one, with its text, type, isUser flag and image paths
        // intact.
        page.messageStore.saveMessage(sent);
        ArrayList<ChatMessage> loaded = page.messageStore.loadMessages();
        assertEquals(1, loaded.size());
        ChatMessage back = loaded.get(0);
        assertEquals("海边拍照", back.text);
        assertEquals(ChatMessage.MessageType.USER, back.type);
        assertTrue(back.isUser);
        assertEquals(List.of("/sdcard/a.jpg"), back.imagePaths);
    }

    @Test
    public void chatMessageSurvivesParcel() throws Exception {
        // The boolean constructor gives the BOT type, yet isUser is set, and both must survive the
        // parcel.
        ChatMessage msg = new ChatMessage("推荐", true);
        msg.reference = "3,5";
        msg.jsonData = new JSONArray("[1,2]");
        FirstPagePhoto card = new FirstPagePhoto();
        card.url = "/img/1.jpg";
        card.isVip = true;
        card.width = 300;
        msg.choices = new ArrayList<>(List.of(card));
        Parcel parcel = Parcel.obtain();
        msg.writeToParcel(parcel, 0);
        // Rewinds the parcel so the reader starts where the writer began.
        parcel.setDataPosition(0);
        ChatMessage back = ChatMessage.CREATOR.createFromParcel(parcel);
        assertEquals("推荐", back.text);
        assertEquals(ChatMessage.MessageType.BOT, back.type);
        assertTrue(back.isUser);
        assertEquals("3,5", back.reference);
        assertEquals("[1,2]", back.jsonData.toString());
        assertEquals("/img/1.jpg", back.choices.get(0).url);
        assertTrue(back.choices.get(0).isVip);
        assertEquals(300, back.choices.get(0).width);
        // No bytes left over shows the reader consumed exactly what writeToParcel wrote.
        assertEquals(0, parcel.dataAvail());
    }
}
