/*
 * Opens the bdfechas.db SQLite file through SQLiteOpenHelper and creates both tables the first
 * time it is opened; when the version rises, both tables are dropped and created again empty, so
 * stored rows are lost.
 */
package com.caldaria.calcularfechas

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseOperations (context: Context) : SQLiteOpenHelper(context,DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "bdfechas.db"
    }


    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(DatabaseInfo.SQL_CREATE_TABLE_QUERY)
        db?.execSQL(DatabaseInfoCP.SQL_CREATE_TABLE_QUERY_CP)
    }
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int){
        db?.execSQL(DatabaseInfo.SQL_DELETE_TABLE_QUERY)
        db?.execSQL(DatabaseInfoCP.SQL_DELETE_TABLE_QUERYCP)
        onCreate(db)
    }

    /**
     * The base implementation throws, so opening the file with a lower version fails.
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }

}
