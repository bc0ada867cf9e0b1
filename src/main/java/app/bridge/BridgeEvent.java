/*
 * Enumerates the bridge events, each constant holding a fixed string name in its public eventName
 * field.
 */
package app.bridge;

// bridge 事件及其名称
public enum BridgeEvent {
    APP_RESUME( "appResume"),
    PAGE_APPEAR("pageAppear"),
    RECORDING_STATE("recordingState"),
    RECORDING_WORKS_CHANGED("recordingWorksChanged");
    public final String eventName; // 事件名称
    BridgeEvent(String eventName) {  // 构造函数
        this.eventName = eventName;  // 保存事件名称
    }
}
