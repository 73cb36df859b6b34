/*
 * Ends a search refresh after a delay. Mode 0 schedules a mode 1 copy 1500 ms later. Mode 1 clears
 * the loading flag, stops the spinner and shows the message as a toast.
 */
package unnamed;

import android.os.Handler;

public final class ResultRunnable implements Runnable {
         public final int mode;
         public final TemplateCallback owner;
         public final String message;

         public ResultRunnable(TemplateCallback owner, String message, int mode) {
             this.mode = mode;
             this.owner = owner;
             this.message = message;
         }

         @Override
         public void run() {
             switch (mode) {
                 case 0:
                     // new Handler() binds to the current thread's Looper, so mode 0 must run on a
                     // thread that has one, such as the main thread.
                     new Handler().postDelayed(new ResultRunnable(owner, message, 1), 1500);
                     break;
                 default:
                     SearchAllTabFragment fragment = owner.fragment;
                     fragment.loading = false;
                     fragment.swipeRefresh.setRefreshing(false);
                     AppUtils.showToast(fragment.getContext(), message);
             }
         }
     }
