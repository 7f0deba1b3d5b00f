package com.rd.vecore.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the video kit's closed core (not served by any registry): records the microphone into
 * the given file through Android's MediaRecorder (AAC in an MPEG-4 container).
 */
public class AudioRecorder {
    private final File file;
    private MediaRecorder recorder;

    public AudioRecorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }
}
