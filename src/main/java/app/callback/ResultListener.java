/*
 * Delivers an int with a ViewState and returns an OperationResult.
 */
package app.callback;

import app.model.MeetingTypes;
import app.model.ViewState;

public interface ResultListener {
    MeetingTypes.OperationResult onResult(int value, ViewState state);
}
