/*
 * Holds a music entry's id, artist, title, sort key, path, file name, add order and selection
 * flag, plus two helpers. isAudioFile filters paths by the AUDIO_EXTENSIONS suffixes.
 * getSortLetter turns the first character of titleKey into an index letter for grouping lists.
 * getTitle falls back to an empty string; the other getters return their fields as set.
 */
package com.rd.veuisdk.model;

import android.text.TextUtils;

/**
 * 音乐的基本信息
 *
 */
public class MusicInfo {
    // 所有支持的音乐文件
    public static final String[] AUDIO_EXTENSIONS = {"aac", "mp3", "mp2",
            "amr", "ogg", "ac3", "wmv", "wma", "wav"};
    private long id;

    private String artist;// 作者
    private String title;
    private String titleKey;
    private String path; // 路径
    private String fileName; //文件名
    private int order; // 添加顺序
    private boolean selected;// 是否被选中

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Plain suffix test with no dot and no case folding: "a.mp3" and "xmp3" both pass, "a.MP3"
     * fails, and a null or empty path returns false at once.
     */
    public static boolean isAudioFile(String path) { // 判断是否支持该文件
        if (!TextUtils.isEmpty(path)) {
            for (String audioExtension : AUDIO_EXTENSIONS) {
                if (path.endsWith(audioExtension)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        // Never returns null, so callers can compare or display the title without a null check.
        return !TextUtils.isEmpty(title) ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Upper-cases the first titleKey character. A to Z return themselves, so "beat" gives 'B'. An
     * empty key, digits and characters between 'Z' and 'a' give '*'. Other characters whose lower
     * case sorts at or above 'a', such as a Chinese character, give '#'.
     */
    public char getSortLetter() {
        char pinyin = '*';
        if (!TextUtils.isEmpty(titleKey)) {
            pinyin = Character.toUpperCase(getTitleKey().charAt(0));
            char py = Character.toLowerCase(getTitleKey().charAt(0));
            if (!(pinyin >= 'A' && (pinyin <= 'Z' || py >= 'a'))) {
                pinyin = '*';
            } else if (pinyin > 'Z') { // 不是字母
                pinyin = '#';
            }
        }
        return pinyin;
    }

    @Override
    public String toString() {
        return String.format("Title:%s,title key:%s,path:%s", title, titleKey, path);
    }
}
