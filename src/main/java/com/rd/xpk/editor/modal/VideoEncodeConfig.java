/*
 * Holds video encoder settings as a 20-slot int array with one fixed index per setting: 1–2
 * surface size, 3 bitrate, 4 frame rate, 5–6 video size, 7–8 preview size, 9 front camera, 10
 * rotation, 11 duration, 12 audio, 13 encoder type plus hardware flag, 14 hardware decoder, 15
 * input buffer, 16 GIF repeat, 17 key-frame interval, 18 network optimization, 19 quality. Each
 * setter writes one slot, and getConfiguration hands the array out as it stands. getProfileConfig
 * layers a quality preset over the defaults, and correctConfiguration scales size, bitrate and
 * frame rate down to the limits held in the final fields.
 */
package com.rd.xpk.editor.modal;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.xpk.editor.utils.DeviceVersion;

/**
 * 视频编码器配置
 */

public class VideoEncodeConfig {
    /**
     * Both constructors fix these limits at 480 px, 524288 bps and 30 fps; only
     * correctConfiguration reads them.
     */
    private final int maxVideoSize;
    private final int maxBitRate;
    private final int maxFrameRate;


    public static final int PROFILE_LOW_QUALITY = 0;
    public static final int PROFILE_MEDIUM_QUALITY = 1;
    public static final int PROFILE_HIGH_QUALITY = 2;

    public static final int CODER_TYPE_H264 = 0;
    public static final int CODER_TYPE_MPEG4_VISUAL = 1;
    public static final int CODER_TYPE_H265 = 2;

    /**
     * Index 0 is never written by this class, so it stays 0 unless the array constructor copies a
     * value in.
     */
    private int[] values = new int[20];

    public VideoEncodeConfig() {
        maxVideoSize = 480;
        maxBitRate = 512 * 1024;
        maxFrameRate = 30;
        setDefaultConfiguration();
    }

