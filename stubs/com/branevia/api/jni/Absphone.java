// Stand-in for the vendor's native media and signalling library (com.branevia.api.jni.Absphone:
// VCS/H.323/SIP signalling, RTMP, codecs, the RK decoder windows). The library can't be had, so this
// plain Java class keeps the settings it is given and answers log-in, join and call through the
// paths the Java code reads: the MeetingMsgQueue's polling (ServerStatus modes 4, 6, 7, 22, 52) and
// the static on* entry points. Log-in, booking and removing meetings go to the conference server
// stand-in (standin.conference.ConferenceServer), which keeps the users and meetings; the conference
// list it pushes holds the logged-in user's meetings. A VCS call dials into the meeting's call that the
// conference server stand-in keeps (its terminals, their microphones, speech requests, the chair): the
// terminal hears of each change in it as the library reports them (modes 15, 16, 23, 27, 28, 36, 7 and
// camera events), and its own requests (mute, chair, floor, invite, hang-up, PTZ) change it there.
// The websocket joins the server's room of the meeting: whiteboard strokes and clears, new votes and
// chat reach the others in it (mode 52 pushes, mode 33 chat). A live viewer's request to join the
// meeting it watches goes to the server for the chair to answer: sent (mode 39), refused (mode 48), or
// let in (mode 6, then the call into that meeting). Media calls accept frames (the H.264 ones counted by
// stream) and do nothing more; rgbaToI420 converts a frame to the size asked.
package com.branevia.api.jni;

import android.view.Surface;

import app.audio.MeetingMsgQueue;
import app.constants.AppConstants;
import app.callback.VideoFrameSink;
import app.model.CallEvent;
import app.model.MeetingInfo;
import app.model.DialTarget;
import app.model.MeetingTypes;
import app.model.ServerStatus;
import app.model.VcsUser;

import com.branevia.api.model.ITCAudio3A;
import com.branevia.api.model.ITCDecoderWindow;
import com.branevia.api.model.ITCGkParams;
import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMediaInfo;
import com.branevia.api.model.ITCMeeting;
import com.branevia.api.model.ITCMeetingLiveResult;
import com.branevia.api.model.ITCMember;
import com.branevia.api.model.ITCSipParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.conference.ConferenceServer;

public class Absphone {

    private static Absphone instance;
    private static final List<ITCMeeting> meetings = new ArrayList<>();
    private static final List<ITCLiveMemberInfo> liveMembers = new ArrayList<>();
    private static long localTerminalId = 0;
    private static long chairmanId = -1;

    private final Map<String, String> config = new HashMap<>();
    private final Map<MeetingTypes.PanelType, Boolean> panels = new EnumMap<>(MeetingTypes.PanelType.class);
    private final Map<String, Integer> encoderBitrates = new HashMap<>();
    private final ITCGkParams gk = new ITCGkParams();
    private final ITCSipParams sip = new ITCSipParams();
    private final ITCAudio3A audio3A = new ITCAudio3A();
    private static final int CAPACITY = 100;
    private final java.util.Random random = new java.util.Random();
    private ConferenceServer loginServer;
    private int loginUserId;
    private String terminalName = "";
    private String currentCall;
    /** The meeting whose chair let this live viewer in, until the app moves into it. */
    private String liveApproved;
    private long callStart;
    /** The VCS call in progress: the server and meeting number, this terminal, and the terminals last reported. */
    private ConferenceServer callServer;
    private String callNumber;
    private ConferenceServer.Terminal self;
    private final Map<Long, ConferenceServer.Terminal> shown = new HashMap<>();
    private ConferenceServer socketServer;
    private String socketId;
    private int answerMode;
    private int rtmpCacheSec = 5;
    private int ptzDirection;
    private boolean vcsLogined, websocketConnected, h239Open, audioOpen = true;
    private final java.util.concurrent.atomic.AtomicIntegerArray h264Frames = new java.util.concurrent.atomic.AtomicIntegerArray(2);
    private boolean audioRtpOverTcp, videoRtpOverTcp, autoAnswerMute, eliminateMosaic, chairmanSyncAction,
            fec, flowControl, h245Tunneling, hardwareDecoder, rtpSendPortDetection, syncPolling,
            overwriteLocalUsername;

    public static synchronized Absphone getInstance() {
        if (instance == null) {
            instance = new Absphone();
        }
        return instance;
    }

    // ---- static entry points (the native side calls these; Java code calls them too) ----

    public static synchronized List<ITCMeeting> getMeetings() {
        return new ArrayList<>(meetings);
    }

