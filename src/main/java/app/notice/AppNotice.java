/*
 * Holds an in-app notice with a title, description and end date, read as JSON from the "message"
 * preference. loadFromConfig parses that string with Gson into a temporary instance and copies its
 * three fields into this one.
 */
package app.notice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import media.AppSettings;
import media.AppLogger;

public class AppNotice implements Serializable {
    @SerializedName("title")
    String title;
    @SerializedName("desqription")
    String description;
    @SerializedName("endDate")
    Date endDate;

    /**
     * Transient, so Java serialization skips it. The MEDIUM date and time style decides how
     * endDate text is parsed.
     */
    transient Gson gson = new GsonBuilder()
          .setDateFormat(DateFormat.MEDIUM, DateFormat.MEDIUM)
          .create();

    public String getDescription () {
        return description;
    }

    public Date getEndDate () {
        return endDate;
    }

    public String getTitle () {
        return title;
    }

    /**
     * An empty preference makes Gson return null, which leaves the fields unchanged. Any parse
     * error is logged and the fields are kept. A successful parse overwrites all three fields, so
     * keys missing from the JSON become null.
     */
    public void loadFromConfig () {
        try{
            String configString = AppSettings.getInstance().getPreferences().getString("message","");
            AppNotice notice = gson.fromJson(configString, AppNotice.class);
            if (notice != null) {
                title = notice.getTitle();
                description = notice.getDescription();
                endDate = notice.getEndDate();
            }
        }catch (Throwable t){
            AppLogger.logError(t);
        }
    }
}
