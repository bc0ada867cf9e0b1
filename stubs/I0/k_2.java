// Stands in for androidx.emoji2.text.EmojiCompat.MetadataRepoLoader (load under the shrunk name h).
package I0;

import androidx.emoji2.text.EmojiCompat;

public interface k_2 {
    void h(EmojiCompat.MetadataRepoLoaderCallback callback);
}
