/*
 * Supplies threads that are all named "kq-image-saver" and marked as daemon, so they do not block
 * JVM exit.
 */
package app.imagesaver;

import java.util.concurrent.ThreadFactory;

public final class ImageSaverThreadFactory implements ThreadFactory {
   @Override
    public final Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "kq-image-saver");
      thread.setDaemon(true);
      return thread;
   }
}
