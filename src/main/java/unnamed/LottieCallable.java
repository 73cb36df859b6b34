package unnamed;

import android.content.Context;

import com.airbnb.lottie.LottieCompositionFactory;

import java.util.concurrent.Callable;

public final class LottieCallable implements Callable {
    public final int mode;
    public final Context context;
    public final String urlOrFileName;
    public final String cacheKey;

    public LottieCallable(Context context, int mode, String urlOrFileName, String cacheKey) {
        this.mode = mode;
        this.context = context;
        this.urlOrFileName = urlOrFileName;
        this.cacheKey = cacheKey;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Mode 0 calls LottieCompositionFactory.fromUrlSync and any other mode calls
        // fromAssetSync, both with context, urlOrFileName and cacheKey.
        switch (mode) {
            case 0:
                String urlOrFileName = this.urlOrFileName;
                String cacheKey = this.cacheKey;
                return LottieCompositionFactory.fromUrlSync(context, urlOrFileName, cacheKey);
            default:
                String arg1_2 = this.urlOrFileName;
                String arg2_2 = this.cacheKey;
                return LottieCompositionFactory.fromAssetSync(context, arg1_2, arg2_2);
        }
    }
}
