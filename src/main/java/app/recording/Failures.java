package app.recording;

import java.io.Serializable;

import kotlin.Result.Failure;

/**
 * Lets Kotlin code hand a failure to Java in the form Java reads (kotlin.Result.Failure, which
 * Kotlin source cannot construct), e.g. AccompanimentDownloader's result for RecordingStartJob.
 */
public final class Failures {
    private Failures() {
    }

    public static Serializable of(Throwable error) {
        return new Failure(error);
    }
}
