package storage

/** The id the system (job or alarm) knows a work spec's generation by. */
class SystemIdEntry(val workSpecId: String, val generation: Int, val systemId: Int)

class SystemIdStore {
    val inserter =
        EntryInserter<SystemIdEntry>("INSERT OR REPLACE INTO systemidinfo (work_spec_id, generation, system_id) VALUES (?, ?, ?)") { s, e ->
            s.bindText(1, e.workSpecId)
            s.bindInt(2, e.generation)
            s.bindInt(3, e.systemId)
        }
}
