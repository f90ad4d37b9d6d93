/*
 * Inserts work spec rows; an id already present is ignored, so the existing row keeps its state
 * and output.
 */
package storage

import serial.DataSerializer
import support.StateConverters
import work.Data
import work.WorkState

class WorkSpecEntry(val id: String, val state: WorkState, val workerClassName: String, val output: Data)

class WorkSpecStore {
    val inserter =
        EntryInserter<WorkSpecEntry>("INSERT OR IGNORE INTO workspec (id, state, worker_class_name, output) VALUES (?, ?, ?, ?)") { s, e ->
            s.bindText(1, e.id)
            // The state goes in as its StateConverters number, e.g. BLOCKED as 4.
            s.bindInt(2, StateConverters.stateToInt(e.state))
            s.bindText(3, e.workerClassName)
            s.bindBlob(4, DataSerializer.toBytes(e.output))
        }
}