    public static synchronized List<ITCLiveMemberInfo> listLiveMemberInfos() {
        return new ArrayList<>(liveMembers);
    }

    public static long getChairmanID() {
        return chairmanId;
    }

    public static long getLocalTerminalID() {
        return localTerminalId;
    }

    /** The conference list changed: keep it and tell the queue (mode 4 raises MEETING_LIST). */
    public static void onUpdateConferenceList(List<ITCMeeting> list) {
        synchronized (Absphone.class) {
            meetings.clear();
            meetings.addAll(list);
        }
        post(4, null, 0, null);
    }

    /** A websocket message arrived: mode 52 is the queue's server-push handler. */
    public static void onWebsocketReceivedData(String data, int source) {
        post(52, data, source, null);
    }

    public static void onDecodeVideoFrame(byte[] frame, int size, int format, int frameIndex, int window,
                                          int stream, boolean keyFrame, boolean aux, int rotation) {
    }

    private static void post(int mode, String title, int count, Object data) {
        MeetingMsgQueue.getInstance().enqueue(status(mode, title, count, data));
    }

    private static ServerStatus status(int mode, String title, int count, Object data) {
        ServerStatus status = new ServerStatus();
        status.setMode(mode);
        status.setTitle(title);
        status.setCount(count);
        status.setData(data);
        return status;
    }

    // ---- set-up and settings ----

    public int init() {
        return 0;
    }

    public int configSetString(String key, String value) {
        config.put(key, value);
        return 0;
    }

    public String getAppVersion() {
        return "1.0.0";
    }

    public String getTerminalName() {
        return terminalName;
    }

    public int setTerminalName(String name) {
        terminalName = name == null ? "" : name;
        return 0;
    }

    public int getAnswerMode() {
        return answerMode;
    }

    public int setAnswerMode(int mode) {
        answerMode = mode;
        return 0;
    }

    public int enableAudioRTPOverTCPMode(boolean on) {
        audioRtpOverTcp = on;
        return 0;
    }

    public boolean getAudioRTPOverTCPStatus() {
        return audioRtpOverTcp;
    }

    public int enableVideoRTPOverTCPMode(boolean on) {
        videoRtpOverTcp = on;
        return 0;
    }

    public boolean getVideoRTPOverTCPStatus() {
        return videoRtpOverTcp;
    }

    public int enableAutoAnswerMute(boolean on) {
        autoAnswerMute = on;
        return 0;
    }

    public boolean isAutoAnswerMuteEnabled() {
        return autoAnswerMute;
    }

    public int enableEliminateMosaic(boolean on) {
        eliminateMosaic = on;
        return 0;
    }

    public boolean getEliminateMosaicStatus() {
        return eliminateMosaic;
    }

    public int enableExecuteChairmanSyncAction(boolean on) {
        chairmanSyncAction = on;
        return 0;
    }

    public boolean getExecuteChairmanSyncActionStatus() {
        return chairmanSyncAction;
    }

    public int enableFEC(boolean on) {
        fec = on;
        return 0;
    }

    public boolean isFECEnabled() {
        return fec;
    }

    public int enableFlowControl(boolean on) {
        flowControl = on;
        return 0;
    }

    public boolean isFlowControlEnabled() {
        return flowControl;
    }

    public int enableH245Tunneling(boolean on) {
        h245Tunneling = on;
        return 0;
    }

    public boolean isH245TunnelingEnabled() {
        return h245Tunneling;
    }

    public int enableHardwareDecoder(boolean on) {
        hardwareDecoder = on;
        return 0;
    }

    public boolean isHardwareDecodeEnabled() {
        return hardwareDecoder;
    }

    public int enableRTPSendPortDetection(boolean on) {
        rtpSendPortDetection = on;
        return 0;
    }

    public boolean isRTPSendPortDetectionEnabled() {
        return rtpSendPortDetection;
    }

    public int enableSyncPolling(boolean on) {
        syncPolling = on;
        return 0;
    }

    public boolean getSyncPollingStatus() {
        return syncPolling;
    }

    public int enableVCSOverWriteLocalUsername(boolean on) {
        overwriteLocalUsername = on;
        return 0;
    }

    public boolean getVCSOverWriteLocalUsernameStatus() {
        return overwriteLocalUsername;
    }

    public int setAudioEncoderParameters(boolean aec, boolean ns, boolean agc) {
        audio3A.setAec(aec);
        audio3A.setNs(ns);
        audio3A.setAgc(agc);
        return 0;
    }

