/*
 * Tracks one participant's state in a meeting: id, name, join state, audio, video and aux flags,
 * speaking request, selection, and platform with its icon resource. setPlatform converts an
 * ordinal to MeetingTypes.Platform and immediately asks MeetingController for the matching icon,
 * which getResources returns. setAudioOpen also clears the speaking request.
 */
package com.branevia.api.model;

import app.conference.MeetingController;
import app.model.MeetingTypes;

public class ITCMember {

    private long id;
    private String name;
    private boolean join;
    private boolean audioOpen = false;//打开静音-》tMute不等于none(MUTED)
    private boolean videoOpen = false;//是否有视频--》tMute不等于进video(NVIDEO)
    private boolean auxOpen = false;
    private boolean applaySpeech = false;//是否申请发言
    private boolean selected = false;    //是否选中会场
    private int resources;
    private MeetingTypes.Platform platform;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MeetingTypes.Platform getPlatform() {
        return platform;
    }

    public int getResources() {
        // The lookup is retried only when the stored value is -1, which arises only if
        // getPlatformIcon returned -1. Before setPlatform the value is 0 and is returned as is.
        if (resources == -1) {
            resources = MeetingController.getInstance().getPlatformIcon(platform);
        }
        return resources;
    }

    public boolean isApplaySpeech() {
        return applaySpeech;
    }

    public boolean isAudioOpen() {
        return audioOpen;
    }

    public boolean isAuxOpen() {
        return auxOpen;
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVideoOpen() {
        return videoOpen;
    }

    public void setApplaySpeech(boolean applaySpeech) {
        this.applaySpeech = applaySpeech;
    }

    public void setAudioOpen(boolean audioOpen) {
        this.audioOpen = audioOpen;
        // Changing audio withdraws any speaking request, so call setApplaySpeech after
        // setAudioOpen to keep a request.
        this.applaySpeech = false;
    }

    public void setAuxOpen(boolean auxOpen) {
        this.auxOpen = auxOpen;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(int platform) {
        // An out-of-range ordinal throws ArrayIndexOutOfBoundsException before the icon is looked
        // up, leaving platform and resources unchanged.
        this.platform = MeetingTypes.Platform.values()[platform];
        this.resources = MeetingController.getInstance().getPlatformIcon(this.platform);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVideoOpen(boolean videoOpen) {
        this.videoOpen = videoOpen;
    }
}
