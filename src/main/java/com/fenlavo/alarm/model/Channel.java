/*
 * Names the four notification channels an alarm can use, each with a fixed id string and string
 * resources for its shown name and description. The name and description are looked up on every
 * call through the context that AlarmScheduler's instance holds, so that instance must already
 * hold a context when they are read. A channel crosses a parcel as its ordinal alone, and the
 * creator maps that int back through values().
 */
package com.fenlavo.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlavo.alarm.core.AlarmScheduler;
import com.lorsalin.Dewdrop.R;

/**
 * Notification channel of an alarm. The id is fixed; the name and description are read through
 * the scheduler's context.
 */
public enum Channel implements Parcelable {

    REMINDER("reminder", R.string.channel_reminder, R.string.channel_reminder_description),
    MESSAGE("message", R.string.channel_message, R.string.channel_message_description),
    PIN("pin", R.string.channel_pin, R.string.channel_pin_description),
    INFO("info", R.string.channel_info, R.string.channel_info_description);

    private final String id;
    private final int nameRes;
    private final int descriptionRes;

    Channel(String id, int nameRes, int descriptionRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return AlarmScheduler.getInstance().getContext().getString(nameRes);
    }

    public String getDescription() {
        return AlarmScheduler.getInstance().getContext().getString(descriptionRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored by ordinal, like Frequency.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            // The constant order is part of the parcel format: a parcelled PIN is written and read
            // back as index 2, so reordering or inserting constants would change what earlier
            // parcels decode to.
            return Channel.values()[source.readInt()];
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
