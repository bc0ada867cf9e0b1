// Stand-in for kotlin.ranges.IntRange (an inclusive range of indices) as LinkHookScript reads it.
package s2;

public final class c_2 extends a_2 {
    public c_2(int first, int last) {
        super(first, last);
    }
}
