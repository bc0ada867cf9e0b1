// Stands in for emoji2's FontRequestEmojiCompatConfig with its protected metadata loader.
package emoji;

public class FontConfig {
    public Object loader;
}
