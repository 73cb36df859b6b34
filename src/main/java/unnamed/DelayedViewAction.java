package unnamed;

import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.datepicker.DateSelector;

public final class DelayedViewAction implements Runnable
{
    public final View view;
    public final int action;

    public DelayedViewAction(View view, int action)
    {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run()
    {
        // Action 0 lays the view out again. Every other value focuses it and shows the keyboard.
        switch (this.action)
        {
            default:
                com.google.android.material.internal.ViewUtils.requestFocusAndShowKeyboard(this.view, false);
                break;

            case 0:
                this.view.requestLayout();
        }

    }
}
