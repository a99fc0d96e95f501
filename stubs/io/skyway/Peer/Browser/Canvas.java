// Stand-in for the SkyWay Android SDK, written for this project: a view that records which stream
// it shows. It draws nothing.
package io.skyway.Peer.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Shows at most one stream, set by MediaStream.addVideoRenderer. */
public class Canvas extends View {

    public enum ScalingEnum {
        ASPECT_FIT
    }

    public boolean mirror;
    public ScalingEnum scaling = ScalingEnum.ASPECT_FIT;
    MediaStream stream;

    public Canvas(Context context) {
        super(context);
    }

    public Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stream shown now, or null. */
    public MediaStream getStream() {
        return stream;
    }
}
