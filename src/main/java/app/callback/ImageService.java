package app.callback;

import app.model.BackgroundList;
import app.model.DrawCommand;
import app.model.DrawShape;
import app.model.MeetingTypes;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Image and whiteboard operations: size, backgrounds, shapes and draw commands.
 */
public interface ImageService {
    MeetingTypes.OperationResult setSize(int width, int height);

    MeetingTypes.OperationResult setBackground(int id, BackgroundList backgroundList);

    MeetingTypes.OperationResult setDrawable(int id, String name, Drawable drawable);

    /**
     * The boolean flag goes with the shape list to the implementer.
     */
    MeetingTypes.OperationResult drawShapes(int id, List<DrawShape> shapes, boolean flag);

    MeetingTypes.OperationResult setFlags(int id, boolean firstFlag, boolean secondFlag);

    MeetingTypes.OperationResult toggleImage(MeetingTypes.ToggleAction toggleAction);

    MeetingTypes.OperationResult setShapes(List<DrawShape> shapes);

    MeetingTypes.OperationResult moveImage(int first, int second);

    MeetingTypes.OperationResult setImageName(int id, String name);

    /**
     * Runs a batch of draw commands in one call.
     */
    MeetingTypes.OperationResult executeCommands(List<DrawCommand> commands);

    MeetingTypes.OperationResult removeImage(int id);

    MeetingTypes.OperationResult replaceShapes(int id, List<DrawShape> shapes);

    MeetingTypes.OperationResult hideImage(int id);
}
