package sqlite

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

/** A connection to an SQLite database. Statements take their values as bound parameters, indexed from 1. */
class Connection(val database: SQLiteDatabase) {
    fun prepare(sql: String): Statement = Statement(database.compileStatement(sql))

    class Statement(private val statement: SQLiteStatement) {
        fun bindInt(index: Int, value: Int) = statement.bindLong(index, value.toLong())

        fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)

        fun bindText(index: Int, value: String) = statement.bindString(index, value)

        fun bindBlob(index: Int, value: ByteArray) = statement.bindBlob(index, value)

        /** Runs the statement; it returns no rows. */
        fun step() = statement.execute()

        fun close() = statement.close()
    }
}
