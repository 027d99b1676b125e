/*
 * Groups members under an id and a declared size, and builds Member entries from parallel arrays.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class MemberList {
    private int id;
    private int size;
    private List<Member> members;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * Replaces the whole list. Slot i gets memberIds[i] and types[i] and position i, so ids {7,9}
     * with types {0,1} give two members at positions 0 and 1. types must be at least as long as
     * memberIds, and size is not updated to match.
     */
    public void buildMembers(int[] memberIds, int[] types) {
        members = new ArrayList<>();
        for (int index = 0; index < memberIds.length; index++) {
            Member member = new Member();
            member.setPosition(index);
            member.setMemberId(memberIds[index]);
            member.setType(types[index]);
            members.add(member);
        }
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
