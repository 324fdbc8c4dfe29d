/*
 * Static and instance helpers for plant screens: counting days against configured offsets, mapping
 * plant names to bundled drawables, loading plant images with Glide, appending lines to a named
 * file, locking orientation, and parsing delimited strings. Many methods fetch AppServices or
 * AppConfig from ServiceLocator at call time, so the locator must be populated before they run.
 * getTodayDayCount and getIntervalDays both derive today's count through daysBetween, and
 * isDueOnInterval tests such counts against a period read from a Notifier. The image loaders
 * prefer a stored picture path and otherwise fall back to a name-matched drawable, with
 * default_plant as both placeholder and error image.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorsalin.Dewdrop.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.billing.AppServices;
import app.billing.PictureManager;
import app.config.AppConfig;
import media.StringUtils;
import app.data.Notifier;
import app.core.ServiceLocator;

public class PlantDateUtils {

    /**
     * Single-character strings built from fixed char codes; how they render depends on the font
     * that draws them.
     */
    public static String iconFirst = String.valueOf((char)0xe116);
    public static String iconSecond = String.valueOf((char)0xe117);

    public static String localizeFirst(String key) {
        // Both localize methods look up the remote config through the locator on every call.
        return ServiceLocator.get(AppServices.class).getRemoteConfig().localizeFirst(key);
    }

    public static String localizeSecond(String key) {
        return ServiceLocator.get(AppServices.class).getRemoteConfig().localizeSecond(key);
    }

    public static long daysBetween(AppConfig appConfig, int year, int month, int day) {
        // The year is shifted down by getBannerCount before building the Date. java.util.Date
        // treats its year argument as an offset from 1900 and its month as 0-based, and it rolls
        // an overflowing day+1 into the next month.
        year = year - appConfig.getBannerCount();
        long days = 0;
        Date date1 = new Date(year, month, day + 1);
        Date date2 = new Date(appConfig.getBannerInterval());
        try {
            // Subtracts a further configured offset, then divides by getVideoInterval with integer
            // division, so 2.9 intervals yield 2. A zero divisor throws an ArithmeticException,
            // which the catch logs, and the method returns 0.
            long diff = date1.getTime() - date2.getTime() - appConfig.getVideoCount();
            days = diff / (appConfig.getVideoInterval());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    public static int getPlantDrawableId(String plantName) {
        int id;
        // A name that StringUtils reports as empty goes straight to the default drawable.
        if (!StringUtils.isNotEmpty(plantName)) {
            id = R.drawable.default_plant;
        }
        else {
            Context context = ServiceLocator.getInstance().getContext();
            // The name is turned into a resource name, so "Snake Plant" becomes "snake_plant".
            // toLowerCase uses the default locale.
            String name = plantName.toLowerCase().replace(" ", "_").replace("-", "_");
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which also falls back to the
            // default.
            if (id == 0) {
                id = R.drawable.default_plant;
            }
        }
        return id;
    }

    private int parseField(AppConfig appConfig, int i, int month, String[] rows) {
        // String.split treats getDivider1 as a regex. The column index is the month; callers pass
        // Calendar.MONTH, so column 0 is January. A short row or a non-numeric cell throws.
        return Integer.parseInt(rows[i].split(appConfig.getDivider1())[month]);
    }

    public static void loadPlantImage(String plantNameKey, String metadataKey, ImageView plantImageView, int width, int height) {
        // CenterCrop runs before RoundedCorners, so the 25-pixel corners round the cropped frame.
        // override fixes the decoded size at width by height.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(25))
                .override(width, height)
                .placeholder(R.drawable.default_plant).error(R.drawable.default_plant);
        // This variant reads the path with getMinPicturePath, while the two below use
        // getMaxPicturePath. A stored path wins; otherwise the bundled drawable matched by name is
        // loaded.
        String imagePath = ServiceLocator.get(AppServices.class).getPictureStore().getMinPicturePath(metadataKey);
        com.bumptech.glide.RequestBuilder<Drawable> builder;
        if (TextUtils.isEmpty(imagePath)) {
            int plantDrawableId = PlantDateUtils.getPlantDrawableId(plantNameKey);
            builder = com.bumptech.glide.Glide.with(plantImageView).load(plantDrawableId);
        }
        else {
            builder = com.bumptech.glide.Glide.with(plantImageView).load(imagePath);
        }
        // The same options apply whether the source is a file path or a resource id.
        builder.apply(options).into(plantImageView);
    }

    public static void loadFileImage(File file, ImageView plantImageView, boolean circle) {
        // The circle flag only toggles skipMemoryCache: true forces a fresh decode instead of
        // reusing a cached bitmap. No transform is applied.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_plant)
                .skipMemoryCache(circle)
                .error(R.drawable.default_plant);
        com.bumptech.glide.Glide.with(plantImageView).load(file).apply(options).into(plantImageView);
    }

    public static void loadPlantImageSized(String plantNameKey, String metadataKey, ImageView plantImageView, int width, int height, boolean circle) {
        // Matches loadPlantImage except that it reads the max picture path and passes circle to
        // skipMemoryCache.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(25))
                .override(width, height)
                .placeholder(R.drawable.default_plant).skipMemoryCache(circle).error(R.drawable.default_plant);
        String imagePath =
                ServiceLocator.get(AppServices.class).getPictureStore().getMaxPicturePath(metadataKey);
        com.bumptech.glide.RequestBuilder<Drawable> builder;
        if (TextUtils.isEmpty(imagePath)) {
            int plantDrawableId = PlantDateUtils.getPlantDrawableId(plantNameKey);
            builder = com.bumptech.glide.Glide.with(plantImageView).load(plantDrawableId);
        }
        else {
            builder = com.bumptech.glide.Glide.with(plantImageView).load(imagePath);
        }
        builder.apply(options).into(plantImageView);
    }

    public static void loadPlantImageUnsized(String plantNameKey, String metadataKey, ImageView plantImageView, boolean circle) {
        // With no transform or override, Glide sizes the image to the view's own bounds.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_plant).skipMemoryCache(circle).error(R.drawable.default_plant);
        String imagePath =
                ServiceLocator.get(AppServices.class).getPictureStore().getMaxPicturePath(metadataKey);
        com.bumptech.glide.RequestBuilder<Drawable> builder;
        if (TextUtils.isEmpty(imagePath)) {
            int plantDrawableId = PlantDateUtils.getPlantDrawableId(plantNameKey);
            builder = com.bumptech.glide.Glide.with(plantImageView).load(plantDrawableId);
        }
        else {
            builder = com.bumptech.glide.Glide.with(plantImageView).load(imagePath);
        }
        builder.apply(options).into(plantImageView);
    }

    // Loads the image once the view has been measured, then stops listening
    public static void loadWhenLaidOut(final String plantNameKey, final String metadataKey, final ImageView plantImageView, final boolean circle) {
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs inside the layout callback so getWidth and getHeight return measured sizes;
                // read before layout, they can be 0.
                loadPlantImageSized(plantNameKey, metadataKey, plantImageView, plantImageView.getWidth(), plantImageView.getHeight(), circle);
                // Above API 15 the current removal method is used; older platforms only have
                // removeGlobalOnLayoutListener. Removing the listener after its first call stops a
                // reload on every later layout pass.
                if (Build.VERSION.SDK_INT > 15) {
                    plantImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                plantImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        };
        plantImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void appendToFile(String text, String startDate, boolean init) {
        File file = PictureManager.Companion.getDirectory();
        file = new File(file, startDate);
        // With init set, an existing file is deleted so writing starts empty. Without it, lines
        // keep accumulating.
        if (file.exists() && init) file.delete();
        if (!file.exists()) {
            try {
                // If creation fails, the error is only logged. The FileWriter below, opened in
                // append mode, still tries to create the file.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            writer.append(text);
            // Each call writes the text followed by one line separator; try-with-resources closes
            // the writer even if writing fails.
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void lockOrientation(Activity activity, boolean value) {
        int currentOrientation = activity.getResources().getConfiguration().orientation;
        // Locking chooses the sensor-driven variant of the current orientation, so the screen can
        // still flip 180 degrees. Unlocking hands rotation back to the sensor. Any orientation
        // other than landscape is locked as portrait.
        if (value) {
            if (currentOrientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    // Returns the text after the last occurrence of type, up to the end of its line
    public String extractValue(String text, String type) {
        String value = "";
        int offset = 0;
        // The scan keeps going past each match, so the last match wins. For "a=1\na=2" with type
        // "a=", the value is "1" and then "2". If type never occurs, the result is "".
        while (true) {
            int index = text.indexOf(type, offset);
            if (index == -1) break;
            int fromIndex = index + type.length();
            offset = text.indexOf("\n", fromIndex);
            try {
                // On the final line there is no newline, so offset is -1 and substring throws. The
                // catch reads up to the end of the text, appends getDivider2, and moves offset
                // past the end so the next search ends the loop.
                value = text.substring(fromIndex, offset);
            } catch (Exception e) {
                offset = text.length();
                AppConfig appConfig = ServiceLocator.get(AppConfig.class);
                value = text.substring(fromIndex, offset) + appConfig.getDivider2();
            }
            offset=offset+1;
        }
        return value;
    }

    public long[] getIntervalDays(int id, Context context) {
        // rows needs at least five entries, because indices 0 to 4 are read below.
        String[] rows = ServiceLocator.get(AppServices.class).getFileManager().getFrequencies(id);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        AppConfig appConfig = ServiceLocator.get(AppConfig.class);
        final long todayDayCount = daysBetween(appConfig, year, month, day);
        // Each entry is today's count minus the stored value for this month. For example, a count
        // of 120 and a stored value of 100 give 20.
        long[] intervals = new long[] {
                todayDayCount - parseField(appConfig, 0, month, rows),
                todayDayCount - parseField(appConfig, 1, month, rows),
                todayDayCount - parseField(appConfig, 2, month, rows),
                todayDayCount - parseField(appConfig, 3, month, rows),
                todayDayCount - parseField(appConfig, 4, month, rows),
        };
        return intervals;
    }

    public ArrayList<Boolean> parseBooleanList(String x, int n) {
        ArrayList<Boolean> result = new ArrayList<>();
        // An n of 1 or less, an empty x, or x equal to "100" or "-100" yields n false values; for
        // n of 0 or less the list is empty.
        if ((n <= 1) || x.equalsIgnoreCase("") || x.equalsIgnoreCase("100") || x.equalsIgnoreCase("-100")) {
            for (int i = 0; i < n; i++) {
                result.add(false);
            }
        }
        else{
            // Tokens are split on single spaces. Boolean.parseBoolean treats only a
            // case-insensitive "true" as true, so "true false TRUE" with n=3 gives [true, false,
            // true]. Fewer than n tokens throws ArrayIndexOutOfBoundsException.
            String[] tokens = x.split(" ");
            for (int i = 0; i < n; i++) {
                result.add(Boolean.parseBoolean(tokens[i]));
            }
        }
        return result;
    }

    public long getTodayDayCount() {
        AppConfig appConfig = ServiceLocator.get(AppConfig.class);
        // Uses the current date in the default time zone, with a 0-based month, the same way
        // getIntervalDays builds its count.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        return daysBetween(appConfig, year, month, day);
    }

    public boolean isDueOnInterval(Notifier dataHandler, final AppConfig config, String interval, long dayCount, long todayDayCount, int token) {
        String value = dataHandler.getValue(interval);
        // The period is the token-th field of the Notifier value after splitting on getDivider1.
        int period = Integer.parseInt(value.split(config.getDivider1())[token]);
        // Due only when the period is nonzero, the gap is nonzero, and the gap is a whole multiple
        // of the period. With dayCount 10, today 31 and period 7, the gap of 21 is due. A gap of 0
        // never is. Java's % keeps the sign, so a gap of -14 also counts.
        return ((period != 0 && (todayDayCount - dayCount != 0) && (todayDayCount - dayCount) % period == 0));
    }
}
