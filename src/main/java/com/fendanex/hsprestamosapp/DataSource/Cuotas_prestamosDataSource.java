/*
 * Stores loan instalment rows in a SQLite table and reports what is still owed on them by
 * subtracting the payments recorded in CUOTAS_PAGOS. Writes go either row by row, where each
 * instalment is looked up by its CUOTA and PRESTAMO pair and then updated or inserted, or in bulk
 * through a prepared statement that replaces the whole table or one loan's rows. Reads run an
 * aggregate query that nets summed payments against each instalment, then map cursor rows through
 * cursorToObject using column positions cached in static fields just before the loop. Two counting
 * methods reuse that netting, limited to payments sent up to a given date, to count unpaid and
 * overdue instalments.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class Cuotas_prestamosDataSource extends DataBaseSqliteSingleton {

    /**
     * Column names used in the SQL text, as ContentValues keys and for cursor lookups; the netted
     * columns in the queries are aliased back to these same names, so cursorToObject reads stored
     * and computed rows alike.
     */
    public static String NOMBRE_CUOTA = "CUOTA";
    public static String NOMBRE_PRESTAMO = "PRESTAMO";
    public static String NOMBRE_FECHA = "FECHA";
    public static String NOMBRE_VALOR_CUOTA = "VALOR_CUOTA";
    public static String NOMBRE_CAPITAL_PENDIENTE = "CAPITAL_PENDIENTE";
    public static String NOMBRE_INTERES_PENDIENTE = "INTERES_PENDIENTE";
    public static String NOMBRE_COMISION = "COMISION";
    public static String NOMBRE_SEGURO = "SEGURO";
    public static String NOMBRE_MORA = "MORA";

    /**
     * Cursor positions filled by getCuotas_PrestamosFromWhere right before it reads rows;
     * cursorToObject depends on them matching the cursor it is given, and being static they are
     * shared by every instance.
     */
    public static int INDEX_CUOTA;
    public static int INDEX_PRESTAMO;
    public static int INDEX_FECHA;
    public static int INDEX_VALOR_CUOTA;
    public static int INDEX_CAPITAL_PENDIENTE;
    public static int INDEX_INTERES_PENDIENTE;
    public static int INDEX_COMISION;
    public static int INDEX_SEGURO;
    public static int INDEX_MORA;

    public Cuotas_prestamosDataSource(Context context) {
        // The table name comes from a string resource, so the Java code never hardcodes it; the
        // queries reach it through getTableName.
        super(context, context.getResources().getString(R.string.nombre_tabla_cuotas_prestamos));
    }

    public void insertarCuotas_prestamos(ArrayList<Cuota_prestamo> cuotas_prestamos){
        // Each item is a separate upsert, so every element costs an existence check plus an insert
        // or update; use insert(ArrayList) for large lists.
        for(int i = 0; i < cuotas_prestamos.size(); i++)    insertarCuota_prestamo(cuotas_prestamos.get(i));
    }

    /**
     * Doubles single quotes so a value can sit inside a single-quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; String.valueOf turns null into the text null instead of failing.
     */
    private static String escaparComillas(Object valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    public void insertarCuota_prestamo(Cuota_prestamo cuota_prestamo){
        // CUOTA and PRESTAMO together identify a row, so a matching row is updated in place rather
        // than duplicated.
        String whereAux = NOMBRE_CUOTA + " = '"+escaparComillas(cuota_prestamo.getCuota()) + "' AND " + NOMBRE_PRESTAMO + " = '" + escaparComillas(cuota_prestamo.getPrestamo()) + "'";
        if(exists(whereAux)) actualizarCuota_prestamo(cuota_prestamo);
        else{
            ContentValues cv = getContentValues(cuota_prestamo);
            insert(cv);
        }
    }

    public void actualizarCuota_prestamo(Cuota_prestamo cuota_prestamo){
        ContentValues cv = getContentValues(cuota_prestamo);
        String whereAux = NOMBRE_CUOTA + " = '"+escaparComillas(cuota_prestamo.getCuota()) + "' AND " + NOMBRE_PRESTAMO + " = '" + escaparComillas(cuota_prestamo.getPrestamo()) + "'";
        // Overwrites all nine columns with the object's values, including the pending amounts,
        // which are the stored totals before any payment is subtracted.
        update(cv, whereAux);
    }

    public Cuota_prestamo getCuota_prestamo(String cuota, String prestamo) {
        String whereAux = NOMBRE_CUOTA + " = '"+escaparComillas(cuota) + "' AND " + NOMBRE_PRESTAMO + " = '" + escaparComillas(prestamo) + "'";
        ArrayList<Cuota_prestamo> cuotas_prestamos = getCuotas_PrestamosFromWhere(whereAux);
        // Returns null when no instalment matches; if more than one matched, the lowest CUOTA wins
        // because of the query's ordering.
        return cuotas_prestamos.size() > 0 ? cuotas_prestamos.get(0) : null;
    }

    public ArrayList<Cuota_prestamo> getCuotas_prestamos(String filtro){
        // Escape single quotes so the search text cannot break out of the LIKE literal
        String filtroSeguro = filtro != null ? filtro.replace("'", "''") : null;
        // A null or blank filter yields a null where clause, which returns every instalment;
        // otherwise a match on instalment, loan or date text is enough.
        String whereAux = filtro != null && filtro.trim().length() > 0 ? NOMBRE_CUOTA + " LIKE '%"+filtroSeguro + "%' OR " + NOMBRE_PRESTAMO + " LIKE '%"+filtroSeguro + "%' OR " + NOMBRE_FECHA + " LIKE '%" + filtroSeguro + "%'" : null;
        return getCuotas_PrestamosFromWhere(whereAux);
    }

    /**
     * The where clause is applied to the outer query aliased m, so it can test the netted amounts
     * by their plain names; args are passed through to execute unchanged.
     */
    public ArrayList<Cuota_prestamo> getCuotas_PrestamosFromWhere(String whereAux, String... args){
        ArrayList<Cuota_prestamo> cuotas_prestamos = new ArrayList<>();
        // The LEFT JOIN keeps instalments with no payments: their only joined row has NULL payment
        // columns, IFNULL turns those into 0 and the stored amount stays whole. Example: capital
        // 100 with payments of 30 and 20 gives CAPITAL_PENDIENTE 50.
        String sql = "SELECT * FROM (" +
                    "SELECT "+
                        "cuoPre."+NOMBRE_CUOTA+", " +
                        "cuoPre."+NOMBRE_PRESTAMO+", " +
                        "cuoPre."+NOMBRE_FECHA+", " +
                        "cuoPre."+NOMBRE_VALOR_CUOTA+", " +
                        "(cuoPre."+NOMBRE_CAPITAL_PENDIENTE+" - SUM(IFNULL(cuoPag."+NOMBRE_CAPITAL_PENDIENTE+", 0))) AS "+NOMBRE_CAPITAL_PENDIENTE+", "+
                        "(cuoPre."+NOMBRE_INTERES_PENDIENTE+" - SUM(IFNULL(cuoPag."+NOMBRE_INTERES_PENDIENTE+", 0))) AS "+NOMBRE_INTERES_PENDIENTE+", "+
                        "(cuoPre."+NOMBRE_COMISION+" - SUM(IFNULL(cuoPag."+NOMBRE_COMISION+", 0))) AS "+NOMBRE_COMISION+", " +
                        "(cuoPre."+NOMBRE_SEGURO+" - SUM(IFNULL(cuoPag."+NOMBRE_SEGURO+", 0))) AS "+NOMBRE_SEGURO+", " +
                        "(cuoPre."+NOMBRE_MORA+" - SUM(IFNULL(cuoPag."+NOMBRE_MORA+", 0))) AS "+NOMBRE_MORA+
                    " FROM " +getTableName()+ " cuoPre "+
                    "LEFT JOIN CUOTAS_PAGOS cuoPag on cuoPre." +NOMBRE_CUOTA+ " = cuoPag."+NOMBRE_CUOTA+" " +
                    "AND cuoPre." +NOMBRE_PRESTAMO + " = cuoPag."+NOMBRE_PRESTAMO+" "+
                    "GROUP BY cuoPre."+NOMBRE_CUOTA+", cuoPre."+NOMBRE_PRESTAMO+") "+
                    "m "+(whereAux != null && !whereAux.trim().isEmpty() ? " WHERE " + whereAux : "")+
                    " ORDER BY CAST("+NOMBRE_CUOTA+" as INTEGER) ASC";
        // The ORDER BY casts CUOTA to an integer so instalment 10 sorts after 9 instead of after
        // 1, which the running total below relies on.
        Cursor cursor = execute(sql, args);

        INDEX_CUOTA = cursor.getColumnIndex(NOMBRE_CUOTA);
        INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_FECHA = cursor.getColumnIndex(NOMBRE_FECHA);
        INDEX_VALOR_CUOTA = cursor.getColumnIndex(NOMBRE_VALOR_CUOTA);
        INDEX_CAPITAL_PENDIENTE = cursor.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE);
        INDEX_INTERES_PENDIENTE = cursor.getColumnIndex(NOMBRE_INTERES_PENDIENTE);
        INDEX_COMISION = cursor.getColumnIndex(NOMBRE_COMISION);
        INDEX_SEGURO = cursor.getColumnIndex(NOMBRE_SEGURO);
        INDEX_MORA = cursor.getColumnIndex(NOMBRE_MORA);

        try {
            double acumulado = 0;
            String fechaActual = UtilAyuda.getFechaSQLITE("yyyy-MM-dd");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Cuota_prestamo cuota = cursorToObject(cursor);
                    // Running total of what is still owed, accumulated in query order; if the
                    // where clause spans several loans the sum carries across them. Example:
                    // totals 40, 60 and 0 give acumulado 40, 100, 100.
                    acumulado += cuota.getTotal();
                    cuota.setAcumulado(acumulado);
                    // The pending flag is computed by UtilAyuda from today's date in yyyy-MM-dd
                    // form and the instalment's FECHA.
                    cuota.setPendiente(UtilAyuda.getDate1MayorIgualQueDate2(fechaActual, cuota.getFecha()));
                    cuotas_prestamos.add(cuota);
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            cursor.close();
        }

        return cuotas_prestamos;
    }

    public void setCuotasPendientesYAtrasadas(Prestamo prestamo, String fechaFiltro){
        String fechaSql = escaparComillas(fechaFiltro);
        String prestamoSql = escaparComillas(prestamo.getPrestamo());
        // Only payments whose PAGOS_ENVIO date is on or before fechaFiltro are netted, instalment
        // 0 is excluded, and an instalment counts as unpaid while its remaining total exceeds
        // 0.01, so rounding residue like 0.004 counts as paid. Dates are compared as text, so the
        // order holds only when both sides share a zero-padded year-first format.
        String sql = "SELECT " +
                "COUNT("+NOMBRE_CUOTA+") AS CANPEN, " +
                "SUM(CASE WHEN "+NOMBRE_FECHA+" <= '" + fechaSql + "' THEN 1 ELSE 0 END) AS CANATR " +
                "FROM (" +
                "SELECT " +
                "cuoPre." + NOMBRE_CUOTA + ", " +
                "cuoPre." + NOMBRE_FECHA + ", " +
                "(cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE + ", " +
                "(cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE + ", " +
                "(cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION + ", " +
                "(cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO + ", " +
                "(cuoPre." + NOMBRE_MORA + " - SUM(IFNULL(cuoPag." + NOMBRE_MORA + ", 0))) AS " + NOMBRE_MORA +
                " FROM " + getTableName() + " cuoPre " +
                "LEFT JOIN (" +
                "SELECT cuo.* FROM CUOTAS_PAGOS cuo INNER JOIN PAGOS_ENVIO pagEnv ON cuo."+NOMBRE_PRESTAMO+" = pagEnv."+NOMBRE_PRESTAMO+" AND cuo.PAGO = pagEnv.PAGO " +
                "WHERE pagEnv."+NOMBRE_FECHA+" <= '"+fechaSql+"' AND pagEnv."+NOMBRE_PRESTAMO+" = '" + prestamoSql + "'" +
                ") cuoPag on cuoPre." + NOMBRE_CUOTA + " = cuoPag." + NOMBRE_CUOTA + " " +
                "AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre."+NOMBRE_CUOTA+" <> 0 AND cuoPre."+NOMBRE_PRESTAMO+" = '"+ prestamoSql+"'"+
                " GROUP BY cuoPre." + NOMBRE_CUOTA + ", cuoPre." + NOMBRE_FECHA + "" +
                ") "+
                "m WHERE (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01";

        // An aggregate without GROUP BY always yields exactly one row, even when nothing matches,
        // so moveToFirst succeeds here.
        Cursor cursor = execute(sql);
        try {
            if (cursor.moveToFirst()) {
                int cuotasPendientes = cursor.getInt(cursor.getColumnIndex("CANPEN"));
                int cuotasAtrasadas = cursor.getInt(cursor.getColumnIndex("CANATR"));

                // Paid instalments are derived as total minus unpaid. Example: 12 instalments with
                // 5 unpaid, 2 of them due by fechaFiltro, gives 7 paid and 2 overdue.
                prestamo.setCuotas_pagadas(prestamo.getCuotas() - cuotasPendientes);
                prestamo.setCantidad_atrasada(cuotasAtrasadas);
            }
        } finally {
            cursor.close();
        }
    }

    public int getCuotasAtrasadas(String prestamo, String fechaFiltro){
        String fechaSql = escaparComillas(fechaFiltro);
        String prestamoSql = escaparComillas(prestamo);
        // Same netting as setCuotasPendientesYAtrasadas, but the inner filter also keeps only
        // instalments due on or before fechaFiltro, so the single count is unpaid instalments that
        // are already due.
        String sql = "SELECT " +
                "COUNT("+NOMBRE_CUOTA+") AS CANPEN " +
                "FROM (" +
                "SELECT " +
                "cuoPre." + NOMBRE_CUOTA + ", " +
                "(cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE + ", " +
                "(cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE + ", " +
                "(cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION + ", " +
                "(cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO + ", " +
                "(cuoPre." + NOMBRE_MORA + " - SUM(IFNULL(cuoPag." + NOMBRE_MORA + ", 0))) AS " + NOMBRE_MORA +
                " FROM " + getTableName() + " cuoPre " +
                "LEFT JOIN (" +
                "SELECT cuo.* FROM CUOTAS_PAGOS cuo INNER JOIN PAGOS_ENVIO pagEnv ON cuo."+NOMBRE_PRESTAMO+" = pagEnv."+NOMBRE_PRESTAMO+" AND cuo.PAGO = pagEnv.PAGO " +
                "WHERE pagEnv."+NOMBRE_FECHA+" <= '"+fechaSql+"' AND pagEnv."+NOMBRE_PRESTAMO+" = '" + prestamoSql + "'" +
                ") cuoPag on cuoPre." + NOMBRE_CUOTA + " = cuoPag." + NOMBRE_CUOTA + " " +
                "AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre."+NOMBRE_CUOTA+" <> 0 AND cuoPre."+NOMBRE_PRESTAMO+" = '"+ prestamoSql +"'"+
                " AND cuoPre."+NOMBRE_FECHA+" <= '"+fechaSql+"'" +
                " GROUP BY cuoPre." + NOMBRE_CUOTA +
                ") "+
                "m WHERE (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01";

        Cursor cursor = execute(sql);
        try {
            // Falls back to 0 if the cursor has no row.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("CANPEN")) : 0;
        } finally {
            cursor.close();
        }
    }

    private Cuota_prestamo cursorToObject(Cursor cursor) {
        Cuota_prestamo cuota_prestamo = new Cuota_prestamo();
        cuota_prestamo.setCuota(cursor.getString(INDEX_CUOTA));
        cuota_prestamo.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        cuota_prestamo.setFecha(cursor.getString(INDEX_FECHA));
        cuota_prestamo.setValor_cuota(cursor.getDouble(INDEX_VALOR_CUOTA));
        cuota_prestamo.setCapital_pendiente(cursor.getDouble(INDEX_CAPITAL_PENDIENTE));
        cuota_prestamo.setInteres_pendiente(cursor.getDouble(INDEX_INTERES_PENDIENTE));
        cuota_prestamo.setComision(cursor.getDouble(INDEX_COMISION));
        cuota_prestamo.setSeguro(cursor.getDouble(INDEX_SEGURO));
        cuota_prestamo.setMora(cursor.getDouble(INDEX_MORA));
        // The total sums the five remaining components and leaves out VALOR_CUOTA; it feeds the
        // running total in getCuotas_PrestamosFromWhere.
        cuota_prestamo.setTotal(cuota_prestamo.getCapital_pendiente() + cuota_prestamo.getInteres_pendiente() + cuota_prestamo.getComision() + cuota_prestamo.getSeguro() + cuota_prestamo.getMora());
        return cuota_prestamo;
    }

    /**
     * Maps all nine columns for the single-row insert and update paths; the bulk path binds the
     * same fields by position instead.
     */
    private ContentValues getContentValues(Cuota_prestamo cuota_prestamo){
        ContentValues cv = new ContentValues();
        cv.put(NOMBRE_CUOTA, cuota_prestamo.getCuota());
        cv.put(NOMBRE_PRESTAMO, cuota_prestamo.getPrestamo());
        cv.put(NOMBRE_FECHA, cuota_prestamo.getFecha());
        cv.put(NOMBRE_VALOR_CUOTA, cuota_prestamo.getValor_cuota());
        cv.put(NOMBRE_CAPITAL_PENDIENTE, cuota_prestamo.getCapital_pendiente());
        cv.put(NOMBRE_INTERES_PENDIENTE, cuota_prestamo.getInteres_pendiente());
        cv.put(NOMBRE_COMISION, cuota_prestamo.getComision());
        cv.put(NOMBRE_SEGURO, cuota_prestamo.getSeguro());
        cv.put(NOMBRE_MORA, cuota_prestamo.getMora());
        return cv;
    }

    public void setCuotas_prestamos(ArrayList<Cuota_prestamo> cuotas_prestamos) {
        // A null or empty list leaves the table untouched; otherwise the table is fully replaced,
        // and the final delete runs after the insert so rows for loans absent from PRESTAMOS are
        // dropped, including newly inserted ones.
        if (cuotas_prestamos != null && cuotas_prestamos.size() > 0) {
            deleteAll();
            insert(cuotas_prestamos);
            delete(NOMBRE_PRESTAMO+" NOT IN (SELECT "+NOMBRE_PRESTAMO+" FROM PRESTAMOS)");
        }
    }

    public void setCuotas_prestamos(ArrayList<Cuota_prestamo> cuotas_prestamos, String prestamo) {
        // Only the given loan's rows are replaced; instalments of other loans stay as they were.
        delete(NOMBRE_PRESTAMO+" = '"+escaparComillas(prestamo)+"'");
        insert(cuotas_prestamos);
    }

    public void insert(ArrayList<Cuota_prestamo> cuotas_prestamos) {
        // Must equal the number of values bound in onInsert below; adding a column means changing
        // both together.
        int numberOfColumnNames = 9;
        insertBulk(cuotas_prestamos, numberOfColumnNames, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement preparedSqlInsertStatement, Object item) {
                Cuota_prestamo cuota_prestamo = (Cuota_prestamo) item;
                int index = 1;
                // bindString rejects null, so cuota, prestamo and fecha must be non-null on this
                // bulk path, unlike the ContentValues path.
                preparedSqlInsertStatement.bindString(index++, cuota_prestamo.getCuota());
                preparedSqlInsertStatement.bindString(index++, cuota_prestamo.getPrestamo());
                preparedSqlInsertStatement.bindString(index++, cuota_prestamo.getFecha());
                preparedSqlInsertStatement.bindDouble(index++, cuota_prestamo.getValor_cuota());
                preparedSqlInsertStatement.bindDouble(index++, cuota_prestamo.getCapital_pendiente());
                preparedSqlInsertStatement.bindDouble(index++, cuota_prestamo.getInteres_pendiente());
                preparedSqlInsertStatement.bindDouble(index++, cuota_prestamo.getComision());
                preparedSqlInsertStatement.bindDouble(index++, cuota_prestamo.getSeguro());
                // The last bind uses index without incrementing, ending at position 9 to match
                // numberOfColumnNames.
                preparedSqlInsertStatement.bindDouble(index, cuota_prestamo.getMora());
            }
        });
    }
}
