/*
 * Holds the name, columns and create and drop statements of the main dates table, which
 * DatabaseOperations runs.
 */
package com.caldaria.calcularfechas

import android.provider.BaseColumns

object DatabaseInfo {
    object TableInfo : BaseColumns {
        const val TABLE_NAME = "bdFechas"
        const val COLUMN_ITEM_FECHA = "fecha"
        const val COLUMN_ITEM_TITULO = "titulo"
        const val COLUMN_ITEM_ALARMA = "alarma"
        const val COLUMN_ITEM_REPEAT = "repetir"
    }

    /**
     * Built only from constants, so it stays a compile-time constant; _ID comes from BaseColumns,
     * alarma is an integer and the other columns are text.
     */
    const val SQL_CREATE_TABLE_QUERY  = ("CREATE TABLE " + TableInfo.TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TableInfo.COLUMN_ITEM_FECHA + " TEXT,"
            + TableInfo.COLUMN_ITEM_TITULO + " TEXT,"
            + TableInfo.COLUMN_ITEM_ALARMA + " INT,"
            + TableInfo.COLUMN_ITEM_REPEAT + " TEXT)")

    const val SQL_DELETE_TABLE_QUERY = "DROP TABLE IF EXISTS " + TableInfo.TABLE_NAME
}
