package storage

/** A unique work name and a work spec under it. */
class WorkNameEntry(val name: String, val workSpecId: String)

class WorkNameStore {
    val inserter =
        EntryInserter<WorkNameEntry>("INSERT OR IGNORE INTO workname (name, work_spec_id) VALUES (?, ?)") { s, e ->
            s.bindText(1, e.name)
            s.bindText(2, e.workSpecId)
        }
}
