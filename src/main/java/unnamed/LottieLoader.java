package unnamed;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Lottie资源加载任务类
 * 实现Callable，在后台线程中加载Lottie资源并返回结果：
 * - taskMode 为 0：通过 LottieAnimationView 按名称加载；
 * - 其他：从输入流解析。
 */
public final class LottieLoader implements Callable {
    /**
     * 任务类型标识：0 通过 LottieAnimationView 加载，其他值从输入流解析
     */
    public final int taskMode;
    /**
     * 任务输入：LottieAnimationView 或 InputStream
     */
    public final Object source;
    /**
     * 资源名称或缓存键
     */
    public final String nameOrCacheKey;

    /**
     * 构造：传入任务输入、资源名称和任务类型
     */
    public LottieLoader(Object source, String nameOrCacheKey, int mode) {
        this.taskMode = mode;
        this.source = source;
        this.nameOrCacheKey = nameOrCacheKey;
    }

    /**
     * 后台执行：根据taskMode加载Lottie资源
     *
     * @return 加载结果
     */
    @Override
    public Object call() {
        /* 强转为指定类型，结合taskMode适配对应场景 */
        switch (taskMode)
        {
            // Mode 0 requires source to be a LottieAnimationView; any other type throws
            // ClassCastException.
            case 0:
                LottieAnimationView lottieAnimationView = (LottieAnimationView) source;
                return LottieCompositionFactory.fromAssetSync(lottieAnimationView.getContext(), nameOrCacheKey);
            default:
                // Every mode other than 0 requires source to be an InputStream.
                InputStream inputStream = (InputStream) source;
                return LottieCompositionFactory.fromJsonInputStreamSync(inputStream, nameOrCacheKey);
        }
    }
}
