package storage

import sqlite.Connection

/** Inserts one entry with sql, whose parameters bind fills in. */
class EntryInserter<T>(private val sql: String, private val bind: (Connection.Statement, T) -> Unit) {
    fun insert(connection: Connection, entry: T) {
        val statement = connection.prepare(sql)
        try {
            bind(statement, entry)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
