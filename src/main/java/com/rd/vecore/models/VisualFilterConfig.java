/*
 * Describes one visual filter as an id plus colour adjustments (brightness, exposure, contrast,
 * saturation, white balance, sharpen) and an optional filter file path. The range setters keep
 * each adjustment inside its bounds and return this for chaining. The float-array constructor
 * feeds its values through those setters by position. build turns the state into an
 * ImageObject.FilterParameters keyed by name, adding the file path only for the lookup id.
 * writeToParcel and the Parcel constructor carry all fields across a Parcel in one fixed order.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.ImageObject;

/**
 * <p>
 * 滤镜参数
 */
public class VisualFilterConfig implements Parcelable {

    /**
     * 默认值
     */
    public static final int FILTER_ID_NORMAL = 0;

    /**
     * 高斯模糊
     */
    public static final int FILTER_ID_GAUSSIAN_BLUR = 0x00010001;

    /**
     * 美颜
     */
    public static final int FILTER_ID_BEAUTIFY = 0x00010002;

    /**
     * 暗角
     */
    public static final int FILTER_ID_VIGNETTE = 0x00010006;

    /**
     * 冷色
     */
    public static final int FILTER_ID_COLD = 3;

    /**
     * 暖色
     */
    public static final int FILTER_ID_WARM = 4;

    /**
     * 棕色
     */
    public static final int FILTER_ID_SEPIA = 2;

    /**
     * 黑白
     */
    public static final int FILTER_ID_GRAY = 1;


    /**
     * 暗调
     */
    public static final int FILTER_ID_DARK = 0x00001001;

    /**
     * ACV滤镜起始编号
     */
    public static final int FILTER_ID_ACV_START = 5;

    /**
     * lookup滤镜
     */
    public static final int FILTER_ID_LOOKUP = 0x0100;


    /**
     * Every adjustment defaults to 0 except contrast and saturation, which start at 1.
     */
    private int id = 0;
    private float brightness = 0;
    private float exposure = 0;
    private float contrast = 1;
    private float saturation = 1;
    private float whiteBalance = 0;
    private float sharpen = 0;
    private String filterFilePath;

    public VisualFilterConfig(int id) {
        this.id = id;
    }

    /**
     * @param brightness   范围[-1.0f, 1.0f]
     * @param exposure     范围[-10.0f, 10.0f]
     * @param contrast     范围[0.0f, 4.0f]
     * @param saturation   范围[0.0f, 2.0f]
     * @param whiteBalance 范围[0.0f, 1.0f]
     */
    public VisualFilterConfig(int id,
                              float brightness, float exposure, float contrast, float saturation, float whiteBalance) {
        // Assigns directly, bypassing the range checks the setters apply, so out-of-range values
        // are kept; sharpen stays at 0.
        this.id = id;
        this.brightness = brightness;
        this.exposure = exposure;
        this.contrast = contrast;
        this.saturation = saturation;
        this.whiteBalance = whiteBalance;

    }

    /**
     * 设置滤镜文件路径
     *
     * @param filePath
     *            滤镜文件路径
     */
    public VisualFilterConfig(int id, String filePath) {
        this.id = id;
        this.filterFilePath = filePath;
    }


    /**
     * Must read in the same order writeToParcel writes; a change to one needs the matching change
     * in the other.
     */
    protected VisualFilterConfig(Parcel in) {
        id = in.readInt();
        brightness = in.readFloat();
        exposure = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
        whiteBalance = in.readFloat();
        sharpen = in.readFloat();
        filterFilePath = in.readString();
    }

    public VisualFilterConfig(int id, float[] values) {
        this(id);
        if (values != null) {
            // Any id of 0x0100 or above takes this branch, including the blur, beautify, vignette
            // and dark ids as well as the lookup id; only values[0] is read, and it is passed to
            // setDefaultValue.
            if (id >= FILTER_ID_LOOKUP) {
                if (values.length > 0) {
                    setDefaultValue(values[0]);
                }
            } else {
                // Values map by position: 0 brightness, 1 exposure, 2 contrast, 3 saturation, 4
                // white balance, 5 sharpen. Extra elements are ignored, and a short or empty array
                // leaves the rest at their defaults. Each value goes through its setter, so {0.5f,
                // 20f} sets brightness to 0.5 but leaves exposure at 0, since 20 is outside [-10,
                // 10].
                if (values.length > 0) {
                    setBrightness(values[0]);
                }
                if (values.length > 1) {
                    setExposure(values[1]);
                }
                if (values.length > 2) {
                    setContrast(values[2]);
                }
                if (values.length > 3) {
                    setSaturation(values[3]);
                }
                if (values.length > 4) {
                    setWhiteBalance(values[4]);
                }
                if (values.length > 5) {
                    setSharpen(values[5]);
                }

            }
        }
    }

