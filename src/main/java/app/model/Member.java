/*
 * Describes one member's slot in a layout: member id, name, position, and which source stream to
 * show. MemberList creates these from parallel arrays of ids and types.
 */
package app.model;

import app.model.MeetingTypes.SourceType;

public class Member {

    /**
     * Stored as a long but set through an int, so setMemberId cannot set ids beyond the int range.
     */
    private long memberId;
    // A member placed in a layout without a type shows its main stream.
    private SourceType type = SourceType.MAIN;
    private String name;
    private int position;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Takes a SourceType ordinal; a negative or too-large index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setType(int typeIndex) {
        this.type = SourceType.values()[typeIndex];
    }

    public SourceType getType() {
        return type;
    }

    @Override
    public String toString() {
        // One "key=>value" line per field, newline-terminated, for logging.
        return new StringBuffer()
                .append("memberId=>" + memberId + "\n")
                .append("name=>" + name + "\n")
                .append("type=>" + type + "\n")
                .append("position=>" + position + "\n")
                .toString();
    }
}
