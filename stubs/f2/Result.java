// Stands in for boxing kotlin.Result from Java (a value class Java cannot box or unbox): holds the
// value, or a kotlin.Result.Failure when the work failed.
package f2;

import kotlin.Result.Failure;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /** The exception of a kotlin.Result.Failure, else null. */
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
