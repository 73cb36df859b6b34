/*
 * Covers first launch and related screens under Robolectric: the consent dialog and the
 * announcement after it, the drawer's feedback and About entries, the notification channel and
 * permission request, and the main page's fragments after a back-stack pop. Camera tests start the
 * activity through a helper that idles the main looper, then look up dialogs by tag. Consent state
 * is checked through the first-launch flag stored in shared preferences.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import site.zallavo.smartcamera.pages.AboutPage;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.ProblemPage;
import unnamed.MainPageFragment;
import unnamed.PrivacyDialogFragment;

/** Issue 16: first-launch consent and announcement, the drawer's feedback and About, notifications. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private static CameraPage startCamera() {
        // Runs the full create, start and resume lifecycle; the idle afterwards lets dialogs
        // posted during startup be added.
        CameraPage page = Robolectric.buildActivity(CameraPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static DialogFragment dialog(CameraPage page, String tag) {
        // Returns null when no dialog with that tag has been shown, which the tests use to assert
        // absence.
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Test
    public void consentOnFirstStartThenAnnouncementClearsTheFlag() {
        CameraPage page = startCamera();
        DialogFragment consent = dialog(page, "privacy_dialog");
        assertTrue(consent instanceof PrivacyDialogFragment);
        consent.requireView().findViewById(R.id.agree_button).performClick();
        // Agreeing posts the announcement dialog, so the looper is idled before looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment announcement = dialog(page, "announcement_dialog");
        assertNotNull(announcement);
        // its one button: AppPrefs.is_first_launch = false
        ((ViewGroup) announcement.requireView()).getChildAt(1).performClick();
        // The default of true means this passes only if the flag was actually written as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0)
                .getBoolean("is_first_launch", true));
        assertFalse(page.isFinishing());
        // A second camera start, with the flag now cleared, shows no consent dialog.
        assertNull(dialog(startCamera(), "privacy_dialog"));
    }

    @Test
    public void refusingConsentClosesTheScreen() {
        CameraPage page = startCamera();
        dialog(page, "privacy_dialog").requireView().findViewById(R.id.disagree_button).performClick();
        // Disagreeing finishes the activity rather than continuing without consent.
        assertTrue(page.isFinishing());
    }

    @Test
    public void drawerOpensFeedbackAndAbout() {
        MyPage my = Robolectric.buildActivity(MyPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View drawer = my.getSupportFragmentManager().findFragmentByTag("drawer_fra").requireView();

        drawer.findViewById(R.id.btn_problem).performClick();
        // Takes the next intent the drawer's host started and checks which screen it targets.
        Intent feedback = TestSupport.nextStarted(my);
        assertEquals(ProblemPage.class.getName(), feedback.getComponent().getClassName());
        ProblemPage problem = Robolectric.buildActivity(ProblemPage.class, feedback).setup().get();
        problem.findViewById(R.id.btn_submit).performClick(); // empty text: nothing happens
        assertFalse(problem.isFinishing());
        // No screen was launched for an empty submission.
        assertNull(TestSupport.nextStarted(problem));

        drawer.findViewById(R.id.about_us_button).performClick();
        Intent about = TestSupport.nextStarted(my);
        assertEquals(AboutPage.class.getName(), about.getComponent().getClassName());
        AboutPage page = Robolectric.buildActivity(AboutPage.class, about).setup().get();
        // The About page shows the version label from its layout.
        assertEquals("版本 1.0", ((TextView) page.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void mainPageCreatesChannelAndAsksForNotifications() {
        Backend.start();
        MyPage my = Robolectric.buildActivity(MyPage.class).setup().get();
        // where MyPage.updateContentLayout / DrawerRunnable look for it
        my.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new MainPageFragment()).commitNow();
        NotificationManager nm = my.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("my_channel_id"));
        // The permission request runs after a delay, so the looper advances 600 ms before reading
        // what was asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String[] asked = shadowOf(my).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void announcementProfileLinkWithoutAnAppForItShowsAToast() {
        CameraPage page = startCamera();
        dialog(page, "privacy_dialog").requireView().findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ((ViewGroup) dialog(page, "announcement_dialog").requireView()).getChildAt(0);
        Spanned text = (Spanned) message.getText();
        int at = text.toString().indexOf(page.getString(R.string.announcement_profile));
        // no installed app handles xhsdiscover://
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Clicks the first clickable span found at the start of the profile text, as a tap on that
        // link would.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
        assertEquals("没有找到能处理此链接的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void mainPageBackFromTheBackStackHoldsOneFirstPageAndProfile() {
        Backend.start();
        MyPage my = Robolectric.buildActivity(MyPage.class).setup().get();
        FragmentManager fm = my.getSupportFragmentManager();
        MainPageFragment main = new MainPageFragment();
        fm.beginTransaction().replace(R.id.content_container, main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Replacing the main page with a blank fragment on the back stack, then popping, makes the
        // main page rebuild its view.
        fm.beginTransaction().replace(R.id.content_container, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        fm.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt view must not add a second copy of either tagged child fragment.
        assertEquals(1, fm.getFragments().stream().filter(f -> "FRAGMENT_0_TAG".equals(f.getTag())).count());
        assertEquals(1, fm.getFragments().stream().filter(f -> "FRAGMENT_2_TAG".equals(f.getTag())).count());
        // the first page shows in the new view's container
        assertEquals(main.requireView().findViewById(R.id.fl_container),
                fm.findFragmentByTag("FRAGMENT_0_TAG").requireView().getParent());
    }
}
