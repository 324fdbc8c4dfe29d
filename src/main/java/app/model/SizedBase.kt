/*
 * ThresholdCounter subclass that passes its size straight to the superclass.
 */
package app.model

import media.ThresholdCounter

class SizedBase(size: Int) : ThresholdCounter(size)
