/*
 * Bundles an SDKAlarm with a Channel so that both cross a Parcel as one object, each through its
 * own Parcelable support.
 */
package com.fenlavo.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SDKAlarmWrapper implements Parcelable {

    private SDKAlarm alarm;
    private Channel channel;

    public SDKAlarmWrapper(SDKAlarm alarm, Channel channel) {
        this.alarm = alarm;
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public SDKAlarm getAlarm() {
        return alarm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.alarm, flags);
        dest.writeParcelable(this.channel, flags);
    }

    /**
     * Reads in the order writeToParcel wrote, alarm first and then channel; changing one side's
     * order without the other mixes up the fields.
     */
    protected SDKAlarmWrapper(Parcel in) {
        this.alarm = in.readParcelable(SDKAlarm.class.getClassLoader());
        this.channel = in.readParcelable(Channel.class.getClassLoader());
    }

    public static final Parcelable.Creator<SDKAlarmWrapper> CREATOR = new Parcelable.Creator<SDKAlarmWrapper>() {
        @Override
        public SDKAlarmWrapper createFromParcel(Parcel source) {
            return new SDKAlarmWrapper(source);
        }

        @Override
        public SDKAlarmWrapper[] newArray(int size) {
            return new SDKAlarmWrapper[size];
        }
    };
}
