/*
 * Keeps one long per key; OR REPLACE swaps out any row already stored under that key.
 */
package storage

class PreferenceEntry(val key: String, val longValue: Long)

class PreferenceStore {
    val inserter =
        EntryInserter<PreferenceEntry>("INSERT OR REPLACE INTO preference (key, long_value) VALUES (?, ?)") { s, e ->
            s.bindText(1, e.key)
            s.bindLong(2, e.longValue)
        }
}
