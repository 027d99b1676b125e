/*
 * Captures 16-bit PCM from the microphone, from other apps' playback through a MediaProjection, or
 * from both, and hands each frame to Absphone.sendPCMAudioFrame. prepare() stores the format and
 * buffer size and starts a CaptureRunnable thread. startMicCapture() and handleCaptureState() then
 * create or replace the AudioRecord objects that the thread polls. On each pass the thread picks
 * its path from which of the two records are non-null, and mixes them with mixBytes when both
 * exist. stop() sets the shared stopped flag, releases both records and clears the thread
 * reference so the loop exits.
 */
package app.media;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.branevia.api.jni.Absphone;

import app.model.MeetingTypes;
import app.util.Logger;

import java.util.Arrays;

/**
 * 本地音频采集
 */
public class AudioCapture2 {
    private static final String TAG = "ITCAudioCapture";
    //静态单例
    private static AudioCapture2 instance = null;
    // 采集端
    private static final int[] encodings = { AudioFormat.ENCODING_PCM_16BIT };
    /**
     * Tried in this order inside prepare(). The first entry that gets a valid buffer size is
     * kept.
     */
    private static final int[] audioSources = new int[] {
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, // 通话双向,回声消除
            MediaRecorder.AudioSource.MIC, // 主麦克
            MediaRecorder.AudioSource.DEFAULT, // 默认
    };
    /**
     * Chosen by prepare() from audioSources; it stays -1 until then and is passed unchanged to the
     * mic AudioRecord.
     */
    private int audioSource = -1;
    //采样率
    private int sampleRate = -1;
    //音频采样精度
    private int encoding;
    //声道配置
    private int channelConfig = -1;
    /**
     * Set by prepare() from AudioRecord.getMinBufferSize; it sizes every read, the thread's two
     * buffers and each mixed output, and zero means prepare() has not found a size.
     */
    private int bufferSize = 0;
    // 停止
    private volatile boolean stopped = false;
    private final Absphone absphone = Absphone.getInstance();
    /**
     * The running thread compares itself with this reference on every pass, so replacing or
     * clearing it ends the old loop; volatile makes the change visible to that thread.
     */
    private volatile CaptureRunnable captureThread;
    /**
     * Read by the capture thread on each pass; null means the microphone path is off.
     */
    private AudioRecord micRecord;
    /**
     * Read by the capture thread on each pass; null means playback capture is off, and
     * handleCaptureState() and stop() set or clear it.
     */
    private AudioRecord playbackRecord;
    private MediaProjection projection;
    private AudioCapture2() {
    }

    /**
     * Creates the single instance on first use; the inner null check stops two threads that both
     * passed the outer check from building two instances.
     */
    public static AudioCapture2 getInstance() {
        if (instance == null) {
            synchronized (AudioCapture2.class) {
                if (instance == null) {
                    instance = new AudioCapture2();
                }
            }
        }
        return instance;
    }

    /**
     * Records the format, picks source and buffer size, then starts the capture thread. No
     * AudioRecord exists yet: startMicCapture() or handleCaptureState() must create one before the
     * thread sends anything. Each call starts a new thread; an earlier one ends when it sees the
     * new thread or stop() sets stopped.
     */
    public void prepare(int rate, int config) {
        // Cleared first so a thread started after an earlier stop() does not exit at once.
        this.stopped = false;
        this.sampleRate = rate;
        this.channelConfig = config;
        search:
        for (int aEncoding : encodings) {
            for (int aAudioSource : audioSources) {
                audioSource = aAudioSource;
                //视频音频所需最小的缓存大小
                bufferSize = AudioRecord.getMinBufferSize(rate, config, aEncoding);
                encoding = aEncoding;
                if (bufferSize > 0) {
                    break search;
                }
            }
        }
        // Without a positive size no capture thread is started.
        if (bufferSize <= 0) {
            Logger.error(TAG, "获取音频缓存大小失败" + bufferSize);
            return;
        }
        // The new thread is stored before it starts, so an older thread sees the change and leaves
        // its loop.
        captureThread = new CaptureRunnable();
        new Thread(captureThread).start();
    }

    private void onPcmReady(byte[] bytes, byte[] bytes1, int length){};

