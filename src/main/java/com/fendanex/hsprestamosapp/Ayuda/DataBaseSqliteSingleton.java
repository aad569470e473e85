/*
 * Keeps one process-wide SQLite helper for the database file and lets per-table objects run
 * inserts, updates, deletes and queries through it. getInstance builds the shared instance once.
 * It stores the first Context it receives and a helper whose create and upgrade hooks call the
 * static onCreateClass and onUpgradeClass. The table constructor gives each object its own table
 * name, but every call goes to the shared helper. The schema comes from string resources: create
 * queries build twelve tables on a new install, and upgrade steps add columns and tables to older
 * files. open and close count users of the shared connection and close it when the count returns
 * to zero.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class DataBaseSqliteSingleton {

    /**
     * The one shared instance; it owns the helper, the Context and the open counter, while table
     * objects only carry a table name.
     */
    private static DataBaseSqliteSingleton singleton;
    /**
     * Number of open calls not yet matched by close; only the shared instance's copy is ever
     * changed or read.
     */
    private int mOpenCounter;
    /**
     * First Context passed to getInstance; onCreateClass, onUpgradeClass and deleteAllTable read
     * string resources through it.
     */
    private Context context = null;
    /**
     * Table that insert, update, exists, delete, getData and insertBulk act on; it is empty on the
     * shared instance itself, so those calls need an object built with the two-argument
     * constructor.
     */
    private String tabla = "";

    // Database Version
    private static final int DATABASE_VERSION = 16;
    // Database Name
    private static final String DATABASE_NAME = "fendanex.db";
    /**
     * Opened lazily: the first getWritableDatabase call creates or upgrades the file, which is
     * when onCreateClass or onUpgradeClass runs.
     */
    private  SQLiteOpenHelper sqLiteOpenHelper = null;


    /**
     * Used by getInstance to build the shared instance, which has no table name.
     */
    public DataBaseSqliteSingleton() {
    }

    /**
     * Builds a per-table object; this object is not the singleton, but building it makes sure the
     * shared instance exists so its helper can serve every call below.
     */
    public DataBaseSqliteSingleton(Context context, String tabla )
    {
        //obtenemos uan instacia del contexto y el SQLITE HELPER a utilizar
        this.tabla = tabla;
        // The returned shared instance is not kept; methods reach it through the static field.
        getInstance(context);
    }


    //region [Rgn_Metodos_Publicos]

    public static synchronized DataBaseSqliteSingleton getInstance(Context c) {

        // Only the first call builds the helper, so the first Context passed in is the one kept
        // for the whole process and later ones are ignored.
        if (singleton == null) {
            singleton = new DataBaseSqliteSingleton();
            singleton.context = c;

            // SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file and
            // calls onCreate for a new file or onUpgrade when the stored one is lower. It runs
            // both inside a transaction, so a failing statement rolls the step back and the stored
            // version stays unchanged.
            singleton.sqLiteOpenHelper = new SQLiteOpenHelper(c, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onCreateClass(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onUpgradeClass(db, oldVersion, newVersion);
                }
            };
        }
        return singleton;
    }

    /**
     * Always the shared instance's Context, even when called on a table object.
     */
    public Context getContext() {
        return singleton.context;
    }
    public String getTableName()
    {
        return this.tabla;
    }
    /**
     * Open and close share one counter on the static instance, so each open() needs exactly one
     * matching close(). Both lock the class, since each table object is a different instance.
     */
    public void open() {
        synchronized (DataBaseSqliteSingleton.class) {
            singleton.mOpenCounter++;
        }
    }

    public void close() {
        synchronized (DataBaseSqliteSingleton.class) {
            singleton.mOpenCounter--;
            // After this close, the next call that asks for the writable database reopens the
            // file.
            if (singleton.mOpenCounter == 0) {
                singleton.sqLiteOpenHelper.getWritableDatabase().close();

            }
        }
    }
    /**
     * Compiled against the shared writable database; the caller owns the statement and must close
     * it.
     */
    public SQLiteStatement compileQuery(String sql) {
        return singleton.sqLiteOpenHelper.getWritableDatabase().compileStatement(sql);
    }
    public SQLiteDatabase getSqliteDatabase()
    {
        return singleton.sqLiteOpenHelper.getWritableDatabase();
    }

    public void insert(ContentValues cv) {
       // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that value
       // is not passed back to the caller.
       getSqliteDatabase().insert(tabla, null, cv);
    }

    public void update(ContentValues cv, String WhereClause) {
        // WhereClause goes in as raw SQL with no bound arguments, so values in it must already be
        // quoted; a null clause updates every row.
        getSqliteDatabase().update(tabla, cv, WhereClause, null);
    }

    public boolean exists(String WhereClause) {
        // Example: for table T and clause ID = 5 this runs SELECT 1 FROM T WHERE ID = 5, and any
        // matching row makes moveToFirst return true.
        String sql = "SELECT 1 FROM " + tabla + " WHERE " + WhereClause;
        Cursor c = getSqliteDatabase().rawQuery(sql,null);
        Boolean data = c != null && c.moveToFirst();
        if (c != null)
            c.close();
        return data;
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table and return how
     * many were removed.
     */
    public int delete() {
        return this.delete(null);
    }

    /**
     * Same effect as delete(): every row of this object's table is removed.
     */
    public int deleteAll()
    {
        return this.delete(null);
    }

    /**
     * Binds one list element's values to the insert statement; bind indexes start at 1 and follow
     * the table's column order, since the INSERT names no columns.
     */
    public interface OnInsertListener{
        void onInsert(SQLiteStatement statement, Object objeto);
    }

    /**
     * objects must be an ArrayList, and CampoInsercion must equal the table's column count so the
     * placeholders match the VALUES list.
     */
    public void insertBulk(Object objects, int CampoInsercion, OnInsertListener onInsertListener)
    {
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        // One ? followed by CampoInsercion - 1 copies of ",?" yields VALUES (?,?,?) for 3. INSERT
        // OR REPLACE lets a row with an existing key replace the stored one instead of failing.
        String sql = "INSERT OR REPLACE INTO " + getTableName() + " VALUES (?" + UtilAyuda.repeatString(CampoInsercion - 1, ",?") + ");";

        SQLiteStatement statement = compileQuery(sql);

        // One transaction makes the whole list commit together and avoids an implicit transaction
        // per row.
        sqLiteDatabase.beginTransaction();
        try {
            // A non-ArrayList argument throws ClassCastException here, inside the try, so the
            // finally block still ends the transaction and closes the statement.
            ArrayList<Object> insertData = (ArrayList<Object>)objects;
            for (Object tempItem: insertData) {
                // Clearing sets every parameter back to null, so values from the previous element
                // never carry into one the listener binds only partly; with no listener each row
                // is written with all nulls.
                statement.clearBindings();

                if (onInsertListener != null)
                    onInsertListener.onInsert(statement, tempItem);

                statement.execute();
            }
            // The caller's list is emptied only after every row ran without error; after a failure
            // it keeps its elements.
            insertData.clear();
            // Without this mark, endTransaction rolls every row back.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // A failing element rolls the whole list back and leaves the database usable.
            sqLiteDatabase.endTransaction();
            statement.close();
        }
    }

    /**
     * WhereCondition is raw SQL with no bound arguments; null removes all rows, and the number of
     * deleted rows is returned.
     */
    public int delete(String WhereCondition) {

        return singleton.sqLiteOpenHelper.getWritableDatabase().delete(tabla, WhereCondition, null);
    }

    //endregion [Rgn_Metodos_Publicos]

    //region [Rgn_Metodos_Dinamicos]
    public Cursor execute(String sql, String... args) {
        // A blank query returns null, so callers must check for null; otherwise the caller owns
        // the cursor, and args fill the ? marks in order.
        Cursor cr = null;
        if (sql.trim().length() > 0)
            cr = singleton.sqLiteOpenHelper.getWritableDatabase().rawQuery(sql, args);
        return cr;
    }

    public Cursor getData(String[] Campos,
                          String WhereCondition, String GroupByClause,
                          String OrderByClause, String... args) {
        // Runs a SELECT of Campos from the table with optional WHERE, GROUP BY and ORDER BY and no
        // HAVING; args fill ? marks in WhereCondition, and a null Campos returns every column.
        return singleton.sqLiteOpenHelper.getWritableDatabase()
                .query(tabla, Campos,
                        WhereCondition, args, GroupByClause, null,
                        OrderByClause);
    }
    //endregion [Rgn_Metodos_Dinamicos]

    //region [Rgn_Metodos_Heredados]


    public static void onCreateClass(SQLiteDatabase db) {
        // Reads singleton.context, which getInstance has always stored before the helper can call
        // this. If one query fails, the helper's transaction rolls the whole create back, so the
        // file stays unversioned and creation is tried again on the next open.
        String sql = "";

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_notas);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_notas_envio);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_prestamos);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_tipos_notas);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_usuarios);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_pagos_envio);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_pagos_prestamos);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_cuotas_prestamos);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_tipos_registros);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_solicitud_prestamos);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_referencias);
        db.execSQL(sql);

        sql = singleton.context.getResources().getString(
                R.string.query_tabla_cuotas_pagos);
        db.execSQL(sql);
    }

    /**
     * Each block applies the changes of one schema version. The blocks are not exclusive, so a
     * database at version 4 runs every block from 5 through 16 in order, except block 8. A new
     * change needs a higher DATABASE_VERSION, a new block here and the same change in the create
     * queries, since fresh installs only run onCreateClass.
     */
    public static void onUpgradeClass(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "";

        // Set only in the version 3 step, from the Config preferences.
        String numeroSucursal;

        // Table names come from the same string resources as the create queries, so renaming one
        // there changes both the created table and the upgrade target.
        Resources res = singleton.context.getResources();

        // SQLite requires a default when adding a NOT NULL column, since existing rows need a
        // value; BOOLEAN columns hold 0 or 1.
        if (oldVersion < 2) {
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD REIMPRIMIR BOOLEAN NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD CANCELAR BOOLEAN NOT NULL DEFAULT 0";
            db.execSQL(sql);
        }

        if (oldVersion < 3) {

            // Requires the application object to be GlobarVariableDatos; its saved branch number,
            // "01" when none is saved, becomes the default for existing and later rows.
            GlobarVariableDatos gD = (GlobarVariableDatos) singleton.context.getApplicationContext();
           numeroSucursal = gD.getNumsuc(singleton.context);
            // escapar comillas simples para el literal SQL
            if (numeroSucursal != null)
                numeroSucursal = numeroSucursal.replace("'", "''");


            // With quotes doubled, a saved value 0'1 is written as the literal '0''1', which
            // SQLite reads back as 0'1.
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_notas) +
                    " ADD SUCURSAL TEXT NOT NULL DEFAULT '" + numeroSucursal +"'";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_pagos_prestamos) +
                    " ADD SUCURSAL_PRESTAMO TEXT NOT NULL DEFAULT '" + numeroSucursal +"'";
            db.execSQL(sql);
        }

        // There is no step for version 4, so a file at version 3 or 4 takes the same path from
        // here on.
        if (oldVersion < 5) {

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) +
                    " ADD DIRECCION_CLIENTE TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) +
                    " ADD DIRECCION_GARANTE TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) +
                    " ADD CELULAR_GARANTE TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);
        }

        if (oldVersion < 6) {

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) +
                    " ADD NOTAPRESTAMO TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);
        }

        if (oldVersion < 7) {
            // These are the same create queries onCreateClass runs, so the three tables appear
            // here in their latest shape.
            sql = res.getString(R.string.query_tabla_tipos_registros);
            db.execSQL(sql);

            sql = res.getString(R.string.query_tabla_solicitud_prestamos);
            db.execSQL(sql);

            sql = res.getString(R.string.query_tabla_referencias);
            db.execSQL(sql);
        }

        // The tables that block 7 creates already have these columns, so only a database at
        // version 7 gets them here.
        if (oldVersion == 7) {
            //version 8 de Database
            //modificar la tabla tipos de registros

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_tipos_registros) +
                    " ADD TASA_INTERES REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_tipos_registros) +
                    " ADD TASA_COMICION REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_tipos_registros) +
                    " ADD TASA_SEGURO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_tipos_registros) +
                    " ADD MONTO_PRESTAMO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_tipos_registros) +
                    " ADD GASTO_CIERRE REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            //modificar la tabla de solicitud de prestamos
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_solicitud_prestamos) +
                    " ADD OTROSDETALLESVEHICULO TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            //modificar la tabla de referencias
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_referencias) +
                    " ADD APODO TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_referencias) +
                    " ADD TRABAJO TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

        }

        // Existing users get 1, true, in both print flags; the mobile print flag added in the
        // version 11 step defaults to 0.
        if (oldVersion < 9) {
            //actualizar la tabla de usuarios

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIRNOTA BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIRBALANCE BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

        }

        if (oldVersion < 10) {

            //actualizar la tabla de prestamos
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) +
                    " ADD INTERES_FUTURO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

        }

        if (oldVersion < 11) {
            //actualizar la tabla de usuarios

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIRNOTAMOVIL BOOLEAN NOT NULL DEFAULT 0";
            db.execSQL(sql);
        }
        if (oldVersion < 12) {
            //actualizar las tablas de usuarios y prestamos

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD ENVIARDATOSAUTO BOOLEAN NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD FORMATORECIBO TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD TELEFONO2 TEXT NOT NULL DEFAULT ''";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) + " ADD TOTAL_PAGADO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            // Existing loans get the default 0 in FORMA even though the column is TEXT.
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) + " ADD FORMA TEXT NOT NULL DEFAULT 0";
            db.execSQL(sql);

        }

        if (oldVersion < 13) {
            // All six new REAL columns default to 0, so payments stored before version 13 read as
            // zero in each.
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD CARGO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD MORA REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD SEGURO REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD COMISION REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD INTERES REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_pagos_envio) + " ADD CAPITAL REAL NOT NULL DEFAULT 0";
            db.execSQL(sql);
        }

        if (oldVersion < 14)
        {
            // The table did not exist before version 14, so it is created whole rather than
            // altered.
            sql = res.getString(R.string.query_tabla_cuotas_pagos);
            db.execSQL(sql);
        }

        if (oldVersion < 15) {

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_CAPITAL BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_INTERES BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_COMISION BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_SEGUROS BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_MORA BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_CARGO BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_CUOTAS_PAGADAS BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_CUOTAS_PENDIENTE BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD IMPRIMIR_CUOTAS_ATRASO BOOLEAN NOT NULL DEFAULT 1";
            db.execSQL(sql);
        }

        if (oldVersion < 16)
        {
            // Users and loans both get '01' as COBRADOR, so existing rows in the two tables match
            // on that value.
            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_usuarios) + " ADD COBRADOR TEXT NOT NULL DEFAULT '01'";
            db.execSQL(sql);

            sql = "ALTER TABLE " + res.getString(R.string.nombre_tabla_prestamos) + " ADD COBRADOR TEXT NOT NULL DEFAULT '01'";
            db.execSQL(sql);
        }
    }

    public boolean deleteAllTable() {

        String sql;
        // Drops the twelve tables the create queries build; IF EXISTS lets it run on a partly
        // built file. The stored schema version stays as it is, so the helper will not run
        // onCreate again by itself, and onCreateClass must be called to rebuild. Returns true
        // whenever no statement throws.
        Resources resources = singleton.context.getResources();

        sql = "DROP TABLE IF EXISTS " + resources.getString(R.string.nombre_tabla_notas);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + resources.getString(R.string.nombre_tabla_notas_envio);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_prestamos);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_tipos_notas);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_usuarios);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_pagos_envio);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_pagos_prestamos);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_cuotas_prestamos);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_tipos_registros);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_solicitud_prestamos);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_referencias);
        getSqliteDatabase().execSQL(sql);

        sql = "DROP TABLE IF EXISTS " +
                resources.getString(R.string.nombre_tabla_cuotas_pagos);
        getSqliteDatabase().execSQL(sql);

        return true;
    }
    //endregion [Rgn_Metodos_Heredados]

}
