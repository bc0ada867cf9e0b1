/*
 * Runnable for recording-control steps on the main handler, chosen by kind: 0 and 1 stop an active
 * capture, 2 starts the countdown, and any other kind does nothing.
 */
package app.recording;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 主线程执行的录制控制动作：0 焦点丢失停止，1 采集内容不可见时停止，2 开始倒计时。
 */
public final class ScheduledAction implements Runnable {
    public final int kind;

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PracticeRecording recording = PracticeRecording.INSTANCE;
                // Stops only if a capture exists, so a focus loss with nothing being captured is
                // ignored.
                if (PracticeRecording.getHasCapture()) recording.stop(true, StopAction.RESET);
                return;
            }
            case 1: {
                // This runs 1.5 s after capture became hidden. If pendingFrame became true again
                // in the meantime, or finalizing began, the stop is dropped.
                if (PracticeRecording.pendingFrame || PracticeRecording.finalizing) return;
                PracticeRecording recording = PracticeRecording.INSTANCE;
                if (PracticeRecording.getHasCapture() && CollectionsKt.listOf(new String[]{"countdown", "recording"}).contains(PracticeRecording.state)) {
                    recording.stop(true, StopAction.COUNTDOWN_END);
                }
                return;
            }
            case 2: {
                PracticeRecording.INSTANCE.startCountdown();
                return;
            }
            default:
                return;
        }
    }

    public ScheduledAction(int kind) {
        this.kind = kind;
    }
}
