/*
 * Receives a wireless auxiliary video stream over TCP and hands its H.264 frames to local decoding
 * and to outgoing sending. Only MT03 or MT03B devices configured for wireless aux start the
 * listener thread, which keeps one client at a time and runs a ClientHandler for it on a cached
 * pool. The handler reads typed, length-prefixed messages; the started and sendingVideo flags
 * decide whether each frame is forwarded and whether it is decoded locally. When a client
 * disconnects, its socket is cleared for the next client and VCS conferences tear down the local
 * aux window.
 */
package app.audio;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.MeetingInfo;
import app.model.MeetingTypes;
import app.model.ServerStatus;
import app.model.VideoWindow;

import com.branevia.api.jni.Absphone;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoSocketServer {
    private static final int PORT = 50235;
    private static VideoSocketServer instance = null;
    private ServerSocket serverSocket = null;
    private ExecutorService executor = null;
    private Socket clientSocket;
    private ClientHandler clientHandler;
    private static Absphone phone;
    /**
     * Frames larger than this (1280*720*5 = 4,608,000 bytes) are skipped rather than buffered.
     */
    private static final int MAX_FRAME_SIZE = 1280 * 720 * 5;

    private MeetingTypes.ToggleAction streamState = MeetingTypes.ToggleAction.STOP;
    private boolean started = false;
    private boolean sendingVideo = false;
    public static boolean forwardEnabled = false;

    /**
     * On other device models, or when aux is not wireless, it returns without listening, leaving
     * an instance whose sockets stay null.
     */
    private VideoSocketServer(){
        if (AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03 && AppConstants.ServerConfig.deviceType != MeetingTypes.DeviceModel.MT03B) {
            return;
        }
        // 无线配置时才开启socket服务
        MeetingTypes.ConnectType connectType = MeetingController.getInstance().getConfigFile().getAuxStyle();
        if(connectType != MeetingTypes.ConnectType.WIRELESS) {
            return;
        }

        new Thread( () -> {
            try {
                serverSocket = new ServerSocket(PORT);
                executor = Executors.newCachedThreadPool();
                clientSocket = null;
                while (true) {
                    Socket accept = serverSocket.accept();
                    // A second connection is closed at once and the current handler is told to
                    // stop; that handler's cleanup clears clientSocket so a later connection can
                    // be accepted.
                    if (clientSocket == null ) {
                        clientSocket = accept;
                    } else {
                        accept.close();
                        clientHandler.stop();
                        continue;
                    }
                    //非无线连接时停止接收
                    if (MeetingController.getInstance().getConfigFile().getAuxStyle() == MeetingTypes.ConnectType.WIRELESS) {
                        clientHandler = new ClientHandler(clientSocket);
                        executor.execute(clientHandler);
                    } else{
                        accept.close();
                        clientSocket = null;
                        serverSocket.close();
                        executor.shutdown();
                        instance = null;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static Absphone getPhone(){
        return phone;
    }

    /**
     * Two lowercase hex digits per byte, zero-padded: {0x0A, 0xFF} becomes "0aff".
     */
    private String toHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        int v;
        for (byte b : src) {
            v = b & 0xFF;
            String str = Integer.toHexString(v);
            if (str.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(str);
        }

        return stringBuilder.toString();
    }

    /**
     * Returns a new array in reverse order; this turns the wire's little-endian integers into the
     * big-endian order bytesToInt reads.
     */
    private byte[] reverseBytes( byte[] input ) {
        int size = input.length;
        byte[] ret = new byte[size];
        for( int i = 0; i < size; i++ ) {
            ret[i] = input[size-i-1];
        }
        return ret;
    }

    /**
     * Big-endian decode of the first four bytes: {0x00, 0x00, 0x01, 0x02} gives 258, so wire bytes
     * 02 01 00 00 passed through reverseBytes also give 258.
     */
    private int bytesToInt( byte[] arr ) {
        int iRet = 0;
        for( int i = 0; i < 4; i++ ) {
            iRet += (0xff&arr[i])<<(8*(3-i));
        }
        return iRet;
    }

    /**
     * phone is assigned after construction, so getPhone returns null until the first getInstance
     * call completes.
     */
    public static VideoSocketServer getInstance(){
        if( instance == null ) {
            instance = new VideoSocketServer();
            phone = Absphone.getInstance();
        }
        return instance;
    }

    public class ClientHandler implements Runnable {
        private Socket socket;
        private DataInputStream input;
        /**
         * Checked only after each byte is read, so stop takes effect when the next byte arrives or
         * the stream ends.
         */
        private boolean bRun = true;

        public ClientHandler( Socket socket ) {
            try {
                this.socket = socket;
                this.input = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void stop() {
            bRun = false;
        }

        /**
         * Each message starts with a one-byte type. Types 1 and 2 carry three little-endian 32-bit
         * fields (format, frame index, payload size) followed by the payload; type 1 payloads are
         * logged and skipped, type 2 payloads are video frames. Other type bytes are ignored and
         * reading moves on one byte at a time.
         */
        @Override
        public void run() {
            try {
                int type = -1;
                int videoFmt = 0;
                int frameidx = 0;
                int size = 0;
                byte[] buffer = new byte[1];
                try {
                while( input.read(buffer)!=-1 && bRun ) {
                    type = buffer[0] ;
                    if( type == 1 ) {
                        byte[] data = new byte[4];
                        input.readFully(data);
                        data = reverseBytes( data );
                        videoFmt = bytesToInt(data);

                        input.readFully(data);
                        data = reverseBytes( data );
                        frameidx = bytesToInt(data);

                        input.readFully(data);
                        data = reverseBytes( data );
                        size = bytesToInt(data);
                        SystemUtils.logDebug(videoFmt+";;"+frameidx+";"+size);
                        input.skipBytes(size);
                    } else if( type == 2 ) {
                        byte[] data = new byte[4];
                        input.readFully(data);
                        data = reverseBytes( data );
                        videoFmt = bytesToInt(data);

                        input.readFully(data);
                        data = reverseBytes( data );
                        frameidx = bytesToInt(data);

                        input.readFully(data);
                        data = reverseBytes( data );
                        size = bytesToInt(data);
                        // A negative size ends the session and runs the cleanup below.
                        if (size < 0) {
                            break;
                        }
                        if (size > MAX_FRAME_SIZE) {
                            // 单帧数据过大
                            // 直接skip掉数据
                            input.skipBytes(size);

                            SystemUtils.logDebug("无线辅流单帧数据量过大,,size==>"+size);
                        } else {
                            byte[] frame = new byte[size];
                            input.readFully(frame);
                            if (size > 4) {
                                // Masking with 31 takes the NAL unit type from byte 4; value 7 is
                                // an H.264 sequence parameter set, and the result is passed to the
                                // decoder as a flag.
                                boolean b = (frame[4] & 31) == 7;
                                // Local decoding is skipped while this device is sending video
                                // itself; forwarding depends only on started, so a frame may be
                                // decoded, sent, both or neither.
                                if (!sendingVideo) {
                                    Absphone.onDecodeVideoFrame(frame, size, videoFmt, frameidx,-1,1, b,false,0);
                                }
                                if (started) {
                                    getPhone().sendH264VideoFrame(frame, size, 1);
                                }
                            }
                        }

                    }
                }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                input.close();
                input = null;
                socket.close();
                socket = null;
                // Clearing the outer clientSocket lets the listener accept the next connection
                // instead of rejecting it.
                clientSocket.close();
                clientSocket = null;

                MediaEngine mediaEngine = MediaEngine.getInstance();
                MeetingController meetingController = MeetingController.getInstance();
                // In VCS conferences the first window matching the local handle in aux state is
                // stopped, and two queue messages, mode 0x72 then 0x71, are posted with it.
                if (meetingController.getConferenceType() == MeetingTypes.ConnectionProtocol.VCS) {
                    //VCS多流 辅流需要停止
                    List<VideoWindow> windows = mediaEngine.getVideoWindows();
                    MeetingInfo call = meetingController.getCurrentCall();
                    if (windows != null && !windows.isEmpty() && call != null) {
                        long localId = call.getLocalId();
                        for (VideoWindow window : windows) {
                            if (window.getHandle() == localId && window.getState() == MeetingTypes.SourceType.AUX) {
                                window.getPlayer().stop();
                                ServerStatus status = new ServerStatus();
                                status.setMode(0x72);
                                status.setData(window);
                                MeetingMsgQueue mq = MeetingMsgQueue.getInstance();
                                mq.enqueue(status);

                                status = new ServerStatus();
                                status.setMode(0x71);
                                status.setData(window);
                                mq.enqueue(status);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SystemUtils.logDebug("123234==>" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A null action toggles between START and STOP; afterwards started is true exactly when the
     * new state is START.
     */
    public void setState(MeetingTypes.ToggleAction action) {
        if (action == null) {
            action = streamState == MeetingTypes.ToggleAction.STOP ? MeetingTypes.ToggleAction.START : MeetingTypes.ToggleAction.STOP;
        }
        this.streamState = action;

        this.started = this.streamState == MeetingTypes.ToggleAction.START;
    }

    public MeetingTypes.ToggleAction getState() {
        return this.streamState;
    }

    public void setSendingVideo(boolean sendingVideo) {
        this.sendingVideo = sendingVideo;
    }

    public boolean getSendingVideo(){
        return sendingVideo;
    }

    /**
     * Closing the server socket makes the blocked accept in the listener thread throw, ending that
     * thread; a new instance then replaces the singleton and, where device and aux style allow,
     * listens again on the same port.
     */
    public void reset() {
        if(this.clientSocket != null ){
            try {
                this.clientSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.clientSocket = null;
        }

        if(this.clientHandler != null){
            this.clientHandler.stop();
            this.clientHandler = null;
        }

        if(this.serverSocket != null){
            try {
                this.serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        instance = new VideoSocketServer();
    }

    /**
     * Sets started without touching streamState, so getState can still report STOP while frames
     * are being forwarded.
     */
    public void markStarted() {
        this.started = true;
    }
}
