// Stand-in for the device microphone: a paced 48 kHz tone whose reads take real time, with sample timestamps and the input route the system picks.
package com.drarania.harmonicahome.recording;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.AudioTimestamp;
import android.os.Handler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class Microphone {
  /**
   * Static, so route reaches the listeners of every recorder made in the test.
   */
  static final List<Consumer<AudioDeviceInfo>> routeListeners = new ArrayList<>();
  private static AudioDeviceInfo routed;
  @RealObject AudioRecord record;
  private long startNs;
  private long frames;
  private volatile boolean running;

  @Implementation
  protected static int native_get_min_buff_size(int rate, int channels, int format) {
    return 3840;
  }

  @Implementation
  protected int native_start(int event, int session) {
    // Starting resets the clock and frame count that pace the reads and the timestamps.
    startNs = System.nanoTime();
    frames = 0;
    running = true;
    return 0;
  }

  @Implementation
  protected void native_stop() {
    running = false;
  }

  @Implementation
  protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
    if (!running) {
      // -3 is AudioRecord.ERROR_INVALID_OPERATION, returned after stop or when the wait is
      // interrupted.
      return -3;
    }
    // A read returns no sooner than its last frame would have been captured: from a fresh start,
    // 480 frames at 48 kHz are due 10 ms after start.
    long due = startNs + (frames + size) * 1_000_000_000L / 48_000;
    long waitMs = (due - System.nanoTime()) / 1_000_000;
    try {
      if (waitMs > 0) {
        Thread.sleep(waitMs);
      }
    } catch (InterruptedException e) {
      return -3;
    }
    for (int i = 0; i < size; i++) {
      // A 440 Hz sine of amplitude 8000 whose phase follows the total frame count, so the tone
      // runs on unbroken across reads.
      data[offset + i] = (short) (8000 * Math.sin((frames + i) * 2 * Math.PI * 440 / 48_000));
    }
    frames += size;
    return size;
  }

  @Implementation
  protected int native_get_timestamp(AudioTimestamp timestamp, int timebase) {
    timestamp.framePosition = frames;
    // Matches the pacing of reads: frame n is stamped n / 48000 s after start.
    timestamp.nanoTime = startNs + frames * 1_000_000_000L / 48_000;
    return 0;
  }

  @Implementation
  protected void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener, Handler handler) {
    routeListeners.add(device -> handler.post(() -> {
      // The device is set before the listener runs, so a getRoutedDevice call inside the listener
      // already sees the new route.
      routed = device;
      listener.onRoutingChanged(record);
    }));
  }

  @Implementation
  protected AudioDeviceInfo getRoutedDevice() {
    return routed;
  }

  /** The system moves the recording to another input device (null: none), and tells the listeners. */
  static void route(AudioDeviceInfo device) {
    routeListeners.forEach(listener -> listener.accept(device));
  }

  /** The audio system's port ids: each device gets its own (Robolectric's builder gives all 0). */
  @Implements(AudioDeviceInfo.class)
  public static class Port {
    private static int last;
    private int id;

    @Implementation
    protected int getId() {
      // Each instance gets an id on its first call, counting up from 1, and keeps it.
      return id == 0 ? (id = ++last) : id;
    }
  }
}
