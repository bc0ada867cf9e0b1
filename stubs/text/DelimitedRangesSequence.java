// Stand-in for kotlin.text.DelimitedRangesSequence (package-private in kotlin-stdlib): the index ranges between delimiters.
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.ranges.IntRange;

public final class DelimitedRangesSequence implements Iterable {
    public final CharSequence input;
    public final int startIndex;
    public final int limit;
    public final DelimiterMatcher getNextMatch;

    /** limit 0 means no limit. */
    public DelimitedRangesSequence(CharSequence input, int startIndex, int limit, DelimiterMatcher getNextMatch) {
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = getNextMatch;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            int position = startIndex;
            int count = 0;
            boolean done = false;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public Object next() {
                if (done) {
                    throw new NoSuchElementException();
                }
                int[] match = (limit > 0 && ++count >= limit) ? null : getNextMatch.find(input, position);
                if (match == null) {
                    done = true;
                    return new IntRange(position, input.length() - 1);
                }
                IntRange range = new IntRange(position, match[0] - 1);
                // Unlike Kotlin, which searches again from one past a zero-length delimiter, an
                // empty match leaves position where it was, so that match comes back each time.
                position = match[0] + match[1];
                return range;
            }
        };
    }
}
