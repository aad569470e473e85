/*
 * Stores and reads loan installment rows linked to a payment, in an SQLite table whose name comes
 * from a string resource and through the inherited database helper. Single rows are upserted on
 * the key of installment, payment and loan, and lists can go through a bulk insert with eight
 * positional bindings. Each read sets the shared static column indexes from its cursor, then maps
 * each row to an object whose total and running accumulated total are computed in memory. Every
 * value placed in a where clause is quoted through literal.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class Cuotas_PagosDataSource extends DataBaseSqliteSingleton {

    public static String
            NOMBRE_CUOTA = "CUOTA",
            NOMBRE_PAGO = "PAGO",
            NOMBRE_PRESTAMO = "PRESTAMO",
            NOMBRE_CAPITAL_PENDIENTE = "CAPITAL_PENDIENTE",
            NOMBRE_INTERES_PENDIENTE = "INTERES_PENDIENTE",
            NOMBRE_COMISION = "COMISION",
            NOMBRE_SEGURO = "SEGURO",
            NOMBRE_MORA = "MORA";

    /**
     * Static, so every instance shares them; they are set again by each read before any row is
     * mapped.
     */
    public static int
            INDEX_CUOTA,
            INDEX_PAGO,
            INDEX_PRESTAMO,
            INDEX_CAPITAL_PENDIENTE,
            INDEX_INTERES_PENDIENTE,
            INDEX_COMISION,
            INDEX_SEGURO,
            INDEX_MORA;

    public Cuotas_PagosDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_cuotas_pagos));

    }


    /**
     * Stamps each item in the caller's list with the given payment, which changes those objects,
     * then upserts them one at a time.
     */
    public void insertarCuotas_prestamos(ArrayList<Cuota_prestamo> cuotas_prestamos, String pago) {
        for(int i=0; i < cuotas_prestamos.size(); i++) {
            cuotas_prestamos.get(i).setPago(pago);
            insertarCuota_prestamo(cuotas_prestamos.get(i));
        }
    }

    public void insertarCuota_prestamo(Cuota_prestamo cuota_prestamo) {

        // The three columns together act as the row key, so a repeated installment for the same
        // payment and loan becomes an update rather than a second row.
        String where = NOMBRE_CUOTA + " = " + literal(cuota_prestamo.getCuota()) +
                " AND " + NOMBRE_PAGO + " = " + literal(cuota_prestamo.getPago()) +
                " AND " + NOMBRE_PRESTAMO + " = " + literal(cuota_prestamo.getPrestamo());

        if( exists(where)) {
            actualizarCuota_prestamo(cuota_prestamo);
        } else {
            insert(getContentValues(cuota_prestamo));
        }
    }

    /**
     * Uses the same three-column key as the insert, so key fields are never changed by this call,
     * only the amount columns.
     */
    public void actualizarCuota_prestamo(Cuota_prestamo cuota_prestamo) {
        String where = NOMBRE_CUOTA + " = " + literal(cuota_prestamo.getCuota()) +
                " AND " + NOMBRE_PAGO + " = " + literal(cuota_prestamo.getPago()) +
                " AND " + NOMBRE_PRESTAMO + " = " + literal(cuota_prestamo.getPrestamo());
        update(getContentValues(cuota_prestamo), where);
    }


    /**
     * Matches installment and payment only, not loan, and returns the first row as the cursor
     * gives them, or null when nothing matches.
     */
    public Cuota_prestamo getCuota_prestamo(String cuota, String pago) {
        ArrayList<Cuota_prestamo> cuotaPrestamos = getCuotas_PrestamosFromWhere(NOMBRE_CUOTA + " = " + literal(cuota) + " AND " + NOMBRE_PAGO + " = " + literal(pago));
        if( cuotaPrestamos.size() > 0 ) {
            return cuotaPrestamos.get(0);
        } else {
            return null;
        }
    }

    public ArrayList<Cuota_prestamo> getCuotas_prestamos(String pago) {
        return getCuotas_PrestamosFromWhere(NOMBRE_PAGO + " = " + literal(pago));
    }

    /**
     * Quotes the value for SQL and doubles inner quotes, so O'Neil becomes 'O''Neil'. A null value
     * becomes the quoted text 'null', not SQL NULL.
     */
    private static String literal(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    public ArrayList<Cuota_prestamo> getCuotas_PrestamosFromWhere(String where) {
        ArrayList<Cuota_prestamo> elementos = new ArrayList<>();
        Cursor cursor = getData(null, where, null, null);

        // Column indexes are looked up once per query; getColumnIndex gives -1 for a column that
        // is missing from the cursor.
        INDEX_CUOTA = cursor.getColumnIndex(NOMBRE_CUOTA);
        INDEX_PAGO = cursor.getColumnIndex(NOMBRE_PAGO);
        INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_CAPITAL_PENDIENTE = cursor.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE);
        INDEX_INTERES_PENDIENTE = cursor.getColumnIndex(NOMBRE_INTERES_PENDIENTE);
        INDEX_COMISION = cursor.getColumnIndex(NOMBRE_COMISION);
        INDEX_SEGURO = cursor.getColumnIndex(NOMBRE_SEGURO);
        INDEX_MORA = cursor.getColumnIndex(NOMBRE_MORA);

        // Running total of the installments read so far
        double acumulado = 0d;

        try {
            if(cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    Cuota_prestamo cuota_prestamo = cursorToObject(cursor);
                    // The running total follows cursor order: rows with totals 100 and 50 get
                    // accumulated values 100 and 150.
                    acumulado += cuota_prestamo.getTotal();
                    cuota_prestamo.setAcumulado(acumulado);
                    elementos.add(cuota_prestamo);
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            cursor.close();
        }

        return elementos;

    }

    private Cuota_prestamo cursorToObject(Cursor cursor) {
        Cuota_prestamo cuota_prestamo = new Cuota_prestamo();
        cuota_prestamo.setCuota(cursor.getString(INDEX_CUOTA));
        cuota_prestamo.setPago(cursor.getString(INDEX_PAGO));
        cuota_prestamo.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        cuota_prestamo.setCapital_pendiente(cursor.getDouble(INDEX_CAPITAL_PENDIENTE));
        cuota_prestamo.setInteres_pendiente(cursor.getDouble(INDEX_INTERES_PENDIENTE));
        cuota_prestamo.setComision(cursor.getDouble(INDEX_COMISION));
        cuota_prestamo.setSeguro(cursor.getDouble(INDEX_SEGURO));
        cuota_prestamo.setMora(cursor.getDouble(INDEX_MORA));
        // Total is the sum of the five amounts, for example 80 capital, 15 interest, 2 commission,
        // 1 insurance and 0 late fee give 98.
        cuota_prestamo.setTotal(cuota_prestamo.getCapital_pendiente() + cuota_prestamo.getInteres_pendiente() +
                cuota_prestamo.getComision() + cuota_prestamo.getSeguro() + cuota_prestamo.getMora());



        return cuota_prestamo;

    }
    /**
     * Keys are the column-name constants, so the values line up with the columns read back by
     * cursorToObject.
     */
    private ContentValues getContentValues(Cuota_prestamo cuota_prestamo) {

        ContentValues values = new ContentValues();

        values.put(NOMBRE_CUOTA, cuota_prestamo.getCuota());
        values.put(NOMBRE_PAGO, cuota_prestamo.getPago());
        values.put(NOMBRE_PRESTAMO, cuota_prestamo.getPrestamo());
        values.put(NOMBRE_CAPITAL_PENDIENTE, cuota_prestamo.getCapital_pendiente());
        values.put(NOMBRE_INTERES_PENDIENTE, cuota_prestamo.getInteres_pendiente());
        values.put(NOMBRE_COMISION, cuota_prestamo.getComision());
        values.put(NOMBRE_SEGURO, cuota_prestamo.getSeguro());
        values.put(NOMBRE_MORA, cuota_prestamo.getMora());

        return values;
    }


    public void setCuotas_prestamos(ArrayList<Cuota_prestamo> cuotas_prestamos) {
        // A null or empty list is skipped, so insertBulk is never called with nothing to insert.
        if(cuotas_prestamos != null && cuotas_prestamos.size() > 0) {
            insert(cuotas_prestamos);
        }
    }



    public void insert(ArrayList<Cuota_prestamo> cuotas_prestamos) {
        // Eight is the number of bound parameters. Positions 1 to 8 follow the column order of the
        // name constants; bindString throws on a null string, so installment, payment and loan
        // must be set.
        insertBulk(cuotas_prestamos, 8, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement stmtInserter, Object o) {
                Cuota_prestamo cuota_prestamo = (Cuota_prestamo) o;
                stmtInserter.bindString(1, cuota_prestamo.getCuota());
                stmtInserter.bindString(2, cuota_prestamo.getPago());
                stmtInserter.bindString(3, cuota_prestamo.getPrestamo());
                stmtInserter.bindDouble(4, cuota_prestamo.getCapital_pendiente());
                stmtInserter.bindDouble(5, cuota_prestamo.getInteres_pendiente());
                stmtInserter.bindDouble(6, cuota_prestamo.getComision());
                stmtInserter.bindDouble(7, cuota_prestamo.getSeguro());
                stmtInserter.bindDouble(8, cuota_prestamo.getMora());

            }
        });
    }

    /**
     * Only passes the where clause on to the parent and returns its result.
     */
    @Override
    public int delete(String where) {
        return super.delete(where);
    }

}
