// Stands in for the androidx.core.app.Person cast that NotificationCompatBuilder applies to each
// entry of its persons list (R8 left only this check; the lists RecordingService passes are empty).
package app.media;

public final class ParcelHelper {
    public static void checkElement(Object person) {
        androidx.core.app.Person checked = (androidx.core.app.Person) person;
    }
}
