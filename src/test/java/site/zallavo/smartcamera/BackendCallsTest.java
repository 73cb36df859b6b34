/*
 * Runs three client paths against the local backend and checks what reaches the UI. The first adds
 * a favourite and reads it back in MyPage. The second loads the first feed page, and the third
 * lists the camera filters and gets a voice reply. The feed and filter tests compare the UI
 * against the "templates" and "filters" arrays of stubs/backend/templates.json. Every wait goes
 * through await, which fails with "timed out" instead of hanging, and settle runs after each test.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import site.zallavo.smartcamera.javabean.FavoriteRequest;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.MyPage;
import unnamed.ActionResponseHandler;
import unnamed.FavoritesFragment;
import unnamed.FilterFragment;
import unnamed.FilterInfo;
import unnamed.FirstPageFragment;
import unnamed.ImageAvailableListener;
import unnamed.ImageUploadTask;
import unnamed.ProfileFragment;
import unnamed.RemoteApi;

/** One call of each kind through the app's own code, answered by the backend stand-in via the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    /** Idles the main looper, letting its clock run, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Fails the test with the message "timed out" unless TestSupport.waitFor reports the
        // condition met within the 20000 limit passed to it.
        assertTrue("timed out", TestSupport.waitFor(condition, 20000));
    }

    /**
     * The path is relative to the working directory and is read as UTF-8. It is re-read on each
     * call, so each test parses its own copy.
     */
    private static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/templates.json")), "UTF-8"));
    }

    @After
    public void settle() {
        // Runs after every test, whether it passed or failed.
        TestSupport.settle();
    }

    @Test
    public void passwordLoginTokenLoadsFavouritesStoredWithIt() throws Exception {
        TestSupport.logIn();
        Context app = RuntimeEnvironment.getApplication();
        // Logging in stores userID and token in the "UserPrefs" preferences. The token read next
        // authorises the addFavorites call.
        assertEquals(Backend.TEST_USER_ID, app.getSharedPreferences("UserPrefs", 0).getString("userID", null));
        String token = app.getSharedPreferences("UserPrefs", 0).getString("token", null);

        ArrayList<FavoriteRequest> add = new ArrayList<>();
        // The path is stored relative. The grid later shows it with the CDN host in front, which
        // is the form the assertion on paths expects.
        add.add(new FavoriteRequest("/templates/1/102.webp", 1));
        AtomicBoolean added = new AtomicBoolean();
        RemoteApi.addFavorites(add, token, new ActionResponseHandler() {
            @Override
            public void onSuccess() {
                added.set(true);
            }

            // onFailure does nothing, so a failed add shows up only as await's timeout.
            @Override
            public void onFailure() {
            }
        });
        await(added::get);

        // MyPage's profile: the second pager tab is the favourites grid
        MyPage my = Robolectric.buildActivity(MyPage.class).setup().get();
        ProfileFragment profile = (ProfileFragment) my.getSupportFragmentManager().findFragmentByTag("content_fra");
        // setCurrentItem with false switches the page without animation. The pager's fragment for
        // position 1 is then looked up under the tag "f1" once it exists.
        profile.viewPager.setCurrentItem(1, false);
        await(() -> my.getSupportFragmentManager().findFragmentByTag("f1") != null);
        FavoritesFragment favourites = (FavoritesFragment) my.getSupportFragmentManager().findFragmentByTag("f1");
        await(() -> !favourites.photoList.isEmpty());
        List<String> paths = new ArrayList<>();
        for (Object photo : favourites.photoList) {
            paths.add(((MyPagePhoto) photo).path);
        }
        assertTrue(paths.toString(), paths.contains("https://cdn.example/templates/1/102.webp"));
        // The grid holds at most 12 photos. With 20 favourites stored for the user, 12 are
        // expected; with 3 stored, 3 are expected.
        assertEquals(Math.min(12, Backend.favorites(Backend.TEST_USER_ID).length()), paths.size());
    }

    @Test
    public void feedShowsFirstCataloguePage() throws Exception {
        Backend.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirstPageFragment feed = new FirstPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        await(() -> !feed.adapter.photos.isEmpty());
        JSONArray templates = seed().getJSONArray("templates");
        // Only the first six catalogue entries are shown, in seed order. Each photo's height is
        // checked against its templateId.
        assertEquals(6, feed.adapter.photos.size());
        for (int i = 0; i < 6; i++) {
            FirstPagePhoto photo = (FirstPagePhoto) feed.adapter.photos.get(i);
            assertEquals(templates.getJSONObject(i).getString("templateName"), photo.title);
            assertEquals(templates.getJSONObject(i).getInt("templateId"), photo.height);
        }
        // pageIndex must equal the number of pages of six, rounded up. For 13 templates that is
        // (13 + 5) / 6 = 3; for 12 it is 17 / 6 = 2.
        assertEquals((templates.length() + 5) / 6, feed.pageIndex);
    }

    @Test
    public void cameraPageListsFiltersAndStreamsVoiceReply() throws Exception {
        Backend.start();
        CameraPage page = Robolectric.buildActivity(CameraPage.class).setup().get();
        FilterFragment filters = (FilterFragment) page.getSupportFragmentManager().findFragmentByTag("Camera_FRAGMENT_1_TAG");
        JSONArray seeded = seed().getJSONArray("filters");
        // Waits until the adapter holds exactly as many filters as were seeded, so the loop below
        // cannot index past the list.
        await(() -> filters.adapter.items.size() == seeded.length());
        for (int i = 0; i < seeded.length(); i++) {
            FilterInfo info = (FilterInfo) filters.adapter.items.get(i);
            assertEquals(seeded.getJSONObject(i).getString("name"), info.filterName);
            // Each remoteUrl is the Android download path followed by the seeded id.
            assertEquals("/api/download/android/" + seeded.getJSONObject(i).getString("id"), info.remoteUrl);
        }

        // 1.5 s of 16 kHz mono PCM16, no frame: the stand-in answers as plain chat
        page.audioBase64 = Base64.encodeToString(new byte[48000], Base64.NO_WRAP);
        // run() is called directly on the test thread with a null image in place of a camera
        // frame.
        new ImageUploadTask(new ImageAvailableListener(page), null, 1).run();
        TextView bubble = page.findViewById(R.id.tv_xiaohui_voice_content);
        // The reply arrives in pieces, so the full text is compared only after its closing "。" has
        // arrived.
        await(() -> bubble.getText().toString().endsWith("。"));
        assertEquals("收到1.5秒的语音。", bubble.getText().toString());
    }
}
