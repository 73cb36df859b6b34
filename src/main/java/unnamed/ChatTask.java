/*
 * A Runnable whose mode picks one of four jobs. Its two Object fields are cast to the types that
 * mode expects, so a wrong pairing throws ClassCastException. Mode 0 reveals a bot message's AI
 * tip and queues a ChatPageTask on the chat page unless the adapter is animating and not yet
 * ready. Modes 1 and 2 fetch user templates with the given token. Any other mode clears the search
 * results and sends a search request.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import site.zallavo.smartcamera.pages.ChatPage;

public final class ChatTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public ChatTask(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                // In mode 0, first must be a BotMessageViewHolder and second a ChatPage. The tip
                // becomes visible whether or not the ChatPageTask is queued.
                BotMessageViewHolder holder = (BotMessageViewHolder) first;
                ChatMessageAdapter adapter = holder.owner;
                if (!adapter.animating || adapter.ready) {
                    ChatPage chatPage = (ChatPage) second;
                    chatPage.runOnUiThread(new ChatPageTask(chatPage, 1));
                }
                holder.aiTip.setVisibility(View.VISIBLE);
                return;
            case 1:
                RemoteApi remoteApi = ((FindIdeaWorksFragment) first).worksApi;
                String token = (String) second;
                RemoteApi.fetchUserTemplatesPooled(token, new PrefsHelper(this, 5));
                return;
            case 2:
                RemoteApi remoteApi2 = ((MyWorksFragment) first).apiClient;
                String worksToken = (String) second;
                RemoteApi.fetchUserTemplatesPooled(worksToken, new PrefsHelper(this, 9));
                return;
            default:
                SearchResultsFragment fragment = (SearchResultsFragment) first;
                String query = (String) second;
                // The old results are cleared and the list is refreshed before the request. This
                // keeps stale entries off screen while the call is in flight.
                fragment.results.clear();
                fragment.resultsRecycler.getAdapter().notifyDataSetChanged();
                RemoteApi apiService = fragment.searchHelper;
                PrefsHelper helper = new PrefsHelper(fragment, 11);
                HttpUrl httpUrl = HttpUrl.parse("http://search.service.example:9090/api/search/hot");
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                urlBuilder.addQueryParameter("query", query);
                // The request asks for at most 15 results for the query. It is enqueued on
                // OkHttp's dispatcher, so the ApiCallback wrapping the fragment's PrefsHelper runs
                // later on a background thread, not on the caller's.
                urlBuilder.addQueryParameter("limit", String.valueOf(15));
                String urlString = urlBuilder.build().toString();
                Request request = new Request.Builder().url(urlString).build();
                OkHttpClient client = new OkHttpClient();
                client.newCall(request).enqueue(new ApiCallback(helper, 1));
                return;
        }
    }
}
