/*
 * Loads the "jpeg-jni" native library through NativeLoader, then fills handle, libPath and format
 * from three native calls. All three calls get the int that open receives. The getters return null
 * until open has run.
 */
package com.lansavia;

import android.content.Context;

import media.NativeLoader;

public final class JPEG {

    private int handle;

    private String libPath;
    private String format;

    private void setup(final Context context, final int size) {
        // The same int goes to all three native calls, whatever name each gives it.
        this.handle = CSiLseU1w1(context, size);
        this.libPath = imefN1q9w0(size);
        this.format = lD4cbsEYwC(size);
    }

    public final String getLibPath() {
        return libPath;
    }

    public String getFormat() {
        return format;
    }

    public final JPEG open(final Context context, final int quality) {
        NativeLoader.load(context, "jpeg-jni", "libjpeg-jni.so");
        setup(context, quality);
        return this;
    }

    private native int CSiLseU1w1(Context context, int quality);

    private native String imefN1q9w0(int handle);

    private native String lD4cbsEYwC(int handle);

}
