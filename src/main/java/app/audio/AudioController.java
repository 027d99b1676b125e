/*
 * Runs one audio diagnostic at a time: looping playback of a resource, a ping loop that posts each
 * result to MeetingMsgQueue, or a loopback from the microphone to a voice-call track. Each start
 * method calls stopAll first, which releases the player, recorder and track and clears both flags,
 * so modes never overlap and playState names the active one. Background threads learn of a stop
 * only through the volatile flags and the static accessors, which reread the instance fields on
 * every pass.
 */
package app.audio;

import app.conference.MeetingController;
import app.model.MeetingTypes.AudioTestState;
import app.model.ServerStatus;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AudioController
{
	/**
	 * At 48000 Hz, mono, 16-bit PCM, loopback moves 96000 bytes each second.
	 */
	private static final int SAMPLE_RATE = 48000;
	private static final int ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private AudioTestState playState = AudioTestState.STOPPED;
	private MediaPlayer mediaPlayer;
	private AudioRecord audioRecord;
	private static AudioController instance;
	private static volatile boolean recording;
	private static volatile boolean pinging;
	/**
	 * The ping loop runs only while its own thread is stored here, so a newer startPing ends an
	 * older loop even though pinging is set true again.
	 */
	private static volatile Thread pingThread;
	private AudioTrack audioTrack;

	private AudioController()
	{
	}

	public static AudioController getInstance()
	{
		if (instance == null) {
			instance = new AudioController();
		}
		return instance;
	}

	public void playResource(Context ctx, int res)
	{
		stopAll();
		try {
			// MediaPlayer.create returns null on failure; the exception that follows is caught and
			// playState stays STOPPED from stopAll.
			mediaPlayer = MediaPlayer.create(ctx, res);
			mediaPlayer.start();
			mediaPlayer.setLooping(true);
			playState = AudioTestState.PRONUNCIATION;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AudioTestState getPlayState()
	{
		return playState;
	}

	public void startPing(String url)
	{
		stopAll();
		pinging = true;
		playState = AudioTestState.PING;
		Thread thread = new Thread(() -> ping(url));
		pingThread = thread;
		thread.start();
	}

	public void startLoopback()
	{
		stopAll();

		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING_FORMAT);
		audioRecord = new AudioRecord(
			MediaRecorder.AudioSource.VOICE_COMMUNICATION,   // 麦克风，带降噪
			SAMPLE_RATE, CHANNEL_CONFIG, ENCODING_FORMAT, size
		);
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
			recording = true;
			// The copy thread starts before the track exists; until then getTrack returns null and
			// Rbt discards what it reads.
			new Thread(new Rbt(size)).start();
			playState = AudioTestState.LOOPBACK;

			size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(
				AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM
			);
			audioTrack.play();
		} else {
			// A recorder that fails to initialise ends the diagnosis instead of entering loopback.
			MeetingController.getInstance().stopDiagnosis();
		}
	}

	public void stopAll()
	{
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (audioRecord != null) {
				// Cleared before the recorder is stopped so the Rbt loop ends; that loop also
				// breaks once audioRecord is null.
				recording = false;
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		} catch (Exception e) {
		} finally {
			// Every reference and flag is reset here even when a stop or release call throws
			// midway.
			mediaPlayer = null;
			audioRecord = null;
			audioTrack = null;
			recording = false;
			pinging = false;
			playState = AudioTestState.STOPPED;
		}
	}

	private static void ping(String url)
	{
		Runtime runtime = Runtime.getRuntime();

		try {
			String[] command = {"ping", "-W", "1", "-c", "1", String.valueOf(url)};
			while (pinging && Thread.currentThread() == pingThread) {
				// Each round runs one ping with a one-second wait, reads all of its output, waits
				// for the process and then sleeps a second.
				Process process = runtime.exec(command);
				InputStreamReader reader = new InputStreamReader(process.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(reader);
				StringBuilder output = new StringBuilder();
				String line;

				while ((line = bufferedReader.readLine()) != null) {
					output.append(line).append("\n");
				}

				process.waitFor();
				process.exitValue();;

				ServerStatus msg = new ServerStatus();
				msg.setMode(129);
				msg.setTitle(output.toString());
				MeetingMsgQueue.getInstance().enqueue(msg);

				SystemClock.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isRecording()
	{
		return recording;
	}

	public static AudioRecord getRecord(AudioController ac)
	{
		return ac.audioRecord;
	}

	public static AudioTrack getTrack(AudioController ac)
	{
		return ac.audioTrack;
	}

	public class Rbt implements Runnable
	{
		private final int bufferSize;

		public Rbt(int bufferSize)
		{
			super();
			this.bufferSize = bufferSize;
		}

		@Override
		public void run()
		{
			byte[] data = new byte[bufferSize];
			while (isRecording()) {
				// Only a positive count from read is passed to write.
				AudioRecord record = getRecord(AudioController.this);
				AudioTrack track = getTrack(AudioController.this);
				if (record == null) {
					break;
				}
				int count = record.read(data, 0, bufferSize);
				if (track != null && count > 0) {
					track.write(data, 0, count);
				}
			}
		}
	}
}