    public int getAudioEncoderParameters(ITCAudio3A out) {
        out.setAec(audio3A.isAec());
        out.setNs(audio3A.isNs());
        out.setAgc(audio3A.isAgc());
        return 0;
    }

    public int getRTMPLocalCacheSec() {
        return rtmpCacheSec;
    }

    public int setRTMPLocalCacheSec(int seconds) {
        rtmpCacheSec = seconds;
        return 0;
    }

    public int setGKParameters(boolean enable, String ip, String e164, String name, String password) {
        gk.setEnable(enable);
        gk.setIp(ip);
        gk.setE164(e164);
        gk.setName(name);
        gk.setPassword(password);
        return 0;
    }

    public int getGKParameters(ITCGkParams out) {
        out.setEnable(gk.isEnable());
        out.setIp(gk.getIp());
        out.setE164(gk.getE164());
        out.setName(gk.getName());
        out.setPassword(gk.getPassword());
        out.setRegistered(false);
        return 0;
    }

    public int setSipParams(ITCSipParams p) {
        copySip(p, sip);
        return 0;
    }

    public int getSipParams(ITCSipParams out) {
        copySip(sip, out);
        return 0;
    }

    private static void copySip(ITCSipParams from, ITCSipParams to) {
        to.setEnable(from.isEnable());
        to.setEnableReg(from.isEnableReg());
        to.setReg(from.isReg());
        to.setProtocol(from.getProtocol());
        to.setRegTimeout(from.getRegTimeout());
        to.setUserName(from.getUserName());
        to.setAuthName(from.getAuthName());
        to.setPassword(from.getPassword());
        to.setDomain(from.getDomain());
        to.setProxies(from.getProxies());
    }

    public boolean getRkIODeviceStatus(MeetingTypes.PanelType panel) {
        return Boolean.TRUE.equals(panels.get(panel));
    }

    public boolean setRkIODeviceStatus(MeetingTypes.PanelType panel, boolean on) {
        panels.put(panel, on);
        return true;
    }

    public int getTerminalEncoderBitrate(long terminalId, boolean main) {
        Integer kbps = encoderBitrates.get(terminalId + ":" + main);
        return kbps == null ? 0 : kbps;
    }

    public int setTerminalEncoderBitrate(long terminalId, boolean main, int kbps) {
        encoderBitrates.put(terminalId + ":" + main, kbps);
        return 0;
    }

    public int getPTZControlDirection() {
        return ptzDirection;
    }

    public int setPTZControlDirection(int direction) {
        ptzDirection = direction;
        return 0;
    }

    public int getMediaInformation(int type, ITCMediaInfo local, ITCMediaInfo remote) {
        return 0;
    }

    public void setMediaService(VideoFrameSink sink) {
    }

    // ---- log-in, meetings, calls ----

    public int loginRelatedInfoRequest(String server, int timeout) {
        return 0;
    }

    /**
     * The log-in is checked by the conference server stand-in and answered through the queue: mode 22
     * carries the user; the conference list of the user's meetings follows.
     */
    public int loginVCS(String name, String password, String server, String extra) {
        if (name == null || name.isEmpty()) {
            return 1;
        }
        ConferenceServer conference = server(server);
        ConferenceServer.User account = conference == null ? null : conference.login(name, password);
        if (account == null) {
            return conference == null ? 1 : ConferenceServer.WRONG_PASSWORD;
        }
        vcsLogined = true;
        loginServer = conference;
        loginUserId = account.id;
        VcsUser user = new VcsUser();
        user.setAccount(name);
        user.setNickname(account.nickname);
        user.setEnterprise(account.enterprise);
        post(22, null, 0, user);
        pushConferenceList(host(server));
        return 0;
    }

    public int logoutVCS() {
        vcsLogined = false;
        loginServer = null;
        return 0;
    }

    /** The conference server stand-in for "host:port" (a VCS or web port of the configured conference server). */
    private static ConferenceServer server(String address) {
        String port = address == null ? "" : address.substring(address.lastIndexOf(':') + 1);
        ConferenceServer conference = port.matches("\\d+") ? ConferenceServer.at(Integer.parseInt(port)) : null;
        return conference != null ? conference : ConferenceServer.at(AppConstants.ServerConfig.port(-1));
    }

    private static String host(String address) {
        return address.indexOf(':') < 0 ? address : address.substring(0, address.lastIndexOf(':'));
    }

