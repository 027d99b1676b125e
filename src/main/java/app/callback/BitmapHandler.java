/*
 * Callback that processes one Bitmap and answers with an OperationResult.
 */
package app.callback;

import android.graphics.Bitmap;

import app.model.MeetingTypes;

public interface BitmapHandler {
    MeetingTypes.OperationResult process(Bitmap bitmap);
}
