// Stands in for emoji2's private FontRequestEmojiCompatConfig.FontRequestMetadataLoader fields (lock, executor).
package emoji;

import java.util.concurrent.Executor;

public class FontLoader {
    public final Object lock = new Object();
    public Executor executor;
}
