// Stand-in for kotlin.ranges.IntProgression as the inlined trimIndent of LinkHookScript reads it (first = a, last = b).
package s2;

public class a_2 {
    public final int a;
    public final int b;

    public a_2(int first, int last) {
        this.a = first;
        this.b = last;
    }
}
