/*
 * invoke ignores its argument and always returns Unit. super(1) declares the one-argument arity
 * Function1 needs.
 */
package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Reply to the stop that leaving the practice page started (kind 2): once the recording has been
 * finalized, the page that was left is finished.
 */
public final class LeaveReply extends Lambda implements Function1 {
    public final int kind;
    public final Activity activity;

    public LeaveReply(int kind, Activity activity) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object result) {
        // The isFinishing check keeps a page that is already finishing from getting a second
        // finish call.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
