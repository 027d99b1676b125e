/*
 * Keeps one shared instance that decides which conference members appear in which video windows of
 * the media engine, and pushes layout, paging, roll-call and content-channel state out as queued
 * status messages or native phone calls. updateMembers splits the member list into pages of four,
 * or of one in single view. It turns the current page into a MemberList, and showLayout hands that
 * list to applyLayout or, on MT06 and TELEMEDICINE devices, to bindWindows. Most public actions
 * first run resolveActionState, which refuses them while aux mode or chairman control forbids
 * local changes. The paging fields, aux mode, the pinned member and the roll-call rotation are
 * shared by all methods. A HeartbeatThread enqueues a timed status for as long as the rotation it
 * captured stays enabled.
 */
package app.audio;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.DeviceConfig;
import app.model.Member;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.MemberList;
import app.model.PagedQuery;
import app.model.ServerStatus;
import app.model.VideoWindow;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCDecoderWindow;
import com.branevia.api.model.ITCMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Video layout manager: Handles video session layouts
 */
public class VideoLayoutManager {
    /**
     * Capacity table indexed by VcsLayout ordinal. applyLayout and sendChairSync use an entry
     * minus one as the number of windows after window 0, while assignWindows compares participant
     * counts against the entry itself, so an entry must exist for every layout ordinal those
     * methods can meet.
     */
    private static final int[] layoutCapacities = new int[]{2, 8, 3, 4, 5, 6, 4, 3};
    private final MediaEngine videoState;
    private final MeetingController conference;
    private final Absphone phone;
    /**
     * Gate for assignWindows, which clears it after one pass so automatic placement runs once.
     * showLayout, setMainMember and setEnabled turn it back on, as does initialize.
     */
    private boolean enabled;
    /**
     * currentPage is zero-based. The value -1 marks the extra full-screen page of the pinned
     * member in aux mode, set by pinMember and turnPage. pageCount is recomputed by every
     * updateMembers run.
     */
    private int currentPage, pageCount;
    private boolean auxMode;
    /**
     * Selects the page size used by updatePageIndex and updateMembers: one member per page when
     * true, four otherwise.
     */
    private boolean singleView;
    /**
     * Member kept full-screen in aux mode; -1 means none, and pinMember(-1) reuses whatever id is
     * stored here.
     */
    private long pinnedMemberId;
    /**
     * When set, restoreLayout shows this list instead of rebuilding an automatic layout and then
     * clears it; setH239Channel enqueues status 126 on channel stop only while it is non-null.
     */
    private MemberList pendingLayout;
    /**
     * Chairman control mode that setH239Channel stopped while opening the content channel;
     * restoreLayout restarts it and clears this field.
     */
    private MeetingTypes.ChairControlMode pendingChairAction;
    /**
     * Roll-call state; null while no roll call exists. startRotation and obtainRotation create it
     * lazily, and stopRotation drops it.
     */
    private PagedQuery rotation;
    /**
     * Worker started by startRotation; stopRotation only acts when this field and rotation are
     * both set.
     */
    private HeartbeatThread pollThread;

    /**
     * Split-screen mode read from the config in initialize; MANUAL makes assignWindows place
     * members itself, other modes go through applyAutoLayout.
     */
    private MeetingTypes.SplitMode layoutMode;
    private static VideoLayoutManager instance;

    /**
     * Creates the instance on first use; that first call runs the constructor, which reads the
     * conference configuration through initialize.
     */
    public static VideoLayoutManager getInstance() {
        if (instance == null)
            instance = new VideoLayoutManager();

        return instance;
    }

    /**
     * Sets the paging and pinning defaults before the collaborators are looked up; initialize
     * repeats part of this.
     */
    private VideoLayoutManager() {
        enabled = true;
        auxMode = false;
        pinnedMemberId = -1;
        currentPage = 0;
        pageCount = 0;
        singleView = false;

        // The collaborators must be assigned before initialize runs, because initialize reads the
        // conference configuration through the conference field.
        videoState = MediaEngine.getInstance();
        conference = MeetingController.getInstance();
        phone = Absphone.getInstance();
        initialize();
    }

    /**
     * Static accessor used by the HeartbeatThread field initializer so each worker captures the
     * rotation that exists when it is constructed.
     */
    public static PagedQuery rotationOf(VideoLayoutManager videoLayoutManager) {
        return videoLayoutManager.rotation;
    }

