// Stands in for camera-view's PreviewView.ImplementationMode as PreviewView stores it.
package Z;

public class g_2 {
}
