// Stands in for emoji2's package-private EmojiTextViewHelper inner helper; hands on to the real EmojiTextViewHelper.
package K0;

import android.widget.TextView;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

public final class g_2 {
    public final EmojiTextViewHelper helper;

    public g_2(TextView textView) {
        this.helper = new EmojiTextViewHelper(textView);
    }
}