    /**
     * Update layout configuration
     */
    private MeetingTypes.OperationResult applyLayout(MemberList conferenceJson) {
        // Reconciles windows 1..n with the requested member list in three passes: reuse streams
        // already shown elsewhere, then force each slot to its target, then verify and rebuild
        // from scratch if any slot still differs. With no windows nothing is attempted.
        final List<VideoWindow> windows = videoState.getVideoWindows();

        // Check windows are on
        if ((windows == null) || windows.isEmpty())
            return MeetingTypes.OperationResult.FAILED;

        // The list id carries a VcsLayout ordinal; a LAYOUT1 request is served as LAYOUT2.
        int layoutNumber = conferenceJson.getId();

        if (layoutNumber == MeetingTypes.VcsLayout.LAYOUT1.ordinal())
            layoutNumber = MeetingTypes.VcsLayout.LAYOUT2.ordinal();

        // MT03 and MT03B devices are capped at LAYOUT5, every other device at LAYOUT4; requests at
        // or below the cap pass through unchanged.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03)
                || ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B))) {

            final MeetingTypes.VcsLayout adjustedLayout = MeetingTypes.VcsLayout.LAYOUT5;
            // The layout is switched to the cap first so the window list matches the member count
            // about to be built for it.
            if (layoutNumber > MeetingTypes.VcsLayout.LAYOUT5.ordinal()) {

                if (videoState.getLayout() != adjustedLayout)
                    videoState.setLayout(adjustedLayout, false);

                final List<Member> memberElements = conferenceJson.getMembers();
                final ArrayList<Member> usersBAdjusted = new ArrayList<>();
                Member placeholderElement = null;

                // Entries with member id -1 are placeholders. Only the first one is kept, to pad
                // with, while real members keep their order.
                for (Member memberElement : memberElements) {
                    if (memberElement.getMemberId() == -1)
                        placeholderElement = (placeholderElement == null) ? memberElement : placeholderElement;
                    else
                        usersBAdjusted.add(memberElement);
                }

                final int currentCount = usersBAdjusted.size();
                // Target member count is the capped layout's capacity entry minus one. For
                // example, an entry of 5 gives 4: two real members get two copies of the
                // placeholder appended, and six real members are cut to the first four.
                final int requiredCount = layoutCapacities[MeetingTypes.VcsLayout.LAYOUT5.ordinal()] - 1;

                // If the request had no placeholder entry, padding appends null, and the window
                // passes below skip null slots.
                if (currentCount < requiredCount) {
                    for (int pad = 0; pad < (requiredCount - currentCount); pad++)
                        usersBAdjusted.add(placeholderElement);

                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT5.ordinal();

                    conferenceJson.setMembers(usersBAdjusted);
                } else if (currentCount > requiredCount) {
                    // Extra members beyond the cap are dropped from the end, keeping list order.
                    final ArrayList<Member> pruned = new ArrayList<>();

                    for (int index = 0; index < requiredCount; index++)
                        pruned.add(usersBAdjusted.get(index));
                    conferenceJson.setMembers(pruned);
                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT5.ordinal();
                } else {
                    conferenceJson.setMembers(usersBAdjusted);
                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT5.ordinal();
                }

            }
        } else {

            final MeetingTypes.VcsLayout adjustedLayout = MeetingTypes.VcsLayout.LAYOUT4;
            if (layoutNumber > MeetingTypes.VcsLayout.LAYOUT4.ordinal()) {
                if (videoState.getLayout() != adjustedLayout)
                    videoState.setLayout(adjustedLayout, false);

                final List<Member> memberElements = conferenceJson.getMembers();
                final ArrayList<Member> usersAAdjusted = new ArrayList<>();
                Member selectedElement = null;

                // Same placeholder handling as the capped branch above, against the LAYOUT4 cap.
                for (Member memberElement : memberElements) {
                    if (memberElement.getMemberId() == -1)
                        selectedElement = (selectedElement == null) ? memberElement : selectedElement;
                    else
                        usersAAdjusted.add(memberElement);
                }

                final int currentCount = usersAAdjusted.size();
                // Same target-count rule as above, using the LAYOUT4 capacity entry minus one.
                final int requiredCount = layoutCapacities[MeetingTypes.VcsLayout.LAYOUT4.ordinal()] - 1;

                if (currentCount < requiredCount) {
                    for (int pad = 0; pad < (requiredCount - currentCount); pad++)
                        usersAAdjusted.add(selectedElement);

                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT4.ordinal();

                    conferenceJson.setMembers(usersAAdjusted);
                } else if (currentCount > requiredCount) {
                    final ArrayList<Member> pruned = new ArrayList<>();

                    for (int index = 0; index < requiredCount; index++)
                        pruned.add(usersAAdjusted.get(index));
                    conferenceJson.setMembers(pruned);
                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT4.ordinal();
                } else {
                    conferenceJson.setMembers(usersAAdjusted);
                    layoutNumber = MeetingTypes.VcsLayout.LAYOUT4.ordinal();
                }
            }
        }

        // values()[layoutNumber] requires the id to be a valid VcsLayout ordinal; an out-of-range
        // id throws here.
        if (layoutNumber != videoState.getLayout().ordinal()) {
            final MeetingTypes.VcsLayout resolvedLayout = MeetingTypes.VcsLayout.values()[layoutNumber];
            videoState.setLayout(resolvedLayout, false);
        }

        // The participant snapshot taken here is reused by the rebuild at the end, after windows
        // have been opened and closed.
        final List<ITCMember> participants = conference.getMembers();
        final List<VideoWindow> mainWindows = videoState.getVideoWindows();
        final List<Member> desired = conferenceJson.getMembers();
        final int count = desired.size();

        if (layoutNumber == MeetingTypes.VcsLayout.LAYOUT1.ordinal())
            return MeetingTypes.OperationResult.SUCCESS;

        // Pass one: a target already shown in some other visible window is moved into its slot by
        // swapping, which keeps the stream running instead of reopening it.
        for (int slot = 0; slot < count; slot++) {
            // The window list is re-read on every slot because swaps and opens in earlier slots
            // change which window holds what.
            final List<VideoWindow> windows2 = videoState.getVideoWindows();
            final Member member2 = desired.get(slot);
            if (member2 == null)
                continue;
            // Requested slot i maps to window i+1; window 0 is never assigned by these passes.
            final int windowId = slot + 1;
            final VideoWindow currentWindow = windows2.get(windowId);
            final long currentHandle = currentWindow.getHandle();
            final long targetId = member2.getMemberId();
            final MeetingTypes.SourceType currentSource = currentWindow.getState();
            final MeetingTypes.SourceType targetSource = member2.getType();

            // Slot and target both empty: nothing to do.
            if ((currentHandle == -1L) && (targetId == -1L))
                continue;

            // Slot already shows the target with the right source type, so it is left alone.
            if ((currentHandle == targetId) && (currentSource == targetSource))
                continue;

            final VideoWindow match = findWindow(targetId, targetSource);
            if (match != null) {
                // When the target is shown in window 0, a new copy is opened in the slot rather
                // than swapping window 0 into the layout.
                if (match.getWindowId() == 0) {
                    final ITCMember participant = findMember(targetId);
                    videoState.openWindow(targetSource, participant, currentWindow.getWindowId());
                } else {
                    videoState.swapWindows(currentWindow.getWindowId(), match.getWindowId());
                }
            }
        }

        // Pass two: any slot still wrong has its occupant closed and the target opened directly in
        // it.
        for (int slot = 0; slot < count; slot++) {
            final List<VideoWindow> windows2 = videoState.getVideoWindows();
            final Member member2 = desired.get(slot);
            if (member2 == null)
                continue;

            final int windowId = slot + 1;
            final VideoWindow currentWindow = windows2.get(windowId);
            final long currentHandle = currentWindow.getHandle();
            final long targetId = member2.getMemberId();
            final MeetingTypes.SourceType currentSource = currentWindow.getState();
            final MeetingTypes.SourceType targetSource = member2.getType();

            if ((currentHandle == -1L) && (targetId == -1L))
                continue;

            if ((currentHandle == targetId) && (currentSource == targetSource))
                continue;

            // Closing the current occupant first frees the slot for the target.
            if (currentHandle != -1L) {
                final ITCMember participant = findMember(currentHandle);
                videoState.closeWindow(currentSource, currentHandle, participant);
            }

            // If the target is still visible in another window it is closed there first, so the
            // same stream is not shown twice, then reopened in this slot.
            if (targetId != -1L) {
                final VideoWindow match = findWindow(targetId, targetSource);
                if (match != null) {
                    final ITCMember participant = findMember(targetId);
                    videoState.closeWindow(targetSource, targetId, participant);
                }

                final ITCMember participant = findMember(targetId);
                videoState.openWindow(targetSource, participant, windowId);
            }
        }

        // Pass three: compares every slot with its target once more; a single mismatch triggers
        // the full rebuild.
        final List<VideoWindow> windows2 = videoState.getVideoWindows();
        boolean divergent = false;
        for (int slot = 0; slot < count; slot++) {
            final Member member2 = desired.get(slot);
            if (member2 == null)
                continue;
            final VideoWindow currentWindow = windows2.get(slot + 1);
            final long currentHandle = currentWindow.getHandle();
            final long targetId = member2.getMemberId();
            final MeetingTypes.SourceType currentSource = currentWindow.getState();
            final MeetingTypes.SourceType targetSource = member2.getType();

            if ((currentHandle == -1L) && (targetId == -1L))
                continue;

            if ((currentHandle != targetId) || (currentSource != targetSource))
                divergent = true;
        }

        if (!divergent)
            return MeetingTypes.OperationResult.SUCCESS;

        // Rebuild: all windows are reset, then each real target is opened in window slot+1 from
        // the participant snapshot.
        videoState.resetWindows();
        for (int slot = 0; slot < desired.size(); slot++) {
            final Member member2 = desired.get(slot);
            if (member2 == null)
                continue;
            final long targetId = member2.getMemberId();
            if (targetId == -1L)
                continue;

            // A target missing from the snapshot leaves its window empty.
            for (ITCMember participant : participants) {
                if (participant.getId() == targetId) {
                    videoState.openWindow(member2.getType(), participant, slot + 1);
                    break;
                }
            }
        }

        // SUCCESS is returned after the rebuild as well; the rebuilt state is not checked again.
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Locate the matching window for participant
     */
    private VideoWindow findWindow(long memberId, MeetingTypes.SourceType sourceToken) {
        // -1 is the empty-window handle, so it never matches a window.
        if (memberId == -1)
            return null;

        final List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        for (int slot = 0; slot < windows.size(); slot++) {
            final VideoWindow window = windows.get(slot);
            final long handle = window.getHandle();
            // A window counts only when both handle and source type match and its cover view is
            // GONE, so a window with its cover view showing is ignored.
            if ((handle == memberId) && (window.getState() == sourceToken) &&
                    (window.getCoverView().getVisibility() == View.GONE))
                return window;
        }

        return null;
    }

    /**
     * Locate participant by ID
     */
    private ITCMember findMember(long memberId) {
        // Linear search of the current conference members; returns the first id match, or null for
        // -1 or no match.
        ITCMember target;
        if (memberId == -1)
            return null;

        for (ITCMember candidate : this.conference.getMembers())
            if (candidate.getId() == memberId) {
                target = candidate;
                return target;
            }

        return null;
    }

    /**
     * Assign participants to video layout
     */
    private void bindWindows(MemberList conferenceJson) {
        // Device path for MT06 and TELEMEDICINE: streams are opened and closed per member, then
        // windows are labelled from the phone's decoder windows instead of slot by slot.
        try {
            // All labels are hidden first; only windows that get a decoder stream below are shown
            // again.
            for (VideoWindow window : videoState.getVideoWindows()) {
                window.getTextView().setVisibility(View.GONE);
                window.getTextView().invalidate();
            }

            final List<ITCMember> members = conference.getMembers();
            final List<Member> profiles = conferenceJson.getMembers();
            // Close pass: every open main or aux stream whose member is not requested with that
            // same source type is closed.
            for (ITCMember m : members) {
                long memberId;

                if ((!m.isVideoOpen()) && (!m.isAuxOpen()))
                    continue;

                memberId = m.getId();
                // A member's main stream stays open only if some requested entry has its id with
                // type MAIN.
                if (m.isVideoOpen()) {
                    boolean targetMatch = false;
                    for (Member w : profiles)
                        if ((w.getMemberId() != -1) &&
                                (w.getMemberId() == memberId) &&
                                (w.getType() == MeetingTypes.SourceType.MAIN)) {
                            targetMatch = true;
                            break;
                        }

                    if (!targetMatch)
                        videoState.closeWindow(MeetingTypes.SourceType.MAIN, memberId, m);
                }

                if (!m.isAuxOpen())
                    continue;

                // Same rule for the aux stream, matched against entries of type AUX.
                boolean auxMatch = false;
                for (Member w : profiles)
                    if ((w.getMemberId() != -1) &&
                            (w.getMemberId() == memberId) &&
                            (w.getType() == MeetingTypes.SourceType.AUX)) {
                        auxMatch = true;
                        break;
                    }

                if (!auxMatch)
                    videoState.closeWindow(MeetingTypes.SourceType.AUX, memberId, m);
            }

            // Start selected members
            for (Member member : profiles) {
                // Open pass: each requested member whose stream of the requested type is not yet
                // open gets it opened.
                long memberId = member.getMemberId();
                if (memberId == -1)
                    continue;

                if (member.getType() == MeetingTypes.SourceType.MAIN) {
                    boolean mainMatch = false;
                    for (ITCMember m : members) {
                        if ((memberId == m.getId()) && m.isVideoOpen()) {
                            mainMatch = true;
                            break;
                        }
                    }

                    if (!mainMatch)
                        for (ITCMember m : members) {
                            if (m.getId() == memberId) {
                                // A null window id leaves the choice of window to the media
                                // engine.
                                videoState.openWindow(MeetingTypes.SourceType.MAIN, m, null);
                                break;
                            }
                        }
                }

                if (member.getType() != MeetingTypes.SourceType.AUX)
                    continue;

                boolean auxMatch = false;
                for (ITCMember m : members) {
                    if ((memberId == m.getId()) && m.isAuxOpen()) {
                        auxMatch = true;
                        break;
                    }
                }

                if (auxMatch)
                    continue;

                for (ITCMember m : members) {
                    if (m.getId() == memberId) {
                        videoState.openWindow(MeetingTypes.SourceType.AUX, m, null);
                        break;
                    }
                }
            }

            // The decoder windows reported by the phone decide the layout: 1, 2, 3 or 4 streams
            // give LAYOUT0, LAYOUT2, LAYOUT3 or LAYOUT4, and any other count keeps LAYOUT0.
            final List<ITCDecoderWindow> streams = phone.rkGetDecoderWindows();
            final int mt03Size = streams.size();
            MeetingTypes.VcsLayout mt03Layout = MeetingTypes.VcsLayout.LAYOUT0;
            final List<VideoWindow> mt03Windows = videoState.getVideoWindows();

            if (mt03Size == 1)
                mt03Layout = MeetingTypes.VcsLayout.LAYOUT0;
            else if (mt03Size == 2)
                mt03Layout = MeetingTypes.VcsLayout.LAYOUT2;
            else if (mt03Size == 3)
                mt03Layout = MeetingTypes.VcsLayout.LAYOUT3;
            else if (mt03Size == 4)
                mt03Layout = MeetingTypes.VcsLayout.LAYOUT4;

            videoState.switchLayout(mt03Layout);
            // Decoder window pos is shown in engine window pos; a decoder member not found among
            // the conference members throws here and ends the method through the catch below.
            for (int pos = 0; pos < mt03Size; pos++) {
                final ITCDecoderWindow stream = streams.get(pos);
                final long strMId = stream.getMemberId();
                final ITCMember strMember = findMember(stream.getMemberId());
                final VideoWindow strWin = mt03Windows.get(pos);
                final String mt03Name = strMember.getName();
                final TextView mt03Text = strWin.getTextView();
                final int mt03Stream = stream.getStreamId();

                // Stream id 0 shows the plain name; any other stream id appends "[2]", so a second
                // stream of "Room" is labelled "Room[2]".
                mt03Text.setText((mt03Stream == 0) ? mt03Name : mt03Name + "[2]");
                mt03Text.setVisibility(View.VISIBLE);
                // The handle is set directly so later lookups by member id find this window.
                strWin.setHandle(strMId);
                // The snapshot view is shown over the window while the member's audio is closed
                // and hidden while it is open.
                strWin.getSnapshotView().setVisibility(strMember.isAudioOpen() ? View.GONE : View.VISIBLE);
                strWin.getSnapshotView().bringToFront();
            }

            // The conference is told the layout chosen from the decoder count, not the one
            // requested.
            conference.updateLayout(mt03Layout);
        } catch (Exception e) {
            // Any exception stops the remaining steps and is only logged.
            SystemUtils.logDebug("_receiveChairmanSyncCmdRk,,e==>" + e.getMessage());
        }
    }

    /**
     * Align pagination with member index
     */
    private void updatePageIndex(long memberId) {
        // Sets currentPage to the page holding the member, using the current singleView page size;
        // -1 leaves the page unchanged.
        if (memberId == -1)
            return;

        final int align = singleView ? 1 : 4;
        final List<ITCMember> members = this.conference.getMembers();
        int seek = 0;

        for (; seek < members.size(); seek++) {
            if (members.get(seek).getId() == memberId)
                break;
        }

        // seek becomes the member's 1-based position. With page size 4, position 4 gives 4/4=1
        // with remainder 0, so page 0; position 6 gives 1 remainder 2, so page 1. An id not found
        // yields the position after the last member, and updateMembers clamps pages past the end.
        seek++;
        final int mod = (seek % align);
        final int whole = (seek / align);
        this.currentPage = (mod == 0) ? whole - 1 : whole;
    }

    /**
     * Evaluate action state for action constraints
     */
    private MeetingTypes.SyncResult resolveActionState() {
        // This local shadows the auxMode field; the next check reads the field through this.
        final MeetingTypes.AudioSource auxMode = conference.getConfigFile().getAuxScreenOutput();

        // Checks run in a fixed order and the first hit wins: aux mode, missing host info,
        // content-channel restriction, then chairman control.
        if (this.auxMode)
            return MeetingTypes.SyncResult.AUX_RECEIVE;

        final MeetingInfo info = MeetingMsgQueue.getHostUser();

        if (info == null)
            return MeetingTypes.SyncResult.FAILED;

        // Content transmission restriction
        if (phone.getH239ChannelOpenStatus() && info.isMuted() &&
                ((videoState.getPreviewState() == MeetingTypes.ToggleAction.START) || (conference.isRecording() && (auxMode == MeetingTypes.AudioSource.LOCAL)))) {
            // Reached when the content channel is open, the host is muted, and either preview is
            // running or recording is on with LOCAL aux output.
            return MeetingTypes.SyncResult.AUX_SEND;
        }

        // Check chair status
        if (info.hasChairman() && !info.isChairman()) {
            // Only a participant who is not the chairman, in a meeting that has one, is restricted
            // here.
            final MeetingTypes.ChairControlMode mode = info.getMode();
            if (mode == MeetingTypes.ChairControlMode.CHAIR_SYNC) {
                // Chair sync blocks local actions only while the phone reports it is executing a
                // chairman sync action.
                if (!this.phone.getExecuteChairmanSyncActionStatus()) {
                    return MeetingTypes.SyncResult.SUCCESS;
                } else {
                    return MeetingTypes.SyncResult.CHAIRMAN_SYNC;
                }
            } else if (mode == MeetingTypes.ChairControlMode.CHAIR_BROADCAST)
                return MeetingTypes.SyncResult.CHAIRMAN_BROADCAST;
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Reorder windows across layout
     */
    public MeetingTypes.SyncResult swapWindows(int firstWindow, int secondWindow, boolean localApply) {
        // A non-SUCCESS gate result is returned unchanged so the caller can tell why the swap was
        // refused.
        MeetingTypes.SyncResult condition = this.resolveActionState();

        if (condition != MeetingTypes.SyncResult.SUCCESS)
            return condition;

        if (localApply) {
            if (videoState.swapWindows(firstWindow, secondWindow) == MeetingTypes.OperationResult.SUCCESS)
                return MeetingTypes.SyncResult.SUCCESS;
            else
                return MeetingTypes.SyncResult.FAILED;
        } else {
            // The remote path posts message 20 with both indices and reports SUCCESS without
            // waiting for it to be handled.
            SystemUtils.sendMessage(20, new int[]{firstWindow, secondWindow});
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Toggle single view and show the page of the member
     */
    public MeetingTypes.SyncResult selectMember(long memberId, String avatarToken,
                                                MeetingTypes.SourceType sourceToken) {
        // AUX sources are accepted without any change.
        if (sourceToken == MeetingTypes.SourceType.AUX)
            return MeetingTypes.SyncResult.SUCCESS;

        MeetingInfo info = MeetingMsgQueue.getHostUser();
        if (info == null)
            return MeetingTypes.SyncResult.FAILED;

        // Same chairman restrictions as resolveActionState, without the aux-mode and
        // content-channel checks.
        if (info.hasChairman() && !info.isChairman()) {
            MeetingTypes.ChairControlMode mode = info.getMode();
            if (mode == MeetingTypes.ChairControlMode.CHAIR_BROADCAST) {
                return MeetingTypes.SyncResult.CHAIRMAN_BROADCAST;
            } else if (mode == MeetingTypes.ChairControlMode.CHAIR_SYNC) {
                if (phone.getExecuteChairmanSyncActionStatus())
                    return MeetingTypes.SyncResult.CHAIRMAN_SYNC;
            }
        }

        // Windows are reset and singleView flipped before updatePageIndex, so the page is computed
        // with the new page size.
        videoState.resetWindows();

        singleView = !singleView;

        if (sourceToken == MeetingTypes.SourceType.AUX) {
            currentPage = -1;
            return MeetingTypes.SyncResult.SUCCESS;
        }

        // The result of the member update becomes this method's result.
        updatePageIndex(memberId);
        return updateMembers(conference.getMembers(), null);
    }

    /**
     * Run member polling heartbeat
     */
    public MeetingTypes.SyncResult startRotation(PagedQuery tourConfig) {
        // A host with no control mode cannot start a roll call.
        MeetingInfo info = MeetingMsgQueue.getHostUser();
        // No operation without a control mode
        if ((info == null) || (info.getMode() == null)) {
            return MeetingTypes.SyncResult.FAILED;
        }

        MeetingTypes.SyncResult condition = resolveActionState();
        if (condition != MeetingTypes.SyncResult.SUCCESS)
            return condition;

        // The rotation may already exist from obtainRotation, which callers use to configure its
        // ids and page settings.
        if (this.rotation == null) {
            this.rotation = new PagedQuery();
        }

        // Prevent start again
        if (this.rotation.isEnabled()) {
            // An enabled rotation already has a running worker, so no second thread is started.
            return MeetingTypes.SyncResult.SUCCESS;
        }

        // Enable Polling Task
        this.rotation.setEnabled(true);
        // Trigger heartbeat event
        pollThread = new HeartbeatThread();
        // The flag is set before the thread starts because its loop exits at once on a disabled
        // rotation; the thread captures the rotation when it is constructed.
        pollThread.start();
        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Toggle content channel state
     */
    public MeetingTypes.SyncResult setH239Channel(MeetingTypes.ToggleAction h239State,
                                                  boolean applyLocal, boolean fromServer) {
        // Opens or closes the content channel, or for VCS only changes capture state; null
        // h239State means toggle.
        final MeetingTypes.ConnectionProtocol currentProtocol = MeetingMsgQueue.getInstance().getTerminalMode();
        final MeetingInfo info;
        final MediaEngine mediaEngine = MediaEngine.getInstance();

        // On VCS an unmuted host never touches the phone channel: locally capture state toggles
        // from the preview state, remotely the state goes to the socket server. A muted VCS host
        // falls through to the generic path below.
        if (currentProtocol == MeetingTypes.ConnectionProtocol.VCS) {
            info = MeetingMsgQueue.getHostUser();

            if (info == null)
                return MeetingTypes.SyncResult.FAILED;

            if (!info.isMuted()) {
                if (applyLocal) {
                    MeetingTypes.ToggleAction toState = h239State;
                    if (toState == null)
                        toState = (mediaEngine.getPreviewState() == MeetingTypes.ToggleAction.START) ?
                                MeetingTypes.ToggleAction.STOP : MeetingTypes.ToggleAction.START;

                    // With null input, a running preview becomes STOP and anything else START.
                    mediaEngine.setCaptureState(toState);
                } else {
                    // The remote VCS path forwards h239State as given, including null.
                    VideoSocketServer.getInstance().setState(h239State);
                }

                return MeetingTypes.SyncResult.SUCCESS;
            }
        }

        // null resolves against the real channel status: open gives STOP, closed gives START.
        if (h239State == null) {
            h239State = phone.getH239ChannelOpenStatus() ?
                    MeetingTypes.ToggleAction.STOP : MeetingTypes.ToggleAction.START;
        }

        // Asking to START an already open channel fails; STOP continues.
        if (phone.getH239ChannelOpenStatus()) {
            if (h239State == MeetingTypes.ToggleAction.START) {
                return MeetingTypes.SyncResult.FAILED;
            }
        }

        if (currentProtocol == MeetingTypes.ConnectionProtocol.H323) {
            if (h239State == MeetingTypes.ToggleAction.START)
                VideoSocketServer.getInstance().setState(h239State);

            // opResult stays 0 when no native call is needed, such as STOP on a closed channel,
            // which counts as success.
            int opResult = 0;
            if ((h239State == MeetingTypes.ToggleAction.START) &&
                    !phone.getH239ChannelOpenStatus()) {
                opResult = phone.openH239Channel();
            } else if (h239State == MeetingTypes.ToggleAction.STOP) {
                if (phone.getH239ChannelOpenStatus()) {
                    opResult = phone.closeH239Channel();
                }
            }

            // On failure the socket server is told STOP, undoing the START set above.
            if (opResult != 0) {
                VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
                return MeetingTypes.SyncResult.FAILED;
            } else {
                // Video mode and source are changed only on the non-local path.
                if (!applyLocal) {
                    final DeviceConfig config = conference.getConfigFile();
                    MeetingTypes.AudioSource auxMode = config.getAuxScreenOutput();

                    if (h239State == MeetingTypes.ToggleAction.START) {
                        // LOCAL aux output picks LAYOUT6 with auto full-screen sending and LAYOUT4
                        // without it; any other output uses LAYOUT0 and switches the source to
                        // AUX.
                        if (auxMode == MeetingTypes.AudioSource.LOCAL) {
                            if (config.getAuxAutoSendFullScreen()) {
                                conference.setVideoMode(MeetingTypes.LayoutType.LAYOUT6, fromServer);
                            } else {
                                conference.setVideoMode(MeetingTypes.LayoutType.LAYOUT4, fromServer);
                            }
                        } else {
                            conference.setVideoMode(MeetingTypes.LayoutType.LAYOUT0, fromServer);
                            auxMode = MeetingTypes.AudioSource.AUX;
                        }

                        mediaEngine.setVideoSource(auxMode);
                    } else {
                        // Stopping returns to LAYOUT0 and restores the configured aux output as
                        // video source.
                        conference.setVideoMode(MeetingTypes.LayoutType.LAYOUT0, fromServer);
                        VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
                        mediaEngine.setVideoSource(auxMode);
                    }

                    videoState.refresh();
                }
            }
        } else {
            // All other protocols reach here, including a muted VCS host.
            if (h239State == MeetingTypes.ToggleAction.START) {
                // Opening the channel is subject to the same gate as other layout actions.
                final MeetingTypes.SyncResult cond = resolveActionState();

                if (cond != MeetingTypes.SyncResult.SUCCESS)
                    return cond;

                // A muted chairman's active sync or broadcast is stopped and remembered in
                // pendingChairAction so restoreLayout can restart it.
                MeetingInfo info2 = MeetingMsgQueue.getHostUser();

                if (info2 != null) {
                    if (info2.isMuted()) {
                        if (info2.hasChairman() && info2.isChairman()) {
                            MeetingTypes.ChairControlMode ctrl = info2.getMode();

                            if (ctrl == MeetingTypes.ChairControlMode.CHAIR_SYNC) {
                                conference.syncChairman(MeetingTypes.ToggleAction.STOP);
                                pendingChairAction = MeetingTypes.ChairControlMode.CHAIR_SYNC;
                            } else if (ctrl == MeetingTypes.ChairControlMode.CHAIR_BROADCAST) {
                                conference.switchChairmanBroadcast(MeetingTypes.ToggleAction.STOP,
                                        fromServer);
                                pendingChairAction = MeetingTypes.ChairControlMode.CHAIR_BROADCAST;
                            }
                        }
                    }
                }
                // Devices other than PHONE and MT06 mark the socket state START and enqueue status
                // 125 carrying applyLocal before the channel is opened.
                if ((AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE) &&
                        (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06)) {
                    VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.START);
                    final ServerStatus status = new ServerStatus();
                    status.setMode(125);
                    status.setEnabled(applyLocal);
                    MeetingMsgQueue.getInstance().enqueue(status);
                }

                // A non-zero native result means the open failed; the socket state is reset to
                // STOP.
                if (phone.openH239Channel() != 0) {
                    VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
                    return MeetingTypes.SyncResult.FAILED;
                }
            } else if (h239State == MeetingTypes.ToggleAction.STOP) {
                // The close result is not checked on this path.
                phone.closeH239Channel();
                if ((AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.PHONE) &&
                        (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT06)) {
                    VideoSocketServer.getInstance().setState(MeetingTypes.ToggleAction.STOP);
                    // Status 126 is enqueued only while a pending layout is stored.
                    if (pendingLayout != null) {
                        final ServerStatus status = new ServerStatus();
                        status.setMode(126);
                        status.setEnabled(applyLocal);
                        MeetingMsgQueue.getInstance().enqueue(status);
                    }
                }
            }
        }

        // Local callers get capture state mirroring the channel status actually reached, not the
        // one requested.
        if (applyLocal) {
            mediaEngine.setCaptureState(phone.getH239ChannelOpenStatus() ?
                    MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP);
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Set desired layout
     */
    public MeetingTypes.SyncResult setLayout(MeetingTypes.VcsLayout layout, boolean applyLocal) {
        // Layout changes go through the same gate as swaps and window assignments.
        MeetingTypes.SyncResult condition = resolveActionState();
        if (condition != MeetingTypes.SyncResult.SUCCESS) {
            return condition;
        }

        if (applyLocal) {
            videoState.setLayout(layout, false);
        } else {
            // The remote path posts message 21 with the layout and reports SUCCESS without
            // waiting.
            SystemUtils.sendMessage(21, layout);
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Advance through pages
     */
    public MeetingTypes.SyncResult turnPage(MeetingTypes.PageDirection direction) {
        // Moves one page with wraparound; in aux mode, stepping past either end goes to the pinned
        // full-screen page (-1) instead of wrapping.
        final MeetingInfo info = MeetingMsgQueue.getHostUser();
        if (info == null) {
            return MeetingTypes.SyncResult.FAILED;
        }

        if (info.hasChairman() && !info.isChairman()) {
            MeetingTypes.ChairControlMode mode = info.getMode();
            if (mode == MeetingTypes.ChairControlMode.CHAIR_BROADCAST) {
                return MeetingTypes.SyncResult.CHAIRMAN_BROADCAST;
            } else if (mode == MeetingTypes.ChairControlMode.CHAIR_SYNC) {
                if (phone.getExecuteChairmanSyncActionStatus())
                    return MeetingTypes.SyncResult.CHAIRMAN_SYNC;
            }
        }

        // Example with pageCount 3: PREVIOUS from 0 sets 3 and decrements to 2; NEXT from 2 wraps
        // to 0; PREVIOUS from -1 goes to 2.
        int pageTarget = currentPage;

        if (direction == MeetingTypes.PageDirection.PREVIOUS) {
            // assign page
            if (pageTarget == -1) {
                pageTarget = pageCount;
            } else if (pageTarget == 0) {
                // In aux mode page 0 backwards leads to the pinned page; pinMember(-1) re-shows
                // the stored pinned member.
                if (auxMode) {
                    pinMember(-1);
                    pageTarget = -1;
                    currentPage = pageTarget;

                    return MeetingTypes.SyncResult.SUCCESS;
                }
                pageTarget = pageCount;
            }
            // Adjust page
            pageTarget--;
        } else {
            // In aux mode the last page forwards leads to the pinned page; otherwise it wraps to
            // 0. From -1, NEXT normally increments to 0.
            if (pageTarget >= (pageCount - 1)) {
                if (auxMode) {
                    pinMember(-1);
                    pageTarget = -1;
                    currentPage = pageTarget;

                    return MeetingTypes.SyncResult.SUCCESS;
                }
                pageTarget = 0;
            } else {
                pageTarget++;
            }
        }

        currentPage = pageTarget;

        // With a single page and no aux mode the windows already show everyone, so nothing is
        // redrawn.
        if ((pageCount == 1) && !auxMode) {
            return MeetingTypes.SyncResult.SUCCESS;
        }

        // Windows are reset before the redraw so applyLayout starts from empty slots.
        videoState.resetWindows();
        return updateMembers(conference.getMembers(), null);
    }

    /**
     * Bind window to participant
     */
    public MeetingTypes.SyncResult setWindowMember(MeetingTypes.SourceType streamType, long memberId,
                                                   Integer windowId, boolean applyLocal) {
        // Binds one member's stream to a window; localApply decides between doing it here and
        // queueing it.
        final MeetingTypes.SyncResult condition = resolveActionState();
        if (condition != MeetingTypes.SyncResult.SUCCESS) {
            return condition;
        }

        if (applyLocal) {
            if (videoState.updateWindow(streamType, memberId, windowId) == MeetingTypes.OperationResult.SUCCESS)
                return MeetingTypes.SyncResult.SUCCESS;
            else
                return MeetingTypes.SyncResult.FAILED;
        } else {
            // Status 128 carries the stream type in its data field and the member id in its
            // timestamp field.
            final ServerStatus status = new ServerStatus();
            // Stream sync message
            status.setMode(128);
            status.setData(streamType);
            status.setTimestamp(memberId);
            MeetingMsgQueue.getInstance().enqueue(status);
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Populate layout automatically
     */
    public MeetingTypes.SyncResult autoFillWindows(List<ITCMember> members) {
        // Assumes the engine has at least four windows, since indices 1 and 3 are read directly.
        final List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        if (windows == null)
            return MeetingTypes.SyncResult.FAILED;

        // If window 1 is empty, the first remote TERMINAL member without open video gets its main
        // stream in window 1 and its aux stream in window 2.
        if (windows.get(1).getHandle() == -1) {
            for (ITCMember item : members) {
                if (!item.isVideoOpen() && (item.getId() != Absphone.getLocalTerminalID())
                        && (item.getPlatform() == MeetingTypes.Platform.TERMINAL)) {
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, item, 1);
                    videoState.openWindow(MeetingTypes.SourceType.AUX, item, 2);
                    break;
                }
            }
        }

        // If window 3 is empty, the local terminal's main stream goes there.
        if (windows.get(3).getHandle() == -1) {
            for (ITCMember item : members) {
                if (Absphone.getLocalTerminalID() == item.getId()) {
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, item, 3);
                    break;
                }
            }
        }

        return MeetingTypes.SyncResult.SUCCESS;
    }

    /**
     * Refresh participant state information
     */
    public MeetingTypes.SyncResult updateMembers(List<ITCMember> members, List<ITCMember> desiredTargets) {
        // Recomputes paging, builds the MemberList for the current page, applies it through
        // showLayout and reports the page position as status 136.
        final MeetingInfo info = MeetingMsgQueue.getHostUser();
        if (info == null)
            return MeetingTypes.SyncResult.FAILED;

        if (info.hasChairman() && !info.isChairman()) {
            MeetingTypes.ChairControlMode ctrl = info.getMode();
            if (ctrl == MeetingTypes.ChairControlMode.CHAIR_BROADCAST) {
                // Under chair broadcast a non-chairman may only apply a target list that includes
                // the chairman; an empty or null list skips the check.
                if ((desiredTargets != null) && !desiredTargets.isEmpty()) {
                    final long chairId = info.getChairmanId();
                    boolean exists = false;

                    for (ITCMember member : desiredTargets) {
                        if (member.getId() == chairId) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        return MeetingTypes.SyncResult.CHAIRMAN_BROADCAST;
                }
            }
        }

        // In single view, if no window shows any of the targets, the page jumps to the first
        // member whose video is open.
        if (singleView && (desiredTargets != null) && !desiredTargets.isEmpty()) {
            List<VideoWindow> mState = MediaEngine.getInstance().getVideoWindows();
            if (mState != null) {
                boolean inSelection = false;
                for (VideoWindow window : mState) {
                    for (ITCMember member : desiredTargets) {
                        if (window.getHandle() == member.getId()) {
                            inSelection = true;
                            break;
                        }
                    }
                }

                if (!inSelection) {
                    for (ITCMember member : this.conference.getMembers()) {
                        if (member.isVideoOpen()) {
                            updatePageIndex(member.getId());
                            break;
                        }
                    }
                }
            }
        }

        // Paging fields are read and written under the instance lock; setMainMember locks the same
        // monitor.
        synchronized (this) {
            // Leaving the pinned page: in aux mode, a pinned member still in the list is re-pinned
            // and FAILED is returned so no page is drawn; otherwise paging restarts at 0.
            if (currentPage == -1) {
                if (auxMode) {
                    for (ITCMember member : members) {
                        if (member.getId() == pinnedMemberId) {
                            pinMember(pinnedMemberId);
                            return MeetingTypes.SyncResult.FAILED;
                        }
                    }
                }

                currentPage = 0;
            }
            // Page count rounds up. Example: 9 members at 4 per page gives 9/4=2 remainder 1, so 3
            // pages; 8 members give exactly 2.
            int per_page = singleView ? 1 : 4;
            int count = members.size();
            int pages;

            // An empty member list draws nothing and fails.
            if (count == 0)
                return MeetingTypes.SyncResult.FAILED;

            if (count % per_page == 0)
                pages = count / per_page;
            else
                pages = count / per_page + 1;

            pageCount = pages;

            // Clamps a page past the end, for instance one left by updatePageIndex or a shrinking
            // member list.
            if (currentPage > (pages - 1))
                currentPage = (pages - 1);

            final ArrayList<ITCMember> pageMembers = new ArrayList<>();
            final MemberList conferenceJson = new MemberList();
            final ArrayList<Member> memberArray = new ArrayList<>();
            int startIndex = (currentPage * per_page);
            Member memberJson;

            // The last page takes the remainder; with 9 members and page 2 it holds only member 8.
            if (currentPage == pageCount - 1) {
                for (int index = startIndex; index < count; index++)
                    pageMembers.add(members.get(index));
            } else {
                for (int index = startIndex; index < startIndex + per_page; index++)
                    pageMembers.add(members.get(index));
            }

            // Build JSON format
            int memberSize = pageMembers.size();

            for (int x = 0; x < memberSize; x++) {
                final ITCMember disp = pageMembers.get(x);

                memberJson = new Member();
                // Member ids are narrowed to int in the list; position 0 is used for every entry.
                memberJson.setMemberId((int) disp.getId());
                memberJson.setName(disp.getName());
                memberJson.setPosition(0);
                memberArray.add(memberJson);
            }

            // Layout id by page size: 1 member gives id 0, 2 gives LAYOUT2, 3 gives LAYOUT3, and 4
            // or more give LAYOUT4.
            final int eleSize = (memberSize == 1 ? 0 : memberSize == 2 ? MeetingTypes.VcsLayout.LAYOUT2.ordinal() :
                    memberSize == 3 ? MeetingTypes.VcsLayout.LAYOUT3.ordinal() : MeetingTypes.VcsLayout.LAYOUT4.ordinal());

            conferenceJson.setId(eleSize);
            conferenceJson.setSize(memberSize);
            conferenceJson.setMembers(memberArray);

            // On MT06 and TELEMEDICINE both streams (0 and 1) of each target are closed through
            // the phone before the new page is bound.
            if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) ||
                    (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE)) {
                if ((desiredTargets != null) && !desiredTargets.isEmpty()) {
                    for (ITCMember m : desiredTargets) {
                        this.phone.rkCloseWindow((int) m.getId(), 0);
                        this.phone.rkCloseWindow((int) m.getId(), 1);
                    }
                }
            }

            // showLayout also stops any running roll call and re-enables window assignment.
            showLayout(conferenceJson);

            int cPage = this.currentPage;
            int tPage = this.pageCount;

            // In aux mode the pinned page counts as an extra page before page 0, so both numbers
            // shift by one: page 0 of 3 is reported as 1 and 4.
            if (this.auxMode) {
                cPage++;
                tPage++;
            }

            // Status 136 carries the current page in its count field and the page total in its
            // index field.
            final ServerStatus status = new ServerStatus();
            status.setMode(136);
            status.setCount(cPage);
            status.setIndex(tPage);
            status.setEnabled(this.auxMode);
            MeetingMsgQueue.getInstance().enqueue(status);

            return MeetingTypes.SyncResult.SUCCESS;
        }
    }

    /**
     * Pin attendee to full-screen
     */
    public MeetingTypes.OperationResult pinMember(long memberId) {
        // Outside aux mode pinning just returns to page 0 of the normal paging.
        if (!auxMode) {
            currentPage = 0;
            updateMembers(conference.getMembers(), null);
        } else {
            long targetId;

            // -1 re-shows the stored pinned member; any other id replaces it.
            if (memberId == -1) {
                targetId = pinnedMemberId;
            } else {
                pinnedMemberId = memberId;
                targetId = pinnedMemberId;
            }

            ITCMember member = findMember(targetId);
            // A pinned member no longer in the conference is silently ignored.
            if (member == null)
                return MeetingTypes.OperationResult.SUCCESS;

            MediaEngine mediaEngine = MediaEngine.getInstance();

            // Windows are reset only when the engine is not already in LAYOUT0.
            if (mediaEngine.getLayout() != MeetingTypes.VcsLayout.LAYOUT0)
                mediaEngine.resetWindows();

            MemberList memberList = new MemberList();
            ArrayList<Member> list = new ArrayList<>();
            Member memberJson = new Member();
            memberJson.setMemberId((int) member.getId());
            memberJson.setName(member.getName());
            // The single entry uses position 1 and a LAYOUT0 id, so applyLayout places it in
            // window 1.
            memberJson.setPosition(1);
            list.add(memberJson);
            memberList.setId(MeetingTypes.VcsLayout.LAYOUT0.ordinal());
            memberList.setSize(1);
            memberList.setMembers(list);
            showLayout(memberList);
            // -1 marks the pinned page for turnPage and updateMembers.
            currentPage = -1;

            final ServerStatus status = new ServerStatus();
            status.setMode(136);
            // Reported as page 0 of pageCount+1, matching the aux offset used by updateMembers.
            status.setCount(currentPage + 1);
            status.setIndex(pageCount + 1);
            status.setEnabled(auxMode);
            MeetingMsgQueue.getInstance().enqueue(status);
        }

        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Set layout sharing mode
     */
    public void setLayoutMode(MeetingTypes.SplitMode mode) {
        // Stores the mode and enqueues status 145 with no other fields set.
        layoutMode = mode;

        ServerStatus status = new ServerStatus();
        status.setMode(145);
        MeetingMsgQueue.getInstance().enqueue(status);
    }

    /**
     * Send the current layout as chairman sync command
     */
    public void sendChairSync(Boolean fromServer) {
        // Nothing to send while the preview is running
        if (MediaEngine.getInstance().getPreviewState() == MeetingTypes.ToggleAction.START)
            return;

        // A null fromServer requires a host who is chairman in CHAIR_SYNC mode; any non-null
        // value, including FALSE, skips this check.
        MeetingInfo info = MeetingMsgQueue.getHostUser();
        if ((fromServer == null) && ((info == null) ||
                !info.isChairman() ||
                (info.getMode() != MeetingTypes.ChairControlMode.CHAIR_SYNC))) {
            return;
        }

        final MeetingTypes.VcsLayout layout = videoState.getLayout(); // Current Layout Type
        // Sends capacity entry minus one windows, read from windows 1 onward; the engine must have
        // at least that many windows after window 0.
        final int count = layoutCapacities[layout.ordinal()] - 1;
        final String[] names = new String[count];
        final int[] ids = new int[count];
        final int[] types = new int[count];
        String memberName;
        final List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows(); // Current Layout window

        // window 0 is skipped
        for (int slot = 1; slot < (count + 1); slot++) {
            // A window without text is sent with an empty name so the array has no null entries.
            final VideoWindow window = windows.get(slot);

            memberName = window.getText();
            if (memberName == null)
                memberName = "";

            names[slot - 1] = memberName;
            // Handles are narrowed to int; an empty window sends -1.
            ids[slot - 1] = (int) window.getHandle();
            types[slot - 1] = window.getState().ordinal();
        }

        // The native call gets the layout ordinal, the count and three parallel arrays in window
        // order.
        phone.sendChairmanSyncCmd(layout.ordinal(), count, names, ids, types);
    }

    /**
     * Restore earlier layout
     */
    public void restoreLayout(boolean auto) {
        // Runs only on VCS.
        if (MeetingMsgQueue.getInstance().getTerminalMode() != MeetingTypes.ConnectionProtocol.VCS)
            return;

        MeetingTypes.AudioSource auxSource = conference.getConfigFile().getAuxScreenOutput();
        MediaEngine mediaEngine = MediaEngine.getInstance();

        // With no stored layout and LOCAL aux output, windows are rebuilt by automatic layout,
        // with AUTO_SPLIT_SCREEN forced for that one call and the saved mode put back afterwards.
        if (pendingLayout == null) {
            if (auxSource == MeetingTypes.AudioSource.LOCAL) {
                mediaEngine.resetWindows();

                // The mode is saved by ordinal and restored through values(); layoutMode must be
                // non-null here.
                int saveMode = layoutMode.ordinal();
                if (layoutMode != MeetingTypes.SplitMode.AUTO_SPLIT_SCREEN) {
                    layoutMode = MeetingTypes.SplitMode.AUTO_SPLIT_SCREEN;
                }
                applyAutoLayout();

                layoutMode = MeetingTypes.SplitMode.values()[saveMode];
            }
        } else {
            // A stored layout is shown through showLayout, which also stops a running roll call.
            showLayout(pendingLayout);
        }

        // The video source always returns to the configured aux output, whichever branch ran.
        mediaEngine.setVideoSource(auxSource);
        // Restore the chairman control that was stopped
        if (pendingChairAction != null) {
            // CHAIR_SYNC restarts sync; any other stored mode restarts broadcast.
            if (pendingChairAction == MeetingTypes.ChairControlMode.CHAIR_SYNC) {
                conference.syncChairman(MeetingTypes.ToggleAction.START);
            } else {
                conference.switchChairmanBroadcast(MeetingTypes.ToggleAction.START, true);
            }
        }

        // Both fields are cleared so a second call does not restart chairman control again.
        pendingChairAction = null;
        pendingLayout = null;
    }

    /**
     * Run automatic layout filling
     */
    public boolean applyAutoLayout() {
        // PHONE and MT06 always use plain paging instead of automatic filling.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) ||
                (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06)) {
            updateMembers(conference.getMembers(), null);
            return true;
        }
        // Not in manual mode or preview state
        if ((layoutMode == MeetingTypes.SplitMode.MANUAL) || (videoState.getPreviewState() == MeetingTypes.ToggleAction.START)) {
            return false;
        }
        // NOTE: cannot operate if in recording
        if (conference.isRecording() && (conference.getConfigFile().getAuxScreenOutput() == MeetingTypes.AudioSource.LOCAL)) {
            return false;
        }
        // rollcall unavailable
        if ((rotation != null) && rotation.isEnabled()) {
            return false;
        }
        // not in aux mode
        if (auxMode) {
            return false;
        }

        // Reached only when not MANUAL, preview is off, recording with LOCAL output is not on, no
        // roll call runs and aux mode is off.
        final MediaEngine mediaEngine = MediaEngine.getInstance();
        final List<ITCMember> members = conference.getMembers();
        final List<VideoWindow> windows = mediaEngine.getVideoWindows();
        final MeetingInfo info = MeetingMsgQueue.getHostUser();

        if ((members == null) || (windows == null) || (info == null))
            return false;

        final MeetingTypes.ChairControlMode ctrl = info.getMode();

        // A non-chairman under chair sync or broadcast may not rearrange windows.
        if ((ctrl != null) && !info.isChairman() &&
                ((ctrl == MeetingTypes.ChairControlMode.CHAIR_SYNC) ||
                        (ctrl == MeetingTypes.ChairControlMode.CHAIR_BROADCAST))) {
            return false;
        }

        if (layoutMode == MeetingTypes.SplitMode.AUTO_SPLIT_SCREEN) {
            final int size = members.size();
            MeetingTypes.VcsLayout autoLayout;

            // Layout by member count: 1, 2, 3 and 4 map to LAYOUT0, LAYOUT2, LAYOUT3 and LAYOUT4;
            // any other count, including 0, uses LAYOUT5.
            if (size == 1)
                autoLayout = MeetingTypes.VcsLayout.LAYOUT0;
            else if (size == 2)
                autoLayout = MeetingTypes.VcsLayout.LAYOUT2;
            else if (size == 3)
                autoLayout = MeetingTypes.VcsLayout.LAYOUT3;
            else if (size == 4)
                autoLayout = MeetingTypes.VcsLayout.LAYOUT4;
            else
                autoLayout = MeetingTypes.VcsLayout.LAYOUT5;

            if (autoLayout != mediaEngine.getLayout())
                mediaEngine.setLayout(autoLayout, false);

            // Window indices from getWindowCount up to getMainWindowCount are treated as outside
            // the current layout.
            int mWSize = mediaEngine.getMainWindowCount();
            int nWCount = mediaEngine.getWindowCount();

            // Close the stream in occupied windows
            for (int index = nWCount; index < mWSize; index++) {
                final VideoWindow window = windows.get(index);

                if (window.getHandle() == -1)
                    continue;

                // For each occupied window in that range, the stream closed belongs to the first
                // member whose video is open, using that window's source type.
                for (ITCMember m : conference.getMembers()) {
                    if (m.isVideoOpen()) {
                        mediaEngine.closeWindow(window.getState(), m.getId(), m);
                        break;
                    }
                }
            }

            final List<VideoWindow> mainWindows = mediaEngine.getVideoWindows();

            // Each empty window from 1 on gets the first member whose video is not open.
            for (int index = 1; index < mWSize; index++) {
                final VideoWindow window = mainWindows.get(index);

                if (window.getHandle() != -1)
                    continue;

                for (ITCMember m : conference.getMembers()) {
                    if (!m.isVideoOpen()) {
                        mediaEngine.openWindow(MeetingTypes.SourceType.MAIN, m, Integer.valueOf(index));
                        break;
                    }
                }
            }
        } else {
            // Other non-manual modes delegate to the engine's own filling.
            videoState.fillAutoLayout(null);
        }
        return true;
    }

    /**
     * Place each participant in the corresponding location
     */
    public MeetingTypes.OperationResult assignWindows(List<ITCMember> members) {
        // Runs once after enabled is set; most branches clear enabled, except the early failures
        // on missing windows, host info or mode.
        if (!enabled)
            return MeetingTypes.OperationResult.SUCCESS;

        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.PHONE) ||
                (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06)) {
            // PHONE and MT06 do no automatic placement here.
            enabled = false;
            return MeetingTypes.OperationResult.SUCCESS;
        }

        // TELEMEDICINE places members in fixed windows 1, 2 and 3 instead of following the layout.
        if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE) {
            long localId = -1;
            // Wait for the local terminal id
            for (int retry = 0; retry < 10; retry++) {
                // Polls up to 10 times with a 100 ms sleep before each check, so the calling
                // thread blocks between 100 ms and about one second.
                localId = Absphone.getLocalTerminalID();
                SystemClock.sleep(100);

                if (localId != -1)
                    break;
            }
            // The first remote TERMINAL member without open video gets main in window 1 and aux in
            // window 2.
            for (ITCMember item : members) {
                if (!item.isVideoOpen() && (item.getId() != localId)
                        && (item.getPlatform() == MeetingTypes.Platform.TERMINAL)) {
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, item, 1);
                    videoState.openWindow(MeetingTypes.SourceType.AUX, item, 2);
                    break;
                }
            }

            // The local terminal, if found, gets window 3; with an id still -1 nothing matches.
            for (ITCMember item : members) {
                if (localId == item.getId()) {
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, item, 3);
                    break;
                }
            }

            enabled = false;
            return MeetingTypes.OperationResult.SUCCESS;
        }
        final List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        if ((windows == null) || windows.isEmpty()) {
            return MeetingTypes.OperationResult.FAILED;
        }

        final MeetingInfo info = MeetingMsgQueue.getHostUser();
        if (info == null) {
            return MeetingTypes.OperationResult.FAILED;
        }

        // Mode Control
        final MeetingTypes.ChairControlMode ctrl = info.getMode();
        if (ctrl == null)
            return MeetingTypes.OperationResult.FAILED;

        // Cleared before the chairman checks, so runs refused by chair control also use up the
        // single pass.
        enabled = false;

        // Chair sync blocks placement only while a sync action is executing; broadcast always
        // blocks it.
        if ((ctrl == MeetingTypes.ChairControlMode.CHAIR_SYNC) && phone.getExecuteChairmanSyncActionStatus()) {
            // Cannot refresh layout
            return MeetingTypes.OperationResult.SUCCESS;
        } else if (ctrl == MeetingTypes.ChairControlMode.CHAIR_BROADCAST) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        // Any mode other than MANUAL hands placement to applyAutoLayout.
        if (layoutMode != MeetingTypes.SplitMode.MANUAL) {
            applyAutoLayout();
            return MeetingTypes.OperationResult.SUCCESS;
        }

        final MeetingTypes.VcsLayout currentLayout = videoState.getLayout();
        final int participantCount = members.size();
        final long localId = info.getLocalId();

        // In LAYOUT2 the local member goes to window 1 and the first other member to window 2.
        if (currentLayout == MeetingTypes.VcsLayout.LAYOUT2) {
            for (ITCMember title : members) {
                if (localId == title.getId()) {
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, title, 1);
                    break;
                }
            }

            if (participantCount > 0) {
                for (ITCMember title : members) {
                    if (localId == title.getId())
                        continue;

                    videoState.openWindow(MeetingTypes.SourceType.MAIN, title, 2);
                    break;
                }
            }
        } else {
            // Other layouts compare the participant count with the layout's capacity entry.
            final int canDisp = layoutCapacities[currentLayout.ordinal()];

            // Over capacity, only non-local members are opened, stopping after capacity windows;
            // for example 7 members with capacity 4 open the first 4 remote ones.
            if (participantCount > canDisp) {
                int filled = 0;

                for (int slot = 0; slot < participantCount; slot++) {
                    final ITCMember title = members.get(slot);
                    if (title.getId() != localId) {
                        videoState.openWindow(MeetingTypes.SourceType.MAIN, title, null);

                        filled++;

                        if (filled == canDisp)
                            break;
                    }
                }
            } else {
                // Within capacity every member, local included, is opened and the engine picks the
                // windows.
                for (int slot = 0; slot < participantCount; slot++) {
                    final ITCMember title = members.get(slot);
                    videoState.openWindow(MeetingTypes.SourceType.MAIN, title, null);
                }
            }
        }

        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Heartbeat for rollcall list
     */
    public void advanceRotation() {
        // Moves the roll call one step: the next listed member without open video replaces the one
        // in the roll-call window, wrapping to the list start.
        final MediaEngine mediaEngine = MediaEngine.getInstance();

        if (mediaEngine.getPreviewState() == MeetingTypes.ToggleAction.START)
            return;

        // A missing or empty id list ends the roll call.
        if ((rotation == null) || (rotation.getIds() == null) || rotation.getIds().isEmpty()) {
            stopRotation(true);
            return;
        }

        final List<ITCMember> members = conference.getMembers();
        final long currentRoll = rotation.getCursor();
        // The roll-call window is pageNo+1; in LAYOUT1 it is shifted by getMainWindowCount()-1.
        int windowId = rotation.getPageNo() + 1;
        boolean isCurrentSelected = false;
        ITCMember selectedMember = null;

        if (mediaEngine.getLayout() == MeetingTypes.VcsLayout.LAYOUT1)
            windowId += (mediaEngine.getMainWindowCount() - 1);

        final VideoWindow window = mediaEngine.getVideoWindows().get(windowId);
        final long currentSelectedId = window.getHandle();
        final List<Long> ids = rotation.getIds();
        // Only a MAIN stream of a listed member counts as the current roll-call occupant.
        if (window.getState() == MeetingTypes.SourceType.MAIN) {
            for (Long id : ids) {
                if (id == currentSelectedId) {
                    isCurrentSelected = true;
                    break;
                }
            }
        }

        // Member currently shown in the window
        for (ITCMember m : members) {
            if (m.getId() == currentSelectedId) {
                selectedMember = m;
                break;
            }
        }

        // Close the window of a member that is not in the roll call
        if (!isCurrentSelected && (selectedMember != null))
            videoState.closeWindow(window.getState(), selectedMember.getId(), selectedMember);

        // Find the current roll call target
        int index = 0;

        // Finds the cursor's index; if it is not listed, index ends equal to the list size and the
        // forward search is skipped.
        for (; index < ids.size(); index++) {
            if (ids.get(index) == currentRoll)
                break;
        }

        // Forward search: for ids [A, B, C] with cursor B, C is opened if its video is closed,
        // otherwise the list restarts from A below.
        if (index < (ids.size() - 1)) {
            // Move on to the next member without video
            while (++index < ids.size()) {
                long selectedId = ids.get(index);

                for (ITCMember targetMember : members) {
                    if ((selectedId == targetMember.getId()) && !targetMember.isVideoOpen()) {
                        rotation.setCursor(selectedId);
                        // The previous roll-call member is closed only if it was a listed member
                        // in this window.
                        if (isCurrentSelected)
                            videoState.closeWindow(window.getState(), selectedMember.getId(), selectedMember);

                        videoState.openWindow(MeetingTypes.SourceType.MAIN, targetMember, windowId);
                        return;
                    }
                }
            }
        }

        // Start again from the beginning of the list
        for (long selectedId : ids) {
            // Wrap search in list order: with no cursor, a member already showing video just
            // becomes the cursor; the member already in the window also becomes the cursor without
            // reopening.
            for (ITCMember targetMember : members) {
                if (selectedId == targetMember.getId()) {
                    if ((currentRoll == -1) && targetMember.isVideoOpen()) {
                        rotation.setCursor(selectedId);
                        return;
                    } else if (currentSelectedId == selectedId) {
                        rotation.setCursor(selectedId);
                        return;
                    }

                    // The first listed member without open video is opened in the roll-call window
                    // and becomes the cursor.
                    if (!targetMember.isVideoOpen()) {
                        if (isCurrentSelected)
                            videoState.closeWindow(window.getState(), selectedMember.getId(), selectedMember);

                        rotation.setCursor(selectedId);
                        videoState.openWindow(MeetingTypes.SourceType.MAIN, targetMember, windowId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Toggle local layout state
     */
    public void toggleLocalView(boolean enabled) {
        // Runs only on VCS; the parameter shadows the enabled field, which is not changed here.
        if (MeetingMsgQueue.getInstance().getTerminalMode() != MeetingTypes.ConnectionProtocol.VCS)
            return;

        MediaEngine videoManager = MediaEngine.getInstance();
        final MeetingTypes.AudioSource auxScreen = conference
                .getConfigFile().getAuxScreenOutput();
        List<ITCMember> members;

        // With LOCAL aux output, windows are reset before either branch.
        if (auxScreen == MeetingTypes.AudioSource.LOCAL)
            videoState.resetWindows();

        if (enabled) {
            // Assumes host info exists; the local member's main stream is opened in a window the
            // engine picks.
            final long selfId = MeetingMsgQueue.getHostUser()
                    .getLocalId();

            members = conference.getMembers();
            for (ITCMember m : members)
                if (m.getId() == selfId) {
                    videoManager.openWindow(MeetingTypes.SourceType.MAIN, m, null);
                    break;
                }
        } else {
            // Turning the view off with LOCAL output switches to LAYOUT7 and the local source;
            // otherwise the source becomes AUX.
            if (auxScreen == MeetingTypes.AudioSource.LOCAL) {
                videoState.setLayout(MeetingTypes.VcsLayout.LAYOUT7, true);
                videoManager.setVideoSource(auxScreen);
            } else {
                videoManager.setVideoSource(MeetingTypes.AudioSource.AUX);
            }
        }

    }

    /**
     * Assign full-screen attendee
     */
    public synchronized MeetingTypes.OperationResult setMainMember(long memberId) {
        // Shows one member alone in window 1 of LAYOUT0; holds the same lock as the paging block
        // of updateMembers.
        int windowIndex = 1;
        List<ITCMember> members;
        List<VideoWindow> windows;
        VideoWindow mainWindow;

        // A running roll call is stopped first so it cannot replace the member in the window.
        if ((rotation != null) && rotation.isEnabled())
            stopRotation(true);

        if (!enabled) {
            enabled = true;
        }

        members = conference.getMembers();
        windows = MediaEngine.getInstance().getVideoWindows();

        if ((members == null) || members.isEmpty() || (windows == null) ||
                windows.isEmpty())
            return MeetingTypes.OperationResult.FAILED;

        MeetingTypes.VcsLayout layout = conference.getCurrentLayoutType();

        // Already in LAYOUT0 with the member in window 1: nothing changes.
        if ((layout == MeetingTypes.VcsLayout.LAYOUT0) &&
                (windows.get(windowIndex).getHandle() == memberId)) {
            return MeetingTypes.OperationResult.SUCCESS;
        }

        // Layout and windows are reset before the -1 check, so -1 clears the screen and then
        // returns FAILED.
        videoState.setLayout(MeetingTypes.VcsLayout.LAYOUT0, false);
        videoState.resetWindows();

        if (memberId == -1) {
            return MeetingTypes.OperationResult.FAILED;
        }

        for (ITCMember member : members) {
            if (memberId == member.getId()) {
                videoState.openWindow(MeetingTypes.SourceType.MAIN, member, windowIndex);
                // MT06 and TELEMEDICINE also label window 0 with the member's name and handle,
                // with the snapshot view shown while audio is closed.
                if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) ||
                        (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE)) {
                    mainWindow = videoState.getVideoWindows().get(0);
                    String name = member.getName();
                    TextView textView = mainWindow.getTextView();
                    textView.setText(name);
                    textView.setVisibility(View.VISIBLE);
                    mainWindow.setHandle(memberId);
                    mainWindow.getSnapshotView().setVisibility(member.isAudioOpen() ? View.GONE :
                            View.VISIBLE);
                    mainWindow.getSnapshotView().bringToFront();
                }
                break;
            }
        }

        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Apply layout configuration
     */
    public MeetingTypes.OperationResult showLayout(MemberList conferenceJson) {
        // Stops any roll call and re-enables window assignment before applying the list.
        if ((rotation != null) && rotation.isEnabled())
            stopRotation(true);

        if (!enabled) {
            enabled = true;
        }

        List<ITCMember> members = conference.getMembers();

        if ((members == null) || members.isEmpty())
            return MeetingTypes.OperationResult.FAILED;
        // MT06 and TELEMEDICINE bind streams per member; other devices use slot-based placement.
        if ((AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT06) ||
                (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.TELEMEDICINE))
            bindWindows(conferenceJson);
        else
            applyLayout(conferenceJson);

        // The placement result is not passed on; SUCCESS is returned whenever members exist.
        return MeetingTypes.OperationResult.SUCCESS;
    }

    /**
     * Update roll call configuration
     */
    public void pruneRotation(List<ITCMember> members) {
        // Removes the given members from the roll-call list, for example members who left.
        if ((rotation == null) || (members == null))
            return;

        List<Long> targetArray = rotation.getIds();

        if ((targetArray == null) || targetArray.isEmpty())
            return;

        ArrayList<Long> replacement = new ArrayList<>();
        int count = members.size();

        // An id is kept only when no given member has it.
        for (long id : targetArray) {
            int index;

            for (index = 0; index < count; index++) {
                if (id == members.get(index).getId())
                    break;
            }

            if (index == count)
                replacement.add(id);
        }

        // If no ids remain the roll call stops; otherwise the reduced list replaces the old one.
        if (replacement.isEmpty())
            stopRotation(true);
        else
            rotation.setIds(replacement);
    }

    /**
     * Enable or disable window assignment
     */
    public void setEnabled(boolean newValue) {
        // Re-arms or disarms the one-shot placement in assignWindows.
        enabled = newValue;
    }

    /**
     * Return active rollcall configuration
     */
    public PagedQuery obtainRotation() {
        // Creates the rotation if needed and records the current layout ordinal as its offset
        // before returning it.
        if (rotation == null)
            rotation = new PagedQuery();

        final MediaEngine videoManager = MediaEngine.getInstance();
        final int offset = videoManager.getLayout().ordinal();

        rotation.setOffset(offset);
        return rotation;
    }

    /**
     * Close the windows of the given members
     */
    public void refreshMembers(List<ITCMember> members) {
        // Nothing happens for a null or empty member list or window list.
        List<VideoWindow> windows = MediaEngine.getInstance().getVideoWindows();
        long windowMemberId;
        MeetingTypes.SourceType windowStreamType;

        if ((members == null) || members.isEmpty() || (windows == null) ||
                windows.isEmpty())
            return;
        /*
         * Close every window that shows one of the members
         */
        for (VideoWindow window : windows) {
            // Empty windows (-1) are skipped; a window is closed with its own source type when its
            // handle matches any given member.
            windowMemberId = window.getHandle();
            if (windowMemberId == -1)
                continue;

            windowStreamType = window.getState();
            for (ITCMember member : members) {
                if (member.getId() == windowMemberId) {
                    videoState.closeWindow(windowStreamType, windowMemberId, member);
                }
            }
        }
    }

    /**
     * Set aux mode
     */
    public void setInAuxMode(boolean mode) {
        // Read by resolveActionState, turnPage, updateMembers, pinMember and applyAutoLayout.
        auxMode = mode;
    }

    /**
     * Obtain screen share mode
     */
    public MeetingTypes.SplitMode getLayoutMode() {
        return layoutMode;
    }

    /**
     * Stop rollcall
     */
    public void stopRotation(boolean notifyAux) {
        // Acts only when both a rotation and a worker exist. The worker keeps its own reference,
        // so the disabled flag still ends its loop, at the next check after its current sleep.
        if ((rotation != null) && (pollThread != null)) {
            rotation.setEnabled(false);
            pollThread.interrupt();
            rotation = null;
            // With the rotation gone, applyAutoLayout no longer refuses and can refill the
            // windows.
            applyAutoLayout();
        }
    }

    /**
     * Initialize layout configuration
     */
    public void initialize() {
        // Reads the split mode from the conference configuration, so the conference field must
        // already be set.
        layoutMode = conference.getConfigFile().getVcsLayoutMode();
        enabled = true;
        auxMode = false;
        pinnedMemberId = -1;
    }

    /**
     * Give the floor to the chairman only
     */
    public void syncAudioFloor() {
        // Leaves only the chairman with the floor; assumes host info exists.
        List<ITCMember> members = conference.getMembers();
        boolean flag;
        long chairmanId = MeetingMsgQueue.getHostUser().getChairmanId();

        for (ITCMember member : members) {
            long memberId = member.getId();
            flag = false;

            // The chairman is granted the floor only if its audio is closed; every other member
            // with open audio has it revoked.
            if (memberId == chairmanId) {
                if (!member.isAudioOpen())
                    flag = true;
                else
                    continue;
            } else if (!member.isAudioOpen()) {
                continue;
            }

            // The local member flag is updated right after the request, without waiting for a
            // reply.
            phone.requestFloorAssign(memberId, flag);
            member.setAudioOpen(flag);
        }
    }

    /**
     * Assign audio speaker permission
     */
    public void assignAllFloors() {
        // Grants the floor to every member whose audio is closed and marks them open locally.
        for (ITCMember m : conference.getMembers())
            if (!m.isAudioOpen()) {
                phone.requestFloorAssign(m.getId(), true);
                m.setAudioOpen(true);
            }
    }

    /**
     * Clear member partitions
     */
    public void resetState() {
        // Stops any roll call, then clears paging and single view.
        stopRotation(true);
        currentPage = 0;
        pageCount = 0;
        singleView = false;
    }

    /**
     * Worker: Heartbeat for roll call
     */
    public class HeartbeatThread extends Thread implements Runnable {
        /**
         * Captured once when the thread object is created, so a later rotation object is never
         * seen by this worker.
         */
        private final PagedQuery owned = rotationOf(VideoLayoutManager.this);

        @Override
        public void run() {
            MeetingMsgQueue messageBus;

            // Each cycle sends status 111 and then sleeps for the page size in seconds. The loop
            // stops when the rotation this thread was started for is disabled.
            while ((owned != null) && owned.isEnabled()) {
                // Each cycle enqueues a fresh status object in mode 111.
                messageBus = MeetingMsgQueue.getInstance();
                // Start cycling
                final ServerStatus stateJson = new ServerStatus();
                stateJson.setMode(111);
                messageBus.enqueue(stateJson);

                // Suspend
                SystemClock.sleep(owned.getPageSize() * 1000);
            }
        }
    }
}
