/*
 * Inflates the camera controls, keeps their views in public fields and routes their clicks. Album,
 * templates, timer and the four show-mode icons come back to onClick, while the shutter and
 * AI-help views are handed to the CameraPage host, which also keeps references to them. Every
 * click action and the tab setup need that host. onResume asks the host to reload its latest
 * thumbnail each time the fragment resumes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Shooting controls of CameraPage (tag "FRAGMENT_0_TAG"): mode tabs, shutter, AI help, my
 * templates, album, record button, zoom text and the template show-mode icons.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public View cameraButton;
    public View aiHelp;
    public View myTemplate;
    public ImageView albumImage;
    public TextView magnificationText;
    public TextView timerButton;
    public ImageView showImageIcon;
    public ImageView showTextIcon;
    public ImageView showBothIcon;
    public ImageView showFalseIcon;
    // 1 none chosen yet, 2 picture, 3 text, 4 picture and text, 5 hidden
    public int showMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        cameraButton = rootView.findViewById(R.id.cameraButton);
        aiHelp = rootView.findViewById(R.id.aiHelp);
        myTemplate = rootView.findViewById(R.id.myTemplate);
        albumImage = rootView.findViewById(R.id.album_image);
        magnificationText = rootView.findViewById(R.id.magnificationText);
        timerButton = rootView.findViewById(R.id.timer_button);
        showImageIcon = rootView.findViewById(R.id.showImageIcon);
        showTextIcon = rootView.findViewById(R.id.showTextIcon);
        showBothIcon = rootView.findViewById(R.id.showBothIcon);
        showFalseIcon = rootView.findViewById(R.id.showFalseIcon);

        // A touch listener rather than a click listener is used, so the record button sees press
        // and release as separate events.
        rootView.findViewById(R.id.audio_button).setOnTouchListener(new RecordButtonListener(this));
        rootView.findViewById(R.id.album).setOnClickListener(this);
        myTemplate.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        showImageIcon.setOnClickListener(this);
        showTextIcon.setOnClickListener(this);
        showBothIcon.setOnClickListener(this);
        showFalseIcon.setOnClickListener(this);

        if (getActivity() instanceof CameraPage) {
            CameraPage page = (CameraPage) getActivity();
            // The page handles the shutter and the AI-help button itself.
            cameraButton.setOnClickListener(page);
            aiHelp.setOnClickListener(page);
            // Storing these views on the page lets it reach them later, and each onCreateView
            // replaces the earlier references.
            page.custom_camera_button = cameraButton;
            page.aiHelpIcon = aiHelp;

            TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText("拍照"));
            tabLayout.addTab(tabLayout.newTab().setText("滤镜"));
            tabLayout.addTab(tabLayout.newTab().setText("我的"));
            tabLayout.addTab(tabLayout.newTab().setText("推荐"));
            tabLayout.addOnTabSelectedListener(new CameraTabSelectedListener(page));
            // CameraTask 0 is posted rather than run, so it runs on a later pass of the handler's
            // looper, after onCreateView has returned.
            page.mainHandler.post(new CameraTask(page, 0));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof CameraPage) {
            ((CameraPage) getActivity()).loadLatestThumbnail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!(getActivity() instanceof CameraPage)) {
            return;
        }
        CameraPage page = (CameraPage) getActivity();
        if (id == R.id.album) {
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // resolveActivity returns null when no installed app handles ACTION_VIEW on the images
            // collection. startActivity would then throw, so the click does nothing.
            if (intent.resolveActivity(page.getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (id == R.id.myTemplate) {
            page.findIdeaSheet.show(page.getSupportFragmentManager(), page.findIdeaSheet.getTag());
        } else if (id == R.id.timer_button) {
            // self-timer steps: off, 3 s, 10 s
            page.timerSeconds = page.timerSeconds == 0 ? 3 : page.timerSeconds == 3 ? 10 : 0;
            // The label reads 延时关 when the timer is off and the seconds with an s suffix
            // otherwise, so successive taps show 3s, then 10s, then 延时关.
            timerButton.setText(page.timerSeconds == 0 ? "延时关" : page.timerSeconds + "s");
        } else {
            // Reaching here means none of the three ids above matched, and any id that isn't one
            // of the first three show icons maps to 5, which is what showFalseIcon produces. For
            // example, tapping showTextIcon gives 3.
            showMode = id == R.id.showImageIcon ? 2 : id == R.id.showTextIcon ? 3 : id == R.id.showBothIcon ? 4 : 5;
            showImageIcon.setSelected(showMode == 2);
            showTextIcon.setSelected(showMode == 3);
            showBothIcon.setSelected(showMode == 4);
            showFalseIcon.setSelected(showMode == 5);
            // Exactly one icon is selected after any tap, and the host receives the same code from
            // 2 to 5.
            page.updateTemplateState(showMode);
        }
    }
}
