/*
 * Defines a second table holding only id, date and title, with create and drop statements that
 * DatabaseOperations runs alongside those of DatabaseInfo.
 */
package com.caldaria.calcularfechas

import android.provider.BaseColumns

object DatabaseInfoCP {
    object TableInfo : BaseColumns {
        const val TABLE_NAME = "bdFechasCP"
        const val COLUMN_ITEM_FECHA = "fecha"
        const val COLUMN_ITEM_TITULO = "titulo"

    }

    const val SQL_CREATE_TABLE_QUERY_CP = ("CREATE TABLE " + TableInfo.TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TableInfo.COLUMN_ITEM_FECHA + " TEXT,"
            + TableInfo.COLUMN_ITEM_TITULO + " TEXT)")

    const val SQL_DELETE_TABLE_QUERYCP = "DROP TABLE IF EXISTS " + TableInfo.TABLE_NAME
}