    /** As the signalling server does after log-in and after each change: the meetings the user belongs to. */
    private void pushConferenceList(String host) {
        ConferenceServer conference = loginServer;
        if (conference == null) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<ITCMeeting> list = new ArrayList<>();
        for (ConferenceServer.Meeting m : conference.meetings()) {
            if (!m.members.contains(loginUserId)) {
                continue;
            }
            ITCMeeting meeting = new ITCMeeting();
            meeting.setAddress(m.number + "@" + host);
            meeting.setMt_id(m.id);
            meeting.setName(m.name);
            meeting.setPassword(m.password);
            meeting.setStartTime(m.startTime);
            meeting.setEndTime(m.endTime);
            meeting.setCapacity(CAPACITY);
            meeting.setOnline((int) conference.call(m.number).stream().filter(t -> t.joined).count());
            meeting.setLiveAddress(m.liveStatus == 0 ? "" : "rtmp://" + host + "/live/" + m.number);
            meeting.setMeetingType(MeetingTypes.AccessType.PRIVATE.ordinal());
            meeting.setStatus((now.compareTo(m.startTime) < 0 ? MeetingTypes.FileStatus.READY
                    : !m.endTime.isEmpty() && now.compareTo(m.endTime) > 0 ? MeetingTypes.FileStatus.STOPPED
                    : MeetingTypes.FileStatus.WORKING).ordinal());
            list.add(meeting);
        }
        onUpdateConferenceList(list);
    }

    public boolean isVCSLogined() {
        return vcsLogined;
    }

    public void clearConferenceList() {
        synchronized (Absphone.class) {
            meetings.clear();
        }
    }

    /** Looks the meeting up on the conference server: its address to dial, or the server's NOT_FOUND code. */
    public int joinMeeting(boolean secure, String host, int port, String meetingNumber, ITCMeetingLiveResult result) {
        ConferenceServer conference = server(host + ":" + port);
        ConferenceServer.Meeting meeting = conference == null ? null : conference.meeting(meetingNumber);
        if (meeting == null) {
            result.setCode(ConferenceServer.NOT_FOUND);
            return conference == null ? 1 : 0;
        }
        fillMeeting(host + ":" + port, meeting.id, meeting.number, result);
        // The server hands the joining terminal the md5 of the meeting's password (the conference list carries it plain).
        result.setMeetingPassword(meeting.password.isEmpty() ? "" : app.constants.SystemUtils.md5(meeting.password));
        return 0;
    }

    /** The live (RTMP) address of a meeting of the conference server, found by number or id. */
    public int getConferenceLiveAddress(boolean secure, String host, int port, String meetingId, String meetingNumber,
                                        ITCMeetingLiveResult result) {
        ConferenceServer conference = server(host + ":" + port);
        ConferenceServer.Meeting meeting = conference == null ? null
                : conference.meeting(meetingNumber == null || meetingNumber.isEmpty() ? meetingId : meetingNumber);
        if (meeting == null) {
            result.setCode(ConferenceServer.NOT_FOUND);
            return 0;
        }
        fillMeeting(host, meeting.id, meeting.number, result);
        result.setLiveAddress("rtmp://" + host + ":" + port + "/live/" + meeting.number);
        result.setLivePassword(meeting.livePassword);
        return 0;
    }

    /**
     * Books the meeting on the conference server (an instant meeting, with no subject, is named after its
     * number) with the members' ids joined by ";", and pushes the new conference list.
     */
    public int createQuickMeeting(boolean secure, String host, int port, String chairmanPassword, String number,
                                  String password, String livePassword, String name, String startTime, String endTime,
                                  String members, int userId, boolean instant, ITCMeetingLiveResult result) {
        ConferenceServer conference = server(host + ":" + port);
        if (conference == null) {
            result.setCode(ConferenceServer.NOT_FOUND);
            return 1;
        }
        if (number == null || number.isEmpty()) {
            do {
                number = Integer.toString(100000 + random.nextInt(900000));
            } while (conference.meeting(number) != null);
        }
        ConferenceServer.Meeting meeting = conference.bookMeeting(number, instant && (name == null || name.isEmpty()) ? number : name,
                password, userId, startTime == null || startTime.isEmpty() ? null : startTime, endTime);
        if (meeting == null) {
            result.setCode(ConferenceServer.BAD_FIELD);
            return 0;
        }
        meeting.chairmanPassword = chairmanPassword; // handed to each terminal that joins, which asks for it before taking the chair
        for (String member : members == null ? new String[0] : members.split(";")) {
            if (member.matches("\\d+")) {
                conference.addMember(meeting.id, Integer.parseInt(member));
            }
        }
        fillMeeting(host, meeting.id, meeting.number, result);
        result.setMeetingPassword(password);
        result.setLivePassword(livePassword);
        conference.setLivePassword(meeting.id, livePassword);
        pushConferenceList(host);
        return 0;
    }

