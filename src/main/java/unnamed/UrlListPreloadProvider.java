/*
 * Supplies Glide's ListPreloader with URLs from a given list, plus a request that loads each URL
 * through the given RequestManager.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.List;

public final class UrlListPreloadProvider implements ListPreloader.PreloadModelProvider<String> {
    public final List<String> urls;
    public final RequestManager requestManager;

    // 构造函数，接收外部传入的 URL 的集合和 RequestManager
    public UrlListPreloadProvider(List<String> urls, RequestManager requestManager) {
        this.urls = urls;
        this.requestManager = requestManager;
    }

    // 返回需要预加载的图像 URL 列表
    @NonNull
    @Override
    public final List<String> getPreloadItems(int position) {
        // 从列表开头取到当前位置之后 2 个为止
        return urls.subList(0, Math.min(position + 2, urls.size()));
    }

    // 返回每个 URL 对应的 RequestBuilder，准备好加载该 URL 的图片
    @NonNull
    @Override
    public final RequestBuilder<?> getPreloadRequestBuilder(@NonNull String item) {
        // 使用 RequestManager 加载每个 URL
        return requestManager.load(item);
    }
}
