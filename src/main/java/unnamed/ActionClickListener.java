/*
 * Handles clicks for five unrelated screens through one listener class, with `mode` choosing the
 * branch and the three Object slots cast to the types that branch expects. Mode 0 checks and
 * applies an angle range from a dialog. Mode 1 selects a photo row. Mode 2 turns the camera page's
 * AI assistant on or off. Mode 3 moves the favourites selection. Any other mode either opens a
 * template's detail page or toggles its check box. Callers must pass objects matching the mode, or
 * the casts in onClick throw ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzf.easyfloat.EasyFloat;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.javabean.MyPagePhoto;
import site.zallavo.smartcamera.javabean.TemplatePagePhoto;
import site.zallavo.smartcamera.pages.CameraPage;
import site.zallavo.smartcamera.pages.TemplateDetailPage;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 3 pick a branch, and every other value falls to the default template branch.
     */
    public final int mode;
    /**
     * The three slots are untyped and are interpreted only inside onClick, so their meaning
     * differs per mode.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (this.mode) {
            case 0:
                AngleAdjusterDialogFragment angleAdjusterDialogFragment = (AngleAdjusterDialogFragment) firstValue;
                EditText minAngleText = (EditText) secondValue;
                EditText maxAngleText = (EditText) this.third;
                // Stripping the degree sign lets "30°" parse as 30. Any other non-digit text still
                // throws NumberFormatException, which the catch turns into a toast.
                String minAngle = minAngleText.getText().toString().replaceAll("°", "");
                String maxAngle = maxAngleText.getText().toString().replaceAll("°", "");
                try {
                    int minValue = Integer.parseInt(minAngle);
                    int maxValue = Integer.parseInt(maxAngle);
                    // Equal bounds are rejected too: min 30 and max 30 shows the toast and leaves
                    // the dialog open.
                    if (minValue >= maxValue) {
                        Toast.makeText(angleAdjusterDialogFragment.getContext(), "最小角度不能大于或等于最大角度", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This assumes the dialog's host activity is a CameraPage. The null check
                    // covers a fragment that is no longer attached, in which case the values are
                    // dropped but the dialog still closes.
                    CameraPage cameraActivity = (CameraPage) angleAdjusterDialogFragment.getActivity();
                    if (cameraActivity != null) {
                        cameraActivity.minAngle = minValue;
                        cameraActivity.maxAngle = maxValue;
                    }
                    // The dialog is dismissed only on this path; both error returns keep it open
                    // so the user can correct the input.
                    angleAdjusterDialogFragment.dismiss();
                    return;
                } catch (NumberFormatException e) {
                    Toast.makeText(angleAdjusterDialogFragment.getContext(), "请输入有效的角度值", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                MyPhotosAdapter favPhotoAdapter2 = (MyPhotosAdapter) firstValue;
                MyPagePhoto myPagePhoto = (MyPagePhoto) secondValue;
                FilterViewHolder filterViewHolder = (FilterViewHolder) this.third;
                // The bitmap load is asynchronous, so PhotoLoadTarget receives it after this
                // method has returned and the selection below has already changed.
                Glide.with(favPhotoAdapter2.context).asBitmap().load(myPagePhoto.path).into(new PhotoLoadTarget(favPhotoAdapter2, myPagePhoto, 0));
                // The old row is refreshed before the index moves and the new row after it, so
                // both redraw their highlight. For example, with row 2 selected, tapping row 5
                // notifies rows 2 and 5.
                favPhotoAdapter2.notifyItemChanged(favPhotoAdapter2.selectedIndex);
                favPhotoAdapter2.selectedIndex = filterViewHolder.getAdapterPosition();
                favPhotoAdapter2.notifyItemChanged(favPhotoAdapter2.selectedIndex);
                favPhotoAdapter2.notifyDataSetChanged();
                return;
            case 2:
                ChatTaskHandler helper = (ChatTaskHandler) firstValue;
                View view = (View) secondValue;
                // The third slot is used only as a Context for reading display size in the off
                // branch.
                Context hostContext = (CameraPage) this.third;
                CameraPage cameraPage = (CameraPage) helper.target;
                boolean isChecked = ((Switch) view.findViewById(R.id.switch_ai)).isChecked();
                if (isChecked) {
                    // The assistant becomes enabled only when a template image is both visible and
                    // loaded. Otherwise `aiEnabled` keeps its earlier value and the bubble and
                    // hint conditions below stay off.
                    if (cameraPage.templateImage.getVisibility() == View.VISIBLE && cameraPage.templateImage.getDrawable() != null) {
                        cameraPage.aiEnabled = true;
                    }
                    cameraPage.xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                    cameraPage.findViewById(R.id.template_pic).setVisibility(View.VISIBLE);
                    cameraPage.xiaohuiEnabled = true;
                    // Clearing `aspectRatioKey` after showing the bubble means it appears once,
                    // not on every later switch-on.
                    if (cameraPage.aspectRatioKey && cameraPage.aiEnabled) {
                        cameraPage.showXiaohuiBubble();
                        cameraPage.aspectRatioKey = false;
                        cameraPage.restoreXiaohuiLogo();
                    }
                    cameraPage.showHint((int) cameraPage.imageId, cameraPage.templateUri, cameraPage.templateBitmap, true);
                    // Each view is checked for null before use. The voice text is shown only when
                    // the assistant really ended up enabled.
                    if (cameraPage.findViewById(R.id.tv_xiaohui_voice_content) != null && cameraPage.xiaohuiVoiceView != null && cameraPage.xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip) != null && cameraPage.aiEnabled) {
                        cameraPage.findViewById(R.id.tv_xiaohui_voice_content).setVisibility(View.VISIBLE);
                        cameraPage.xiaohuiVoiceView.findViewById(R.id.ll_xiaohui_tip).setVisibility(View.GONE);
                    }
                    cameraPage.overlayView.setLaunched(true);
                } else {
                    // The off branch clears all three flags together, so a later switch-on has to
                    // re-establish `aiEnabled` from the template image.
                    cameraPage.aiSwitchOn = false;
                    cameraPage.aiEnabled = false;
                    cameraPage.xiaohuiEnabled = false;
                    cameraPage.findViewById(R.id.template_pic).setVisibility(View.GONE);
                    cameraPage.showHint(-1, null, null, false);
                    View floatView = EasyFloat.getFloatView("TAG_FLOAT_VIEW");
                    // The floating view is repositioned only when one with that tag exists and
                    // `aspectRatioKey` is false.
                    if (!cameraPage.aspectRatioKey && floatView != null) {
                        int displayWidth = AppUtils.getDisplayWidth(hostContext);
                        WindowManager windowManager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        // Without a WindowManager the metrics stay at their defaults, so
                        // `heightPixels` passed below is 0.
                        if (windowManager != null) {
                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                        }
                        cameraPage.updateXiaohuiFloat(floatView, displayWidth, displayMetrics.heightPixels);
                    }
                    if (cameraPage.findViewById(R.id.tv_xiaohui_voice_content) != null) {
                        cameraPage.findViewById(R.id.tv_xiaohui_voice_content).setVisibility(View.GONE);
                    }
                    cameraPage.overlayView.setLaunched(false);
                }
                return;
            case 3:
                FavoritesAdapter favoritesAdapter = (FavoritesAdapter) firstValue;
                FavoriteThumbViewHolder filterViewHolder3 = (FavoriteThumbViewHolder) secondValue;
                MyPagePhoto selectedPhoto = (MyPagePhoto) this.third;
                // The old position is read before it is overwritten, so the posted runnable
                // receives both the previous and the new selection.
                int previousPosition = favoritesAdapter.selectedPosition;
                favoritesAdapter.selectedPosition = filterViewHolder3.getAdapterPosition();
                // Posting to the RecyclerView defers the refresh until the current event finishes
                // on the UI thread, instead of updating during the click.
                favoritesAdapter.recyclerView.post(new DispatchRunnable(favoritesAdapter, previousPosition, 0, selectedPhoto));
                return;
            default:
                TemplatePhotoAdapter templatePhotoAdapter = (TemplatePhotoAdapter) firstValue;
                TemplateViewHolder templateViewHolder = (TemplateViewHolder) secondValue;
                TemplatePagePhoto templatePagePhoto = (TemplatePagePhoto) this.third;
                // Outside manage mode a tap opens the detail page. In manage mode it toggles the
                // check box instead.
                if (!templatePhotoAdapter.managing) {
                    Intent intent = new Intent(templateViewHolder.itemView.getContext(), TemplateDetailPage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", templatePagePhoto.path);
                    // `updateTime` is stored under "imageId" and `createTime` under "templateId",
                    // so the detail page must read these keys with that pairing.
                    bundle.putLong("imageId", templatePagePhoto.updateTime);
                    bundle.putLong("templateId", templatePagePhoto.createTime);
                    bundle.putBoolean("favState", templatePagePhoto.isSelected);
                    intent.putExtras(bundle);
                    ((Activity) templateViewHolder.itemView.getContext()).startActivityForResult(intent, 1001);
                    return;
                } else if (templatePagePhoto.isSelected) {
                    return;
                } else {
                    // Flipping the box goes through setChecked, so any change listener on it fires
                    // just as for a direct tap.
                    if (templateViewHolder.selectBox.isChecked()) {
                        templateViewHolder.selectBox.setChecked(false);
                        return;
                    } else {
                        templateViewHolder.selectBox.setChecked(true);
                        return;
                    }
                }
        }
    }
}