    private static int fillMeeting(String host, String meetingId, String meetingNumber, ITCMeetingLiveResult result) {
        String number = meetingNumber == null || meetingNumber.isEmpty() ? meetingId : meetingNumber;
        if (number == null || number.isEmpty()) {
            return 1;
        }
        result.setCode(0);
        result.setMeetingId(meetingId);
        result.setMeetingNumber(number);
        result.setMeetingAddress(number + "@" + host);
        return 0;
    }

    /** Removes the meeting (by id or number) on the conference server and pushes the new conference list. */
    public int removeMeeting(boolean secure, String host, int port, String meetingNumber) {
        ConferenceServer conference = server(host + ":" + port);
        if (conference == null || !conference.removeMeeting(meetingNumber)) {
            return ConferenceServer.NOT_FOUND;
        }
        pushConferenceList(host);
        return 0;
    }

    public int stopMeeting(boolean secure, String host, int port, String meetingNumber) {
        return 0;
    }

    /**
     * The call is answered through the queue: mode 6 carries the protocol the call runs on. A VCS call
     * ("VCS:number@host:port", or a number on the configured server) joins the meeting's call: then come the
     * meeting (mode 23), its terminals (mode 15) and its chair (mode 16). A meeting that isn't there refuses
     * the call: its error code (mode 36, the server's code + 10000) and the end of the session (mode 7).
     */
    public int makeCall(String address) {
        if (address == null || address.isEmpty()) {
            return 1;
        }
        currentCall = address;
        callStart = System.currentTimeMillis();
        MeetingTypes.ConnectionProtocol protocol = address.startsWith("H323:") ? MeetingTypes.ConnectionProtocol.H323
                : address.startsWith("SIP:") ? MeetingTypes.ConnectionProtocol.SIP : MeetingTypes.ConnectionProtocol.VCS;
        post(6, null, protocol.ordinal(), null);
        if (protocol != MeetingTypes.ConnectionProtocol.VCS) {
            return 0;
        }
        return joinCall(address);
    }

    /** Joins the meeting's call of a VCS address: the meeting (mode 23), its terminals (15) and chair (16), or its refusal (36, 7). */
    private int joinCall(String address) {
        String target = address.startsWith("VCS:") ? address.substring(4) : address;
        int at = target.indexOf('@');
        ConferenceServer conference = at >= 0 ? server(target.substring(at + 1)) : loginServer != null ? loginServer : server(null);
        ConferenceServer.Meeting meeting = conference == null ? null : conference.meeting(at >= 0 ? target.substring(0, at) : target);
        if (meeting == null) {
            int code = 10000 + (conference == null ? ConferenceServer.BAD_FIELD : ConferenceServer.NOT_FOUND);
            currentCall = null;
            post(36, null, code, null);
            post(7, null, code, null);
            return 0;
        }
        String name = !terminalName.isEmpty() ? terminalName : "Android";
        ConferenceServer.Terminal terminal = conference.dialIn(meeting.number, name, loginServer == conference ? loginUserId : 0,
                MeetingTypes.Platform.ANDROID.ordinal(), watcher);
        synchronized (this) {
            callServer = conference;
            callNumber = meeting.number;
            self = terminal;
            localTerminalId = terminal.id;
            shown.clear();
        }
        MeetingInfo info = new MeetingInfo();
        info.setLocalId(terminal.id);
        info.setMtId(meeting.id);
        info.setNumber(meeting.number);
        info.setAddress(meeting.number + "@" + target.substring(at + 1));
        info.setAccount(name);
        info.setPassword(meeting.password);
        info.setChairmanPassword(meeting.chairmanPassword);
        post(23, null, 0, info);
        callChanged();
        return 0;
    }

    private final ConferenceServer.Watcher watcher = new ConferenceServer.Watcher() {
        @Override
        public void callChanged() {
            Absphone.this.callChanged();
        }

        @Override
        public void cameraSteered(int command) {
            post(148, null, 0, new CallEvent(24, MeetingTypes.CameraControl.values()[command]));
        }
    };

    /**
     * Reports what changed in the call since the last report: terminals that came or left (mode 15), the
     * microphones (mode 27), new speech requests (mode 28) and the chair (mode 16). When this terminal is no
     * longer in the call (the chair hung it up), the session ends (mode 7).
     */
    private void callChanged() {
        ConferenceServer server;
        String number;
        synchronized (this) {
            if (self == null) {
                return;
            }
            server = callServer;
            number = callNumber;
        }
        // The server is asked before this terminal's lock is taken: it tells its watchers while it holds its own.
        List<ConferenceServer.Terminal> now = server.call(number);
        ConferenceServer.Meeting meeting = server.meeting(number);
        long chair = meeting == null ? -1 : meeting.chairman;
        if (!report(now, chair)) {
            endCall(0);
        }
    }

