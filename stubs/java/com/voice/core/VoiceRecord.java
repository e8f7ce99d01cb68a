// Stand-in for the voice SDK's recorder: records the microphone into the params' file with Android's MediaRecorder.
package com.voice.core;

import android.media.MediaRecorder;

public class VoiceRecord {
    private static final VoiceRecord instance = new VoiceRecord();
    private MediaRecorder recorder;
    private String filePath;

    public static VoiceRecord getInstance() {
        return instance;
    }

    public boolean start(VoiceParams params) {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(params.getFilePath());
            recorder.prepare();
            recorder.start();
            filePath = params.getFilePath();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
            return false;
        }
    }

    /** Stops the recording; its file path, or null when none was running. */
    public String stop() {
        if (recorder == null) {
            return null;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        return filePath;
    }
}
