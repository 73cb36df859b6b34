/*
 * Defers a synchronous Lottie composition load so that the blocking work can run on whatever
 * executor invokes call. The method blocks until loading ends and returns the factory's result
 * object, with cacheKey passed to Lottie's composition cache.
 */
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
                return LottieCompositionFactory.fromUrlSync(context, this.urlOrFileName, this.cacheKey);
            default:
                return LottieCompositionFactory.fromAssetSync(context, this.urlOrFileName, this.cacheKey);
        }
    }
}
