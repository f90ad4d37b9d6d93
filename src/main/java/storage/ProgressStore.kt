/*
 * Saves a work spec's reported progress as Java-serialized bytes; OR REPLACE keeps a single row
 * per work spec, the one written last.
 */
package storage

import serial.DataSerializer
import work.Data

/** The progress a running work spec last reported. */
class ProgressEntry(val workSpecId: String, val progress: Data)

class ProgressStore {
    val inserter =
        EntryInserter<ProgressEntry>("INSERT OR REPLACE INTO workprogress (work_spec_id, progress) VALUES (?, ?)") { s, e ->
            s.bindText(1, e.workSpecId)
            s.bindBlob(2, DataSerializer.toBytes(e.progress))
        }
}
