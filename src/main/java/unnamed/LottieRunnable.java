package unnamed;

import com.airbnb.lottie.LottieDrawable;

public final class LottieRunnable implements Runnable{
    public final LottieDrawable drawable;
    public final int id;
    public LottieRunnable(LottieDrawable drawable,int id){
        this.id = id;
        this.drawable = drawable;
    }

    @Override
    public void run(){
        switch (this.id){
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
