package app.functional

internal object UNINITIALIZED_VALUE