    /** Posts the changes against what was last reported; false when this terminal is no longer in the call. */
    private synchronized boolean report(List<ConferenceServer.Terminal> now, long chair) {
        if (self == null) {
            return true;
        }
        List<ITCMember> added = new ArrayList<>(), removed = new ArrayList<>(), all = new ArrayList<>();
        boolean audioChanged = false, inCall = false;
        Map<Long, ConferenceServer.Terminal> left = new HashMap<>(shown);
        for (ConferenceServer.Terminal t : now) {
            ConferenceServer.Terminal before = left.remove(t.id);
            inCall |= t.id == self.id;
            all.add(member(t));
            if (before == null) {
                added.add(member(t));
            } else {
                audioChanged |= before.audio != t.audio;
                if (t.id == self.id && t.audio != audioOpen) {
                    // The chair opened or closed this terminal's microphone: the screen shows it (event 10).
                    audioOpen = t.audio;
                    post(148, null, 0, new CallEvent(10, t.audio ? MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP));
                }
                if (t.speechApplied && !before.speechApplied) {
                    ServerStatus apply = status(28, null, 0, null);
                    apply.setTimestamp(t.id);
                    MeetingMsgQueue.getInstance().enqueue(apply);
                }
            }
            shown.put(t.id, t);
        }
        if (!inCall) {
            return false;
        }
        for (ConferenceServer.Terminal t : left.values()) {
            shown.remove(t.id);
            removed.add(member(t));
        }
        if (!added.isEmpty() || !removed.isEmpty()) {
            ServerStatus roster = status(15, null, 0, added);
            roster.setExtra(removed);
            MeetingMsgQueue.getInstance().enqueue(roster);
        }
        if (audioChanged) {
            post(27, null, 0, all);
        }
        if (chair != chairmanId || added.size() == all.size()) {
            chairmanId = chair;
            ServerStatus chairman = status(16, null, 0, null);
            chairman.setTimestamp(chair);
            MeetingMsgQueue.getInstance().enqueue(chairman);
        }
        return true;
    }

    private static ITCMember member(ConferenceServer.Terminal t) {
        ITCMember member = new ITCMember();
        member.setId(t.id);
        member.setName(t.name);
        member.setJoin(t.joined);
        member.setAudioOpen(t.audio);
        member.setVideoOpen(t.video);
        member.setApplaySpeech(t.speechApplied);
        member.setPlatform(t.platform);
        return member;
    }

    /** The session is over: the terminal leaves the call, which ends with the reason (mode 7). */
    private void endCall(int reason) {
        ConferenceServer server;
        String number;
        long id;
        synchronized (this) {
            server = callServer;
            number = callNumber;
            id = self == null ? -1 : self.id;
            self = null;
            callServer = null;
            shown.clear();
        }
        if (server != null) {
            server.hangUp(number, id);
        }
        recordCall(currentCall, reason);
        currentCall = null;
        h239Open = false;
        chairmanId = -1;
        post(7, null, reason, null);
    }

    public int answerCall(boolean accept) {
        return 0;
    }

