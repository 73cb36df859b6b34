/*
 * When run, asks a Lottie drawable to redraw itself whatever the mode, so a posted instance
 * triggers the redraw on whichever thread runs it.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class LottieRunnable implements Runnable{
    public final LottieDrawable drawable;
    public final int mode;
    public LottieRunnable(LottieDrawable drawable,int mode){
        this.mode = mode;
        this.drawable = drawable;
    }

    @Override
    public void run(){
        switch (this.mode){
            case 0:{
                this.drawable.invalidateSelf();
                break;
            }
            default:{
                this.drawable.invalidateSelf();
                break;
            }
        }
    }
}
