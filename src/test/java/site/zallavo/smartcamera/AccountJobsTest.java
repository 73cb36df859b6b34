/*
 * Robolectric tests that drive the account flows through the real pages and fragments: agreement
 * sheets, password and SMS login, the send-code countdown, logout, account deletion, setting a
 * password, profile and avatar editing, and feedback. The small helpers start activities through
 * setup, run the main looper, and find fragments by tag. State is shared through the
 * SharedPreferences files UserPrefs, user_prefs_<id> and app_prefs, and through Backend's users,
 * request log and feedback list, so each SMS test registers its own phone number. Network results
 * arrive later, so tests wait with idleUntil and a 10 s limit before asserting.
 */
package site.zallavo.smartcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.zallavo.smartcamera.TestSupport.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import site.zallavo.smartcamera.pages.AccountSecurityPage;
import site.zallavo.smartcamera.pages.ChangePasswordPage;
import site.zallavo.smartcamera.pages.EditPersonalImagePage;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.MyPage;
import site.zallavo.smartcamera.pages.PasswordLoginPage;
import site.zallavo.smartcamera.pages.PhoneLoginPage;
import site.zallavo.smartcamera.pages.ProblemPage;
import site.zallavo.smartcamera.pages.ResetPasswordPage;
import site.zallavo.smartcamera.pages.UserMessageEditPage;
import unnamed.MainDrawerFragment;
import unnamed.PrivacySheetFragment;
import unnamed.ProfileFragment;
import unnamed.RemoteApi;

