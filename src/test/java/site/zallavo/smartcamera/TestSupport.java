package site.zallavo.smartcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import site.zallavo.smartcamera.pages.LoginPage;
import site.zallavo.smartcamera.pages.PasswordLoginPage;
import site.zallavo.smartcamera.pages.PhoneLoginPage;

/** Shared test steps: the backend stand-in, waiting for the app's threads, and logging in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Like idleUntil, but lets the main looper's clock run, so delayed posts fire; app code may
     * interrupt the test thread, which is then ignored. False after timeoutMs.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Ends a test once no other thread runs the app's code, an HTTP call or an image load, and the
     * main looper has stayed idle for 200 ms (at most 30 s): what the app posts after a test's end
     * would run at the next test's start, before its application exists.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() - start < 30000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || appWorkRunning()) {
                quietSince = System.currentTimeMillis();
            }
            waitFor(() -> false, 20);
        }
    }

    /**
     * Another thread in the app's code, in an OkHttp call (named after its URL while it runs) or in
     * a Glide load (not an animation's frames, which go on while one shows).
     */
    private static boolean appWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            boolean working = name.startsWith("OkHttp http");
            for (StackTraceElement frame : thread.getValue()) {
                String c = frame.getClassName();
                working |= c.startsWith("unnamed.") || c.matches("site\\.zallavo\\.smartcamera\\.[a-z].*")
                        || c.startsWith("com.bumptech.glide.load.engine.DecodeJob") && !name.startsWith("glide-animation");
            }
            if (working && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the seeded account in through the app's own path: LoginPage (agreement ticked) opens
     * PasswordLoginPage, which calls the backend, and its result goes back through LoginPage's
     * launcher (PageResultHandler case 9) into the prefs. Returns the LoginPage.
     */
    public static LoginPage logIn() {
        Backend.start();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_has_agreed)).setChecked(true);
        login.findViewById(R.id.btn_pwdLogin).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        ShadowActivity.IntentForResult request = shadowLogin.getNextStartedActivityForResult();
        PasswordLoginPage page = Robolectric.buildActivity(PasswordLoginPage.class, request.intent).setup().get();
        ((EditText) page.findViewById(R.id.et_phone)).setText(Backend.TEST_PHONE);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(Backend.TEST_PASSWORD);
        page.findViewById(R.id.btn_pwdLogin).performClick();
        if (!idleUntil(page::isFinishing, 10000)) {
            throw new AssertionError("password login did not finish");
        }
        ShadowActivity shadowPage = shadowOf(page);
        Intent data = shadowPage.getResultIntent();
        shadowLogin.receiveResult(request.intent, shadowPage.getResultCode(), data);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** LoginPage (agreement ticked) -> PhoneLoginPage: phone, send code, the code the stand-in sent, log in. */
    public static void smsLogIn(String phone) {
        Backend.start();
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_has_agreed)).setChecked(true);
        login.findViewById(R.id.btn_phoneNumLogin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        PhoneLoginPage page = Robolectric.buildActivity(PhoneLoginPage.class, request.intent).setup().get();
        page.phoneField.setText(phone);
        page.sendCodeButton.performClick();
        if (!idleUntil(() -> Backend.lastSmsCode(phone) != null, 10000)) {
            throw new AssertionError("no SMS code sent");
        }
        page.codeField.setText(Backend.lastSmsCode(phone));
        page.findViewById(R.id.btn_login).performClick();
        if (!idleUntil(page::isFinishing, 10000)) {
            throw new AssertionError("SMS login did not finish");
        }
        shadowOf(login).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        if (!login.isFinishing()) {
            throw new AssertionError("login page still open");
        }
    }

    /** The activity that the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
