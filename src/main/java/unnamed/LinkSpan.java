/*
 * Clickable text span for an AnnouncementDialog whose mode picks the link. Mode 0 opens a fixed
 * web page; any other mode opens a custom-scheme URI. Both use ACTION_VIEW intents started through
 * the dialog. Both modes draw the text the same way, underlined in a fixed color.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public LinkSpan(AnnouncementDialog host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Intent intent ;
        switch (this.mode) {
        case 0:
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.wjx.cn/vm/SURVEY_ID.aspx"));
            host.startActivity(intent);
            break;
        default:
            intent = new Intent("android.intent.action.VIEW", Uri.parse("xhsdiscover://user/USER_ID"));
            try {
                host.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles the custom scheme.
                AppUtils.showToast(view.getContext(), "没有找到能处理此链接的应用");
            }
            break;
        }
        
    };

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        switch (this.mode) {
        case 0:
            // super runs first so the default link color it sets is replaced by the color set
            // below.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(true);
            textPaint.setColor(Color.parseColor("#9F6BFF"));
            break;
        default:
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(true);
            textPaint.setColor(Color.parseColor("#9F6BFF"));
            break;
        }
    }

    /**
     * Set at construction; 0 selects the web link, every other value the custom-scheme link.
     */
    public final int mode;
    public final AnnouncementDialog host;
}
