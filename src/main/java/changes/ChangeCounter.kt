package changes

import sqlite.Connection

object ChangeCounter {
    /** Rows changed by INSERT, UPDATE and DELETE since the connection opened. */
    @JvmStatic
    fun totalChanges(connection: Connection): Int =
        connection.database.compileStatement("SELECT total_changes()").use { it.simpleQueryForLong().toInt() }
}
