/*
 * Wraps a video encode configuration and an optional audio configuration behind chained setters
 * that return this. Output size and aspect ratio share state. Setting a positive width and height
 * clamps them and clears the stored ratio, so getAspectRatio then derives the ratio from the size.
 * setAspectRatio instead stores a ratio and passes only a width, with height 0, to the encode
 * configuration. The audio configuration is created on first use.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.AudioConfiguration;
import com.rd.xpk.editor.modal.VideoEncodeConfig;

/**
 * <p>
 * 视频编码器配置参数
 */
public class VideoConfig {
    private VideoEncodeConfig videoConfiguration = new VideoEncodeConfig();
    private AudioConfiguration audioConfiguration;
    /**
     * -1 means no stored ratio, so getAspectRatio divides width by height; 0 or more is returned
     * as it is. The constructor sets it to 0 straight away.
     */
    private float aspectRatio = -1;
    private boolean calcSquareSize = true;

    public VideoConfig() {
        // Runs setAspectRatio(640, 0), so a new config starts with ratio 0 and a width of at least
        // 640 with height 0.
        setAspectRatio(0f);
    }

    /**
     * 设置视频编码宽高，宽高均大于0时限制在[176, 3840]范围内
     *
     * @param width
     * @param height
     * @return
     */
    public VideoConfig setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            // Each side is clamped on its own, e.g. 100 x 5000 becomes 176 x 3840, so the clamped
            // pair can have a different ratio from the one requested.
            width = Math.max(176, (Math.min(3840, width)));
            height = Math.max(176, (Math.min(3840, height)));
            videoConfiguration.setVideoSize(width, height);
            // Clears the stored ratio so getAspectRatio reports width / height of the new size.
            aspectRatio = -1;
        } else {
            // A zero or negative side passes through unclamped and the stored ratio is kept;
            // setAspectRatio relies on this path by passing height 0.
            videoConfiguration.setVideoSize(width, height);
        }
        return this;
    }

    public int getVideoWidth() {
        return videoConfiguration.getVideoWidth();
    }

    public int getVideoHeight() {
        return videoConfiguration.getVideoHeight();
    }

    /**
     * 设置导出视频宽高比
     *
     * @param maxWidth    最大宽度
     * @param aspectRatio >=0
     * @return
     */
    public VideoConfig setAspectRatio(int maxWidth, float aspectRatio) {
        // A negative ratio is ignored and leaves both the ratio and the size unchanged.
        if (aspectRatio >= 0) {
            this.aspectRatio = aspectRatio;
            // Takes the largest of maxWidth and the current width and height, e.g. maxWidth 640
            // with a current 1280 x 720 gives width 1280.
            int mW = Math.max(maxWidth, Math.max(getVideoHeight(), getVideoWidth()));
            setVideoSize(mW, 0);
        }
        return this;
    }

    public VideoConfig setAspectRatio(float aspectRatio) {
        return setAspectRatio(640, aspectRatio);
    }

    public float getAspectRatio() {
        // With no full size set, a cleared ratio is reset to 0, so the division below is reached
        // only when both sides are positive.
        if (videoConfiguration.getVideoWidth() <= 0 || videoConfiguration.getVideoHeight() <= 0) {
            if (aspectRatio < 0) {
                aspectRatio = 0;
            }
        }
        if (aspectRatio >= 0) {
            return aspectRatio;
        }
        // E.g. 1280 x 720 with a cleared ratio gives about 1.778.
        return videoConfiguration.getVideoWidth() / (float) videoConfiguration.getVideoHeight();
    }

    /**
     * 设置帧率
     */
    public VideoConfig setVideoFrameRate(int framerate) {
        videoConfiguration.setVideoFrameRate(framerate);
        return this;
    }

    public int getVideoFrameRate() {
        return videoConfiguration.getVideoFrameRate();
    }

    /**
     * 输出比特率
     */
    public VideoConfig setVideoEncodingBitRate(int videoEncodingBitRate) {
        videoConfiguration.setVideoEncodingBitRate(videoEncodingBitRate);
        return this;
    }

    public int getVideoEncodingBitRate() {
        return videoConfiguration.getVideoEncodingBitRate();
    }

    /**
     * 关键帧间隔
     */
    public VideoConfig setKeyFrameTime(int keyFrameTimeInS) {
        videoConfiguration.setKeyFrameTime(keyFrameTimeInS);
        return this;
    }

    public int getKeyFrameTime() {
        return videoConfiguration.getKeyFrameTime();
    }

    /**
     * 是否使用硬件解码
     */
    public VideoConfig enableHWDecoder(boolean enable) {
        videoConfiguration.enableHWDecoder(enable);
        return this;
    }

    public boolean isEnableHWDecoder() {
        return videoConfiguration.HWDecoderEnabled();
    }

    /**
     * 是否使用硬件编码
     */
    public VideoConfig enableHWEncoder(boolean enable) {
        videoConfiguration.enableHWEncoder(enable);
        return this;
    }

    public boolean isEnableHWEncoder() {
        return videoConfiguration.HWEncoderEnabled();
    }

    /**
     * 是否针对网络优化
     */
    public VideoConfig setOptimizeForNet(boolean optimizeForNet) {
        videoConfiguration.setOptimizeForNet(optimizeForNet);
        return this;
    }

    public boolean isOptimizeForNet() {
        return videoConfiguration.isOptimizeForNet();
    }

    /**
     * 是否计算正方形尺寸
     *
     * @return
     */
    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    public VideoConfig setCalcSquareSize(boolean calcSquareSize) {
        this.calcSquareSize = calcSquareSize;
        return this;
    }

    /**
     * 设置输出声音参数
     */
    public VideoConfig setAudioEncodingParameters(int channels, int inSamplerate, int bitrate) {
        // Created on the first call and reused after that; later calls overwrite all three values.
        if (audioConfiguration == null) {
            audioConfiguration = new AudioConfiguration();
        }
        audioConfiguration.setBitrate(bitrate);
        audioConfiguration.setNumChannels(channels);
        audioConfiguration.setInSamplerate(inSamplerate);
        return this;
    }

    /**
     * 获取输出声道数，未设置声音参数时返回0
     */
    public int getAudioNumChannels() {
        return audioConfiguration != null ? audioConfiguration.getNumChannels() : 0;
    }

    /**
     * Returns 0 until setAudioEncodingParameters has been called, as the bitrate getter below
     * does.
     */
    public int getAudioSampleRate() {
        return audioConfiguration != null ? audioConfiguration.getInSamplerate() : 0;
    }


    public int getAudioBitrate() {
        return audioConfiguration != null ? audioConfiguration.getBitrate() : 0;
    }


    /**
     * Returns the live encode configuration, so changes made through it show up in this object's
     * getters.
     */
    public VideoEncodeConfig getVideoConfiguration() {
        if (videoConfiguration == null) {
            videoConfiguration = new VideoEncodeConfig();
        }
        return videoConfiguration;
    }

    public AudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    @Override
    public String toString() {
        return super.toString() + "video:" + videoConfiguration + ",audio:" + audioConfiguration;
    }
}
