/*
 * A SimpleDateFormat fixed at construction to one pattern and locale, adding no behaviour of its
 * own.
 */
package media;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A date pattern; DateFormats hands out a new one per call, as SimpleDateFormat is not thread-safe.
 */
public class DateFormatter extends SimpleDateFormat {

    public DateFormatter(String pattern, Locale locale) {
        super(pattern, locale);
    }
}