    /** Hanging up leaves the call and ends the session (mode 7). */
    /**
     * As the library does when a call ends: a call record (mode 26) with the protocol prefix of the address
     * ("H323:", "VCS:"), the address after it, the direction, the start time, the length in seconds and the result.
     */
    private void recordCall(String address, int reason) {
        if (address == null) {
            return;
        }
        DialTarget record = new DialTarget();
        int colon = address.indexOf(':');
        record.setRawAddress(address.substring(0, colon + 1));
        record.buildAddress(address.substring(colon + 1), address.substring(colon + 1));
        record.setMode(MeetingTypes.CallDirection.OUT.ordinal());
        record.setExtraSuffix(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(callStart)));
        record.setDuration((int) ((System.currentTimeMillis() - callStart) / 1000));
        record.setPolicy((reason == 0 ? MeetingTypes.OperationResult.SUCCESS : MeetingTypes.OperationResult.FAILED).ordinal());
        post(26, null, 0, record);
    }

    public int clearCall() {
        if (currentCall == null) {
            return 0;
        }
        endCall(0);
        return 0;
    }

    /** The chair hangs up another terminal of the call. */
    public int dropTerminal(long terminalId) {
        return inCall() && callServer.hangUp(callNumber, terminalId) ? 0 : 1;
    }

    /** Calls an account (the invite's number) into the call. */
    public int inviteVCSMember(String address) {
        return inCall() && callServer.invite(callNumber, address) != null ? 0 : ConferenceServer.NOT_FOUND;
    }

    private synchronized boolean inCall() {
        return self != null;
    }

    public int answerApplyForInteract(int type, String address, boolean agree) {
        return 0;
    }

    public int sendDtmfCmd(String value) {
        return 0;
    }

    /** Takes or gives back the meeting's chair; the new chair reaches the terminal as mode 16. */
    public int requestChairman(boolean apply) {
        return inCall() ? callServer.chair(callNumber, self.id, apply) : 1;
    }

    public int lockConference() {
        return 0;
    }

    public int unlockConference() {
        return 0;
    }

    /** The chair broadcasts: the meeting's mode changes (the queue's mode 21 carries it). */
    public int startChairmanBroadcast() {
        post(21, null, MeetingTypes.ChairControlMode.CHAIR_BROADCAST.ordinal(), null);
        return 0;
    }

    /** The broadcast stops: back to the chair's mode. */
    public int stopChairmanBroadcast() {
        post(21, null, MeetingTypes.ChairControlMode.CHAIR_CONTRL.ordinal(), null);
        return 0;
    }

    public int startChairmanSync() {
        return 0;
    }

    public int stopChairmanSync() {
        return 0;
    }

    public int sendChairmanSyncCmd(int layout, int count, String[] names, int[] ids, int[] types) {
        return 0;
    }

    /** Asks the chair for the floor (a speech request that the others see). */
    public int requestFloor(boolean apply) {
        return inCall() && callServer.applySpeech(callNumber, self.id) ? 0 : 1;
    }

    /** The chair opens or closes another terminal's microphone. */
    public int requestFloorAssign(long terminalId, boolean open) {
        return inCall() && callServer.setAudio(callNumber, terminalId, open) ? 0 : 1;
    }

    /** Steers the camera of a terminal in the call. */
    public int sendPTZCommand(int command, long terminalId) {
        return inCall() && callServer.steer(callNumber, terminalId, command) ? 0 : 1;
    }

    /** Opens or closes the microphone; in a call the others see it. */
    public int setAudioStatus(boolean open) {
        audioOpen = open;
        if (inCall()) {
            callServer.setAudio(callNumber, self.id, open);
        }
        return 0;
    }

    public boolean getAudioStatus() {
        return audioOpen;
    }

    public int sendBannerMessage(String message) {
        return 0;
    }

    public int sendScrollingMessage(String message) {
        return 0;
    }

    // ---- live (RTMP) ----

    public int openRTMP(String url, boolean push) {
        return 0;
    }

    public int closeRTMP() {
        return 0;
    }

    public int changeMemberToLive(long terminalId) {
        return 0;
    }

    public int changeLiveMemberToInteract(String memberId) {
        return 0;
    }

    /** Asks the chair of the meeting this websocket watches live to let the viewer in; the server's code comes back as mode 39. */
    public int requestJoinConferenceFromLive(String conferenceId) {
        post(39, null, websocketConnected ? socketServer.applyFromLive(conferenceId, this::liveAnswered) : ConferenceServer.NOT_FOUND, null);
        return 0;
    }

    /** The chair's answer: a refusal (mode 48), or the live turns into the meeting's VCS call (mode 6). */
    private void liveAnswered(String number, boolean agree) {
        liveApproved = agree ? number : null;
        post(agree ? 6 : 48, null, agree ? MeetingTypes.ConnectionProtocol.VCS.ordinal() : 0, null);
    }

    /**
     * The app takes the chair's approval (result 0): the viewer joins that meeting's call. Its answer reaches the
     * app after the step that sent this, as over the network.
     */
    public int sendJoinConferenceFromLiveResult(String conferenceId, int result) {
        String number = liveApproved;
        liveApproved = null;
        if (result != 0 || number == null) {
            return 1;
        }
        String address = "VCS:" + number;
        currentCall = address;
        callStart = System.currentTimeMillis();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> joinCall(address));
        return 0;
    }

    // ---- websocket, chat, votes, whiteboard ----

    /**
     * Opens the websocket to the conference server stand-in: its pushes arrive as mode 52 (from REMOTE), the chat
     * of the meeting's room as mode 33.
     */
    public int websocketConnect(String host, int port, String route, boolean secure) {
        ConferenceServer conference = host == null || host.isEmpty() ? null : server(host + ":" + port);
        if (conference == null) {
            return 1;
        }
        String name = route.replaceAll(".*[?&]name=([^&]*).*", "$1");
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // the name stays as it came
        }
        socketServer = conference;
        websocketConnected = true;
        socketId = conference.connect(name, new ConferenceServer.Client() {
            @Override
            public void received(String json) {
                onWebsocketReceivedData(json, MeetingTypes.ContentSource.REMOTE.ordinal());
            }

            @Override
            public void chat(String from, String text) {
                app.model.LoginInfo message = new app.model.LoginInfo();
                message.setAccount(app.conference.MeetingController.getInstance().getMeetingId());
                message.setPassword(from);
                message.setServerToken(text);
                post(33, null, 0, message);
            }
        });
        return 0;
    }

    public int websocketDisconnect() {
        if (websocketConnected) {
            socketServer.disconnect(socketId);
        }
        websocketConnected = false;
        return 0;
    }

    public boolean isWebsocketConnected() {
        return websocketConnected;
    }

    public int websocketSendMsg(String message) {
        if (!websocketConnected) {
            return 1;
        }
        socketServer.message(socketId, message);
        return 0;
    }

    public int sendChatMessage(String conferenceId, String text) {
        if (!websocketConnected) {
            return 1;
        }
        socketServer.chat(socketId, text);
        return 0;
    }

    /** A vote was added: the others in the meeting's room hear of it. */
    public int sendVoteMessage(byte[] message) {
        if (!websocketConnected) {
            return 1;
        }
        socketServer.voteAdded(socketId);
        return 0;
    }

    public int sendWhiteboardMessage(byte[] message) {
        return 0;
    }

    public int sendWhiteboardBackgroundPicture(byte[] picture) {
        return 0;
    }

    public int clearWhiteboard(boolean deleteBackground) {
        return 0;
    }

    // ---- media: frames are accepted and go nowhere ----

    public int openH239Channel() {
        h239Open = true;
        return 0;
    }

    public int closeH239Channel() {
        h239Open = false;
        return 0;
    }

    public boolean getH239ChannelOpenStatus() {
        return h239Open;
    }

    public int requestKeyframe(int channel) {
        return 0;
    }

    public int requestVideoSource(long terminalId, int source, boolean open) {
        return 0;
    }

    public int sendH264VideoFrame(byte[] frame, long size, int stream) {
        h264Frames.incrementAndGet(stream);
        return 0;
    }

    /** The H.264 frames taken on a stream (0 the main, 1 the aux stream). */
    public int h264Frames(int stream) {
        return h264Frames.get(stream);
    }

    public int sendYUV420VideoFrame(byte[] frame, int width, int height, int stream) {
        return 0;
    }

    public int sendPCMAudioFrame(byte[] samples) {
        return 0;
    }

    public int i420Scale(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return 0;
    }

    public int rotateI420(byte[] src, byte[] dst, int width, int height, int rotation, boolean mirror) {
        return 0;
    }

    public int mirrorI420(byte[] src, byte[] dst, int width, int height) {
        return 0;
    }

    /** RGBA rows of `stride` pixels, scaled (nearest pixel) to dstWidth x dstHeight, as BT.601 I420. */
    public int rgbaToI420(byte[] src, byte[] dst, int stride, int height, int dstWidth, int dstHeight) {
        int ySize = dstWidth * dstHeight;
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int p = ((y * height / dstHeight) * stride + x * stride / dstWidth) * 4;
                int r = src[p] & 0xff, g = src[p + 1] & 0xff, b = src[p + 2] & 0xff;
                dst[y * dstWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = ySize + (y / 2) * (dstWidth / 2) + x / 2;
                    dst[c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[c + ySize / 4] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return 0;
    }

    public int rkCreateEncoder(int width, int height, int bitrate, int stream, boolean hardware) {
        return 0;
    }

    public int rkCodeOneI420Frame(byte[] frame, int width, int height, int stream, boolean keyFrame) {
        return 0;
    }

    public int rkRequestFrameIDR(int stream) {
        return 0;
    }

    public int rkSetRenderSurface(Surface surface, int width, int height) {
        return 0;
    }

    public int rkOpenWindow(int terminalId, int source, int window) {
        return 0;
    }

    public int rkCloseWindow(int terminalId, int source) {
        return 0;
    }

    public int rkCloseAllWindow() {
        return 0;
    }

    public List<ITCDecoderWindow> rkGetDecoderWindows() {
        return new ArrayList<>();
    }
}
