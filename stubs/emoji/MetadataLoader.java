// Stands in for androidx.emoji2.text.EmojiCompat.MetadataRepoLoader.
package emoji;

import androidx.emoji2.text.EmojiCompat;

public interface MetadataLoader extends EmojiCompat.MetadataRepoLoader {
}
