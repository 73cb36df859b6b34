package unnamed;

import android.content.Context;

import com.airbnb.lottie.LottieCompositionFactory;

import java.util.concurrent.Callable;

public final class LottieCallable implements Callable {
    public final int mode;
    public final Context context;
    public final String arg1;
    public final String arg2;

    public LottieCallable(Context context, int mode, String arg1, String arg2) {
        this.mode = mode;
        this.context = context;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Mode 0 calls LottieCompositionFactory.fromUrlSync and any other mode calls
        // fromAssetSync, both with context, arg1 and arg2.
        switch (mode) {
            case 0:
                String arg1 = this.arg1;
                String arg2 = this.arg2;
                return LottieCompositionFactory.fromUrlSync(context, arg1, arg2);
            default:
                String arg1_2 = this.arg1;
                String arg2_2 = this.arg2;
                return LottieCompositionFactory.fromAssetSync(context, arg1_2, arg2_2);
        }
    }
}
