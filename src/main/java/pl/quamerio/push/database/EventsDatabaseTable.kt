/*
 * Defines the name, columns and SQL statements of the single events table that
 * EventsDatabaseHelper creates, drops, clears and queries.
 */
package pl.quamerio.push.database

object EventsDatabaseTable {

    const val TABLE_NAME = "events"

    const val COLUMN_NAME_ID = "_id"
    const val COLUMN_NAME_NAME = "name"
    const val COLUMN_NAME_TIMESTAMP = "timestamp"
    const val COLUMN_NAME_STRING_PARAMETERS = "stringParameters"
    const val COLUMN_NAME_BOOLEAN_PARAMETERS = "booleanParameters"
    const val COLUMN_NAME_INTEGER_PARAMETERS = "integerParameters"
    const val COLUMN_NAME_DATE_PARAMETERS = "dateParameters"
    const val COLUMN_NAME_USER_DATA = "userData"

    /**
     * _id as INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that omit it get a new id.
     * The four parameter maps are stored as BLOBs.
     */
    const val QUERY_CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME " +
                "($COLUMN_NAME_ID INTEGER PRIMARY KEY,$COLUMN_NAME_NAME TEXT,$COLUMN_NAME_TIMESTAMP " +
                "REAL,$COLUMN_NAME_STRING_PARAMETERS BLOB, $COLUMN_NAME_BOOLEAN_PARAMETERS BLOB, " +
                "$COLUMN_NAME_INTEGER_PARAMETERS BLOB, $COLUMN_NAME_DATE_PARAMETERS BLOB, $COLUMN_NAME_USER_DATA TEXT)"
    const val QUERY_DROP_TABLE =
        "DROP TABLE IF EXISTS $TABLE_NAME"
    /**
     * Empties the table but leaves its schema in place.
     */
    const val QUERY_CLEAR_TABLE =
        "DELETE FROM $TABLE_NAME"
}
