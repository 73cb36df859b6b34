package unnamed;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import site.zallavo.smartcamera.R;

/**
 * First-launch announcement with two links: the survey (LinkSpan mode 0) and the Xiaohongshu
 * profile (mode 1). Its button stores is_first_launch=false in AppPrefs and closes it
 * (MultiActionClickListener mode 1).
 */
public final class AnnouncementDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        String text = getString(R.string.announcement_text);
        SpannableString spannable = new SpannableString(text);
        setLink(spannable, text, getString(R.string.announcement_survey), 0);
        setLink(spannable, text, getString(R.string.announcement_profile), 1);

        TextView message = new TextView(requireContext());
        message.setText(spannable);
        message.setTextSize(16);
        // Without a movement method the ClickableSpans do not receive clicks.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(message);

        Button okButton = new Button(requireContext());
        okButton.setText(R.string.announcement_ok);
        okButton.setOnClickListener(new MultiActionClickListener(this, 1));
        root.addView(okButton);
        return root;
    }

    /**
     * Marks the first occurrence of word in text; a missing word leaves the text plain.
     */
    public final void setLink(SpannableString spannable, String text, String word, int mode) {
        int start = text.indexOf(word);
        if (start >= 0) {
            spannable.setSpan(new LinkSpan(this, mode), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
