package app.window

/** The window info tracker. */
interface WindowInfoTracker
