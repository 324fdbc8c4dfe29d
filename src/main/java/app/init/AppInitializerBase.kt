/*
 * A subclass is attached to the Application first, which sets the context that getContext returns;
 * before attach that context is null.
 */
package app.init

import android.app.Application
import android.content.Context

/**
 * Base of the app's start steps: holds the application they run for, and onCreate runs them.
 */
abstract class AppInitializerBase {

    private var context: Context? = null

    fun attach(app: Application): AppInitializerBase = apply { context = app }

    fun getContext(): Context? = context

    abstract fun onCreate(): Boolean
}
