/*
 * Tags a work spec; a tag and work spec pair already stored is ignored.
 */
package storage

class WorkTagEntry(val tag: String, val workSpecId: String)

class WorkTagStore {
    val inserter =
        EntryInserter<WorkTagEntry>("INSERT OR IGNORE INTO worktag (tag, work_spec_id) VALUES (?, ?)") { s, e ->
            s.bindText(1, e.tag)
            s.bindText(2, e.workSpecId)
        }
}
