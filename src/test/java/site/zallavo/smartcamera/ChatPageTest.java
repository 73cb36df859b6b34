/*
 * Drives the chat page under Robolectric against the local Backend and checks what it shows and
 * stores. The Gallery provider, registered under the "media" authority, answers image picks with
 * file paths from the shared GALLERY list. Helpers tap the upload and send buttons and feed pick
 * results back to the page. Tests then poll the page's message list, its upload strip, and the
 * Backend's chat records and request log. galleryImage must run before the pick that uses its Uri,
 * because each Uri's id is the index of its file in GALLERY. openChat registers the provider
 * before it builds the page.
 */
package site.zallavo.smartcamera;

import static site.zallavo.smartcamera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import site.zallavo.smartcamera.javabean.ChatMessage;
import site.zallavo.smartcamera.javabean.FirstPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.ChatPage;
import site.zallavo.smartcamera.pages.TemplatePage;
import unnamed.FullScreenImageDialog;
import unnamed.RobotChatAdapter;

/** U20: the photography assistant chat (ChatPage, started from its manifest entry). */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    /**
     * File paths of the generated images, indexed by the number at the end of each gallery Uri. It
     * is static so the Gallery provider, which Robolectric creates itself, can read it. The list
     * is only ever appended to, so an index handed out earlier keeps pointing at the same file.
     */
    static final List<String> GALLERY = new ArrayList<>();

    /** The gallery the pick intent answers from: MediaStore rows whose DATA column is a file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection and sort arguments and returns a single row holding the path
         * stored at the Uri's id, under the caller's own projection; for example, a Uri ending in
         * /1 yields GALLERY.get(1).
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {GALLERY.get((int) ContentUris.parseId(uri))});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a solid 40x30 PNG into the cache directory and names it after the current GALLERY
     * size. It then appends the file's path and returns a Uri whose id is the new last index; with
     * GALLERY empty, the file is pick0.png and the Uri ends in /0.
     */
    private static Uri galleryImage(int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + GALLERY.size() + ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GALLERY.add(f.getPath());
        return Uri.parse("content://media/external/images/media/" + (GALLERY.size() - 1));
    }

    private static ChatPage openChat() {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // setup() runs the activity through create, start, resume and visible, so its views are
        // ready to be clicked.
        return Robolectric.buildActivity(ChatPage.class).setup().get();
    }

    /** Taps the upload button and answers the gallery pick with these images. */
    private static void pick(ChatPage page, Uri first, Uri... more) {
        // The upload tap must start an ACTION_PICK for a result. The first Uri becomes the
        // ClipData, the rest are added as extra items, and the whole is delivered with RESULT_OK,
        // as a multi-select picker would answer.
        page.findViewById(R.id.uploadImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        ClipData clip = ClipData.newRawUri("images", first);
        for (Uri uri : more) {
            clip.addItem(new ClipData.Item(uri));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /**
     * The newest entry of page.messages, cast to ChatMessage; it throws if the list is empty.
     */
    private static ChatMessage last(ChatPage page) {
        return (ChatMessage) page.messages.get(page.messages.size() - 1);
    }

    /**
     * Sets the box's text before tapping send, so an empty string tests the page's handling of
     * blank input.
     */
    private static void send(ChatPage page, String text) {
        ((EditText) page.findViewById(R.id.editTextMessage)).setText(text);
        page.findViewById(R.id.sendButton).performClick();
    }

    @After
    public void settle() {
        // Runs after every test so that work left running by one test does not leak into the next.
        TestSupport.settle();
    }

    @Test
    public void messageWithTwoImagesGetsAdviceAndTemplateCardsAndIsKept() throws Exception {
        TestSupport.logIn();
        // The number of records before this test, so the new record can be looked up at index
        // before once it has been written.
        int before = Backend.chatRecords(Backend.TEST_USER_ID).length();
        ChatPage page = openChat();
        pick(page, galleryImage(Color.RED), galleryImage(Color.BLUE));
        // Polls until the upload strip has laid out one thumbnail per picked image, for up to 2000
        // ms.
        assertTrue(waitFor(() -> page.imageUploadRecyclerView.getChildCount() == 2, 2000));
        page.imageUploadRecyclerView.getChildAt(0).findViewById(R.id.iv_firstPage_pic).performClick();
        // Tapping a thumbnail is expected to open the full-screen image dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenImageDialog);

        send(page, "海边日落 城市夜景 森林 咖啡 校园");
        // The reply is recognised by isUser being set together with a non-empty list of template
        // cards; an earlier message without cards does not end the wait.
        assertTrue(waitFor(() -> last(page).isUser && last(page).choices != null
                && !last(page).choices.isEmpty(), 20000));
        ChatMessage reply = last(page);
        // The reply begins with the user's text quoted back, then the count of received images (2
        // here).
        assertTrue(reply.text, reply.text.startsWith("关于「海边日落 城市夜景 森林 咖啡 校园」：收到2张图片"));
        assertEquals(4, reply.choices.size());
        // The chat record is written asynchronously, so the test waits until it exists at index
        // before and lists both uploaded images.
        assertTrue(waitFor(() -> Backend.chatRecords(Backend.TEST_USER_ID).length() == before + 1
                && Backend.chatRecords(Backend.TEST_USER_ID).optJSONObject(before).optJSONArray("userImages").length() == 2, 10000));
        JSONObject record = Backend.chatRecords(Backend.TEST_USER_ID).getJSONObject(before);
        assertEquals("海边日落 城市夜景 森林 咖啡 校园", record.getString("userText"));
        // modelText is stored as a JSON string whose advice field must equal the reply text shown
        // on screen.
        assertEquals(reply.text, new JSONObject(record.getString("modelText")).getString("advice"));
        // The log must hold the records read, the recommend call and the records write;
        // containsAll ignores their order and any other requests.
        assertTrue(Backend.requestLog().containsAll(List.of("GET https://api.example:9090/api/chat/records",
                "POST https://203.0.113.10:5002/recommend", "POST https://chat.example:9090/api/chat/records")));

        // four cards, "change" shows the next ones, a card opens TemplatePage
        assertEquals("海边 日落 逆光 人像", reply.choices.get(0).title);
        // The "more templates" box is visible while a reply has cards. Tapping change replaces the
        // last message's four cards with the next set, which holds one card here.
        assertEquals(View.VISIBLE, page.findViewById(R.id.moreTemplate_box).getVisibility());
        page.findViewById(R.id.change_image_data).performClick();
        // A condition that is never true makes waitFor simply wait 100 ms, giving the page time to
        // rebind.
        waitFor(() -> false, 100);
        assertEquals(1, last(page).choices.size());
        assertEquals("咖啡馆 室内 文艺", last(page).choices.get(0).title);
        // The card list inside the last row's view holder must show the same single card that the
        // message now holds.
        RecyclerView cards = page.messageList.findViewHolderForAdapterPosition(page.messages.size() - 1)
                .itemView.findViewById(R.id.robot_chatImage_recyclerView);
        assertEquals(1, cards.getAdapter().getItemCount());
        cards.getChildAt(0).findViewById(R.id.iv_firstPage_pic).performClick();
        // Tapping a card in the chat starts TemplatePage.
        assertEquals(TemplatePage.class.getName(), TestSupport.nextStarted(page).getComponent().getClassName());

        // kept locally; a restarted page shows it again
        ArrayList<ChatMessage> stored = page.messageStore.loadMessages();
        assertEquals(2, stored.get(stored.size() - 2).imagePaths.size());
        assertEquals(reply.text, stored.get(stored.size() - 1).text);
        // A second page reads the same local store: its "more history" control is visible, and
        // tapping it restores the reply with all four original cards and the user text before it.
        ChatPage again = openChat();
        assertEquals(View.VISIBLE, again.findViewById(R.id.more_history_message).getVisibility());
        again.findViewById(R.id.more_history_message).performClick();
        assertTrue(waitFor(() -> last(again).choices != null && last(again).choices.size() == 4, 10000));
        assertEquals(reply.text, last(again).text);
        assertEquals("海边日落 城市夜景 森林 咖啡 校园", ((ChatMessage) again.messages.get(again.messages.size() - 2)).text);
    }

    @Test
    public void emptyIsNotSentAndRepliesWithFewOrNoTemplates() throws Exception {
        // Starts the Backend without logging in, which is enough for the chat flow used here.
        Backend.start();
        ChatPage page = openChat();
        // Empty text with no pending image adds nothing, so the message count stays at the single
        // message the page opened with.
        send(page, "");
        assertEquals(1, page.messages.size());
        send(page, "随便聊聊");
        // Plain text with no matching templates gets the no-template reply; the user message plus
        // the reply bring the count to 3.
        assertTrue(waitFor(() -> "目前无推荐的模板！".equals(last(page).text), 10000));
        assertEquals(3, page.messages.size());
        pick(page, galleryImage(Color.GREEN), galleryImage(Color.YELLOW));
        waitFor(() -> page.imageUploadRecyclerView.getChildCount() == 2, 2000);
        // Cancelling the first thumbnail leaves one pending image. Empty text is then sent because
        // an image is attached, and the reply reports one image and two cards.
        page.imageUploadRecyclerView.getChildAt(0).findViewById(R.id.cancel_upload_image).performClick();
        send(page, "");
        assertTrue(waitFor(() -> last(page).isUser && last(page).choices != null && last(page).choices.size() == 2, 15000));
        assertTrue(last(page).text, last(page).text.startsWith("收到1张图片"));
    }

    @Test
    public void secondTapOnSendStopsTheTyping() throws Exception {
        Backend.start();
        ChatPage page = openChat();
        send(page, "海边日落 城市夜景 森林 咖啡 校园");
        // sendMode 2 marks a reply that is still being typed out; the test waits until more than
        // three characters are shown, so it stops the reply part way.
        assertTrue(waitFor(() -> page.sendMode == 2 && last(page).text.length() > 3, 10000));
        // A second send tap during typing returns sendMode to 1 and marks the last message for
        // retry. After another second its text has not grown, and it is still under 40 characters.
        page.findViewById(R.id.sendButton).performClick();
        String shown = last(page).text;
        assertEquals(1, page.sendMode);
        assertTrue(waitFor(() -> last(page).isRetry, 5000));
        waitFor(() -> false, 1000);
        assertEquals(shown, last(page).text);
        assertTrue(shown.length() < 40);
    }

    /** A document provider: document 1 has a row without the _data column, 2 no row, 3 no cursor. */
    public static class Documents extends ContentProvider {
        /**
         * Every cursor the provider builds, including the one it withholds for document 3, so the
         * test can check which cursors the page closed.
         */
        static final List<Cursor> ANSWERED = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Document 1 gets a row with only a display-name column, so a _data lookup finds no such
         * column. Document 2 gets an empty cursor with the requested projection, and document 3
         * gets null. Any other id gets an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            long id = ContentUris.parseId(uri);
            MatrixCursor c = new MatrixCursor(id == 1 ? new String[] {"_display_name"} : projection);
            if (id == 1) {
                c.addRow(new Object[] {"IMG_1.jpg"});
            }
            ANSWERED.add(c);
            return id == 3 ? null : c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void singlePickIsAddedAndPicksWithoutAPathAreSkipped() throws Exception {
        ChatPage page = openChat();
        // one image: the picker answers with data only, no ClipData
        Uri single = galleryImage(Color.RED);
        page.findViewById(R.id.uploadImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(single));
        assertEquals(List.of(GALLERY.get(GALLERY.size() - 1)), page.pendingImages);

        // three documents that give no file path, picked with a gallery image
        Robolectric.setupContentProvider(Documents.class, "docs.test");
        pick(page, Uri.parse("content://docs.test/document/1"), Uri.parse("content://docs.test/document/2"),
                Uri.parse("content://docs.test/document/3"), galleryImage(Color.BLUE));
        // The three documents give no path and are skipped. pendingImages keeps the earlier single
        // pick plus the new gallery image, in that order, so two files are pending, and the
        // cursors for documents 1 and 2 are closed.
        assertEquals(GALLERY.subList(GALLERY.size() - 2, GALLERY.size()), page.pendingImages);
        assertEquals(2, page.imageFiles.size());
        assertTrue(Documents.ANSWERED.get(0).isClosed() && Documents.ANSWERED.get(1).isClosed());
        assertTrue(waitFor(() -> page.imageUploadRecyclerView.getChildCount() == 2, 2000));
    }

    @Test
    public void secondTemplateCardOpensWithOnlyItsOwnImages() throws Exception {
        Glide.tearDown(); // its images are fetched anew, as in a fresh process (Glide outlives a test)
        Backend.start();
        ChatPage page = openChat();
        send(page, "海边日落 城市夜景 森林 咖啡 校园");
        // Waits for the reply carrying all four template cards.
        assertTrue(waitFor(() -> last(page).isUser && last(page).choices != null && last(page).choices.size() == 4, 20000));
        waitFor(() -> false, 100);
        RecyclerView cards = page.messageList.findViewHolderForAdapterPosition(page.messages.size() - 1)
                .itemView.findViewById(R.id.robot_chatImage_recyclerView);
        List<Intent> opened = new ArrayList<>();
        // Taps the first two cards and collects the TemplatePage intents they start.
        for (int i = 0; i < 2; i++) {
            cards.getChildAt(i).findViewById(R.id.iv_firstPage_pic).performClick();
            opened.add(TestSupport.nextStarted(page));
        }
        // Each intent's imageUrls must equal the paths of its own photos, in order, and not those
        // of the other card.
        for (Intent intent : opened) {
            List<String> paths = new ArrayList<>();
            for (Object p : intent.getParcelableArrayListExtra("data")) {
                paths.add(((TemplatePagePhoto) p).path);
            }
            assertEquals(paths, intent.getStringArrayListExtra("imageUrls"));
        }
    }

    @Test
    public void eachReplyScrolledBackToShowsItsOwnTemplateCards() throws Exception {
        Backend.start();
        ChatPage page = openChat();
        // Sends four texts. For each, the wait needs at least two new messages (the user's text
        // and the reply) and cards on the reply, then pauses 300 ms.
        for (String text : new String[] {"海边 城市", "森林 咖啡", "城市 夜景", "咖啡 文艺"}) {
            int before = page.messages.size();
            send(page, text);
            assertTrue(waitFor(() -> page.messages.size() > before + 1 && last(page).isUser
                    && last(page).choices != null && !last(page).choices.isEmpty(), 20000));
            waitFor(() -> false, 300);
        }
        // back up to the first reply, row by row: each reply shows its own cards
        int checked = 0;
        // Walks from the newest row back to the first, scrolling each into view so its holder is
        // bound. Rows without cards are skipped. Each reply's card adapter must hold exactly its
        // own message's choices, by title and order.
        for (int i = page.messages.size() - 1; i >= 0; i--) {
            page.messageList.scrollToPosition(i);
            waitFor(() -> false, 50);
            ChatMessage message = (ChatMessage) page.messages.get(i);
            if (message.choices == null || message.choices.isEmpty()) {
                continue;
            }
            RecyclerView cards = page.messageList.findViewHolderForAdapterPosition(i)
                    .itemView.findViewById(R.id.robot_chatImage_recyclerView);
            List<String> shown = new ArrayList<>();
            for (Object card : ((RobotChatAdapter) cards.getAdapter()).photos) {
                shown.add(((FirstPagePhoto) card).title);
            }
            List<String> own = new ArrayList<>();
            for (Object card : message.choices) {
                own.add(((FirstPagePhoto) card).title);
            }
            assertEquals(own, shown);
            checked++;
        }
        // Exactly four rows had cards, one per reply, so every reply was checked.
        assertEquals(4, checked);
    }
}
