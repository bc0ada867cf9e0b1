/*
 * Returns true once PracticeRecording.generation differs from the value captured at construction,
 * meaning that generation is stale.
 */
package app.recording;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecordingActiveCheck extends Lambda implements Function0 {
  public final int expectedGeneration;

  public RecordingActiveCheck(final int expectedGeneration) {
    super(0);
    this.expectedGeneration = expectedGeneration;
  }

  @Override
  public final Object invoke() {
    return expectedGeneration != PracticeRecording.generation;
  }
}
