/*
 * Inflates the angle-range dialog and fills both fields with the host's current bounds followed by
 * a degree sign. It then wires the two buttons to listeners that receive this fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import site.zallavo.smartcamera.R;
import site.zallavo.smartcamera.pages.CameraPage;

/**
 * Lets the user set the tilt range accepted by the angle meter. Confirm (ActionClickListener 0)
 * stores the bounds on the CameraPage host; cancel (MultiActionClickListener 0) just closes.
 */
public class AngleAdjusterDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.angle_adjuster_dialog, container, false);
        EditText minAngle = view.findViewById(R.id.min_angle_edit);
        EditText maxAngle = view.findViewById(R.id.max_angle_edit);
        // Outside a CameraPage host the fields keep the layout's own text, but both buttons are
        // still wired.
        if (getActivity() instanceof CameraPage) {
            CameraPage page = (CameraPage) getActivity();
            minAngle.setText(page.minAngle + "°");
            maxAngle.setText(page.maxAngle + "°");
        }
        // The fields start with a trailing degree sign, so their text is not a bare number when
        // this listener receives them.
        view.findViewById(R.id.angle_confirm_btn).setOnClickListener(new ActionClickListener(this, minAngle, maxAngle, 0));
        view.findViewById(R.id.angle_cancel_btn).setOnClickListener(new MultiActionClickListener(this, 0));
        return view;
    }
}
