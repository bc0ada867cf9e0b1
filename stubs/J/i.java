// Stands in for camera-video's package-private VideoEncoderSession (l = terminateNow).
package J;

public class i {
    /**
     * Always throws, whereas the real terminateNow ends the encoder session.
     */
    public void l() {
        throw new UnsupportedOperationException("VideoEncoderSession is not public");
    }
}
