/*
 * Supplies configuration text by reading raw resource R.raw.lo through the application context
 * from ServiceLocator.
 */
package app.config

import com.lorsalin.Dewdrop.R
import app.core.ServiceLocator
import source.ContentSource
import util.ResourceUtils

open class RawConfigSource : ContentSource() {
    override protected fun readContent(): String = ResourceUtils.readRaw(ServiceLocator.getInstance().getContext(), R.raw.lo)
}
