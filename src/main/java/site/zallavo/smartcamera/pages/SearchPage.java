/*
 * Search screen that stacks three fragments in content_container and shows one at a time: history
 * (index 0), results (1) and detail (2), with currentFragment tracking the visible one.
 * performSearch switches to detail, records the keyword in history, starts the query in the detail
 * pager's first page and uploads the keyword. Listeners attached in onCreate handle focus, text
 * changes and the keyboard action. Back returns from detail to history, and closes the screen from
 * history or results.
 */
package site.zallavo.smartcamera.pages;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import site.zallavo.smartcamera.R;

import unnamed.RemoteApi;
import unnamed.FocusChangeHandler;
import unnamed.InputTextWatcher;
import unnamed.ResponseCallback;
import unnamed.SearchDetailFragment;
import unnamed.SearchEditorActionListener;
import unnamed.SearchHistoryFragment;
import unnamed.SearchAllTabFragment;
import unnamed.SearchResultsFragment;
import unnamed.UiTask;

public class SearchPage extends AppCompatActivity implements View.OnClickListener{



    public EditText searchEditText;

    public Fragment[] fragments;
    public Fragment currentFragment;
    public RemoteApi apiClient; // 添加 RemoteApi 实例

    private final List<String> searchHistory = new ArrayList<>();
    private final List<String> searchList = new ArrayList<>();
    public String keyword = null;

