/*
 * Holds one alarm's settings and converts them to and from JSON, Android Parcels and other
 * instances. fromJson and toJson share key names and the storage date format. writeToParcel and
 * the Parcel constructor must keep the same field order. The next firing time comes from the
 * alarm's Frequency, which reads the date, repeat interval, begin/end window and weekday flags
 * through the getters here. Ids come from the caller or from a random UUID via ensureId.
 */
package com.fenlavo.alarm.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import model.Copyable;
import model.JsonModel;

import media.DateFormats;
import media.JsonUtils;

public class SDKAlarm extends JsonModel implements Parcelable, Copyable<SDKAlarm> {

    /**
     * 0 means no id yet; ensureId replaces only 0.
     */
    protected int alarmId;
    protected String title;
    protected String message;
    protected Date date;
    protected Frequency frequency;
    protected Date beginDate;
    protected Date endDate;
    protected boolean ongoing;
    /**
     * Periods between triggers for MINUTELY, HOURLY and DAILY; Frequency reads 0 as 1.
     */
    protected long repeatInterval;
    protected long repeatCount;
    /**
     * Seven flags in text form, Monday first, written by JsonUtils.formatWeekDays. Null, or text
     * that parses to no flags, falls back to DEFAULT_WEEK_DAYS.
     */
    protected String weekDays;
    protected int color;
    protected String containerName;
    /**
     * Built from JSON together with containerName. Only containerName is written to a Parcel, so
     * an alarm read back from a Parcel has no container.
     */
    protected JsonModel container;

    /**
     * For extras
     */
    protected Bundle extras;

    /**
     * Monday to Friday on, weekend off; getWeekDays hands this same instance to every caller that
     * falls back to it.
     */
    private static final List<Boolean> DEFAULT_WEEK_DAYS =
            new ArrayList<>(Arrays.asList(true, true, true, true, true, false, false));

    public SDKAlarm() {

        //default alarm id
        ensureId();
    }

