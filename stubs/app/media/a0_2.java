// Stands in for camera-view's PreviewView surface-provider lambdas (kind 5: transformation info listener,
// kind 6: surface-not-in-use callback).
package app.media;

public final class a0_2 {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public a0_2(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }
}
