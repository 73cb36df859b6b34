/*
 * Lottie failure listener: casts the result to Throwable and logs it as a warning; it does not
 * rethrow.
 */
package unnamed;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;

public final class LottieErrorListener implements LottieListener {
    @Override  // com.airbnb.lottie.LottieListener
    public final void onResult(Object result) {
        com.airbnb.lottie.utils.Logger.warning("Unable to load composition.", (Throwable) result);
    }
}
