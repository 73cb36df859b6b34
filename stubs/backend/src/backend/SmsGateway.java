// Backend stand-in (test support, not app code): SMS gateway stand-in that records codes instead of sending texts.
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS gateway behind /sms/register/createCode/ (test support, not app code).
 * It sends no texts: each code is written to the backend log and kept here, where a tester reads
 * it with {@link #lastCode(String)} (or Backend.lastSmsCode). Codes are 4 digits (the login page
 * sends 4 characters), valid for 5 minutes and good for one login.
 */
public final class SmsGateway {
    static final long VALID_MILLIS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> SENT_AT = new ConcurrentHashMap<>();
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();

    private SmsGateway() {
    }

    /** Makes a new code for the phone, records it and returns it. */
    static String send(String phone) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CODES.put(phone, code);
        LAST.put(phone, code);
        SENT_AT.put(phone, System.currentTimeMillis());
        Backend.log("SMS to " + phone + ": verification code " + code);
        return code;
    }

    /** True once for the latest unexpired code of the phone; the code is then used up. */
    static boolean consume(String phone, String code) {
        String expected = CODES.get(phone);
        Long at = SENT_AT.get(phone);
        if (expected == null || at == null || code == null || System.currentTimeMillis() - at > VALID_MILLIS
                || !expected.equals(code.trim())) {
            return false;
        }
        CODES.remove(phone);
        SENT_AT.remove(phone);
        return true;
    }

    /** The last code sent to the phone (used or not), or null. */
    public static String lastCode(String phone) {
        return LAST.get(phone);
    }

    static void clear() {
        CODES.clear();
        SENT_AT.clear();
        LAST.clear();
    }
}
