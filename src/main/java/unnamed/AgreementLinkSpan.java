/*
 * A clickable text span that opens an in-app sheet for one of two legal pages, chosen by kind: 0
 * shows the user agreement and any other value shows the privacy policy. The owning dialog
 * fragment supplies the activity whose fragment manager hosts the sheet, so a tap needs that
 * fragment to be attached.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AgreementLinkSpan extends ClickableSpan {
    public final int kind;
    public final PrivacyDialogFragment fragment;

    public AgreementLinkSpan(PrivacyDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View widget) {
        switch (this.kind) {
            case 0:
                // A new sheet is built on every tap, and it is tagged with its own current tag
                // when shown.
                PrivacySheetFragment agreementSheet = new PrivacySheetFragment("https://api.photo-service.example/user-agreement");
                // requireActivity throws IllegalStateException if the fragment has been detached
                // by the time the link is tapped.
                agreementSheet.show(fragment.requireActivity().getSupportFragmentManager(), agreementSheet.getTag());
                break;
            default:
                PrivacySheetFragment privacySheet = new PrivacySheetFragment("https://api.photo-service.example/privacy-policy");
                privacySheet.show(fragment.requireActivity().getSupportFragmentManager(), privacySheet.getTag());
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Both branches paint the same purple with no underline, so kind changes only which page a
        // tap opens.
        switch (kind) {
            case 0:
                ds.setColor(Color.parseColor("#9F6BFF"));
                ds.setUnderlineText(false);
                break;
            default:
                ds.setColor(Color.parseColor("#9F6BFF"));
                ds.setUnderlineText(false);
        }
    }
}
