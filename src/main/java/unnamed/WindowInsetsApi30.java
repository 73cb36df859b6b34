/*
 * Static helpers that confine Android 11 (API 30) window-inset and system-bar calls behind
 * @RequiresApi, so callers must check the SDK level before using them.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

import androidx.annotation.RequiresApi;

public abstract class WindowInsetsApi30 {
    @RequiresApi(30)
    public static void setInset(WindowInsets.Builder builder,int type, Insets insets){
        builder.setInsets(type,insets);
    }
    @RequiresApi(30)
    public static void doNothing(){

    }
    /**
     * Passing the flag as both value and mask turns on light status bars, which draws dark
     * status-bar icons, and leaves the other appearance bits untouched.
     */
    @RequiresApi(30)
    public static void setLightStatusBars(WindowInsetsController windowInsetsController){
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
    @RequiresApi(30)
    public static WindowInsetsAnimation createAnimation(int typeMask,Interpolator interpolator,long durationMillis){
        return new WindowInsetsAnimation(typeMask,interpolator,durationMillis);
    }
    @RequiresApi(30)
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound,Insets upperBound){
        return new WindowInsetsAnimation.Bounds(lowerBound,upperBound);
    }
}
