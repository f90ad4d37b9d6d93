package constraints

import events.StateEvent
import java.util.concurrent.CopyOnWriteArrayList
import jobs.TaskJob
import util.EventSink

/** Where constraint states are reported: each added sink hears every state until its job is cancelled. */
class ConstraintsTracker {
    private val sinks = CopyOnWriteArrayList<EventSink>()

    fun add(sink: EventSink): TaskJob {
        sinks.add(sink)
        return TaskJob { sinks.remove(sink) }
    }

    fun report(event: StateEvent) {
        for (sink in sinks) {
            sink.send(event)
        }
    }
}
