/*
 * Opens work.db at version 1; when the file is first created, onCreate runs every statement in
 * SCHEMA, in list order, making the seven tables the stores insert into.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The work database file; a new file gets the tables of SCHEMA. */
class WorkDatabase(context: Context) : SQLiteOpenHelper(context, "work.db", null, 1) {
    /**
     * SQLiteOpenHelper calls this only for a new file, so editing SCHEMA leaves the tables of an
     * existing file as they were.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (sql in SCHEMA) {
            db.execSQL(sql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * The primary keys decide what the stores' inserts collide on: a second systemidinfo row
         * with the same work spec and generation replaces the first, while a repeated worktag pair
         * is ignored.
         */
        @JvmField
        val SCHEMA =
            listOf(
                "CREATE TABLE workspec (id TEXT NOT NULL PRIMARY KEY, state INTEGER NOT NULL, worker_class_name TEXT NOT NULL, output BLOB NOT NULL)",
                "CREATE TABLE dependency (work_spec_id TEXT NOT NULL, prerequisite_id TEXT NOT NULL, PRIMARY KEY (work_spec_id, prerequisite_id))",
                "CREATE TABLE preference (key TEXT NOT NULL PRIMARY KEY, long_value INTEGER)",
                "CREATE TABLE systemidinfo (work_spec_id TEXT NOT NULL, generation INTEGER NOT NULL, system_id INTEGER NOT NULL, PRIMARY KEY (work_spec_id, generation))",
                "CREATE TABLE workname (name TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY (name, work_spec_id))",
                "CREATE TABLE workprogress (work_spec_id TEXT NOT NULL PRIMARY KEY, progress BLOB NOT NULL)",
                "CREATE TABLE worktag (tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY (tag, work_spec_id))",
            )
    }
}