    /**
     * 目前不做任何处理
     *
     * @return VisualFilterConfig
     */
    public VisualFilterConfig setDefaultValue(float value) {
        return this;
    }

    public int getId() {
        return id;
    }

    public VisualFilterConfig setId(int id) {
        // A negative id falls back to FILTER_ID_NORMAL, e.g. -3 becomes 0; there is no upper
        // limit.
        if (id >= 0) {
            this.id = id;
        } else {
            this.id = FILTER_ID_NORMAL;
        }
        return this;
    }

    public float getBrightness() {
        return brightness;
    }

    public VisualFilterConfig setBrightness(float brightness) {
        // Out-of-range input is dropped and the previous value is kept, with no error; NaN fails
        // both comparisons and is dropped too. The other adjustment setters follow the same
        // pattern with their own bounds.
        if (brightness >= -1 && brightness <= 1) {
            this.brightness = brightness;
        }
        return this;
    }

    public float getExposure() {
        return exposure;
    }

    public VisualFilterConfig setExposure(float exposure) {
        if (exposure >= -10 && exposure <= 10) {
            this.exposure = exposure;
        }
        return this;
    }

    public float getContrast() {
        return contrast;
    }

    public VisualFilterConfig setContrast(float contrast) {
        if (contrast >= 0 && contrast <= 4) {
            this.contrast = contrast;
        }
        return this;
    }

    public float getSaturation() {
        return saturation;
    }

    public VisualFilterConfig setSaturation(float saturation) {
        if (saturation >= 0 && saturation <= 2) {
            this.saturation = saturation;
        }
        return this;
    }

    public float getWhiteBalance() {
        return whiteBalance;
    }

    public VisualFilterConfig setWhiteBalance(float whiteBalance) {
        if (whiteBalance >= 0 && whiteBalance <= 1) {
            this.whiteBalance = whiteBalance;
        }
        return this;
    }

    public float getSharpen() {
        return sharpen;
    }

    public VisualFilterConfig setSharpen(float sharpen) {
        // Accepts [0, 1]; the public ways to set sharpen are this setter and the float-array
        // constructor, which calls it.
        if (sharpen >= 0 && sharpen <= 1) {
            this.sharpen = sharpen;
        }
        return this;
    }

    public String getFilterFilePath() {
        return filterFilePath;
    }

    public VisualFilterConfig setFilterFilePath(String filterFilePath) {
        // Stored without checks; build uses it only when the id equals FILTER_ID_LOOKUP.
        this.filterFilePath = filterFilePath;
        return this;
    }

    public ImageObject.FilterParameters build() {
        ImageObject.FilterParameters filterParameters = new ImageObject.FilterParameters();
        // All six adjustments are always added under these key strings, whatever the id.
        filterParameters.put("brightness", brightness);
        filterParameters.put("contrast", contrast);
        filterParameters.put("exposure", exposure);
        filterParameters.put("saturation", saturation);
        filterParameters.put("whiteblance", whiteBalance);
        filterParameters.put("sharpen_default", sharpen);
        // The path is added only when it is non-empty and the id is exactly FILTER_ID_LOOKUP;
        // other ids in the lookup range, such as FILTER_ID_DARK, do not get it.
        if (!TextUtils.isEmpty(filterFilePath) && getId() == FILTER_ID_LOOKUP) {
            filterParameters.put("lookupfilterpath", filterFilePath);
        }
        return filterParameters;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor.
        dest.writeInt(id);
        dest.writeFloat(brightness);
        dest.writeFloat(exposure);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
        dest.writeFloat(whiteBalance);
        dest.writeFloat(sharpen);
        dest.writeString(filterFilePath);
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            return new VisualFilterConfig(in);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
}
