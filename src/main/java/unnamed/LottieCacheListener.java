/*
 * Lottie result listener that sets a shared AtomicBoolean to true when any result arrives, in
 * every mode. Code holding that flag can then see that a result came back.
 */
package unnamed;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LottieCacheListener implements LottieListener {

    public final int mode;
    public final AtomicBoolean loading;
    public final String cacheKey;

    public LottieCacheListener(String cacheKey, AtomicBoolean loading, int mode) {
        this.mode = mode;
        this.cacheKey = cacheKey;
        this.loading = loading;
    }

    @Override // com.airbnb.lottie.LottieListener
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                // The result object itself is ignored; only the flag changes.
                this.loading.set(true);
                return;
            default:
                this.loading.set(true);
                return;
        }
    }
}
