/*
 * Checks filter packs in the camera screen under Robolectric against the test backend, along with
 * the pack unzip guard and the filter debug screens. Static helpers open the camera's filter tab,
 * click a filter row by id, read that filter's database row on a worker thread, and count download
 * requests in the backend log. The tests chain these helpers: open the panel, choose a pack, then
 * poll until the stored row and the camera's exposure mode agree. Each test ends with the shared
 * settle step.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.tabs.TabLayout;

import backend.Backend;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.DownloadTestPage;
import site.zallavo.smartcamera.pages.FilterTestPage;
import site.zallavo.smartcamera.pages.FilterZipTestPage;
import unnamed.AppUtils;
import unnamed.FilterFragment;
import unnamed.FilterInfo;
import unnamed.FilterItem;

/** Issue 13: filter packs (U23) and the filter debug screens (D1-D3). */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /** CameraPage's filter tab opened and its E25 list loaded. */
    static FilterFragment openFilterPanel(CameraPage page) {
        // Slot 1 of modeFragments holds the filter panel, and tab 1 is selected to show it.
        FilterFragment panel = (FilterFragment) page.modeFragments[1];
        ((TabLayout) page.cameraFragment.rootView.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Advances the main looper by a second so the tab switch and the fragment transaction it
        // starts actually run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.isVisible());
        // The list loads asynchronously, so this polls for up to ten seconds until at least four
        // filters are present.
        assertTrue(TestSupport.idleUntil(() -> panel.adapter.getItemCount() >= 4, 10000));
        return panel;
    }

    static void choose(FilterFragment panel, String id) {
        // Relies on positions in filters matching adapter positions, so the index found here is
        // the row to click.
        for (int i = 0; i < panel.filters.size(); i++) {
            if (id.equals(((FilterInfo) panel.filters.get(i)).filterId)) {
                panel.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        // Reached only when no loaded filter has this id, which makes a typo fail loudly rather
        // than silently click nothing.
        throw new AssertionError("no filter " + id);
    }

    /** The filter's database row (read off the main thread, as Room requires). */
    static FilterItem row(FilterFragment panel, String id) {
        try {
            // Each call submits the query to a fresh single-thread executor and blocks on get(),
            // so callers on the main thread, including polling lambdas, receive the row
            // synchronously; null means no row exists yet.
            return Executors.newSingleThreadExecutor().submit(() -> panel.adapter.filterDao.queryFilter(id)).get();
        } catch (Exception e) {
            // Wraps the checked exceptions from get() so the helper can be used inside lambdas
            // that cannot throw them.
            throw new AssertionError(e);
        }
    }

    static long downloads(String id) {
        // Counts logged requests whose text contains this pack's download path, which lets a test
        // prove a pack is fetched exactly once.
        return Backend.requestLog().stream().filter(l -> l.contains("/api/download/android/" + id)).count();
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void chosenFilterIsDownloadedOnceAndAppliedToThePhoto() {
        Backend.start();
        CameraPage page = CameraTest.startCameraPage(true);
        assertTrue(TestSupport.idleUntil(() -> page.previewRunning, 5000));
        CameraTest.MediaProvider media = Robolectric.setupContentProvider(CameraTest.MediaProvider.class, "media");
        // An 8 by 6 frame filled with opaque grey, 0x80 = 128 in each channel, so the filter's
        // effect on one pixel can be predicted.
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        FilterFragment panel = openFilterPanel(page);

        choose(panel, "warm_sun");
        assertTrue(TestSupport.idleUntil(() -> {
            FilterItem row = row(panel, "warm_sun");
            // Done only when the row is marked downloaded and the camera has switched its exposure
            // mode to the pack id.
            return row != null && row.downloaded && "warm_sun".equals(page.exposureMode);
        }, 10000));
        assertTrue(new File(page.getDataDir(), "data/camera/filter/warm_sun/filter.json").isFile());
        // Choosing the pack triggered exactly one download.
        assertEquals(1, downloads("warm_sun"));
        assertTrue(Backend.requestLog().contains("GET https://203.0.113.10:5000/api/filters"));

        // pack: multiply [1.10,1.02,0.88], offset [0.047,0.016,-0.024] on grey 128 -> 153,135,107
        int p = CameraTest.shoot(page, media, frame).getPixel(4, 3);
        // Worked red channel: 128/255 ≈ 0.502, times 1.10 plus 0.047 ≈ 0.599, times 255 ≈ 153;
        // each channel is extracted by shifting and masking, and a tolerance of 3 covers rounding.
        assertEquals(153, (p >> 16) & 0xFF, 3);
        assertEquals(135, (p >> 8) & 0xFF, 3);
        assertEquals(107, p & 0xFF, 3);

        // cancel returns to the default filter; choosing the pack again uses the stored one
        panel.getView().findViewById(R.id.cancel_filter_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> "default".equals(page.exposureMode), 5000));
        choose(panel, "warm_sun");
        assertTrue(TestSupport.idleUntil(() -> "warm_sun".equals(page.exposureMode), 5000));
        // Still one request: the second choice reused the pack already stored on disk.
        assertEquals(1, downloads("warm_sun"));
    }

    @Test
    public void failedDownloadShowsMessageAndMarksNothing() throws IOException {
        Backend.start();
        CameraPage page = CameraTest.startCameraPage(true);
        FilterFragment panel = openFilterPanel(page);
        // the pack cannot be stored: its zip path is taken by a folder
        assertTrue(new File(AppUtils.getCacheSubDir(page, "camera/filter"), "mono_film.zip").mkdirs());
        choose(panel, "mono_film");
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("下载错误"), 10000));
        // The failure leaves the row unmarked, and the exposure mode stays on the default.
        assertFalse(row(panel, "mono_film").downloaded);
        assertEquals("default", page.exposureMode);
    }

    @Test
    public void packEntryOutsideItsFolderIsRefused() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name climbs one level out of the target folder, so a naive unzip would
            // write evil.json directly into the cache dir.
            out.putNextEntry(new ZipEntry("../evil.json"));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        try {
            AppUtils.unzipFile(RuntimeEnvironment.getApplication(), zip.getPath(), new File(dir, "pack").getPath(), null);
            // Reached only if unzipFile returned without throwing.
            throw new AssertionError("zip slip not refused");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Attempted Zip Slip!"));
        }
        // Besides the exception, nothing was written outside the target folder.
        assertFalse(new File(dir, "evil.json").exists());
    }

    @Test
    public void debugScreensOpenAndDoTheirWork() {
        FilterTestPage filterPage = Robolectric.buildActivity(FilterTestPage.class).setup().get();
        Bitmap before = ((BitmapDrawable) ((ImageView) filterPage.findViewById(R.id.init_imageview)).getDrawable()).getBitmap();
        Bitmap after = ((BitmapDrawable) ((ImageView) filterPage.findViewById(R.id.last_imageview)).getDrawable()).getBitmap();
        // The debug page shows the source and the processed image, so a filter was applied if the
        // first pixel changed.
        assertNotEquals(before.getPixel(0, 0), after.getPixel(0, 0));

        FilterZipTestPage zipPage = Robolectric.buildActivity(FilterZipTestPage.class).setup().get();
        zipPage.findViewById(R.id.file_creator).performClick();
        File copied = new File(zipPage.getDataDir(), "copied.png");
        // The copy finishes asynchronously, so the test polls for the file before unzipping.
        assertTrue(TestSupport.idleUntil(copied::isFile, 5000));
        zipPage.findViewById(R.id.unziper).performClick();
        zipPage.findViewById(R.id.checker).performClick();
        assertTrue(new File(zipPage.getCacheDir(), "camera/filter").isDirectory());

        DownloadTestPage downloadPage = Robolectric.buildActivity(DownloadTestPage.class).setup().get();
        assertNotNull(downloadPage.findViewById(R.id.progressBar));
        // The download page sets up its progress bar and does not close itself.
        assertFalse(downloadPage.isFinishing());
    }
}
