/*
 * Callbacks for page, background, stroke, draw-command and image notifications. Every method
 * returns an OperationResult, so each notification hands an outcome back to whoever invokes it.
 * Pages are referred to by int ids, and strokes arrive as DrawShape lists.
 */
package app.callback;

import app.model.BackgroundList;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.MeetingTypes;

import android.graphics.drawable.Drawable;

import java.util.List;

public interface ImageService {
    MeetingTypes.OperationResult onPageAdded(int width, int height);

    MeetingTypes.OperationResult onPageLoaded(int id, BackgroundList backgroundList);

    MeetingTypes.OperationResult onBackgroundChanged(int id, String name, Drawable drawable);

    MeetingTypes.OperationResult onStrokesReceived(int id, List<DrawShape> shapes, boolean flag);

    MeetingTypes.OperationResult onPageCleared(int pageIndex, boolean notesCleared, boolean imageCleared);

    /**
     * Same signature as LiveService.onToggleAction, so a class implementing both interfaces
     * satisfies them with one method.
     */
    MeetingTypes.OperationResult onToggleAction(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult onRemoteStrokes(List<DrawShape> shapes);

    MeetingTypes.OperationResult onStrokeDeleted(int first, int second);

    MeetingTypes.OperationResult onImageInfo(int id, String name);

    MeetingTypes.OperationResult onDrawCommands(List<DrawCommand> commands);

    MeetingTypes.OperationResult onOperationResult(int id);

    MeetingTypes.OperationResult onPageStrokes(int id, List<DrawShape> shapes);

    MeetingTypes.OperationResult onPageCountChanged(int id);
}
