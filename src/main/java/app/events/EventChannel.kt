package app.events

/**
 * A channel for events of one type.
 */
class EventChannel<T>
