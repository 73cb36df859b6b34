package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;

/**
 * 搜索结果页面Fragment类
 * 功能：显示搜索结果列表
 */
public  class SearchResultsFragment extends Fragment {

    // 搜索结果列表UI组件，用于展示搜索返回的结果
    public RecyclerView resultsRecycler;
    // 搜索结果数据适配器，管理搜索结果列表数据的显示和更新
    public SearchResultAdapter resultsAdapter;
    // 搜索功能辅助类
    public RemoteApi searchHelper;
    // 搜索结果数据列表
    public final ArrayList results = new ArrayList();
    /**
     * Holds a ChatTask instance.
     */
    public ChatTask pendingSearch;
    // 主线程Handler
    public final Handler handler = new Handler();
    // 当前搜索关键词
    public String query = "";

    /**
     * 创建视图
     *  1.初始化搜索结果UI组件，2.配置列表布局和适配器，3.设置适配器回调
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 使用 LayoutInflater 从 XML 初始化组件树
        View view = inflater.inflate(R.layout.fragment_search_all_results, container, false);
        // 根据XML文件的控件id查找视图
        this.resultsRecycler = view.findViewById(R.id.search_result_recycler_view);
        // 创建搜索请求辅助对象
        this.searchHelper = new RemoteApi();

        this.resultsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        SearchResultAdapter adapter =  new SearchResultAdapter();

        // 将结果集数据与列表适配器绑定
        adapter.items = this.results;
        // adapter.items and this.results are the same list object until adapter.items is
        // reassigned. MiscActionRunnable's clear action reassigns it, and after that the two diverge.
        this.resultsAdapter = adapter;

        // The layout manager is set before the adapter, so the first layout pass can measure rows.
        this.resultsRecycler.setAdapter(adapter);

        // 设置适配器回调
        this.resultsAdapter.keywordHolder = new PageResultHandler(this, 10);

        return view;
    }
}
