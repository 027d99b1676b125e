package com.branevia.api.engine;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Audio routing of a phone during a meeting: communication mode while media runs, and the
 * loudspeaker unless a headset (wired, USB or Bluetooth) is connected.
 */
public class AudioEngine {

    /**
     * Lazily created under the class lock by getInstance.
     */
    private static AudioEngine instance;
    private AudioManager audioManager;

    private AudioEngine() {
    }

    public static synchronized AudioEngine getInstance() {
        if (instance == null) {
            instance = new AudioEngine();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used, so no Activity is kept by this singleton.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void start() {
        // Calls before init do nothing.
        if (audioManager == null) {
            return;
        }
        // Communication mode is set before routing, since the speaker choice applies within that
        // mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        updateAudioRoute();
    }

    public void stop() {
        if (audioManager == null) {
            return;
        }
        // The speaker is turned off before leaving communication mode, so normal playback isn't
        // left on the loudspeaker.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /** Sends the sound to the loudspeaker when no headset is connected. */
    public void updateAudioRoute() {
        if (audioManager == null) {
            return;
        }
        boolean headset = false;
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            // Any one connected device of these types keeps the sound off the loudspeaker.
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                headset = true;
            }
        }
        audioManager.setSpeakerphoneOn(!headset);
    }
}
