/*
 * Full-screen dialog that can't be cancelled and shows the privacy text with two tappable titles
 * and agree and disagree buttons. onAttach requires the host context to implement
 * PrivacyDialogListener. onCreateView makes the window transparent and removes its title, and
 * onStart stretches it to fill the screen. onViewCreated links the titles through
 * AgreementLinkSpan codes 0 and 1 and the buttons through PrivacyDialogClickListener codes 0 and
 * 1.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import site.zallavo.smartcamera.R;

public class PrivacyDialogFragment extends DialogFragment {
    public PrivacyDialogListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that isn't a listener gets a ClassCastException naming it, so misuse fails at
            // attach time.
            this.listener = (PrivacyDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PrivacyDialogListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_private_guide, viewGroup, false);
        // Without a dialog or its window, the window changes are skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Setting the layout in onStart, after the dialog window exists, makes it match
                // the parent in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Back presses and outside taps don't dismiss the dialog.
        this.setCancelable(false);
        TextView agreeButton = view.findViewById(R.id.agree_button);
        TextView disagreeButton = view.findViewById(R.id.disagree_button);
        TextView content = view.findViewById(R.id.text_body);

        String text = this.getString(R.string.private_body_text);
        SpannableString spannableString = new SpannableString(text);

        AgreementLinkSpan userAgreementSpan = new AgreementLinkSpan(this, 0);
        AgreementLinkSpan privacyPolicySpan = new AgreementLinkSpan(this, 1);

        // Each linked title is six characters long
        int agreementStart = text.indexOf("《用户协议》");
        // Example: a title found at index 12 gets a span over characters 12 to 18.
        int agreementEnd = agreementStart + 6;
        int policyStart = text.indexOf("《隐私政策》");
        int policyEnd = policyStart + 6;
        // A title missing from the text gives -1 and its span is skipped, so the text still shows
        // without that link.
        if (agreementStart != -1) {
            spannableString.setSpan(userAgreementSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (policyStart != -1) {
            spannableString.setSpan(privacyPolicySpan, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        content.setText(spannableString);
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // pressed color.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.TRANSPARENT);
        agreeButton.setOnClickListener(new PrivacyDialogClickListener(this, 0));
        disagreeButton.setOnClickListener(new PrivacyDialogClickListener(this, 1));
    }
}