/** Account jobs U3-U9: agreement pages, log in (password, SMS), log out, delete, password, profile edit. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The app writes these same files, so reading one by name in private mode shows what a page
     * stored.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs only the main looper tasks that are due now; delayed tasks such as countdown ticks wait
     * until idleFor moves the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start, resume and visible. A null intent is
     * allowed, as myPage shows.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Idles once so the work MyPage posted while starting has run before a caller looks up its
     * fragments by tag.
     */
    private static MyPage myPage() {
        MyPage my = start(MyPage.class, null);
        idle();
        return my;
    }

    /**
     * A missing tag gives null, and the cast then returns null instead of throwing; drawer below
     * works the same way.
     */
    private static ProfileFragment profile(MyPage my) {
        return (ProfileFragment) my.getSupportFragmentManager().findFragmentByTag("content_fra");
    }

    private static MainDrawerFragment drawer(MyPage my) {
        return (MainDrawerFragment) my.getSupportFragmentManager().findFragmentByTag("drawer_fra");
    }

    /**
     * Idles first so a pending show of the sheet runs, then returns the first PrivacySheetFragment
     * attached to the activity, or null if there is none.
     */
    private static PrivacySheetFragment sheet(FragmentActivity activity) {
        idle();
        return (PrivacySheetFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PrivacySheetFragment).findFirst().orElse(null);
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    /** U3: LoginPage's protocol link shows the bundled privacy.html, the drawer's links the https pages. */
    @Test
    public void agreementLinksOpenPrivacySheet() throws Exception {
        // The login page's protocol link must load the bundled asset. Opening privacy.html
        // afterwards proves the asset exists, since open throws if it is missing.
        LoginPage login = start(LoginPage.class, null);
        login.findViewById(R.id.protocol).performClick();
        PrivacySheetFragment sheet = sheet(login);
        assertEquals("file:///android_asset/privacy.html", shadowOf(sheet.webView).getLastLoadedUrl());
        login.getAssets().open("privacy.html").close();

        // On MyPage the drawer's user agreement item loads an https page in the same sheet type.
        MyPage my = myPage();
        drawer(my).rootView.findViewById(R.id.user_agreement).performClick();
        assertEquals("https://docs.example/user-agreement", shadowOf(sheet(my).webView).getLastLoadedUrl());
    }

    /** U4: password login stores the session in UserPrefs and user_prefs_<id>. */
    @Test
    public void passwordLoginStoresSession() {
        // After a password login the global file holds isLogin and userID, and the per-user file
        // named with that id holds isLoggedIn, the nickname and the same token.
        TestSupport.logIn();
        SharedPreferences global = prefs("UserPrefs");
        assertTrue(global.getBoolean("isLogin", false));
        assertEquals(Backend.TEST_USER_ID, global.getString("userID", null));
        SharedPreferences user = prefs("user_prefs_" + Backend.TEST_USER_ID);
        assertTrue(user.getBoolean("isLoggedIn", false));
        assertEquals(Backend.TEST_NICKNAME, user.getString("username", null));
        assertEquals(global.getString("token", null), user.getString("token", null));
        assertTrue(Backend.requestLog().contains("POST https://api.example:9090/user/loginWithPassword"));
    }

    /** Rules: the unticked agreement box blocks login with its toast; a wrong password is refused. */
    @Test
    public void loginRefusedWithoutAgreementOrWithWrongPassword() {
        // Each test that does not call the login helpers calls Backend.start itself before opening
        // pages.
        Backend.start();
        LoginPage login = start(LoginPage.class, null);
        // The agreement box starts unticked, so neither login button may start a page; the latest
        // toast is the agreement reminder and no intent was started.
        login.findViewById(R.id.btn_pwdLogin).performClick();
        login.findViewById(R.id.btn_phoneNumLogin).performClick();
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        PasswordLoginPage page = start(PasswordLoginPage.class, null);
        ((EditText) page.findViewById(R.id.et_phone)).setText(Backend.TEST_PHONE);
        ((EditText) page.findViewById(R.id.et_pwd)).setText("wrong-password");
        page.findViewById(R.id.btn_pwdLogin).performClick();
        // The toast count covers the whole test, so the toasts from the two clicks above count
        // toward the 3 awaited after the wrong password.
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() == 3, 10000));
        assertFalse(page.isFinishing());
        // A refused password leaves the page open, clears the password field and stores no token.
        assertEquals("", page.passwordField.getText().toString());
        assertNull(prefs("UserPrefs").getString("token", null));
    }

    /** U5: SMS login (E2 -> E3, countdown in app_prefs, E4) stores the new account's session. */
    @Test
    public void smsLoginStoresSession() throws Exception {
        // The new account's default nickname is built from the phone's last four digits, so
        // 13987650051 gives 用户0051, asserted below.
        String phone = "13987650051";
        TestSupport.smsLogIn(phone);
        // A positive code_start_time shows the countdown start was saved when the code was sent.
        assertTrue(prefs("app_prefs").getLong("code_start_time", 0) > 0);
        String id = prefs("UserPrefs").getString("userID", null);
        assertEquals(phone, Backend.user(id).getString("tel"));
        SharedPreferences user = prefs("user_prefs_" + id);
        assertTrue(user.getBoolean("isLoggedIn", false));
        assertEquals("用户0051", user.getString("username", null));
        assertEquals(prefs("UserPrefs").getString("token", null), user.getString("token", null));
        // Each of the three requests must appear in the log; their order is not checked.
        for (String call : new String[] {"POST https://api.example:9090/user/checkPhoneStatus",
                "GET https://api.example:9090/sms/register/createCode/" + phone, "POST https://api.example:9090/user/loginWithTel"}) {
            assertTrue(call, Backend.requestLog().contains(call));
        }
    }

    /** Rules: a phone of the wrong length keeps the buttons disabled; a wrong code shows the error, no login. */
    @Test
    public void smsLoginRefusesWrongLengthAndWrongCode() {
        Backend.start();
        PhoneLoginPage page = start(PhoneLoginPage.class, null);
        // Ten and twelve digits both keep both buttons disabled; the eleven-digit number below
        // enables sending.
        for (String wrong : new String[] {"1398765005", "139876500521"}) {
            page.phoneField.setText(wrong);
            assertFalse(page.sendCodeButton.isEnabled());
            assertFalse(page.findViewById(R.id.tv_btn_login).isEnabled());
        }
        String phone = "13987650052";
        page.phoneField.setText(phone);
        page.sendCodeButton.performClick();
        assertTrue(idleUntil(() -> Backend.lastSmsCode(phone) != null, 10000));
        // Chooses a code that differs from the one Backend issued: 1111 if the real code is 0000,
        // otherwise 0000.
        page.codeField.setText(Backend.lastSmsCode(phone).equals("0000") ? "1111" : "0000");
        page.findViewById(R.id.btn_login).performClick();
        View error = page.findViewById(R.id.error_code);
        // The error view shows only after the verify request returns, hence the wait.
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(prefs("UserPrefs").getString("token", null));
    }

    /** Rule: after a code is sent, the countdown (kept in app_prefs) blocks a second code for 60 s. */
    @Test
    public void countdownBlocksSecondCodeFor60s() {
        Backend.start();
        String phone = "13987650053";
        PhoneLoginPage page = start(PhoneLoginPage.class, null);
        page.phoneField.setText(phone);
        page.sendCodeButton.performClick();
        // Waits until the countdown text ends in 秒后重发, which means the send request returned and
        // the countdown is running.
        assertTrue(idleUntil(() -> page.countdownText.getText().toString().endsWith("秒后重发"), 10000));
        assertFalse(page.sendCodeButton.isEnabled());

        // A second page for the same phone must still block sending, because the start time lives
        // in app_prefs and not in the first page.
        PhoneLoginPage reopened = start(PhoneLoginPage.class, null);
        reopened.phoneField.setText(phone);
        assertFalse(reopened.sendCodeButton.isEnabled());
        SharedPreferences app = prefs("app_prefs");
        long sent = app.getLong("code_start_time", 0);
        // Moving the start back 58 s leaves 2 s of the 60 s window, so the button stays off; 61 s
        // back is past the window and enables it. Setting the phone text again makes the page
        // check the window again.
        app.edit().putLong("code_start_time", sent - 58_000).commit();
        reopened.phoneField.setText(phone);
        assertFalse(reopened.sendCodeButton.isEnabled());
        app.edit().putLong("code_start_time", sent - 61_000).commit();
        reopened.phoneField.setText(phone);
        assertTrue(reopened.sendCodeButton.isEnabled());
    }

    /** U6: the drawer's login button logs out through ProfileFragment.logout. */
    @Test
    public void drawerLoginButtonLogsOut() {
        TestSupport.logIn();
        MyPage my = myPage();
        MainDrawerFragment drawer = drawer(my);
        // While logged in the button reads 退出登录. Clicking it must empty UserPrefs, relabel it 登录
        // and show click_login_text on the profile.
        assertEquals("退出登录", drawer.loginButton.getText().toString());
        drawer.loginButton.performClick();
        idle();
        assertTrue(prefs("UserPrefs").getAll().isEmpty());
        assertEquals("登录", drawer.loginButton.getText().toString());
        assertEquals(View.VISIBLE, profile(my).rootView.findViewById(R.id.click_login_text).getVisibility());
    }

    /** U7: the drawer's cancel_account_button, two dialogs, 5 s countdown, E21 (https), then logout. */
    @Test
    public void drawerDeletesAccountAfterCountdown() {
        // The first dialog's positive button opens a second dialog whose confirm button stays
        // disabled during a 5 s countdown.
        TestSupport.smsLogIn("13987650054");
        String id = prefs("UserPrefs").getString("userID", null);
        MyPage my = myPage();
        drawer(my).cancelAccountButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Button confirm = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Four one-second steps keep confirm disabled; the fifth second enables it with the label
        // 确认.
        for (int second = 0; second < 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(confirm.isEnabled());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确认", confirm.getText().toString());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The deletion request is asynchronous: wait until UserPrefs is empty, then Backend must
        // no longer know the id.
        assertTrue(idleUntil(() -> prefs("UserPrefs").getAll().isEmpty(), 10000));
        assertNull(Backend.user(id));
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", drawer(my).loginButton.getText().toString());
    }

    /** U8: drawer account section -> AccountSecurityPage -> ChangePasswordPage -> ResetPasswordPage (E5a). */
    @Test
    public void accountSecuritySetsPassword() throws Exception {
        // A fresh SMS account has no password, so hasPassword starts false and this flow sets one.
        TestSupport.smsLogIn("13987650055");
        String id = prefs("UserPrefs").getString("userID", null);
        assertFalse(Backend.user(id).getBoolean("hasPassword"));
        MyPage my = myPage();
        drawer(my).rootView.findViewById(R.id.account_security_button).performClick();
        AccountSecurityPage security = start(AccountSecurityPage.class, TestSupport.nextStarted(my));
        security.pwdButton.performClick();
        ChangePasswordPage change = start(ChangePasswordPage.class, TestSupport.nextStarted(security));
        change.findViewById(R.id.change_password_btn).performClick();
        // ChangePasswordPage starts ResetPasswordPage for a result; the request is kept so the
        // result can be handed back at the end.
        ShadowActivity.IntentForResult request = shadowOf(change).getNextStartedActivityForResult();
        ResetPasswordPage reset = start(ResetPasswordPage.class, request.intent);
        reset.passwordText.setText("newpass99");
        reset.repasswordText.setText("newpass99");
        reset.findViewById(R.id.save_button).performClick();
        assertTrue(idleUntil(reset::isFinishing, 10000));
        assertEquals("设置密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.user(id).getBoolean("hasPassword"));
        assertTrue(Backend.requestLog().contains("PUT https://api.example:9090/user/updateUserInfo"));
        // Handing the reset page's result code and intent back to the change page must make it
        // finish too.
        shadowOf(change).receiveResult(request.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(change.isFinishing());
    }

    /** U9: ProfileFragment usermessage_edit -> UserMessageEditPage -> EditPersonalImagePage gallery pick -> E5b/E6/E7. */
    @Test
    public void profileEditChangesNicknameAndAvatar() throws Exception {
        // Full U9 chain: profile edit page, then avatar page, then gallery pick, each started for
        // a result and answered by hand below.
        TestSupport.logIn();
        MyPage my = myPage();
        ProfileFragment profile = profile(my);
        View edit = profile.rootView.findViewById(R.id.usermessage_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        ShadowActivity.IntentForResult editRequest = shadowOf(my).getNextStartedActivityForResult();
        UserMessageEditPage page = start(UserMessageEditPage.class, editRequest.intent);
        page.avatarView.performClick();
        ShadowActivity.IntentForResult imageRequest = shadowOf(page).getNextStartedActivityForResult();
        EditPersonalImagePage imagePage = start(EditPersonalImagePage.class, imageRequest.intent);
        imagePage.findViewById(R.id.select_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(imagePage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The cursor below returns this temporary file's path as the picked image's DATA column.
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // The cursor ignores which column is asked for: every column index is 0 and every string
        // is the file path.
        shadowOf(page.getContentResolver()).setCursor(uri, new BaseCursor() { // the MediaStore DATA row the page reads
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() { }
        });
        // A RESULT_OK pick makes the avatar page finish, and its result passed to the edit page
        // sets imageUri to the picked uri.
        shadowOf(imagePage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(imagePage.isFinishing());
        shadowOf(page).receiveResult(imageRequest.intent, shadowOf(imagePage).getResultCode(), shadowOf(imagePage).getResultIntent());
        assertEquals(uri, page.imageUri);

        // Saving changes the shared seeded account, so the finally block below sets its nickname
        // back even if an assertion fails.
        page.nameEditText.setText("新昵称");
        page.saveText.performClick();
        try {
            assertTrue(idleUntil(page::isFinishing, 10000));
            shadowOf(my).receiveResult(editRequest.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            SharedPreferences user = prefs("user_prefs_" + Backend.TEST_USER_ID);
            assertEquals("新昵称", user.getString("username", null));
            assertEquals("新昵称", ((TextView) profile.rootView.findViewById(R.id.login_username)).getText().toString());
            String avatar = Backend.user(Backend.TEST_USER_ID).getJSONArray("avatars").getString(0);
            // The avatar upload can end after the page closes, hence the wait. personalImage must
            // equal the media host plus the first path in Backend's avatars.
            assertTrue(idleUntil(() -> ("https://media.example" + avatar).equals(user.getString("personalImage", null)), 10000));
            assertEquals("新昵称", Backend.user(Backend.TEST_USER_ID).getString("nickname"));
            assertTrue(Backend.requestLog().contains("PUT https://server.example:9090/user/updateUserInfo"));
            assertTrue(Backend.requestLog().contains("POST https://server.example:9090/image/Personal"));
        } finally {
            // The seeded account is shared by every test: give it its nickname back.
            new OkHttpClient().newCall(new Request.Builder().url("http://api.example:9090/user/updateUserInfo")
                    .header("Authorization", Backend.tokenFor(Backend.TEST_USER_ID, 60))
                    .put(RequestBody.create("{\"nickname\":\"" + Backend.TEST_NICKNAME + "\"}",
                            MediaType.get("application/json"))).build()).execute().close();
        }
    }

    /** The drawer's 问题反馈: ProblemPage sends the text with the session's token, shows msg and closes. */
    @Test
    public void feedbackIsSentWithTheUserAndClosesThePage() throws Exception {
        TestSupport.logIn();
        MyPage my = myPage();
        drawer(my).rootView.findViewById(R.id.btn_problem).performClick();
        ProblemPage page = start(ProblemPage.class, TestSupport.nextStarted(my));
        // Records the feedback count first; submitting empty text must leave it unchanged.
        int before = Backend.feedback().size();
        page.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(before, Backend.feedback().size()); // empty text: nothing sent
        page.problemInput.setText("模板页面加载很慢，点击收藏后没有反应");
        // unreachable server (the proxy points at a closed local port): message, the text stays
        String port = System.getProperty("http.proxyPort");
        // Port 1 on the proxy makes the connection fail. evictAll closes idle pooled connections
        // so the next submit cannot reuse one; the finally block puts the port back.
        System.setProperty("http.proxyPort", "1");
        RemoteApi.client.connectionPool().evictAll();
        try {
            page.findViewById(R.id.btn_submit).performClick();
            assertTrue(idleUntil(() -> "提交失败,请检测网络设置".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // After the failed submit the page stays open and keeps the text, so the third click sends
        // the same text and succeeds.
        assertFalse(page.isFinishing());
        assertEquals("模板页面加载很慢，点击收藏后没有反应", page.problemInput.getText().toString());
        page.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(page::isFinishing, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The entry at index before is the one just sent; its username field carries the user id,
        // not the nickname.
        JSONObject sent = Backend.feedback().get(before);
        assertEquals(Backend.TEST_USER_ID, sent.getString("username"));
        assertEquals("模板页面加载很慢，点击收藏后没有反应", sent.getString("content"));
    }

    /** U9's way from my page to the profile edit page, with the avatar tapped (EditPersonalImagePage requested). */
    private UserMessageEditPage openAvatarChoice() {
        // Shared by the two avatar tests below: opens the profile edit page from MyPage and taps
        // the avatar, so an avatar page request is waiting.
        MyPage my = myPage();
        profile(my).rootView.findViewById(R.id.usermessage_edit).performClick();
        UserMessageEditPage page = start(UserMessageEditPage.class, shadowOf(my).getNextStartedActivityForResult().intent);
        page.avatarView.performClick();
        return page;
    }

    /** U9 with a picked image whose provider gives no cursor (no file path): the avatar is read from its Uri. */
    @Test
    public void avatarWithoutAFilePathIsUploadedFromItsUri() throws Exception {
        // No cursor is set for this uri, so the page cannot get a file path and must read the
        // bytes through the registered input stream.
        TestSupport.smsLogIn("13987650056");
        String id = prefs("UserPrefs").getString("userID", null);
        UserMessageEditPage page = openAvatarChoice();
        ShadowActivity.IntentForResult imageRequest = shadowOf(page).getNextStartedActivityForResult();
        EditPersonalImagePage imagePage = start(EditPersonalImagePage.class, imageRequest.intent);
        imagePage.findViewById(R.id.select_from_gallery).performClick();
        Intent pick = shadowOf(imagePage).getNextStartedActivityForResult().intent;
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, (byte) 0xFF, (byte) 0xD9};
        Uri uri = Uri.parse("content://gallery.test/picker/images/8");
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        shadowOf(imagePage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(page).receiveResult(imageRequest.intent, shadowOf(imagePage).getResultCode(), shadowOf(imagePage).getResultIntent());

        page.saveText.performClick();
        assertTrue(idleUntil(page::isFinishing, 10000));
        String avatar = Backend.user(id).getJSONArray("avatars").getString(0);
        // Downloads the stored avatar from the media host; the bytes must equal the ones the
        // stream supplied.
        try (okhttp3.Response served = new OkHttpClient().newCall(new Request.Builder().url("https://media.example" + avatar).build()).execute()) {
            assertArrayEquals(jpeg, served.body().bytes());
        }
    }

    /** U9: the gallery pick on EditPersonalImagePage cancelled: the page closes as cancelled, the avatar stays. */
    @Test
    public void cancelledAvatarPickLeavesTheAvatar() {
        // A cancelled gallery pick must close the avatar page as cancelled and leave imageUri null
        // on the edit page.
        TestSupport.logIn();
        UserMessageEditPage page = openAvatarChoice();
        ShadowActivity.IntentForResult imageRequest = shadowOf(page).getNextStartedActivityForResult();
        EditPersonalImagePage imagePage = start(EditPersonalImagePage.class, imageRequest.intent);
        imagePage.findViewById(R.id.select_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(imagePage).getNextStartedActivityForResult();
        shadowOf(imagePage).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(imagePage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(imagePage).getResultCode());
        shadowOf(page).receiveResult(imageRequest.intent, shadowOf(imagePage).getResultCode(), shadowOf(imagePage).getResultIntent());
        assertNull(page.imageUri);
    }

    /**
     * A privacy sheet shown before recreate must be present on the new LoginPage instance and load
     * the same asset.
     */
    @Test
    public void privacySheetComesBackWhenTheLoginPageIsRecreated() {
        ActivityController<LoginPage> controller = Robolectric.buildActivity(LoginPage.class).setup();
        controller.get().findViewById(R.id.protocol).performClick();
        idle();
        controller.recreate();
        PrivacySheetFragment sheet = sheet(controller.get());
        assertEquals("file:///android_asset/privacy.html", shadowOf(sheet.webView).getLastLoadedUrl());
    }

    /**
     * Finishing the first page does not reset the countdown saved in app_prefs. The reopened page
     * runs its own countdown: after 61 s the text reads 发送验证码, the button is enabled, and one
     * click sends exactly one more code.
     */
    @Test
    public void sendCodeComesBackWhenAReopenedPagesCountdownEnds() {
        Backend.start();
        String phone = "13987650071";
        PhoneLoginPage first = start(PhoneLoginPage.class, null);
        first.phoneField.setText(phone);
        first.sendCodeButton.performClick();
        assertTrue(idleUntil(() -> Backend.lastSmsCode(phone) != null, 10000));
        first.finish();
        // opened again within the minute: its own countdown runs
        PhoneLoginPage page = start(PhoneLoginPage.class, null);
        page.phoneField.setText(phone);
        assertFalse(page.sendCodeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", page.countdownText.getText().toString());
        assertTrue(page.sendCodeButton.isEnabled());
        // Counts the earlier code requests for this phone, so the wait below checks for exactly
        // one new request.
        long sent = Backend.requestLog().stream().filter(l -> l.contains("/sms/register/createCode/" + phone)).count();
        page.sendCodeButton.performClick();
        assertTrue(idleUntil(() -> Backend.requestLog().stream()
                .filter(l -> l.contains("/sms/register/createCode/" + phone)).count() == sent + 1, 10000));
    }
}
