package app.recording;

public final class RecordingActiveCheck extends o2.e_2 implements n2.a_2 {
  public final int expectedGeneration;

  public RecordingActiveCheck(final int expectedGeneration) {
    super(0);
    this.expectedGeneration = expectedGeneration;
  }

  @Override
  public final Object a() {
    // True once the generation has moved on, meaning the caller's work is stale.
    return expectedGeneration != PracticeRecording.generation;
  }
}
