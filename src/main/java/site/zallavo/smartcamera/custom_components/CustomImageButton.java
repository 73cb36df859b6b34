/*
 * AppCompat image button built from XML attributes that, on construction, installs a
 * TouchDispatchListener made with this button and 1 as its touch listener, so every touch reaches
 * that listener first.
 */
package site.zallavo.smartcamera.custom_components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.TouchDispatchListener;

@SuppressLint("AppCompatCustomView")
public class CustomImageButton extends androidx.appcompat.widget.AppCompatImageButton {

    public final static int DEFAULT_STATE = 0;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new TouchDispatchListener(this, 1));
    }
}
