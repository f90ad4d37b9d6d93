package util

import events.StateEvent

/** Where constraint states are sent. */
fun interface EventSink {
    fun send(event: StateEvent)
}
