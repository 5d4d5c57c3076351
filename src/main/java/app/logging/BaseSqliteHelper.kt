/*
 * Declares an abstract SQLiteOpenHelper base whose subclasses must supply schema preparation and
 * raw SQL statement execution.
 */
package app.logging

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class BaseSqliteHelper(
    context: Context,
    dbName: String,
    cursorFactory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, dbName, cursorFactory, version) {

    abstract fun prepareSchema()

    abstract fun runStatement(sql: String)
}
