/*
 * One click listener shared by many unrelated views: mode decides what target is cast to and what
 * the click does. Depending on mode it dismisses a dialog, opens a full-screen image, launches a
 * multi-select gallery picker, flips a checkbox, reads a date picker's input mode or expands a
 * search-history list. Any mode outside 0–8 falls to the default, which shows an
 * ImageGridAdapter's placeholder bitmap. The target's class must match the mode or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public MultiActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((AngleAdjusterDialogFragment) this.target).dismiss();
                return;
            case 1:
                AnnouncementDialog dialog = (AnnouncementDialog) this.target;
                // Stores is_first_launch as false in AppPrefs with apply(), which writes
                // asynchronously; the dialog is dismissed right afterwards.
                SharedPreferences prefs = dialog.requireActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                prefs.getBoolean("is_first_launch", true);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_first_launch", false);
                editor.apply();
                dialog.dismiss();
                return;
            case 2:
                new FullScreenImageDialog(view.getContext(), (Bitmap) this.target).show();
                return;
            case 3:
                MyWorksAdapter worksAdapter = (MyWorksAdapter) this.target;
                // The picker opens only when loadPrefs returns non-null, after a toast. The intent
                // sets ALLOW_MULTIPLE but no count limit.
                if (worksAdapter.prefsHelper.loadPrefs() != null) {
                    AppUtils.showToast(worksAdapter.context, "用户最多只能选择9张图片");
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    worksAdapter.launcher.launch(intent);
                }

                return;
            case 4:
                ((MaterialDatePicker) this.target).getInputMode();
                return;
            case 5:
                CompoundButton favCheckBox = ((PhotoViewHolder) this.target).favCheckBox;
                // setChecked fires any change listener on the box when the state flips, so a click
                // here acts like a click on the box itself.
                favCheckBox.setChecked(!favCheckBox.isChecked());
                return;
            case 6:
                ProfileWorksAdapter profileWorksAdapter = (ProfileWorksAdapter) this.target;
                // Same as mode 3, except that a null result asks the adapter's ProfileFragment, if
                // set, to start login.
                if (profileWorksAdapter.prefHelper.loadPrefs() != null) {
                    AppUtils.showToast(profileWorksAdapter.context, "用户最多只能选择9张图片");
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    profileWorksAdapter.launcher.launch(intent);
                } else {
                    ProfileFragment fragmentRef = profileWorksAdapter.fragmentRef;
                    if (fragmentRef != null) {
                        fragmentRef.launchLogin();
                    }
                }

                return;
            case 7:
                CompoundButton cancelFavBox = ((TemplatePageViewHolder) this.target).cancelFavBox;
                cancelFavBox.setChecked(!cancelFavBox.isChecked());
                return;
            case 8:
                SearchHistoryAdapter historyAdapter = (SearchHistoryAdapter) this.target;
                // expanded is flipped first, then refreshVisibleItems runs, then the whole list is
                // redrawn.
                historyAdapter.expanded = !historyAdapter.expanded;
                historyAdapter.refreshVisibleItems();
                historyAdapter.notifyDataSetChanged();
                return;
            default:
                DownloadCallback downloadCallback = (DownloadCallback) this.target;
                // In this mode the DownloadCallback's context must be an ImageGridAdapter.
                ImageGridAdapter gridAdapter = (ImageGridAdapter) downloadCallback.context;
                Bitmap bitmap = gridAdapter.placeholderBitmap;
                new FullScreenImageDialog(view.getContext(), bitmap).show();
        }

    }
}
