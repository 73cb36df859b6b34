package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior
{
    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload)
    {
        // Every payload goes back to the caller unchanged.
        return payload;
    }
}
