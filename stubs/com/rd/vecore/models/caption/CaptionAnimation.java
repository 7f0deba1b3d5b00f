package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the video kit's closed core (not served by any registry): how a caption comes in and
 * goes out, kept as a kind and the in and out durations in seconds.
 */
public class CaptionAnimation implements Parcelable {
    private final int kind;
    private final float inDuration, outDuration;

    public CaptionAnimation(int kind, float inDuration, float outDuration) {
        this.kind = kind;
        this.inDuration = inDuration;
        this.outDuration = outDuration;
    }

    public CaptionAnimation(CaptionAnimation from) {
        this(from.kind, from.inDuration, from.outDuration);
    }

    protected CaptionAnimation(Parcel in) {
        this(in.readInt(), in.readFloat(), in.readFloat());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
}
