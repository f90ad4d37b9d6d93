/*
 * Records which work specs wait on which prerequisites; INSERT OR IGNORE leaves an existing pair
 * untouched, so repeating an insert changes nothing.
 */
package storage

/** workSpecId runs only after prerequisiteId has finished. */
class DependencyEntry(val workSpecId: String, val prerequisiteId: String)

class DependencyStore {
    val inserter =
        EntryInserter<DependencyEntry>("INSERT OR IGNORE INTO dependency (work_spec_id, prerequisite_id) VALUES (?, ?)") { s, e ->
            s.bindText(1, e.workSpecId)
            s.bindText(2, e.prerequisiteId)
        }
}
