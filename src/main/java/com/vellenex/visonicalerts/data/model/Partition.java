package com.vellenex.visonicalerts.data.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.vellenex.visonicalerts.R;

import java.util.List;

/**
 * A panel partition, sent by name ("ALL", "P1".."P3"); ALL stands for the whole panel. The id is
 * also the view id of the partition's button and the page id of its status page.
 */
public enum Partition implements Parcelable {
    ALL(4, R.string.all),
    P1(1, R.string.partition_p1),
    P2(2, R.string.partition_p2),
    P3(3, R.string.partition_p3);

    public static final Creator<Partition> CREATOR = new Creator<Partition>() {
        @Override
        public Partition createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public Partition[] newArray(int size) {
            return new Partition[size];
        }
    };

    private final int mId;
    private final int mShortTitle;

    Partition(int id, @StringRes int shortTitle) {
        mId = id;
        mShortTitle = shortTitle;
    }

    public int getId() {
        return mId;
    }

    /**
     * The button label; the same text as the short title.
     */
    @StringRes
    public int getTitle() {
        return mShortTitle;
    }

    @StringRes
    public int getShortTitle() {
        return mShortTitle;
    }

    @Nullable
    public static Partition getById(int id) {
        for (Partition partition : values()) {
            if (partition.mId == id) {
                return partition;
            }
        }
        return null;
    }

    /**
     * The short titles joined by ", ", e.g. "P1, P3"; ALL is left out unless withAll. bold wraps
     * the list in &lt;b&gt; for Html.fromHtml, leadingSeparator puts ", " before it. Null or no
     * partitions left give "". The list is typed loosely because camera properties hand it over
     * untyped; its items must be Partitions.
     */
    public static CharSequence buildPartitionsString(@Nullable List<?> partitions, Resources resources,
                                                     boolean bold, boolean withAll, boolean leadingSeparator) {
        StringBuilder builder = new StringBuilder();
        if (partitions != null) {
            for (Object item : partitions) {
                Partition partition = (Partition) item;
                if (partition != ALL || withAll) {
                    builder.append(builder.length() > 0 ? ", " : "").append(resources.getString(partition.mShortTitle));
                }
            }
        }
        if (builder.length() == 0) {
            return "";
        }
        if (bold) {
            builder.insert(0, "<b>").append("</b>");
        }
        if (leadingSeparator) {
            builder.insert(0, ", ");
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
