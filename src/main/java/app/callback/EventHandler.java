/*
 * Receives a MeetingCommand with an untyped Object payload and returns nothing.
 */
package app.callback;

import app.model.MeetingTypes;

public interface EventHandler {
    void onEvent(MeetingTypes.MeetingCommand meetingCommand, Object data);
}