    public SDKAlarm(String title, String message, Date date, Frequency frequency) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.frequency = frequency;
        ensureId();
    }

    /**
     * Keeps alarmId exactly as given, including 0, without calling ensureId.
     */
    public SDKAlarm(int alarmId, String title, String message, Date date, Frequency frequency) {
        this.alarmId = alarmId;
        this.title = title;
        this.message = message;
        this.date = date;
        this.frequency = frequency;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            alarmId = json.optInt("id");
            title = json.optString("title");
            message = json.optString("message");
            weekDays = json.optString("weekDays");
            color = json.optInt("color");
            repeatInterval = json.optLong("repeatInt");
            repeatCount = json.optLong("repeatCount");

            String temp = json.optString("date");
            if (!TextUtils.isEmpty(temp)) {
                date = DateFormats.parse(temp, DateFormats.storageFormat());
            }

            temp = json.optString("beginsIn");
            if (!TextUtils.isEmpty(temp)) {
                beginDate = DateFormats.parse(temp, DateFormats.storageFormat());
            }

            temp = json.optString("endsIn");
            if (!TextUtils.isEmpty(temp)) {
                endDate = DateFormats.parse(temp, DateFormats.storageFormat());
            }

            ongoing = json.optBoolean("ongoing");

            temp = json.optString("frequency");
            if (!TextUtils.isEmpty(temp)) {
                // Needs the exact constant name; any other text throws IllegalArgumentException,
                // which the JSONException handler below does not catch.
                frequency = Frequency.valueOf(temp);
            }

            // Both keys must be present; the name is passed to parseContainer along with the
            // container text.
            if (json.has("container") && json.has("container_name")) {
                containerName = json.getString("container_name");
                container = JsonUtils.parseContainer(json.getString("container"), containerName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", alarmId);
            object.put("title", title);
            object.put("message", message);
            // Replaced below by the storage-format text when date is set.
            object.put("date", date);
            object.put("frequency", frequency);
            object.put("weekDays", weekDays);
            object.put("color", color);
            object.put("repeatInt", repeatInterval);
            object.put("repeatCount", repeatCount);
            object.put("ongoing", ongoing);
            if (date != null) {
                object.put("date", DateFormats.format(date, DateFormats.storageFormat()));
            }

            if (beginDate != null) {
                object.put("beginsIn", DateFormats.format(beginDate, DateFormats.storageFormat()));
            }

            if (endDate != null) {
                object.put("endsIn", DateFormats.format(endDate, DateFormats.storageFormat()));
            }

            if (container != null) {
                object.put("container", container.toJson());
                object.put("container_name", containerName);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns -1 when frequency or date is unset; unlike getFrequency, no ONCE default is applied
     * here.
     */
    public long nextTrigger() {
        if (frequency != null) {
            if (date != null) {
                return frequency.nextTrigger(this);
            }
        }
        return -1;
    }

    public Frequency getFrequency() {
        // Reading stores ONCE when no frequency is set, so this getter changes the alarm.
        if (frequency == null) {
            frequency = Frequency.ONCE;
        }
        return frequency;
    }

    /**
     * The cast keeps the low 32 bits of the UUID's high half before the final abs. An id already
     * set to a non-zero value is returned unchanged.
     */
    public int ensureId() {
        if (this.alarmId == 0) {
            alarmId = Math.abs((int) Math.abs(UUID.randomUUID().getMostSignificantBits()));
        }
        return alarmId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public int getColor() {
        return color;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Parses weekDays on each call; edits to the returned list are not stored back unless
     * setWeekDays is called.
     */
    public List<Boolean> getWeekDays() {
        List<Boolean> working = JsonUtils.parseWeekDays(weekDays);
        if (working == null || working.size() == 0) {
            working = DEFAULT_WEEK_DAYS;
        }
        return working;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getId() {
        return alarmId;
    }

    public String getMessage() {
        return message;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Only a list of exactly seven flags is stored; anything else clears the field, so getWeekDays
     * then returns the default.
     */
    public void setWeekDays(List<Boolean> selectedWeekDays) {
        if (selectedWeekDays != null && selectedWeekDays.size() == 7) {
            weekDays = JsonUtils.formatWeekDays(selectedWeekDays);
        } else {
            weekDays = null;
        }
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.alarmId);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeLong(this.beginDate != null ? this.beginDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeByte(this.ongoing ? (byte) 1 : (byte) 0);
        dest.writeLong(this.repeatInterval);
        dest.writeLong(this.repeatCount);
        dest.writeParcelable(this.frequency, flags);
        dest.writeString(this.weekDays);
        dest.writeInt(this.color);
        dest.writeString(this.containerName);
        dest.writeBundle(this.extras);
    }

    protected SDKAlarm(Parcel in) {
        this.alarmId = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        long tmpBeginDate = in.readLong();
        this.beginDate = tmpBeginDate == -1 ? null : new Date(tmpBeginDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.ongoing = in.readByte() != 0;
        this.repeatInterval = in.readLong();
        this.repeatCount = in.readLong();
        // Frequency is restored from its ordinal through Frequency.CREATOR.
        this.frequency = in.readParcelable(Frequency.class.getClassLoader());
        this.weekDays = in.readString();
        this.color = in.readInt();
        this.containerName = in.readString();
        this.extras = in.readBundle();
    }

    @Override
    public void copyFrom(SDKAlarm another) {
        alarmId = another.alarmId;
        title = another.title;
        message = another.message;
        date = another.date;
        frequency = another.frequency;
        beginDate = another.beginDate;
        endDate = another.endDate;
        ongoing = another.ongoing;
        repeatInterval = another.repeatInterval;
        repeatCount = another.repeatCount;
        weekDays = another.weekDays;
        color = another.color;
        containerName = another.containerName;
        container = another.container;
        extras = another.extras == null ? null : new Bundle(another.extras);
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The ongoing flag is shown under the label pinned.
     */
    public String toDebugString(Channel channel) {
        String c = container == null ? "" : "container=" + container.toString();
        return "Alarm{" +
                "id='" + alarmId + '\'' +
                ", date='" + date + '\'' +
                ", pinned='" + ongoing + '\'' +
                ", frequency='" + frequency + ", weekDays='" + weekDays + ", title='" + title +
                ", message='" + message + ", color='" + color +
                ", channel='" + channel + "\'"
                + c + '\'' +
                '}';
    }

    public static final Parcelable.Creator<SDKAlarm> CREATOR = new Parcelable.Creator<SDKAlarm>() {
        @Override
        public SDKAlarm createFromParcel(Parcel source) {
            return new SDKAlarm(source);
        }

        @Override
        public SDKAlarm[] newArray(int size) {
            return new SDKAlarm[size];
        }
    };
}
