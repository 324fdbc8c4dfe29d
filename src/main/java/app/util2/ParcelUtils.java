/*
 * Uses a pooled Parcel per call, recycled in finally so it goes back to the pool even when writing
 * or reading throws.
 */
package app.util2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes for an Intent extra and back. marshall and toBytes write the same
 * format, which fromBytes reads.
 */
public final class ParcelUtils {

    public static byte[] toBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] marshall(Parcelable parcelable) {
        return toBytes(parcelable);
    }

    public static <T> T fromBytes(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data; without rewinding to 0,
            // the creator would read nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
