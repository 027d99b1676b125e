/*
 * Holds a projection manager, a ScreenRecorder and a context as private fields, with no methods.
 */
package app.audio;

import android.content.Context;
import android.media.projection.MediaProjectionManager;

public class ScreenCaptureConfig {
    private MediaProjectionManager projectionManager;
    private ScreenRecorder projectionHolder;
    private Context context;
}
