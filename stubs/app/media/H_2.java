// Stands in for emoji2's package-private EmojiEditTextHelper.HelperInternal19; hands on to the real EmojiEditTextHelper.
package app.media;

import android.widget.EditText;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

public final class H_2 {
    public final EmojiEditTextHelper helper;

    public H_2(EditText editText) {
        this.helper = new EmojiEditTextHelper(editText);
    }
}
