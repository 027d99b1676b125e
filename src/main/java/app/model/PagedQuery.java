/*
 * Carries paging parameters for a list query: page number and size (default 0 and 10), an offset,
 * a cursor that starts at -1, an optional list of ids and an enabled flag. ids is public, so it
 * can be set directly as well as through its setter, and it stays null unless assigned.
 */
package app.model;

import java.util.List;

public class PagedQuery {
    private int pageNo = 0;
    private int pageSize = 10;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private int offset;
    private long cursor = -1;

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Long> ids;
    private boolean enabled;

    public long getCursor() {
        return cursor;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
