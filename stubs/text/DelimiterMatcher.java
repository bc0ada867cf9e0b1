// Stand-in for the private lambda of kotlin.text.StringsKt.rangesDelimitedBy: finds the next of several delimiters.
package text;

import java.util.List;

public final class DelimiterMatcher {
    public final List delimiters;
    public final boolean ignoreCase;

    public DelimiterMatcher(List delimiters, boolean ignoreCase) {
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    /** Index and length of the first delimiter found at or after from (the list order decides at one index), or null. */
    public int[] find(CharSequence input, int from) {
        String text = input.toString();
        for (int i = from; i < text.length(); i++) {
            for (Object delimiter : this.delimiters) {
                String d = (String) delimiter;
                // Empty delimiters are skipped here, while Kotlin's split matches an empty
                // delimiter at every index.
                if (d.length() > 0 && text.regionMatches(this.ignoreCase, i, d, 0, d.length())) {
                    return new int[]{i, d.length()};
                }
            }
        }
        return null;
    }
}
