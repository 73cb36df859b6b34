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
        // Action 0 passes the view to BottomAppBar. Every other value passes it to DateSelector.
        switch (this.action)
        {
            default:
                View target = this.view;
                DateSelector.b(target);
                break;

            case 0:
                View bar = this.view;
                BottomAppBar.a(bar);
        }

    }
}
