// Stand-in for the vendor's native media and signalling library (com.branevia.api.jni.Absphone:
// VCS/H.323/SIP signalling, RTMP, codecs, the RK decoder windows). The library can't be had, so this
// plain Java class keeps the settings it is given and answers log-in, join and call through the
// paths the Java code reads: the MeetingMsgQueue's polling (ServerStatus modes 4, 6, 7, 22, 52) and
// the static on* entry points. Media calls accept frames and do nothing more.
package com.branevia.api.jni;

import android.view.Surface;

import app.audio.MeetingMsgQueue;
import app.callback.VideoFrameSink;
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
import com.branevia.api.model.ITCSipParams;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private String terminalName = "";
    private String currentCall;
    private int answerMode;
    private int rtmpCacheSec = 5;
    private int ptzDirection;
    private boolean vcsLogined, websocketConnected, h239Open, audioOpen = true;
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
        ServerStatus status = new ServerStatus();
        status.setMode(mode);
        status.setTitle(title);
        status.setCount(count);
        status.setData(data);
        MeetingMsgQueue.getInstance().enqueue(status);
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

    /** The log-in is answered through the queue: mode 22 carries the user. */
    public int loginVCS(String name, String password, String server, String extra) {
        if (name == null || name.isEmpty()) {
            return 1;
        }
        vcsLogined = true;
        VcsUser user = new VcsUser();
        user.setAccount(name);
        user.setNickname(name);
        post(22, null, 0, user);
        return 0;
    }

    public int logoutVCS() {
        vcsLogined = false;
        return 0;
    }

    public boolean isVCSLogined() {
        return vcsLogined;
    }

    public void clearConferenceList() {
        synchronized (Absphone.class) {
            meetings.clear();
        }
    }

    public int joinMeeting(boolean secure, String host, int port, String meetingNumber, ITCMeetingLiveResult result) {
        return fillMeeting(host, meetingNumber, meetingNumber, result);
    }

    public int getConferenceLiveAddress(boolean secure, String host, int port, String meetingId, String meetingNumber,
                                        ITCMeetingLiveResult result) {
        return fillMeeting(host, meetingId, meetingNumber, result);
    }

    public int createQuickMeeting(boolean secure, String host, int port, String chairmanPassword, String number,
                                  String password, String account, int mode, String address, long localId,
                                  long chairman, int userId, boolean isChairman, ITCMeetingLiveResult result) {
        int ret = fillMeeting(host, number, number, result);
        if (ret == 0) {
            result.setMeetingPassword(password);
        }
        return ret;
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

    public int removeMeeting(boolean secure, String host, int port, String meetingNumber) {
        synchronized (Absphone.class) {
            for (int i = meetings.size() - 1; i >= 0; i--) {
                if (meetingNumber != null && meetingNumber.equals(meetings.get(i).getNumber())) {
                    meetings.remove(i);
                }
            }
        }
        return 0;
    }

    public int stopMeeting(boolean secure, String host, int port, String meetingNumber) {
        return 0;
    }

    /** The call is answered through the queue: mode 6 carries the protocol the call runs on. */
    public int makeCall(String address) {
        if (address == null || address.isEmpty()) {
            return 1;
        }
        currentCall = address;
        MeetingTypes.ConnectionProtocol protocol = address.startsWith("H323:") ? MeetingTypes.ConnectionProtocol.H323
                : address.startsWith("SIP:") ? MeetingTypes.ConnectionProtocol.SIP : MeetingTypes.ConnectionProtocol.VCS;
        post(6, null, protocol.ordinal(), null);
        return 0;
    }

    public int answerCall(boolean accept) {
        return 0;
    }

    /** Hanging up ends the session (mode 7) and returns the terminal to IDLE (mode 6). */
    public int clearCall() {
        if (currentCall == null) {
            return 0;
        }
        currentCall = null;
        h239Open = false;
        chairmanId = -1;
        post(7, null, 0, null);
        post(6, null, MeetingTypes.ConnectionProtocol.IDLE.ordinal(), null);
        return 0;
    }

    public int dropTerminal(long terminalId) {
        return 0;
    }

    public int inviteVCSMember(String address) {
        return 0;
    }

    public int answerApplyForInteract(int type, String address, boolean agree) {
        return 0;
    }

    public int sendDtmfCmd(String value) {
        return 0;
    }

    public int requestChairman(boolean apply) {
        chairmanId = apply ? localTerminalId : -1;
        return 0;
    }

    public int lockConference() {
        return 0;
    }

    public int unlockConference() {
        return 0;
    }

    public int startChairmanBroadcast() {
        return 0;
    }

    public int stopChairmanBroadcast() {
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

    public int requestFloor(boolean apply) {
        return 0;
    }

    public int requestFloorAssign(long terminalId, boolean open) {
        return 0;
    }

    public int sendPTZCommand(int command, long terminalId) {
        return 0;
    }

    public int setAudioStatus(boolean open) {
        audioOpen = open;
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

    public int requestJoinConferenceFromLive(String conferenceId) {
        return 0;
    }

    public int sendJoinConferenceFromLiveResult(String conferenceId, int result) {
        return 0;
    }

    // ---- websocket, chat, votes, whiteboard ----

    public int websocketConnect(String host, int port, String route, boolean secure) {
        websocketConnected = host != null && !host.isEmpty();
        return websocketConnected ? 0 : 1;
    }

    public int websocketDisconnect() {
        websocketConnected = false;
        return 0;
    }

    public boolean isWebsocketConnected() {
        return websocketConnected;
    }

    public int websocketSendMsg(String message) {
        return websocketConnected ? 0 : 1;
    }

    public int sendChatMessage(String conferenceId, String text) {
        return 0;
    }

    public int sendVoteMessage(byte[] message) {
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
        return 0;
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

    public int rgbaToI420(byte[] src, byte[] dst, int stride, int height, int dstWidth, int dstHeight) {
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
