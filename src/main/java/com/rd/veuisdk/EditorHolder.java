package com.rd.veuisdk;

import com.rd.veuisdk.model.WordInfo;
import com.rd.veuisdk.new_.AudioClip;

import java.util.ArrayList;

/**
 * The edit session's state shared by its screens: the voice-over clips, the caption words and the
 * time kept free at the head and the end of the video (ms, 0 when none).
 */
public class EditorHolder {
    private static final EditorHolder instance = new EditorHolder();
    private int headReservedTime = 0;
    private int endReservedTime = 0;
    private ArrayList<AudioClip> audioClips = new ArrayList<>();
    private ArrayList<WordInfo> words = new ArrayList<>();

    public static EditorHolder getInstance() {
        return instance;
    }

    public int getHeadReservedTime() {
        return headReservedTime;
    }

    public int getEndReservedTime() {
        return endReservedTime;
    }

    public ArrayList<AudioClip> getAudioClips() {
        return audioClips;
    }

    public void setAudioClips(ArrayList<AudioClip> clips) {
        audioClips = clips;
    }

    public ArrayList<WordInfo> getWords() {
        return words;
    }

    public void saveWords(ArrayList<WordInfo> list) {
        words = list;
    }
}