    public static final int HISTORY_TAB = 0;
    private static final int RESULTS_TAB = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));

        // Slot 2 has no named constant; showFragment and onClick use the literal 2 for the detail
        // fragment.
        fragments = new Fragment[3];
        fragments[HISTORY_TAB] = new SearchHistoryFragment();
        fragments[RESULTS_TAB] = new SearchResultsFragment();
        fragments[2] = new SearchDetailFragment(); // 初始化 SearchDetailFragment

        currentFragment = fragments[HISTORY_TAB];
        apiClient = new RemoteApi();

        // All three are added once and then only hidden or shown, so each keeps its state;
        // commitNow makes them findable by tag at once, which performSearch depends on.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_container, fragments[HISTORY_TAB], "SearchPage_FRAGMENT_0_TAG")
                .add(R.id.content_container, fragments[RESULTS_TAB], "SearchPage_FRAGMENT_1_TAG")
                .add(R.id.content_container, fragments[2], "SearchPage_FRAGMENT_2_TAG") // 添加 SearchDetailFragment
                .hide(fragments[RESULTS_TAB])
                .hide(fragments[2]) // 隐藏 SearchDetailFragment
                .commitNow();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        searchEditText = findViewById(R.id.search_edit_text);
        RecyclerView historyRecyclerView = findViewById(R.id.history_recycler_view);
        RecyclerView searchResultRecyclerView = findViewById(R.id.search_result_recycler_view);

        ConstraintLayout historyContainer = findViewById(R.id.history_container);
        LinearLayout searchResultContainer = findViewById(R.id.search_result_container);

        // 添加监听器
        searchEditText.setOnFocusChangeListener(new FocusChangeHandler(this,1));
        searchEditText.addTextChangedListener(new InputTextWatcher(this,1));
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        findViewById(R.id.search_cancel_icon).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
    }

    /**
     * An unknown tab leaves newFragment null and does nothing; requesting the already-visible
     * fragment also skips the transaction.
     */
    public final void showFragment(int tab) {
        Fragment newFragment = null;
        switch (tab) {
            case HISTORY_TAB:
                newFragment = fragments[HISTORY_TAB];
                break;
            case RESULTS_TAB:
                newFragment = fragments[RESULTS_TAB];
                break;
            case 2:
                newFragment = fragments[2];
                break;
        }

        if (newFragment != null && newFragment != currentFragment) {
            // Applied synchronously, so the screen already matches currentFragment when this
            // method returns.
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment)
                    .show(newFragment)
                    .commitNow(); // 使用commitNow()
            currentFragment = newFragment;
        }
    }

    /**
     * Works from the keyword field, not from searchEditText; with keyword null, history and upload
     * are skipped but the detail search still runs with null.
     */
    public final void performSearch() {
        // 切换到搜索结果页面
        showFragment(2);
        // 获取当前的关键词
        String query = keyword;

        // 获取 SearchHistoryFragment 的实例
        SearchHistoryFragment historyFragment = (SearchHistoryFragment) getSupportFragmentManager().findFragmentByTag("SearchPage_FRAGMENT_0_TAG");
        if (historyFragment != null) {
            List<String> history = historyFragment.history;
            if (query != null) {
                // A known keyword is not moved to the front. A new one goes first and the list is
                // capped at 10: adding to a full list makes the size 11, and index 10, the oldest,
                // is dropped.
                if (!history.contains(query)) {
                    // 添加到历史记录
                    history.add(0, query);
                    if (history.size() > 10) {
                        history.remove(history.size() - 1);
                    }
                    // 更新历史记录视图
                    historyFragment.historyRecycler.getAdapter().notifyDataSetChanged();
                }
                // 保存历史记录到SharedPreferences
                SharedPreferences prefs = historyFragment.getActivity().getSharedPreferences("search_history", MODE_PRIVATE);
                // Stored as one comma-joined string, so a keyword such as "cat,dog" cannot be told
                // apart from two entries in the stored value.
                String historyString = TextUtils.join(",", history);
                prefs.edit().putString("history", historyString).apply();
            }
        }

        SearchDetailFragment detailFragment = (SearchDetailFragment) getSupportFragmentManager().findFragmentByTag("SearchPage_FRAGMENT_2_TAG");
        if (detailFragment != null) {
            // Entry 0 of the pager cache is the all-results tab; it is null until the pager has
            // created that page.
            SearchAllTabFragment resultFragment = (SearchAllTabFragment) detailFragment.adapter.fragmentCache.get(0);
            if (resultFragment != null) {
                resultFragment.lastQuery = query;
                resultFragment.search(query);
            } else {
                // Jumps to page 0 without animation and hands the query to UiTask 100 ms later
                // instead of searching now.
                detailFragment.viewPager.setCurrentItem(0, false);
                new Handler().postDelayed(new UiTask(detailFragment,query,14), 100);
            }
        }
        // 上传搜索关键词
        String keyToSend = keyword;
        if (keyToSend != null) {
            // Milliseconds since the epoch.
            long timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            try {
                json.put("keyword", keyToSend);
                json.put("timestamp", timestamp);
            } catch (JSONException e) {
                // A JSON failure is rethrown unchecked and ends the click handler.
                throw new RuntimeException(e);
            }
            RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
            Request request = new Request.Builder().url("http://api.example:9090/api/search/upload")
                    .post(body).build();
            // The upload runs on OkHttp's background thread and nothing waits for it; the reply
            // goes to ResponseCallback in mode 2.
            new OkHttpClient().newCall(request).enqueue(new ResponseCallback(2));
        }
        SearchHistoryFragment historyFragment2 = (SearchHistoryFragment) getSupportFragmentManager().findFragmentByTag("SearchPage_FRAGMENT_0_TAG");
        if (historyFragment2 != null) {
            // Reloads the history after the preferences write above.
            historyFragment2.loadHistory();
        }

        searchEditText.clearFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_cancel_icon) {
            searchEditText.setText("");
        } else if (v.getId() == R.id.search_button) {
            performSearch();
        } else if (v.getId() == R.id.back) {
            // From history or results, back leaves the screen; from detail it returns to history
            // and empties the search box.
            if (currentFragment == fragments[HISTORY_TAB] || currentFragment == fragments[RESULTS_TAB]) {
                finish();
            } else {
                showFragment(HISTORY_TAB);
                searchEditText.setText("");
            }
        }
    }
}
