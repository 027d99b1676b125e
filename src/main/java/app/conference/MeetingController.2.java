package app.conference;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.ImageView;

import app.audio.MediaEngine;
import app.audio.MeetingMsgQueue;
import app.audio.VideoLayoutManager;
import app.callback.EventHandler;
import app.callback.ImageService;
import app.callback.ItemService;
import app.callback.LiveService;
import app.callback.MediaCallback;
import app.callback.MeetingListener;
import app.callback.MeetingService;
import app.callback.MessageService;
import app.callback.ParticipantService;
import app.callback.ResultListener;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.database.DataStore;
import app.model.AvIoConfig;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.DrawCommand;
import app.model.FileItem;
import app.model.LoginInfo;
import app.model.MeetingInfo;
import app.model.MeetingTypes.CallProtocol;
import app.model.MeetingTypes.ChairControlMode;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.DeviceModel;
import app.model.MeetingTypes.DialType;
import app.model.MeetingTypes.MeetingCommand;
import app.model.MeetingTypes.OperationResult;
import app.model.MemberList;
import app.model.ServerStatus;
import app.model.VcsUser;
import app.model.VideoWindow;
import app.model.ViewState;
import app.util.Logger;

import com.branevia.api.engine.AudioEngine;
import com.branevia.api.jni.Absphone;
import com.branevia.api.model.ITCLiveMemberInfo;
import com.branevia.api.model.ITCMember;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MeetingController implements ResultListener, EventHandler {
   private MeetingService meetingListener;
   private MeetingListener callController;
   private MeetingMsgQueue messageSender;
   private MessageService liveCall;
   private LiveService broadcastHelper;
   private ImageService pagingHandler;
   private MediaCallback h323Handler;
   private DataStore audioRouter;
   private EventHandler eventListener2;
   private ParticipantService eventListener;
   private ItemService fileListener;
   private DeviceConfig currentConfig;
   private final Absphone phone;
   private List<ITCMember> members;
   private Context context;
   private final boolean active;
   private String conferenceId;
   private String password;
   private String callName;
   private boolean hostOnly;
   private boolean audioMuted;
   private boolean autoLayout;
   private boolean broadcasting;
   private boolean dataFlag;

   // The audio routing properties only exist on MT03 devices.
   private void applyAudioMute(AvIoConfig config) {
      if (AppConstants.ServerConfig.deviceType == DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == DeviceModel.MT03B) {
         // A true output flag means the output is audible, so it writes "0" to the mute property;
         // false writes "1".
         SystemUtils.setSystemProperty("vhd.hdmi1.audio.mute", config.isHdmi1() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.hdmi2.audio.mute", config.isHdmi2() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.usbout.audio.mute", config.isUsb() ? "0" : "1");
         SystemUtils.setSystemProperty("vhd.lineout.audio.mute", config.isLine() ? "0" : "1");
         // The mic input is forced by the enum ordinal, so reordering the input type enum changes
         // which input the device selects.
         SystemUtils.setSystemProperty("vhd.audio.micin.force", Integer.toString(config.getInType().ordinal()));
         int gain = config.getMicGain();
         // Mic gain steps 0 through 7 map to the property values 0, 8, 12, 15, 18, 24, 30 and 36;
         // any other step, including negative or above 7, falls back to "5". For example, a gain
         // of 3 writes "15".
         String value = "5";
         if (gain == 0) {
            value = "0";
         } else if (gain == 1) {
            value = "8";
         } else if (gain == 2) {
            value = "12";
         } else if (gain == 3) {
            value = "15";
         } else if (gain == 4) {
            value = "18";
         } else if (gain == 5) {
            value = "24";
         } else if (gain == 6) {
            value = "30";
         } else if (gain == 7) {
            value = "36";
         }

         SystemUtils.setSystemProperty("vhd.audio.mic_gain", value);
         gain = config.getLineGain();
         // Line-in gain steps 0 through 4 map to 0, 12, 18, 24 and 30; any other step falls back
         // to "2". For example, a gain of 4 writes "30".
         value = "2";
         if (gain == 0) {
            value = "0";
         } else if (gain == 1) {
            value = "12";
         } else if (gain == 2) {
            value = "18";
         } else if (gain == 3) {
            value = "24";
         } else if (gain == 4) {
            value = "30";
         }

         SystemUtils.setSystemProperty("vhd.audio.linein_gain", value);
      }

   }

   private void sendMute(DeviceConfig config, boolean force) {
      // A forced send clears the muted flag and always goes out. Otherwise a send is skipped while
      // audioMuted is set.
      if (force) {
         this.audioMuted = false;
      } else if (this.audioMuted) {
         return;
      }

      ServerStatus status = new ServerStatus();
      status.setMode(302);
      // The config is applied locally before it is queued, so the queued status carries the config
      // that was just applied.
      this.applyConfig(config);
      status.setData(config);
      status.setExtra(force);
      this.messageSender.enqueue(status);
   }

   private void sendAddress(CallProtocol protocol, String address, String name, DialType dialType) {
      // A null protocol sends the address unchanged. H323 gets an "H323:" prefix and every other
      // protocol gets "VCS:", each added only when it is not already there. For example, "1001"
      // sent over H323 becomes "H323:1001".
      if (protocol != null) {
         if (protocol == CallProtocol.H323) {
            if (!address.startsWith("H323:")) {
               StringBuilder builder = new StringBuilder();
               builder.append("H323:");
               builder.append(address);
               address = builder.toString();
            }
         } else if (!address.startsWith("VCS:")) {
            StringBuilder builder = new StringBuilder();
            builder.append("VCS:");
            builder.append(address);
            address = builder.toString();
         }
      }

      ServerStatus status = new ServerStatus();
      status.setMode(117);
      status.setTitle(address);
      this.messageSender.enqueue(status);
      SystemUtils.sendMessage(2, new Object[]{name, dialType});
      // Every dial clears hostOnly, whatever the protocol.
      this.hostOnly = false;
   }

   private void ensureAudioRouter() {
      if (this.audioRouter == null) {
         this.audioRouter = new DataStore(this.context);
      }

   }

   private OperationResult handleH323Paging(ViewState state) {
      return this.pagingHandler == null ? OperationResult.SUCCESS : this.pagingHandler.pageH323(state.getStatus());
   }

   private OperationResult handleSetLayout(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         // The mode index is used directly as an index into ChairControlMode.values(), so an index
         // outside the enum's range throws instead of returning FAILED.
         int modeIndex = (Integer)state.getData();
         MeetingInfo call = this.getCurrentCall();
         if (call == null) {
            return OperationResult.FAILED;
         } else {
            ChairControlMode mode = ChairControlMode.values()[modeIndex];
            call.setMode(mode);
            VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
            // A non-chairman entering chair broadcast has to show the chairman as the main member.
            // It fails when no chairman is known (id -1) or the main member cannot be set, but the
            // call's mode has already been changed by then.
            if (!call.isChairman() && mode == ChairControlMode.CHAIR_BROADCAST) {
               long chairmanId = call.getChairmanId();
               if (chairmanId == -1L) {
                  return OperationResult.FAILED;
               }

               OperationResult result = layoutManager.setMainMember(chairmanId);
               if (result == OperationResult.FAILED) {
                  return result;
               }
            }

            // Free and chair-control modes return to the automatic layout.
            if (mode == ChairControlMode.FREE || mode == ChairControlMode.CHAIR_CONTRL) {
               layoutManager.applyAutoLayout();
            }

            EventHandler handler = this.eventListener2;
            if (handler != null) {
               handler.onEvent(MeetingCommand.MEETING_MODE, mode);
            }

            return this.broadcastHelper.setChairControlMode(mode);
         }
      }
   }

   private OperationResult handleApplySpeech(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         ITCMember member = (ITCMember)state.getData();
         // The member list is pushed before listeners are told about the speech request, so they
         // refresh from the current list.
         this.broadcastHelper.updateMembers(this.members, null, null);
         EventHandler handler = this.eventListener2;
         if (handler != null) {
            handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
            this.eventListener2.onEvent(MeetingCommand.APPLY_SPEECH, member);
         }

         return this.broadcastHelper.requestSpeech(member);
      }
   }

   // Chairman first, then the local terminal, then everyone else in their current order.
   private void sortMembers() {
      // An empty list is left unchanged.
      if (!this.members.isEmpty()) {
         // Each id is added at most once. When the local terminal is also the chairman, it appears
         // only once, in the chairman slot. Members whose ids match neither keep their relative
         // order. For example, with chairman 5 and local 2, the list [2, 7, 5, 9] becomes [5, 2,
         // 7, 9].
         long chairmanId = Absphone.getChairmanID();
         List<ITCMember> sorted = new ArrayList<>();
         for (ITCMember member : this.members) {
            if (member.getId() == chairmanId) {
               sorted.add(member);
               break;
            }
         }

         long localId = Absphone.getLocalTerminalID();
         for (ITCMember member : this.members) {
            if (member.getId() != localId) {
               continue;
            }

            if (localId != chairmanId) {
               sorted.add(member);
            }
            break;
         }

         for (ITCMember member : this.members) {
            long id = member.getId();
            if (id != localId && id != chairmanId) {
               sorted.add(member);
            }
         }

         // The field is replaced with a new list, so any reference held to the old list no longer
         // reflects the order.
         this.members = sorted;
      }
   }

   private static int compareByName(Collator collator, FileItem first, FileItem second) {
      return collator.compare(first.getName(), second.getName());
   }

   private static int compareFileNames(Collator collator, FileItem first, FileItem second) {
      return collator.compare(first.getName(), second.getName());
   }

   private void sortByName(List<FileItem> items) {
      // Sorting uses a US-locale collator, so the order follows that locale's collation rules
      // rather than raw character codes.
      Collator collator = Collator.getInstance(Locale.US);
      Collections.sort(items, (first, second) -> {
         return compareFileNames(collator, first, second);
      });
   }

   private OperationResult updateCallState() {
      ConnectionProtocol protocol = this.getConferenceType();
      // On phones, any active conference refreshes the audio route and checks the system version
      // before the per-protocol handling below.
      if (protocol != ConnectionProtocol.IDLE && AppConstants.ServerConfig.deviceType == DeviceModel.PHONE) {
         AudioEngine.getInstance().updateAudioRoute();
         this.checkSystemVersion();
      }

      if (protocol == ConnectionProtocol.IDLE) {
         // When idle, work is done only if autoLayout is set and a call controller exists.
         if (!this.autoLayout) {
            return OperationResult.SUCCESS;
         }

         if (this.callController == null) {
            return OperationResult.SUCCESS;
         }

         VcsUser rtmpStatus = this.getRtmpStatus();
         // With no VCS login, the conference list is cleared. If an RTMP status still exists,
         // listeners are reset to a null user and the call status is set to 0.
         if (!this.phone.isVCSLogined()) {
            this.phone.clearConferenceList();
            if (rtmpStatus != null) {
               this.postEvent((VcsUser)null);
               this.callController.setCallStatus(0);
               this.onEvent(MeetingCommand.VCS_STATUS, null);
            }

            this.sendMute(this.currentConfig, false);
         }

         // When the device is logged in but has no RTMP status, it logs out. Both branches resend
         // the mute state without forcing it, so a pending audioMuted still suppresses the send.
         if (this.phone.isVCSLogined() && rtmpStatus == null) {
            this.phone.logoutVCS();
            Logger.error("这里", "55");
            this.sendMute(this.currentConfig, false);
         }

         this.callController.refresh();
      } else if (protocol == ConnectionProtocol.H323) {
         MediaCallback handler = this.h323Handler;
         if (handler != null) {
            handler.refresh();
         }
      } else if (protocol == ConnectionProtocol.VCS) {
         List<VideoWindow> windows = MediaEngine.getInstance().getWindows();
         if (windows == null || windows.isEmpty()) {
            return OperationResult.SUCCESS;
         }

         for (VideoWindow window : windows) {
            // A window handle of -1 is skipped as unassigned.
            if (window.getHandle() == -1L) {
               continue;
            }

            ImageView coverView = window.getCoverView();
            SurfaceView surfaceView = window.getSurfaceView();
            if (coverView != null) {
               // When the cover is visible (0 is VISIBLE), the window is marked not visible and
               // its surface is cycled. When the cover is hidden, the surface is cycled only if it
               // exists and its Surface is not valid.
               if (coverView.getVisibility() == 0) {
                  window.setVisible(false);
                  if (surfaceView == null) {
                     continue;
                  }
               } else if (surfaceView == null || surfaceView.getHolder().getSurface().isValid()) {
                  continue;
               }

               // Setting the view to GONE (8) and then VISIBLE (0) makes the SurfaceView recreate
               // its surface.
               surfaceView.setVisibility(8);
               surfaceView.setVisibility(0);
            }
         }

         LiveService helper = this.broadcastHelper;
         if (helper != null) {
            helper.refreshVideo();
         }
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleAudioToggle(ViewState state) {
      boolean enabled = (Boolean)state.getData();
      VideoLayoutManager.getInstance().toggleLocalView(enabled);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleCallAction(ViewState state) {
      MeetingInfo call = this.getCurrentCall();
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         return this.broadcastHelper.applyCallInfo(call);
      }
   }

   private OperationResult handleMemberUpdate(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         List<ITCMember> added = new ArrayList<>();
         Object data = state.getData();
         if (data != null) {
            // Added members are appended before removals run, so a member that appears in both
            // lists ends up removed.
            added = (List<ITCMember>)data;
            this.members.addAll(added);
         }

         List<ITCMember> removed = (List<ITCMember>)state.getExtra();
         if (removed == null) {
            removed = new ArrayList<>();
         }

         if (!removed.isEmpty()) {
            Iterator<ITCMember> iterator = this.members.iterator();
            while (iterator.hasNext()) {
               ITCMember member = iterator.next();
               for (ITCMember removedMember : removed) {
                  // Removal matches by id, not by object identity. The inner loop stops at the
                  // first match for each member.
                  if (removedMember.getId() == member.getId()) {
                     iterator.remove();
                     break;
                  }
               }
            }
         }

         // The list is re-sorted after every change so that the chairman and local terminal stay
         // first.
         this.sortMembers();
         VideoLayoutManager layoutManager = VideoLayoutManager.getInstance();
         // Phones and MT06 hand the whole list to the layout manager. Telemedicine refills windows
         // from the list. Every other model adjusts individual windows.
         if (AppConstants.ServerConfig.deviceType != DeviceModel.PHONE && AppConstants.ServerConfig.deviceType != DeviceModel.MT06) {
            if (AppConstants.ServerConfig.deviceType == DeviceModel.TELEMEDICINE) {
               if (!removed.isEmpty()) {
                  layoutManager.refreshMembers(removed);
               }

               layoutManager.autoFillWindows(this.members);
            } else {
               if (!added.isEmpty()) {
                  layoutManager.updateLocalView((Boolean)null);
               }

               if (!removed.isEmpty()) {
                  layoutManager.refreshMembers(removed);
                  layoutManager.pruneRotation(removed);
               }

               Object tag = state.getTag();
               // A null tag always applies the auto layout. A true tag applies it only when
               // something was added or removed. A false tag never applies it.
               if (tag == null || (Boolean)tag && (!added.isEmpty() || !removed.isEmpty())) {
                  layoutManager.applyAutoLayout();
               }

               EventHandler handler = this.eventListener2;
               if (handler != null) {
                  handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
                  this.eventListener2.onEvent(MeetingCommand.VCS_LAYOUT, this.getCurrentLayoutType().ordinal());
               }
            }
         } else {
            layoutManager.updateMembers(this.members, removed);
         }

         return this.broadcastHelper.updateMembers(this.members, added, removed);
      }
   }

   private OperationResult refreshMembers() {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         this.sortMembers();
         // If window assignment fails, listeners are not notified and the broadcast helper is not
         // updated.
         OperationResult result = VideoLayoutManager.getInstance().assignWindows(this.members);
         if (result == OperationResult.FAILED) {
            return OperationResult.FAILED;
         } else {
            EventHandler handler = this.eventListener2;
            if (handler != null) {
               handler.onEvent(MeetingCommand.MEETING_INFO, null);
               this.eventListener2.onEvent(MeetingCommand.CHAIRMAN, null);
            }

            return this.broadcastHelper.updateMembers(this.members, null, null);
         }
      }
   }

   private OperationResult handleVideoSize(ViewState state) {
      Integer[] values = (Integer[])state.getData();
      int first = values[0];
      int second = values[1];
      MediaEngine.getInstance().startAudioCapture(first, second);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleRecordingMode(ViewState state) {
      DialTarget target = (DialTarget)state.getData();
      this.audioRouter.saveAddress(target);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleReconnect(ViewState state) {
      ConnectionProtocol protocol = this.getConferenceType();
      if (protocol == ConnectionProtocol.H323) {
         this.setVideoMode(this.getLayoutType(), true);
      } else if (protocol == ConnectionProtocol.VCS) {
         this.updateLayout(this.getCurrentLayoutType());
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleVideoLayout(ViewState state) {
      Integer[] values = (Integer[])state.getData();
      int first = values[0];
      Integer second = values[1];
      MediaEngine.getInstance().startAudioRecorder(first);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleRemoteControl(ViewState state) {
      return this.meetingListener.setRemoteControl(state.getStatus());
   }

   private OperationResult handleMuteAll(ViewState state) {
      this.toggleLayout(true);
      return OperationResult.SUCCESS;
   }

   private void onEvent(DrawCommand command) {
   }

   private OperationResult handleFileUpload(ViewState state) {
      int status = state.getStatus();
      String fileName = (String)state.getData();
      String[] args = new String[]{Integer.toString(status), fileName};
      EventHandler handler = this.eventListener2;
      if (handler != null) {
         handler.onEvent(MeetingCommand.FILE_UPLOAD, args);
      }

      ParticipantService participantService = this.eventListener;
      return participantService == null ? OperationResult.SUCCESS : participantService.uploadFile(status, fileName);
   }

   private OperationResult handleFecMode(ViewState state) {
      return this.meetingListener.setFecMode(state.getStatus());
   }

   private OperationResult handleAudioVideoRefresh(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         EventHandler handler = this.eventListener2;
         if (handler != null) {
            handler.onEvent(MeetingCommand.REFRESH_MEMBERS, null);
         }

         List<VideoWindow> windows = this.getVideoWindows();
         // A null window list returns FAILED, but only after listeners have already been told to
         // refresh their members.
         if (windows == null) {
            return OperationResult.FAILED;
         }

         for (VideoWindow window : windows) {
            for (ITCMember member : this.members) {
               if (window.getHandle() == member.getId()) {
                  boolean audioOpen = member.isAudioOpen();
                  // The mute icon is GONE (8) when a member's audio is open and VISIBLE (0) when
                  // it is closed. It is brought to the front so that video does not cover it.
                  window.getMuteView().setVisibility(audioOpen ? 8 : 0);
                  window.getMuteView().bringToFront();
                  break;
               }
            }
         }

         return this.broadcastHelper.updateMembers(this.members, null, null);
      }
   }

   private OperationResult handleLiveApply(ViewState state) {
      String memberId = (String)state.getData();
      EventHandler handler = this.eventListener2;
      if (handler != null) {
         handler.onEvent(MeetingCommand.APPLY_LIVE_TO_MEETING, memberId);
      }

      if (this.broadcastHelper != null) {
         // Only the first live member whose id equals memberId is applied. When nothing matches,
         // the result is still SUCCESS.
         for (ITCLiveMemberInfo info : this.getLiveMembers()) {
            if (info.getId().equals(memberId)) {
               this.broadcastHelper.applyLiveMember(info);
               break;
            }
         }
      }

      return OperationResult.SUCCESS;
   }

   private OperationResult handleMuteAudio(ViewState state) {
      boolean enabled = (Boolean)state.getData();
      VideoLayoutManager.getInstance().restoreLayout(enabled);
      return OperationResult.SUCCESS;
   }

   private OperationResult handleMemberRole(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.SUCCESS;
      } else {
         int role = (Integer)state.getData();
         ITCMember member = (ITCMember)state.getExtra();
         return this.broadcastHelper.setMemberRole(role, member);
      }
   }

   private OperationResult handleStartAudio(ViewState state) {
      MediaEngine.getInstance().stopAudioCapture();
      return OperationResult.SUCCESS;
   }

   private OperationResult handleMemberMute(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.SUCCESS;
      } else {
         int mute = (Integer)state.getData();
         ITCMember member = (ITCMember)state.getExtra();
         return this.broadcastHelper.setMemberMute(mute, member);
      }
   }

   private OperationResult handleStopAudio(ViewState state) {
      MediaEngine.getInstance().stopAudioRecorder();
      return OperationResult.SUCCESS;
   }

   private OperationResult handleSetNickname(ViewState state) {
      LoginInfo loginInfo = (LoginInfo)state.getData();
      // Auto login is enabled only when the account equals conferenceId. A null account throws
      // here.
      loginInfo.setAutoLogin(loginInfo.getAccount().equals(this.conferenceId));
      // The broadcast helper takes priority. The live call is used only when the broadcast helper
      // is absent.
      if (this.broadcastHelper != null) {
         return this.broadcastHelper.setLoginInfo(loginInfo);
      } else {
         return this.liveCall != null ? this.liveCall.setLoginInfo(loginInfo) : OperationResult.SUCCESS;
      }
   }

   private OperationResult handleSendFile(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         MemberList memberList = (MemberList)state.getData();
         // While broadcasting, the layout request is acknowledged as SUCCESS without being shown.
         return this.broadcasting ? OperationResult.SUCCESS : VideoLayoutManager.getInstance().showLayout(memberList);
      }
   }

   private OperationResult handleLiveResult(ViewState state) {
      if (this.liveCall == null) {
         return OperationResult.SUCCESS;
      } else {
         int result = (Integer)state.getData();
         EventHandler handler = this.eventListener2;
         if (handler != null) {
            handler.onEvent(MeetingCommand.APPLY_LIVE_TO_MEETING_SEND_RESULT, result);
         }

         return this.liveCall.applyLiveResult(result);
      }
   }

   private OperationResult handlePaging(ViewState state) {
      int status = state.getStatus();
      // When paging is disabled, the handler resets to page 0 and listeners are not notified.
      if (!state.isEnabled()) {
         return this.pagingHandler != null ? this.pagingHandler.changePage(status, 0) : OperationResult.SUCCESS;
      } else {
         int page = (Integer)state.getData();
         if (this.pagingHandler != null) {
            this.pagingHandler.changePage(status, page);
         }

         EventHandler handler = this.eventListener2;
         if (handler != null) {
            handler.onEvent(MeetingCommand.WHITEBOARD_MODIFY_PAGING, page);
         }

         return OperationResult.SUCCESS;
      }
   }

   private void releaseAudioRouter() {
      if (this.audioRouter != null) {
         this.audioRouter.close();
         this.audioRouter = null;
      }

   }

   private OperationResult handleWhiteboard(ViewState state) {
      return this.meetingListener.setWhiteboardMode(state.getStatus());
   }

   private OperationResult handleLiveCall(ViewState state) {
      int status = state.getStatus();
      if (!state.isEnabled()) {
         return this.fileListener.updateItem(status, null);
      } else {
         VcsUser user = (VcsUser)state.getExtra();
         return this.fileListener.updateItem(status, user);
      }
   }

   private OperationResult handleSendText(ViewState state) {
      if (this.broadcastHelper == null) {
         return OperationResult.FAILED;
      } else {
         String text = (String)state.getData();
         return this.broadcastHelper.sendText(text);
      }
   }

   private OperationResult handleAnswerCall(ViewState state) {
      // Once a password is stored, further answers are ignored. The alternate handler below does
      // not make this check and always overwrites the stored values.
      if (!SystemUtils.isEmpty(this.password)) {
         return OperationResult.SUCCESS;
      } else {
         String name = (String)state.getData();
         this.password = (String)state.getExtra();
         this.callName = name;
         MessageService messageService = this.liveCall;
         // The live call service is preferred for answering. The call controller is notified only
         // when that service is absent.
         if (messageService != null) {
            messageService.answerCall(name);
         } else {
            MeetingListener listener = this.callController;
            if (listener != null) {
               listener.notifyAnswer(name);
            }
         }

         EventHandler handler = this.eventListener2;
         if (handler != null) {
            handler.onEvent(MeetingCommand.ANSWER_CALL, name);
         }

         return OperationResult.SUCCESS;
      }
   }

   private OperationResult handleAnswerCallAlt(ViewState state) {
      String name = (String)state.getData();
      this.password = (String)state.getExtra();
      this.callName = name;
      MessageService messageService = this.liveCall;
      if (messageService != null) {
         messageService.answerCall(name);
      } else {
         MeetingListener listener = this.callController;
         if (listener != null) {
            listener.notifyAnswer(name);
         }
      }

      EventHandler handler = this.eventListener2;
      if (handler != null) {
         handler.onEvent(MeetingCommand.ANSWER_CALL, name);
      }

      return OperationResult.SUCCESS;
   }
}