    /**
     * Copies the given array without applying defaults. Slots past its length stay 0, and an array
     * longer than 20 throws ArrayIndexOutOfBoundsException.
     */
    public VideoEncodeConfig(int[] values) {
        maxVideoSize = 480;
        maxBitRate = 512 * 1024;
        maxFrameRate = 30;
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    /**
     * The constructor already applies the defaults, so unset fields such as the key-frame interval
     * and hardware flags keep their default values; an unknown level returns the defaults
     * unchanged. For example, PROFILE_HIGH_QUALITY gives 2048*1024 = 2097152 bps at 30 fps and
     * 640x480, replacing the 4000000 bps default.
     */
    static public VideoEncodeConfig getProfileConfig(int level, boolean isVerticalMode) {
        VideoEncodeConfig rc = new VideoEncodeConfig();
        rc.setDefaultConfiguration();
        if (level == PROFILE_LOW_QUALITY) {
            rc.setVideoEncodingBitRate(512 * 1024);
            rc.setVideoFrameRate(24);
            rc.setVideoSize(320, 240);
            rc.setPreviewVideoSize(320, 240);
            rc.setSurefaceSize(320, 240);
        } else if (level == PROFILE_MEDIUM_QUALITY) {
            rc.setVideoEncodingBitRate(512 * 1024);
            rc.setVideoFrameRate(24);
            // Only the medium profile reads isVerticalMode: 480x320 when true, 480x360 when false.
            if (isVerticalMode) {
                rc.setVideoSize(480, 320);
                rc.setPreviewVideoSize(480, 320);
                rc.setSurefaceSize(480, 320);
            } else {
                rc.setVideoSize(480, 360);
                rc.setPreviewVideoSize(480, 360);
                rc.setSurefaceSize(480, 360);
            }
        } else if (level == PROFILE_HIGH_QUALITY) {
            rc.setVideoEncodingBitRate(2048 * 1024);
            rc.setVideoFrameRate(30);
            rc.setVideoSize(640, 480);
            rc.setPreviewVideoSize(640, 480);
            rc.setSurefaceSize(640, 480);
        }
        return rc;
    }

    public int[] getConfiguration() {
        // Returns the live array, not a copy, so any write through it changes this config.
        return values;
    }

    /**
     * 设置相机配置
     *
     * @param isFront 是否用前置
     */
    public void setCameraIsFacingFront(boolean isFront) {
        values[9] = isFront ? 1 : 0;
    }

    /**
     * 获取当前相机是否是前置状态
     *
     * @return true前置，false后置
     */
    public boolean getCameraIsFacingFront() {
        return values[9] == 1;
    }


    public void setVideoRotate(int rotate) {
        values[10] = rotate;
    }

    public int getVideoRotate() {
        return values[10];
    }

    public void setDefaultConfiguration() {
        //视频比特率
        setVideoEncodingBitRate(1024 * 1024);
        //视频编码帧率
        setVideoFrameRate(15);
        //视频编码宽度
        setVideoSize(640, 360);
        //相机预览宽度
        setPreviewVideoSize(640, 360);
        //SurefaceView大小
        setSurefaceSize(640, 360);
        //每1秒1个关键帧
        setKeyFrameTime(1);

        // On devices where DeviceVersion.hasJellyBeanMR2() is true, this block overrides the
        // earlier frame rate and bitrate, giving 30 fps and 4000000 bps with hardware decode and
        // encode on.
        if (DeviceVersion.hasJellyBeanMR2()) {
            setVideoFrameRate(30);
            // The decoder is enabled before the encoder; enableHWEncoder keeps the encoder type
            // already held in slot 13.
            enableHWDecoder(true);
            enableHWEncoder(true);
            setVideoEncodingBitRate(4000000);
        }

    }

    public void setPreviewVideoSize(int aWidth, int aHeight) {
        values[7] = aWidth;
        values[8] = aHeight;
    }


    public void setSurefaceSize(int aWidth, int aHeight) {
        values[1] = aWidth;
        values[2] = aHeight;
    }

    /**
     * 设置视频正解大小
     */
    public void setVideoSize(int aWidth, int aHeight) {
        values[5] = aWidth;
        values[6] = aHeight;
    }

    public int getVideoWidth() {
        return values[5];
    }

    public int getVideoHeight() {
        return values[6];
    }

    /**
     * 设置视频帧率
     */
    public void setVideoFrameRate(int frameRate) {
        values[4] = frameRate;
    }

    public int getVideoFrameRate() {
        return values[4];
    }

    /**
     * Uses the preview size, not the encode size: 640x360 gives about 1.778, and a zero height
     * returns 0 rather than dividing by it.
     */
    public float getPreviewAspectRatio() {

        int width = values[7];
        int height = values[8];
        if (height == 0)
            return 0;
        return (float) width / height;
    }

    /**
     * 设置视频比特率
     */
    public void setVideoEncodingBitRate(int bitrate) {
        values[3] = bitrate;
    }

    public int getVideoEncodingBitRate() {
        return values[3];
    }


    /**
     * 启用硬件编码
     */
    public void enableHWEncoder(boolean enable) {
        // Slot 13 packs two values: bit 0 is the hardware flag and the higher bits are the encoder
        // type. For example, H265 (2) enabled gives 2<<1|1 = 5.
        values[13] = getEncoderType() << 1 | (enable ? 1 : 0);
    }

    public boolean HWEncoderEnabled() {
        return (values[13] & 0x1) == 1;
    }


    /**
     * 启用硬件解码
     */
    public void enableHWDecoder(boolean enable) {
        values[14] = enable ? 1 : 0;
    }


    public boolean HWDecoderEnabled() {
        return values[14] == 1;
    }


    /**
     * 是否有效音频
     */
    public void setHasAudio(boolean hasAudio) {
        values[12] = hasAudio ? 1 : 0;
    }

    public boolean hasAudio() {
        return values[12] == 1;
    }

    /**
     * 设置关键帧的间隔
     *
     * @param seconds 0：所有帧都是关键帧（设备不支持时为1）
     */
    public void setKeyFrameTime(int seconds) {
        // A positive interval is stored as given. For 0, the value is stored only if the device
        // supports all-key-frame encoding, and 1 is stored otherwise. A negative value leaves the
        // old interval in place.
        if (seconds > 0) {
            values[17] = seconds;
        } else {
            if (seconds == 0) {
                if (DeviceSupportUtils.checkSupportAllKeyFrame())
                    values[17] = seconds;
                else
                    values[17] = 1;
            }
        }
    }

    public int getKeyFrameTime() {
        return values[17];
    }


    public void setGifAutoRepeat(boolean autoRepeat) {
        values[16] = autoRepeat ? 1 : 0;
    }



    /**
     * 根据携带的信息校正
     */
    public void correctConfiguration() {
        // Takes the preview size when it is set and falls back to the encode size for each
        // dimension separately.
        int w = 0;
        if (values[7] > 0)
            w = values[7];
        else
            w = values[5];
        int h = 0;
        if (values[8] > 0)
            h = values[8];
        else
            h = values[6];


        // Scales the longer side to 480 and keeps the aspect ratio. For 640x360, r ≈ 1.778, so w =
        // 480 and h = round(480/1.778) = 270, which is even and stays. For 360x640, h = 480 and w
        // = round(480*0.5625) = 270.
        if (Math.max(w, h) > maxVideoSize) {
            float r = (float) w / h;
            if (w >= h) {
                w = maxVideoSize;
                h = Math.round(maxVideoSize / r);
                // An odd result is bumped up by one so both dimensions stay even.
                if ((h % 2) > 0)
                    h++;
            } else {
                h = maxVideoSize;
                w = Math.round(h * r);
                if ((w % 2) > 0)
                    w++;
            }

            // Both the preview and encode sizes are overwritten only when scaling happened;
            // otherwise they keep their original, possibly different, values.
            values[7] = values[5] = w;
            values[8] = values[6] = h;
        }

        // Bitrate and frame rate are clamped independently of the size.
        if (getVideoEncodingBitRate() > maxBitRate)
            setVideoEncodingBitRate(maxBitRate);
        if (getVideoFrameRate() > maxFrameRate)
            setVideoFrameRate(maxFrameRate);
    }


    public void setDuration(int duration) {
        values[11] = duration;
    }

    /**
     * 一帧的最大输入缓冲大小
     */
    public void setVideoMaxInputBufferSize(int size) {
        values[15] = size;
    }

    public void calcMaxInputBufferSize(int defaultSize) {
        // Sizes the buffer at three quarters of the encode pixel count, for example 640*360 =
        // 230400 giving 172800. A zero or negative product falls back to defaultSize.
        int s = getVideoWidth() * getVideoHeight();
        if (s > 0)
            setVideoMaxInputBufferSize((s * 3 / 4));
        else
            setVideoMaxInputBufferSize(defaultSize);
    }

    /**
     * 视频编码类型
     */
    public boolean setEncoderType(int type) {
        // Rejects any type outside 0..2 and leaves slot 13 untouched; a valid type keeps the
        // current hardware flag in bit 0.
        if (type < CODER_TYPE_H264 || type > CODER_TYPE_H265)
            return false;
        values[13] = (HWEncoderEnabled() ? 0x1 : 0) | (type << 1);
        return true;
    }

    /**
     * 视频编码类型
     */
    public int getEncoderType() {
        // Shifting right drops the hardware flag bit and leaves only the type.
        return (values[13] >> 1);
    }


    /**
     * 输出质量 0~100
     */
    public void setExportQuality(int quality) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        values[19] = Math.max(0, Math.min(100, quality));
    }

    public int getExportQuality() {
        return values[19];
    }

    /**
     * 视频优化网络
     */
    public void setOptimizeForNet(boolean optimizeForNet) {
        values[18] = optimizeForNet ? 1 : 0;
    }

    public boolean isOptimizeForNet() {
        return values[18] == 1;
    }


    /**
     * Takes a VideoEncodeConfig parameter, so it overloads Object.equals rather than overriding
     * it. Only width, height, frame rate and rotation are compared; bitrate and the other slots
     * are ignored.
     */
    public boolean equals(VideoEncodeConfig target) {

        return getVideoWidth() == target.getVideoWidth()
                && getVideoHeight() == target.getVideoHeight()
                && getVideoFrameRate() == target.getVideoFrameRate()
                && getVideoRotate() == target.getVideoRotate();
    }

    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                getVideoWidth(), getVideoHeight(), getVideoEncodingBitRate(), getVideoFrameRate());
    }
}
