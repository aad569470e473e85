/*
 * Stores and reads loan record types in one SQLite table, each keyed by the pair CLASE and CODIGO
 * and holding interest, commission and insurance rates, a loan amount and a closing cost. Single
 * records go through ContentValues as an upsert. Lists go through the inherited bulk insert with
 * positional binding. Reads build SQL text with quotes doubled, copy column positions from each
 * cursor into static index fields, and then map rows with cursorToTipoRegistro. Rows of class GC
 * serve as closing-cost brackets keyed by loan amount.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.TipoRegistro;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;
import java.util.Locale;

public class TiposRegistrosDataSource extends DataBaseSqliteSingleton {

    private static String NOMBRE_CLASE = "CLASE";
    private static String NOMBRE_CODIGO = "CODIGO";
    private static String NOMBRE_NOMBRE = "NOMBRE";
    private static String NOMBRE_DEFECTO = "DEFECTO";
    private static String NOMBRE_TASA_INTERES = "TASA_INTERES";
    private static String NOMBRE_TASA_COMICION = "TASA_COMICION";
    private static String NOMBRE_TASA_SEGURO = "TASA_SEGURO";
    private static String NOMBRE_MONTO_PRESTAMO = "MONTO_PRESTAMO";
    private static String NOMBRE_GASTO_CIERRE = "GASTO_CIERRE";

    /**
     * Column positions are static, so every instance shares them and each query overwrites them; a
     * value is valid only for the cursor it was read from.
     */
    private static int INDEX_CLASE;
    private static int INDEX_CODIGO;
    private static int INDEX_NOMBRE;
    private static int INDEX_DEFECTO;
    private static int INDEX_TASA_INTERES;
    private static int INDEX_TASA_COMICION;
    private static int INDEX_TASA_SEGURO;
    private static int INDEX_MONTO_PRESTAMO;
    private static int INDEX_GASTO_CIERRE;

    public TiposRegistrosDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_tipos_registros));
    }

    public void insertarTiposRegistros(ArrayList<TipoRegistro> tipoRegistros) {
        insert(tipoRegistros);
    }

    public void insertarTipoRegistro(TipoRegistro tipoRegistro) {
        // Upsert keyed on CLASE plus CODIGO: an existing pair is updated in place, otherwise a row
        // is inserted, so two calls with the same keys leave one row.
        if(exists(NOMBRE_CLASE + " = '" + escaparLiteral(tipoRegistro.getClase())  + "' AND " + NOMBRE_CODIGO + " = '" + escaparLiteral(tipoRegistro.getCodigo())  + "'")) actualizarTipoRegistro(tipoRegistro);
        else insert(getContentValues(tipoRegistro));
    }

    public void actualizarTipoRegistro(TipoRegistro tipoRegistro) {
        update(getContentValues(tipoRegistro), NOMBRE_CLASE + " = '" + escaparLiteral(tipoRegistro.getClase())  + "' AND " + NOMBRE_CODIGO + " = '" + escaparLiteral(tipoRegistro.getCodigo())  + "'");
    }

    // Single quotes doubled so the value stays inside the SQL literal
    private static String escaparLiteral(String valor) {
        // String.valueOf turns null into the text null, so a null key is matched as that word;
        // can't becomes can''t.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Picks the GC bracket with the smallest MONTO_PRESTAMO strictly above the amount. With
     * brackets at 10000 and 50000, both 20000 and 10000 take the 50000 bracket's cost, while 60000
     * falls through to the highest cost. Zero or negative amounts return 0 without a query.
     */
    public double getMontoGastoCierre(double montoPrestamo) {
        if (montoPrestamo <= 0D) return 0;
        // Locale.ENGLISH makes %f print a dot as decimal separator, so the number stays valid SQL
        // on devices whose locale uses a comma.
        Cursor cursor = execute(String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s='%s' AND %s > %f ORDER BY %s ASC LIMIT 1", NOMBRE_GASTO_CIERRE, getTableName(), NOMBRE_CLASE, "GC", NOMBRE_MONTO_PRESTAMO, montoPrestamo, NOMBRE_MONTO_PRESTAMO));
        INDEX_GASTO_CIERRE = cursor.getColumnIndex(NOMBRE_GASTO_CIERRE);
        try {
            if (cursor.moveToFirst()) return cursor.getDouble(INDEX_GASTO_CIERRE);
        } finally {
            cursor.close();
        }
        // No bracket above the amount: fall back to the highest closing cost
        cursor = execute(String.format(Locale.ENGLISH, "SELECT MAX(%s) as %s FROM %s WHERE %s='%s'", NOMBRE_GASTO_CIERRE, NOMBRE_GASTO_CIERRE, getTableName(), NOMBRE_CLASE, "GC"));
        // This result has one column, so the shared index becomes 0 here; other readers must
        // refresh it from their own cursor before mapping rows.
        INDEX_GASTO_CIERRE = cursor.getColumnIndex(NOMBRE_GASTO_CIERRE);
        try {
            if (cursor.moveToFirst()) return cursor.getDouble(INDEX_GASTO_CIERRE);
            // Reached only when the cursor has no row at all.
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no row has this CLASE and CODIGO; if several match, only the first row
     * returned is mapped.
     */
    public TipoRegistro getTipoRegistro(String clase, String codigo){
        TipoRegistro tipoRegistro = null;
        Cursor cursor = execute(String.format("SELECT * FROM %s WHERE %s='%s' AND %s='%s'", getTableName(), NOMBRE_CLASE, escaparLiteral(clase), NOMBRE_CODIGO, escaparLiteral(codigo)));
        // All nine indexes must come from this SELECT * cursor before cursorToTipoRegistro runs,
        // because it reads them from the static fields.
        INDEX_CLASE = cursor.getColumnIndex(NOMBRE_CLASE);
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_DEFECTO = cursor.getColumnIndex(NOMBRE_DEFECTO);
        INDEX_TASA_INTERES = cursor.getColumnIndex(NOMBRE_TASA_INTERES);
        INDEX_TASA_COMICION = cursor.getColumnIndex(NOMBRE_TASA_COMICION);
        INDEX_TASA_SEGURO = cursor.getColumnIndex(NOMBRE_TASA_SEGURO);
        INDEX_MONTO_PRESTAMO = cursor.getColumnIndex(NOMBRE_MONTO_PRESTAMO);
        INDEX_GASTO_CIERRE = cursor.getColumnIndex(NOMBRE_GASTO_CIERRE);
        try{
            if(cursor.moveToFirst()) tipoRegistro = cursorToTipoRegistro(cursor);
        }finally{
            cursor.close();
        }
        return tipoRegistro;
    }

    public ArrayList<TipoRegistro> getTiposRegistros(String cadenaBusqueda) {
        ArrayList<TipoRegistro> tipoRegistros = new ArrayList<>();
        // Single quotes doubled so the search text stays inside the SQL literal
        String filtro = cadenaBusqueda != null ? cadenaBusqueda.replace("'", "''") : null;
        // A null, empty or blank filter passes a null selection. Otherwise the text is matched as
        // a substring of CLASE, CODIGO or NOMBRE, so ab gives CLASE LIKE '%ab%' OR the same on the
        // other two. Percent and underscore in the text still act as LIKE wildcards.
        Cursor cursor = getData(null, (( filtro != null ) && ( filtro.trim().length() > 0 )?NOMBRE_CLASE + " LIKE '%" + filtro + "%' OR " + NOMBRE_CODIGO + " LIKE '%" + filtro + "%' OR " + NOMBRE_NOMBRE + " LIKE '%" + filtro + "%'":null),null,null);
        INDEX_CLASE = cursor.getColumnIndex(NOMBRE_CLASE);
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_DEFECTO = cursor.getColumnIndex(NOMBRE_DEFECTO);
        INDEX_TASA_INTERES = cursor.getColumnIndex(NOMBRE_TASA_INTERES);
        INDEX_TASA_COMICION = cursor.getColumnIndex(NOMBRE_TASA_COMICION);
        INDEX_TASA_SEGURO = cursor.getColumnIndex(NOMBRE_TASA_SEGURO);
        INDEX_MONTO_PRESTAMO = cursor.getColumnIndex(NOMBRE_MONTO_PRESTAMO);
        INDEX_GASTO_CIERRE = cursor.getColumnIndex(NOMBRE_GASTO_CIERRE);
        try{
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if(cursor.moveToFirst()) while(!cursor.isAfterLast()){
                tipoRegistros.add(cursorToTipoRegistro(cursor));
                cursor.moveToNext();
            }
        }finally{
            cursor.close();
        }
        return tipoRegistros;
    }

    /**
     * Depends on the caller having set every INDEX_ field from this same cursor; a stale index
     * reads the wrong column.
     */
    private TipoRegistro cursorToTipoRegistro(Cursor cursor) {
        TipoRegistro tipoRegistro = new TipoRegistro();
        tipoRegistro.setClase(cursor.getString(INDEX_CLASE));
        tipoRegistro.setCodigo(cursor.getString(INDEX_CODIGO));
        tipoRegistro.setNombre(cursor.getString(INDEX_NOMBRE));
        tipoRegistro.setDefecto(cursor.getString(INDEX_DEFECTO));
        tipoRegistro.setTasa_interes(cursor.getDouble(INDEX_TASA_INTERES));
        tipoRegistro.setTasa_comicion(cursor.getDouble(INDEX_TASA_COMICION));
        tipoRegistro.setTasa_seguro(cursor.getDouble(INDEX_TASA_SEGURO));
        tipoRegistro.setMonto_prestamo(cursor.getDouble(INDEX_MONTO_PRESTAMO));
        tipoRegistro.setGasto_cierre(cursor.getDouble(INDEX_GASTO_CIERRE));
        return tipoRegistro;
    }

    private ContentValues getContentValues(TipoRegistro tipoRegistro)
    {
        ContentValues cv = new ContentValues();
        cv.put(NOMBRE_CLASE, tipoRegistro.getClase());
        cv.put(NOMBRE_CODIGO, tipoRegistro.getCodigo());
        cv.put(NOMBRE_NOMBRE, tipoRegistro.getNombre());
        cv.put(NOMBRE_DEFECTO, tipoRegistro.getDefecto());
        // ORDEN is always 1 on this path, while the bulk insert writes a running position.
        cv.put("ORDEN", 1);
        cv.put(NOMBRE_TASA_INTERES, tipoRegistro.getTasa_interes());
        cv.put(NOMBRE_TASA_COMICION, tipoRegistro.getTasa_comicion());
        cv.put(NOMBRE_TASA_SEGURO, tipoRegistro.getTasa_seguro());
        cv.put(NOMBRE_MONTO_PRESTAMO, tipoRegistro.getMonto_prestamo());
        cv.put(NOMBRE_GASTO_CIERRE, tipoRegistro.getGasto_cierre());
        return cv;
    }

    /**
     * A null or empty list leaves the table untouched; otherwise all rows are deleted first and
     * this list is inserted in their place.
     */
    public void setTiposRegistros(ArrayList<TipoRegistro> tipoRegistros)
    {
        if (tipoRegistros == null) return;
        if (tipoRegistros.size() <= 0) return;
        deleteAll();
        insert(tipoRegistros);
    }

    public void insert(ArrayList<TipoRegistro> tipoRegistros)
    {
        // count lives in this listener, so it restarts for each insert call and position 5 gets 1,
        // 2, 3 for the first three records.
        insertBulk(tipoRegistros, 10, new OnInsertListener() {
            int count = 0;

            public void onInsert(SQLiteStatement statement, Object object) {
                TipoRegistro tipoRegistro = (TipoRegistro)object;
                // Bind positions follow the column order of getContentValues, with ORDEN at 5.
                // bindString throws on null, so the four text fields must be non-null here, unlike
                // on the ContentValues path.
                statement.bindString(1, tipoRegistro.getClase());
                statement.bindString(2, tipoRegistro.getCodigo());
                statement.bindString(3, tipoRegistro.getNombre());
                statement.bindString(4, tipoRegistro.getDefecto());
                statement.bindLong(5, ++count);
                statement.bindDouble(6, tipoRegistro.getTasa_interes());
                statement.bindDouble(7, tipoRegistro.getTasa_comicion());
                statement.bindDouble(8, tipoRegistro.getTasa_seguro());
                statement.bindDouble(9, tipoRegistro.getMonto_prestamo());
                statement.bindDouble(10, tipoRegistro.getGasto_cierre());
            }
        });
    }
}
