/*
 * Describes one decoder display window as four integers: an index, the member and stream shown,
 * and the output port in sort. Setters store the values unchanged. toString prints each one as a
 * name==>value line.
 */
package com.branevia.api.model;

public class ITCDecoderWindow {

    private int index; //序列号
    private int memberId; //选看的终端码流id
    private int streamId; //设置码流id
    private int sort; //显示通道端口

    public int getIndex() {
        return index;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getSort() {
        return sort;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /**
     * Each field goes on its own line, and a line of dashes closes the block so consecutive
     * windows stay apart in a log.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("index==>" + index + "\n");
        sb.append("memberId==>" + memberId + "\n");
        sb.append("streamId==>" + streamId + "\n");
        sb.append("sort==>" + sort + "\n");
        sb.append("----------------");
        return sb.toString();
    }
}
