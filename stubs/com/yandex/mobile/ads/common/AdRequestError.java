// Stand-in for the Yandex Mobile Ads 4.x load error (not served here).
package com.yandex.mobile.ads.common;

public class AdRequestError {

    public static class Code {
        public static final int NO_FILL = 4;
    }

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