    /**
     * Starts or stops capture of other apps' audio. Playback capture needs Android 10 (API 29), so
     * older versions only log. STOP releases just the playback record and leaves the mic running.
     */
    public void handleCaptureState(MediaProjection projection, MeetingTypes.ToggleAction toggleAction) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Logger.error(TAG, "启动辅流音频采集设备版本太低");
            return;
        }
        if (toggleAction== MeetingTypes.ToggleAction.STOP) {
            Logger.error(TAG, "关闭辅流音频采集");
            stopPlaybackCapture();
            return;
        }
        if (projection == null) {
            Logger.error(TAG, "启动辅流音频采集错误3");
            return;
        }
        this.projection = projection;
        // The old playback record is released before a new one is built, so repeated START calls
        // swap the record rather than stack them.
        stopPlaybackCapture();
        startPlaybackCapture();

    }
    /**
     * Builds a mic AudioRecord from the values prepare() chose, so prepare() must run first. The
     * new record starts recording before it replaces micRecord, and only then is the previous one
     * stopped and released, so the thread picks up a record that is already recording.
     */
    public void startMicCapture(){
        AudioRecord record = new AudioRecord(audioSource, sampleRate, channelConfig, encoding, bufferSize);
        // When init fails the new record is released and any previous mic record keeps running.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.error(TAG,"启动录音失败");
            record.release();
            return;
        }
        record.startRecording();
        AudioRecord previous = micRecord;
        micRecord = record;
        if (previous != null) {
            previous.stop();
            previous.release();
        }
        // A missing thread is only logged; the record stays open, and nothing reads it until
        // prepare() starts a thread.
        if (captureThread==null){
            Logger.error(TAG,"线程为null");
        }
    }
    /**
     * Builds a playback-capture record from the stored projection that picks up media, alarm and
     * game audio, in mono at the stored rate, encoding and buffer size.
     */
    private void startPlaybackCapture(){
        try {
            Logger.error(TAG, "mAudioFormat==" + encoding + ";;" + sampleRate+ ";;"+ bufferSize);
            //录制活动音频
            AudioPlaybackCaptureConfiguration.Builder builder = new AudioPlaybackCaptureConfiguration.Builder(projection);
            //录制媒体音频
            builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
            //录制闹钟音频
            builder.addMatchingUsage(AudioAttributes.USAGE_ALARM);
            //录制游戏音频
            builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
            playbackRecord=new AudioRecord.Builder().setAudioFormat(new AudioFormat.Builder()
                    .setEncoding(encoding)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                    .build()).setBufferSizeInBytes(bufferSize)
                    .setAudioPlaybackCaptureConfig(builder.build())
                    .build();
            // A record that fails to initialise is released and the field is reset to null, so the
            // thread stays on the mic-only path.
            if (playbackRecord.getState() != AudioRecord.STATE_INITIALIZED) {
              Logger.error(TAG,"启动辅流音频采集失败");
              playbackRecord.release();
              playbackRecord = null;
              return;
            }
            Logger.error(TAG,"启动辅流音频采集成功");
            playbackRecord.startRecording();

        }catch (Exception e){
            // Exceptions from the builders are logged, and playbackRecord stays null because
            // stopPlaybackCapture() ran just before.
            Logger.error(TAG,"启动录音失败"+e.toString());
        }
    }
    /**
     * Does nothing when no playback record exists, so stop() and handleCaptureState() can both
     * call it.
     */
    private void stopPlaybackCapture() {
        if (playbackRecord != null){
            Logger.error(TAG, "结束辅流采集音频");
            playbackRecord.stop();
            playbackRecord.release();
            playbackRecord = null;
        }
    }

    /**
     * 多路等长PCM取平均混音，结果写回第一路并返回
     */
    public byte[] mixFrames(byte[][] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        byte[] m = frames[0];
        if (m == null) {
            return null;
        }
        // A single frame is returned as it is, without copying.
        if (frames.length == 1) {
            return frames[0];
        }
        // Every frame must be non-null and the same length as the first; otherwise null is
        // returned and nothing is written.
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == null || frames[i].length != m.length) {
                return null;
            }
        }
        final int N = frames.length;
        // M counts 16-bit samples; with an odd byte length the last byte is left untouched.
        final int M = frames[0].length / 2;

        short[][] sMatrix = new short[N][M]; // i<N
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                // Each little-endian byte pair becomes a signed sample; for example, bytes 0x18,
                // 0xFC give 0xFC18 = -1000.
                sMatrix[i][j] = (short) (((short) frames[i][j * 2] & 0xff) | (((short) frames[i][j * 2 + 1] & 0xff) << 8));
            }
        }
        short[] averaged = new short[M];
        int sum;
        for (int i = 0; i < M; i++) {
            sum = 0;
            for (int j = 0; j < N; j++) {
                sum += sMatrix[j][i];
            }
            // Integer division truncates toward zero. Samples 1000 and -3000 sum to -2000 and
            // average to -1000, so an average of 16-bit samples stays in the 16-bit range.
            averaged[i] = (short) (sum / N);
        }
        for (int i = 0; i < M; i++) {
            // Written back with the low byte first, matching the input layout.
            m[i * 2] = (byte) (averaged[i] & 0xff);
            m[i * 2 + 1] = (byte) ((averaged[i] & 0xff00) >> 8);
        }
        return m;
    }
    /**
     * 方式一：
     * 有符号PCM的混音。
     * 原理：第一步叠加，第二步限幅
     */
    private synchronized byte[] mixSignedBytes(byte[] data1, byte[] data2){
        byte[] inputOfUnit = new byte[bufferSize];
        try {
            for (int i = 0; i < bufferSize/2; i++) {
                final int offset = i;
                //1.先将两个short的数据拆开
                short data1_1 = (short) data1[offset];
                short data2_1 = (short) data2[offset];
                short data1_2 = (short) data1[offset+1];
                short data2_2 = (short) data2[offset+1];
                //2.再将拆开的数据两两相加
                int dst1 = data1_1+data2_1;
                int dst2 = data1_2+data2_2;
                //3.防止溢出
                if (dst1 > Short.MAX_VALUE) {
                    dst1 = Short.MAX_VALUE;
                } else if (dst1 < Short.MIN_VALUE) {
                    dst1 = Short.MIN_VALUE;
                }
                if (dst2 > Short.MAX_VALUE) {
                    dst2 = Short.MAX_VALUE;
                } else if (dst2 < Short.MIN_VALUE) {
                    dst2 = Short.MIN_VALUE;
                }
                inputOfUnit[offset] = (byte) (dst1 & 0xFF);
                inputOfUnit[offset+1] = (byte) (dst2 & 0xFF);
            }
        }catch (Exception e){
            Logger.error(TAG,"出问题了"+e.toString());
        }
        return inputOfUnit;
    }
    /**
     * 方式二：
     * 小端模式合音
     */
    private synchronized byte[] mixLittleEndian(byte[] din1, byte[] din2) {
        short newsh;
        byte[] mixedBuff = new byte[bufferSize];
        int aLen = din1.length;
        int length = aLen;
        Logger.error(TAG,"长度比较："+aLen+" -- "+bufferSize*2);
        try {
            for (int index = 0; index < length / 2; index++) {
                //转成short，也可用现成的方法
                int audiodata1 = (din1[index] & 0xff) | ((din1[index + 1] & 0xff) << 8);
                audiodata1 = (short) audiodata1;
                int audiodata2 = (din2[index] & 0xff) | ((din2[index + 1] & 0xff) << 8);
                audiodata2 = (short) audiodata2;
                //音源合并公式，可调
                int tmpres = audiodata1 + audiodata2;
                //防止溢出
                if (tmpres > 0x7fff) {
                    tmpres = 0x7fff;
                } else if (tmpres < -0x8000) {
                    tmpres = -0x8000;
                }
                //转回byte
                newsh = (short) tmpres;
                //还原结果
                int second = index + 1;
                mixedBuff[index] = (byte) ((newsh) & 0x00ff);
                mixedBuff[second] = (byte) ((newsh) & 0x00ff);
            }
        } catch (Exception e) {
            Logger.error(TAG,"公式错误"+ e.toString());
        }
        return mixedBuff;
    }
    /**
     * 方式三：
     * 逐样本(16位小端)叠加两路数据并限幅
     */
    private synchronized byte[] mixBytes(byte[] bytesReadG, byte[] bReadSystem){
        // The output has bufferSize bytes whatever the read counts were, so both inputs need at
        // least that many.
        byte[] mixedBuff = new byte[bufferSize];
        // Steps one 16-bit sample at a time; the i + 1 test stops before a trailing odd byte,
        // which stays zero.
        for (int i = 0; i + 1 < bufferSize; i += 2)
        {
            int iTmp = 0;
            //0-127为正，-128~-1为负
            short sA = (short)((bytesReadG[i] & 0xff) | (bytesReadG[i + 1] << 8));
            short sB = (short)((bReadSystem[i] & 0xff) | (bReadSystem[i + 1] << 8));
            iTmp = sA + sB;
            // Clamps instead of wrapping: 30000 + 10000 = 40000 becomes 32767, and -20000 + -20000
            // = -40000 becomes -32768.
            if(iTmp > Short.MAX_VALUE)
                iTmp = Short.MAX_VALUE;
            else if(iTmp < Short.MIN_VALUE)
                iTmp = Short.MIN_VALUE;
            // Low byte first, then the high byte, matching the little-endian input.
            mixedBuff[i] = (byte)iTmp;
            mixedBuff[i + 1] = (byte)(iTmp >> 8);
        }
        return mixedBuff;
    }
    /**
     * 停止音频采集
     */
    private void stopMicCapture(){
        if (micRecord != null){
            micRecord.stop();
            micRecord.release();
            micRecord = null;
        }
    }
    /**
     * Rate and channel config go back to -1, so prepare() must run again before startMicCapture().
     */
    public void stop() {
        // Set before the records are released so the thread's next check ends its loop.
        stopped = true;
        stopPlaybackCapture();
        stopMicCapture();
        this.sampleRate = -1;
        this.channelConfig = -1;
        captureThread = null;
    }
    /**
     * Loop run on the thread that prepare() starts; apart from two read buffers it keeps no state
     * and reads micRecord and playbackRecord again on each pass.
     */
    public class CaptureRunnable implements Runnable {
        private CaptureRunnable() {
        }

        @Override
        public void run() {
            byte[] bytesReadG;
            byte[] bReadSystem;
            int bytesReadRG;
            try {
                // Both buffers are sized once, from bufferSize as it is when the thread starts.
                bytesReadG = new byte[getBufferSize()];
                bReadSystem = new byte[getBufferSize()];
                while (true) {
                    // Exits on stop() or when prepare() has stored a newer thread; when neither
                    // record exists no branch below runs and the loop checks again at once.
                    if (stopped || captureThread != this)
                        break;
                    // Mic only: a blocking read of up to bufferSize bytes.
                    if (getMicRecord() != null && getPlaybackRecord()==null){
                        bytesReadRG = getMicRecord().read(bytesReadG, 0, getBufferSize());
                        if (bytesReadRG > 0) {
                            // The copy trims the frame to the bytes actually read.
                            getAbsphone().sendPCMAudioFrame(Arrays.copyOf(bytesReadG, bytesReadRG));
                        }
                    }else if (getMicRecord() == null && getPlaybackRecord()!=null){
                        // Playback only: this read does not block, so it can return 0, and that
                        // pass only logs.
                        bytesReadRG = getPlaybackRecord().read(bReadSystem, 0,  getBufferSize(), AudioRecord.READ_NON_BLOCKING);
                        if (bytesReadRG > 0) {
                            Logger.error(TAG,"设备内音采集中");
                            getAbsphone().sendPCMAudioFrame(Arrays.copyOf(bReadSystem, bytesReadRG));
                        } else {
                            Logger.error(TAG,"设备内音采集失败");
                        }
                    }else if (getMicRecord() != null && getPlaybackRecord()!=null){
                        try {
                            int micRead = getMicRecord().read(bytesReadG, 0, getBufferSize());
                            bytesReadRG = getPlaybackRecord().read(bReadSystem, 0, getBufferSize());
                            if (micRead > 0 && bytesReadRG > 0) {
                                Logger.error(TAG,"混合采集中2");
                                // mixCaptured mixes the full bufferSize bytes of both buffers, not
                                // just the counts read.
                                getAbsphone().sendPCMAudioFrame(mixCaptured(bytesReadG,bReadSystem));
                            } else {
                                if (bytesReadRG > 0) {
                                    Logger.error(TAG,"单独采集中");
                                    getAbsphone().sendPCMAudioFrame(Arrays.copyOf(bReadSystem, bytesReadRG));
                                } else {
                                    Logger.error(TAG,"单独采集中");
                                }
                            }
                        } catch (Exception e) {
                            // An error in the mixed path is logged and the loop goes on; errors
                            // elsewhere reach the outer catch and end the thread.
                            Logger.error(TAG,"采集音频失败了2"+ e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG,"采集音频失败了"+ e.toString());
            }
        }
    }

    private int getBufferSize() {
        return bufferSize;
    }

    private AudioRecord getMicRecord() {
        return micRecord;
    }
    private AudioRecord getPlaybackRecord() {
        return playbackRecord;
    }
    private Absphone getAbsphone() {
        return absphone;
    }

    /**
     * Frames from both sources are mixed here by handing them to mixBytes.
     */
    private byte[] mixCaptured(byte[] bytes,byte[] bytes1) {
        return mixBytes(bytes, bytes1);
    }
}
