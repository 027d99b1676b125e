package app.model;

/**
 * An event that the conference code posts to the screens (SystemUtils.sendMessage): a type code
 * and a payload whose class depends on the type, e.g. 10/11 a ToggleAction, 20 an int[], 21 a
 * VcsLayout, 22 a member list, 24 a CameraControl, 2 an Object[]{name, DialType}.
 */
public class CallEvent {
    private final int type;
    /**
     * Both fields are final, so an event can't be retargeted after posting. The payload object
     * itself may still change.
     */
    private final Object data;

    public CallEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
