package app.window

/** A consumer of window layout info, registered with a backend and unregistered through it. */
interface WindowLayoutInfoConsumer
