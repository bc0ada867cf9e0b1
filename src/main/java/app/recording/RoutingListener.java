/*
 * Watches one audio route and stops recording when its routed device changes during recording.
 * Kind 0 stops with StopAction.RECORDING_ERROR and any other kind with StopAction.OUTPUT_CHANGED.
 * Both keep the last seen device id in the shared ObjectRef.
 */
package app.recording;

import kotlin.jvm.internal.Ref;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import kotlin.jvm.internal.Intrinsics;

/** 录制中音频路由（kind 0 为输入，其余为输出）切换到其它设备时停止录制。 */
public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
    public final int kind;
    /**
     * Holds the previous device id as an Integer. It is null before the first callback and after a
     * callback with no routed device.
     */
    public final Ref.ObjectRef route;

    public RoutingListener(Ref.ObjectRef route, int kind) {
        this.kind = kind;
        this.route = route;
    }

    @Override
    public void onRoutingChanged(AudioRouting routing) {
        switch (kind) {
            case 0: {
                AudioDeviceInfo device = routing.getRoutedDevice();
                Integer deviceId = device != null ? device.getId() : null;
                Object previous = route.element;
                // The first callback only records the id. A later change, such as from 5 to 7,
                // stops recording only while the state is recording and nothing is finalizing.
                if (previous != null && deviceId != null && !deviceId.equals(previous) && Intrinsics.areEqual(PracticeRecording.state, "recording") && !PracticeRecording.finalizing) {
                    PracticeRecording.INSTANCE.stop(true, StopAction.RECORDING_ERROR);
                }
                // This runs even when nothing stops, so a null device resets tracking and the next
                // real device is treated as a fresh start.
                route.element = deviceId;
                return;
            }
            default: {
                AudioDeviceInfo device = routing.getRoutedDevice();
                Integer deviceId = device != null ? device.getId() : null;
                Object previous = route.element;
                if (previous != null && deviceId != null && !deviceId.equals(previous) && Intrinsics.areEqual(PracticeRecording.state, "recording") && !PracticeRecording.finalizing) {
                    PracticeRecording.INSTANCE.stop(true, StopAction.OUTPUT_CHANGED);
                }
                route.element = deviceId;
                return;
            }
        }
    }
}
