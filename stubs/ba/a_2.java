// Stand-in for the crash-reporting library's entry (the library is not identified, so not served
// here): it keeps the reset task and the context it is installed with, reports nothing, and so
// never asks for the reset.
package ba;

import android.content.Context;

import o8.d_2;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private d_2 resetTask;
    private Context context;

    public static a_2 e() {
        return INSTANCE;
    }

    public a_2 r(d_2 task) {
        resetTask = task;
        return this;
    }

    public void h(Context context) {
        this.context = context;
    }
}
