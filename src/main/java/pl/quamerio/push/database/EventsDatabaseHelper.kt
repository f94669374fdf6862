/*
 * Stores Event objects in a local SQLite table and reads them back. insertEvent turns each
 * parameter map into bytes with toByteArray, and getEvents turns each blob back with toAny and
 * casts it to a map. The delete and clear methods remove rows by id or all at once. The schema
 * lives in EventsDatabaseTable, and opening the database at a higher DATABASE_VERSION runs
 * onUpgrade, which drops and recreates the table.
 */
package pl.quamerio.push.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_BOOLEAN_PARAMETERS
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_DATE_PARAMETERS
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_ID
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_INTEGER_PARAMETERS
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_NAME
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_STRING_PARAMETERS
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_TIMESTAMP
import pl.quamerio.push.database.EventsDatabaseTable.COLUMN_NAME_USER_DATA
import pl.quamerio.push.database.EventsDatabaseTable.QUERY_CLEAR_TABLE
import pl.quamerio.push.database.EventsDatabaseTable.QUERY_CREATE_TABLE
import pl.quamerio.push.database.EventsDatabaseTable.QUERY_DROP_TABLE
import pl.quamerio.push.database.EventsDatabaseTable.TABLE_NAME
import pl.quamerio.push.extension.toAny
import pl.quamerio.push.extension.toByteArray

class EventsDatabaseHelper(context: Context) : SQLiteOpenHelper(context,
        DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {

        private const val DATABASE_NAME = "Events.db"

        /**
         * Raising this makes onUpgrade drop the events table, so all stored events are lost on
         * that upgrade.
         */
        private const val DATABASE_VERSION = 3

        /**
         * Projection for getEvents. The order does not matter because each value is looked up by
         * column name.
         */
        private val COLUMNS = arrayOf(
                COLUMN_NAME_ID,
                COLUMN_NAME_NAME,
                COLUMN_NAME_TIMESTAMP,
                COLUMN_NAME_STRING_PARAMETERS,
                COLUMN_NAME_BOOLEAN_PARAMETERS,
                COLUMN_NAME_INTEGER_PARAMETERS,
                COLUMN_NAME_DATE_PARAMETERS,
                COLUMN_NAME_USER_DATA
        )
    }

    //Override methods
    override fun onCreate(db: SQLiteDatabase?) {
        createTableIfNotExist(db)
    }

    /**
     * Recreates instead of migrating: the drop removes every row, then onCreate builds the current
     * schema.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        dropTableIfExists(db)
        onCreate(db)
    }

    internal fun createTableIfNotExist(db: SQLiteDatabase?) {
        db?.execSQL(QUERY_CREATE_TABLE)
    }

    internal fun dropTableIfExists(db: SQLiteDatabase?) {
        db?.execSQL(QUERY_DROP_TABLE)
    }

    /**
     * Deletes all rows but keeps the table, unlike dropTableIfExists.
     */
    internal fun clearTable() {
        val db = writableDatabase
        db.execSQL(QUERY_CLEAR_TABLE)
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure. The id is not put, so
     * SQLite assigns a fresh _id and event.id is ignored.
     */
    fun insertEvent(event: Event): Long {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_NAME_NAME, event.name)
        values.put(COLUMN_NAME_TIMESTAMP, event.timestamp)
        // When toByteArray yields null, the column is left out and the row stores NULL there; the
        // same holds for the three maps below.
        event.stringParams.toByteArray()?.let { byteParams ->
            values.put(COLUMN_NAME_STRING_PARAMETERS, byteParams)
        }
        event.integerParams.toByteArray()?.let { byteParams ->
            values.put(COLUMN_NAME_INTEGER_PARAMETERS, byteParams)
        }
        event.booleanParams.toByteArray()?.let { byteParams ->
            values.put(COLUMN_NAME_BOOLEAN_PARAMETERS, byteParams)
        }
        event.dateParams.toByteArray()?.let { byteParams ->
            values.put(COLUMN_NAME_DATE_PARAMETERS, byteParams)
        }
        values.put(COLUMN_NAME_USER_DATA, event.userData)
        return db.insert(
                TABLE_NAME,
                null,
                values
        )
    }

    /**
     * Runs one DELETE per event, matching on its id; an id with no row deletes nothing.
     */
    internal fun deleteEvents(events: List<Event>) {
        events.forEach { event ->
            val db = writableDatabase
            val whereClause = "$COLUMN_NAME_ID = ${event.id}"
            db.delete(TABLE_NAME, whereClause, null)
        }
    }

    internal fun deleteEventsById(ids: List<Int>) {
        ids.forEach { id ->
            val db = writableDatabase
            val whereClause = "$COLUMN_NAME_ID = $id"
            db.delete(TABLE_NAME, whereClause, null)
        }
    }

    /**
     * Binds the id as a selection argument and limits the query to one row. If no row matches,
     * indexing the empty list throws IndexOutOfBoundsException.
     */
    fun getEventById(id: Int): Event {
        return getEvents(1, "$COLUMN_NAME_ID = ?", arrayOf(id.toString()))[0]
    }

    /**
     * With all arguments null, every row is returned in whatever order SQLite yields, since no
     * ORDER BY is given. The limit is passed as text, so 5 becomes "5".
     */
    fun getEvents(limit: Int? = null, selection: String? = null, selectionArgs: Array<String>? = null): MutableList<Event> {
        val db = readableDatabase
        val events: MutableList<Event> = mutableListOf()

        db?.query(
                TABLE_NAME,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limit?.toString()
        )?.apply {
            // use closes the cursor after the loop, also when an exception is thrown while a row
            // is read.
            use {
                while (moveToNext()) {
                    val id = getInt(getColumnIndex(COLUMN_NAME_ID))
                    val name = getString(getColumnIndex(COLUMN_NAME_NAME))
                    val timestamp = getLong(getColumnIndex(COLUMN_NAME_TIMESTAMP))
                    val sBlob = getBlob(getColumnIndex(COLUMN_NAME_STRING_PARAMETERS))
                    val sObject = sBlob.toAny()
                    // If the decoded object is not a map, the cast yields null and an empty map
                    // takes its place; the other three maps are handled the same way.
                    val stringParams = sObject as? MutableMap<String, String> ?: mutableMapOf()
                    val bBlob = getBlob(getColumnIndex(COLUMN_NAME_BOOLEAN_PARAMETERS))
                    val bObject = bBlob.toAny()
                    val booleanParams = bObject as? MutableMap<String, Boolean> ?: mutableMapOf()
                    val iBlob = getBlob(getColumnIndex(COLUMN_NAME_INTEGER_PARAMETERS))
                    val iObject = iBlob.toAny()
                    val integerParams = iObject as? MutableMap<String, Int> ?: mutableMapOf()
                    val dBlob = getBlob(getColumnIndex(COLUMN_NAME_DATE_PARAMETERS))
                    val dObject = dBlob.toAny()
                    val dateParams = dObject as? MutableMap<String, Int> ?: mutableMapOf()
                    val userData = getString(getColumnIndex(COLUMN_NAME_USER_DATA))
                    events.add(
                            Event(
                                    id, name, timestamp, booleanParams, stringParams,
                                    integerParams, dateParams, userData
                            )
                    )
                }
            }
        }
        return events
    }
}
