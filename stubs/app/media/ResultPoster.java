// Stands in for shrunk CameraX capture/state callbacks kept in callback lists (camera-video, camera2).
package app.media;

public class ResultPoster {
}
