// Stands in for camera2's workaround RequestMonitor with its private list of request futures.
package app.media;

import java.util.ArrayList;

public class RequestMonitor {
    public final Object pendingFutures = new ArrayList();
}
