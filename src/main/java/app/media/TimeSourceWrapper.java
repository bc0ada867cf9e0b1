/*
 * Wraps a retry policy chosen by kind: kind 1 forwards a() and b() to a W0_2 built from the
 * timeout, and kind 0 wraps a kind-1 instance and rewrites its decision. withTime rebuilds a
 * wrapper of the same family with a new timeout.
 */
package app.media;

public final class TimeSourceWrapper implements y.M_2 {
    public final int kind;
    public final y.M_2 delegate;

    /**
     * Any kind other than 1 gets a nested kind-1 wrapper with the same timeout.
     */
    public TimeSourceWrapper(int i, long timeout) {
        this.kind = i;
        switch (i) {
            case 1:
                this.delegate = new W0_2(timeout, new F_2(timeout));
                return;
            default:
                this.delegate = new TimeSourceWrapper(1, timeout);
                return;
        }
    }

    @Override // y.M_2
    public final long a() {
        switch (this.kind) {
            case 0:
                return ((W0_2) ((TimeSourceWrapper) this.delegate).delegate).b;
            default:
                return ((W0_2) this.delegate).b;
        }
    }

    @Override // y.M_2
    public final y.L_2 b(E_2 retryInfo) {
        y.L_2 decision;
        switch (this.kind) {
            case 0:
                // When the inner decision's b flag is false, an N_2 failure with a above 0 yields
                // L_2.f and any other failure L_2.d; when it is true, L_2.e is returned.
                if (!((W0_2) ((TimeSourceWrapper) this.delegate).delegate).b(retryInfo).b) {
                    Throwable th = (Throwable) retryInfo.c;
                    if (th instanceof N_2) {
                        androidx.camera.core.Logger.e("CameraX", "The device might underreport the amount of the cameras. Finish the initialize task since we are already reaching the maximum number of retries.");
                        if (((N_2) th).a > 0) {
                            decision = y.L_2.f;
                        } else {
                            decision = y.L_2.d;
                        }
                    } else {
                        decision = y.L_2.d;
                    }
                } else {
                    decision = y.L_2.e;
                }
                return decision;
            default:
                return ((W0_2) this.delegate).b(retryInfo);
        }
    }

    public final y.M_2 withTime(long timeout) {
        // Kind 0 stays kind 0; any other kind yields kind 1.
        switch (this.kind) {
            case 0:
                return new TimeSourceWrapper(0, timeout);
            default:
                return new TimeSourceWrapper(1, timeout);
        }
    }
}
