/*
 * Collects analytics events in a static in-memory list, rewrites the whole list as JSON into the
 * event_cache preferences after each add, and uploads it through RemoteApi.batchCollect once
 * twenty or more have gathered. track resolves the user name, stamps the time and wraps both with
 * the event id and extra fields in an HttpRequestData. getInstance creates the shared uploader and
 * stores the context on first use, and its instance is the lock around the list. toJson writes
 * each entry's name as eventId, url as username, body as eventTime and headers as specialFields.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import site.zallavo.smartcamera.javabean.EventEnum;

public final class EventTracker {
    /**
     * Shared by every caller; this list is the source of both the cached JSON and the upload
     * payload.
     */
    public static final ArrayList events = new ArrayList();
    public static Context context;
    public static RemoteApi uploader;
    public static SharedPreferences preferences;
    public static EventTracker instance;
    private static final int BATCH_SIZE = 20;

    /**
     * Builds the JSON array by hand, quoting every string with JSONObject.quote and putting commas
     * only between items. An empty list yields "[]", and a null or empty headers map yields
     * "specialFields":{}.
     */
    public static String toJson(List<HttpRequestData> eventList) {
        StringBuilder json = new StringBuilder("[");

        for (int i = 0; i < eventList.size(); i++) {
            HttpRequestData data = eventList.get(i);
            StringBuilder entryBuilder = new StringBuilder();
            entryBuilder.append("{\"eventId\":").append(JSONObject.quote(data.name)).append(",")
                    .append("\"username\":").append(JSONObject.quote(data.url)).append(",")
                    .append("\"eventTime\":").append(JSONObject.quote(data.body)).append(",")
                    .append("\"specialFields\":{");

            Map<String, String> specialFields = data.headers;
            if (specialFields != null && !specialFields.isEmpty()) {
                int index = 0;
                for (Map.Entry<String, String> entry : specialFields.entrySet()) {
                    entryBuilder.append(JSONObject.quote(entry.getKey())).append(":")
                            .append(JSONObject.quote(entry.getValue()));
                    // With three fields, commas follow the entries at index 0 and 1 only, so no
                    // trailing comma appears.
                    if (index < specialFields.size() - 1) {
                        entryBuilder.append(",");
                    }
                    index++;
                }
            }

            entryBuilder.append("}}");
            json.append(entryBuilder.toString());
            if (i < eventList.size() - 1) {
                json.append(",");
            }
        }

        json.append("]");
        return json.toString();
    }

    /**
     * Class-level synchronization makes only the first call create the instance; the context from
     * that first call is kept, and contexts passed later are ignored.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            EventTracker tracker = new EventTracker();
            uploader = new RemoteApi();
            EventTracker.context = context;
            instance = tracker;
        }
        return instance;
    }

    public static void track(Context context, EventEnum eventName, HashMap<String, String> specialFields) {
        SharedPreferences prefs = new PrefsHelper(context).loadPrefs();
        preferences = prefs;

        // Logged-out users are identified by their Android id
        String userName = (prefs != null && prefs.getString("username", null) != null)
                ? prefs.getString("username", null)
                : "unlogin-" + context.getSharedPreferences("androidId", Context.MODE_PRIVATE).getString("androidId", null);

        // Local time at second precision with no zone suffix.
        String eventTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)).format(new Date());

        HttpRequestData eventData = new HttpRequestData(userName, eventName.value, eventTime, specialFields);

        EventTracker trackerInstance = getInstance(context);
        // The instance lock covers add, cache write and size check together; flush is
        // class-synchronized, so a flush started here holds both locks.
        synchronized (trackerInstance) {
            events.add(eventData);

            SharedPreferences.Editor editor = EventTracker.context.getSharedPreferences("event_cache", Context.MODE_PRIVATE).edit();
            // The full list is serialized each time, so the cache matches the list as it stands
            // after this add.
            editor.putString("events", toJson(events));
            editor.apply();

            // Reaching BATCH_SIZE (20) sends the whole list in one upload.
            if (events.size() >= BATCH_SIZE) {
                flush();
            }
        }
    }

    public static synchronized void flush() {
        // An empty list sends nothing.
        if (events.isEmpty()) {
            return;
        }

        toJson(events);

        String jsonString = toJson(events);
        // The serialized list goes to batchCollect with a ResponseCallback built with code 3.
        uploader.batchCollect(jsonString, new ResponseCallback(3));
    }
}
