/*
 * Stores loan payments in a local SQLite table whose name comes from a string resource, reading
 * each row into a Pago together with its installments, which are kept through
 * Cuotas_PagosDataSource. Reads and writes pass through getContentValues and cursorToObject, and
 * every query first refreshes the static INDEX_ fields that cursorToObject reads, so those fields
 * are shared by all instances and reflect the last query. Single inserts update when the code
 * already exists, or insert and then read the newest row back. Bulk inserts are a separate
 * two-step path: setPagos queues rows and insertarPagos() writes and clears them.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class PagosEnvioDataSource extends DataBaseSqliteSingleton {

    /**
     * Column names of the payments table; they are used both to build where clauses and as
     * ContentValues keys.
     */
    public static String NOMBRE_PAGO = "PAGO";
    public static String NOMBRE_PRESTAMO = "PRESTAMO";
    public static String NOMBRE_FECHA = "FECHA";
    public static String NOMBRE_MONTO = "MONTO";
    public static String NOMBRE_FUNCION_PAGO = "FUNCION_PAGO";
    public static String NOMBRE_EFECTIVO = "EFECTIVO";
    public static String NOMBRE_CHEQUE = "CHEQUE";
    public static String NOMBRE_CODIGO_USUARIO = "CODIGO_USUARIO";
    public static String NOMBRE_ENVIADO = "ENVIADO";
    public static String NOMBRE_CLIENTE = "CLIENTE";
    public static String NOMBRE_CARGO = "CARGO";
    public static String NOMBRE_MORA = "MORA";
    public static String NOMBRE_SEGURO = "SEGURO";
    public static String NOMBRE_COMISION = "COMISION";
    public static String NOMBRE_INTERES = "INTERES";
    public static String NOMBRE_CAPITAL = "CAPITAL";

    /**
     * Column positions filled from the last cursor opened by insertarPago or getPagosFromWhere;
     * getColumnIndex gives -1 for a column the cursor lacks.
     */
    public static int INDEX_PAGO;
    public static int INDEX_PRESTAMO;
    public static int INDEX_FECHA;
    public static int INDEX_MONTO;
    public static int INDEX_FUNCION_PAGO;
    public static int INDEX_EFECTIVO;
    public static int INDEX_CHEQUE;
    public static int INDEX_CODIGO_USUARIO;
    public static int INDEX_ENVIADO;
    public static int INDEX_CLIENTE;
    public static int INDEX_CARGO;
    public static int INDEX_MORA;
    public static int INDEX_SEGURO;
    public static int INDEX_COMISION;
    public static int INDEX_INTERES;
    public static int INDEX_CAPITAL;

    /**
     * Rows queued by setPagos and waiting for insertarPagos(); it is only emptied after a bulk
     * insert.
     */
    private ArrayList<ContentValues> contentValues = new ArrayList<>();
    public PagosEnvioDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_pagos_envio));
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapar(String valor){
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Sends each payment through insertarPago, so existing codes are updated and new ones also get
     * their installments; the returned Pago objects are discarded.
     */
    public void insertarPagos(ArrayList<Pago> pagos){
        for (int x=0; x<pagos.size(); x++){
            insertarPago(pagos.get(x));
        }
    }

    public Pago insertarPago(Pago pago){
        // A payment whose code is already stored is updated in place, and the caller's own object
        // is returned, not a re-read row.
        if(exists(NOMBRE_PAGO + " = '" + pago.getPago() + "'")){
            actualizarPago(pago);
            return pago;
        }else{
            // getContentValues never puts PAGO, so the new row's code is left to the table itself.
            insert(getContentValues(pago));

            // Reads back the row with the highest PAGO as the one just inserted, which only holds
            // if new rows always get the highest code.
            Cursor cursor = execute("SELECT * FROM " + getTableName() + " ORDER BY PAGO DESC LIMIT 1");

            // Refreshed here because cursorToObject reads these static positions rather than
            // looking columns up itself.
            INDEX_PAGO = cursor.getColumnIndex(NOMBRE_PAGO);
            INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
            INDEX_FECHA = cursor.getColumnIndex(NOMBRE_FECHA);
            INDEX_MONTO = cursor.getColumnIndex(NOMBRE_MONTO);
            INDEX_FUNCION_PAGO = cursor.getColumnIndex(NOMBRE_FUNCION_PAGO);
            INDEX_EFECTIVO = cursor.getColumnIndex(NOMBRE_EFECTIVO);
            INDEX_CHEQUE = cursor.getColumnIndex(NOMBRE_CHEQUE);
            INDEX_CODIGO_USUARIO = cursor.getColumnIndex(NOMBRE_CODIGO_USUARIO);
            INDEX_ENVIADO = cursor.getColumnIndex(NOMBRE_ENVIADO);
            INDEX_CLIENTE = cursor.getColumnIndex(NOMBRE_CLIENTE);
            INDEX_CARGO = cursor.getColumnIndex(NOMBRE_CARGO);
            INDEX_MORA = cursor.getColumnIndex(NOMBRE_MORA);
            INDEX_SEGURO = cursor.getColumnIndex(NOMBRE_SEGURO);
            INDEX_COMISION = cursor.getColumnIndex(NOMBRE_COMISION);
            INDEX_INTERES = cursor.getColumnIndex(NOMBRE_INTERES);
            INDEX_CAPITAL = cursor.getColumnIndex(NOMBRE_CAPITAL);

            // An empty result returns null even though the insert ran.
            if(cursor.moveToFirst()){
                Pago pagoRecuperado = cursorToObject(cursor);
                cursor.close();
                actualizaPrestamo(pagoRecuperado, false);
                // Store the payment's installments under the new payment code
                Cuotas_PagosDataSource dataSource = new Cuotas_PagosDataSource(getContext());
                dataSource.open();
                // The installments come from the caller's Pago but are filed under the code read
                // back from the table, since the caller's object may not carry that code yet.
                dataSource.insertarCuotas_prestamos(pago.getCuotas(), pagoRecuperado.getPago());
                dataSource.close();

                return pagoRecuperado;
            }else{
                cursor.close();
                return null;
            }
        }
    }

    public void actualizarPago(Pago pagoAEditar){
        // Matches on PAGO; since PAGO is not in the values, the code itself is never changed by an
        // update.
        update(getContentValues(pagoAEditar), NOMBRE_PAGO + " = '" + pagoAEditar.getPago() + "'");
    }

    public Pago getPago(String codigo){
        // Returns only the first match, or null when no row has that code.
        ArrayList<Pago> pagos = getPagosFromWhere(NOMBRE_PAGO + " = '" + escapar(codigo) + "'");
        if(pagos.size() > 0){
            return pagos.get(0);
        }else{
            return null;
        }
    }

    public void actualizaPrestamo(Pago pago, boolean borrando) {
    }

    public double getMontoPagadoPrestamo(String prestamo){
        // SUM over the loan's rows, e.g. payments of 100 and 50 give 150; with GROUP BY, a loan
        // with no rows yields no row at all, so the else branch returns 0.0.
        Cursor cursor =  execute("SELECT SUM(MONTO) FROM " + getTableName() + " WHERE " + NOMBRE_PRESTAMO + "='" + escapar(prestamo) + "' GROUP BY " + NOMBRE_PRESTAMO);
        if(cursor != null && cursor.moveToFirst()){
            double resultado = cursor.getDouble(0);
            cursor.close();
            return resultado;
        }else{
            if (cursor != null) cursor.close();
            return 0.0;
        }
    }

    public double getMontoPagadoSinCapitalPrestamo(String prestamo){
        // Adds the four non-capital columns of each row and sums them over the loan; no rows gives
        // 0.0 as above.
        Cursor cursor =  execute("SELECT SUM(INTERES_PENDIENTE + COMISION + SEGURO + MORA) FROM " + getTableName() + " WHERE " + NOMBRE_PRESTAMO + "='" + escapar(prestamo) + "' GROUP BY " + NOMBRE_PRESTAMO);
        if(cursor != null && cursor.moveToFirst()){
            double resultado = cursor.getDouble(0);
            cursor.close();
            return resultado;
        }else{
            if (cursor != null) cursor.close();
            return 0.0;
        }
    }

    public double getMontoPagadoPrestamoALaFecha(String prestamo, String fecha){
        // Same total as getMontoPagadoPrestamo but only for rows whose FECHA is on or before the
        // given value, compared as written in SQL without date().
        Cursor cursor =  execute("SELECT SUM(MONTO) FROM " + getTableName() + " WHERE " + NOMBRE_PRESTAMO + "='" + escapar(prestamo) + "' AND " + NOMBRE_FECHA + " <= '" + escapar(fecha) + "' GROUP BY " + NOMBRE_PRESTAMO );
        if(cursor != null && cursor.moveToFirst()){
            double resultado = cursor.getDouble(0);
            cursor.close();
            return resultado;
        }else{
            if (cursor != null) cursor.close();
            return 0.0;
        }
    }

    public ArrayList<Pago> getPagos(String busqueda) {
        String where = null;
        // A null, empty or all-space search leaves the filter null; otherwise the raw text,
        // escaped but not trimmed, is matched anywhere inside any of five columns, e.g. "12"
        // matches PAGO 120 or a loan "A12".
        if (busqueda != null && busqueda.trim().length() > 0) {
            String texto = escapar(busqueda);
            where = new StringBuilder().append(NOMBRE_PAGO).append(" LIKE '%").append(texto)
                    .append("%' OR ").append(NOMBRE_PRESTAMO).append(" LIKE '%").append(texto)
                    .append("%' OR ").append(NOMBRE_CODIGO_USUARIO).append(" LIKE '%").append(texto)
                    .append("%' OR ").append(NOMBRE_FECHA).append(" LIKE '%").append(texto)
                    .append("%' OR ").append(NOMBRE_CLIENTE).append(" LIKE '%").append(texto).append("%'")
                    .toString();
        }
        return getPagosFromWhere(where);
    }

    public ArrayList<Pago> getPagosForEnvio(){
        // Rows with ENVIADO NULL are not returned either, because in SQL a comparison with NULL is
        // not true.
        return getPagosFromWhere(NOMBRE_ENVIADO + " != " + 1);
    }

    public ArrayList<Pago> getPagosByFecha(String fechaDesde, String fechaHasta){
        // Both ends of the range are inclusive and both sides go through SQLite date(), so only
        // the date part is compared; like getPagosForEnvio it keeps only rows not marked sent.
        return getPagosFromWhere("date(" + NOMBRE_FECHA + ") >= date('" + escapar(fechaDesde) + "') and date(" + NOMBRE_FECHA + ") <= date('" + escapar(fechaHasta) + "') and " + NOMBRE_ENVIADO + " != " + 1 );
    }

    public ArrayList<Pago> getPagosFromWhere(String wherePagos){
        ArrayList<Pago> listaPagos = new ArrayList<Pago>();
        // The caller's where text is passed on as is, so any values in it must already be escaped.
        Cursor cursor = getData(null, wherePagos, null, null);
        INDEX_PAGO = cursor.getColumnIndex( NOMBRE_PAGO);
        INDEX_PRESTAMO = cursor.getColumnIndex( NOMBRE_PRESTAMO);
        INDEX_FECHA = cursor.getColumnIndex( NOMBRE_FECHA);
        INDEX_MONTO = cursor.getColumnIndex( NOMBRE_MONTO);
        INDEX_FUNCION_PAGO = cursor.getColumnIndex( NOMBRE_FUNCION_PAGO);
        INDEX_EFECTIVO = cursor.getColumnIndex( NOMBRE_EFECTIVO);
        INDEX_CHEQUE = cursor.getColumnIndex( NOMBRE_CHEQUE);
        INDEX_CODIGO_USUARIO = cursor.getColumnIndex( NOMBRE_CODIGO_USUARIO);
        INDEX_ENVIADO = cursor.getColumnIndex( NOMBRE_ENVIADO);
        INDEX_CLIENTE = cursor.getColumnIndex( NOMBRE_CLIENTE);
        INDEX_CARGO = cursor.getColumnIndex( NOMBRE_CARGO);
        INDEX_MORA = cursor.getColumnIndex( NOMBRE_MORA);
        INDEX_SEGURO = cursor.getColumnIndex( NOMBRE_SEGURO);
        INDEX_COMISION = cursor.getColumnIndex( NOMBRE_COMISION);
        INDEX_INTERES = cursor.getColumnIndex( NOMBRE_INTERES);
        INDEX_CAPITAL = cursor.getColumnIndex( NOMBRE_CAPITAL);

        // One installments source is opened for the whole loop and used to attach each payment's
        // installments by its code.
        Cuotas_PagosDataSource dataSource = new Cuotas_PagosDataSource(getContext());
        dataSource.open();

        try{
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Pago pago = cursorToObject(cursor);
                    pago.setCuotas(dataSource.getCuotas_prestamos(pago.getPago()));
                    listaPagos.add(pago);
                    cursor.moveToNext();
                }
            }
        }finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        dataSource.close();
        return listaPagos;
    }

    private Pago cursorToObject(Cursor cursor){
        Pago pago = new Pago();
        // PAGO is read as an integer and stored in the Pago as text, so a code is returned as
        // "15", never "15.0".
        pago.setPago("" + cursor.getInt(INDEX_PAGO));
        pago.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        pago.setFecha(cursor.getString(INDEX_FECHA));
        pago.setMonto(cursor.getDouble(INDEX_MONTO));
        pago.setFuncion_pago(cursor.getString(INDEX_FUNCION_PAGO));
        pago.setEfectivo(cursor.getDouble(INDEX_EFECTIVO));
        pago.setCheque(cursor.getDouble(INDEX_CHEQUE));
        pago.setCodigo_usuario(cursor.getString(INDEX_CODIGO_USUARIO));
        // Only a stored 1 counts as sent; 0, NULL or any other number read as not sent.
        pago.setEnviado(cursor.getInt(INDEX_ENVIADO) == 1);
        pago.setCliente(cursor.getString(INDEX_CLIENTE));
        pago.setCargo(cursor.getDouble(INDEX_CARGO));
        pago.setMora(cursor.getDouble(INDEX_MORA));
        pago.setSeguro(cursor.getDouble(INDEX_SEGURO));
        pago.setComision(cursor.getDouble(INDEX_COMISION));
        pago.setInteres(cursor.getDouble(INDEX_INTERES));
        pago.setCapital(cursor.getDouble(INDEX_CAPITAL));

        return pago;
    }

    /**
     * Every column but PAGO is filled, so the same values serve both inserts and updates without
     * touching the code.
     */
    private ContentValues getContentValues(Pago pago){
        ContentValues values = new ContentValues();
        values.put(NOMBRE_PRESTAMO, pago.getPrestamo());
        values.put(NOMBRE_FECHA, pago.getFecha());
        values.put(NOMBRE_MONTO, pago.getMonto());
        values.put(NOMBRE_FUNCION_PAGO, pago.getFuncion_pago());
        values.put(NOMBRE_EFECTIVO, pago.getEfectivo());
        values.put(NOMBRE_CHEQUE, pago.getCheque());
        values.put(NOMBRE_CODIGO_USUARIO, pago.getCodigo_usuario());
        // Stored from a boolean; cursorToObject treats the stored value as sent only when it reads
        // back as 1.
        values.put(NOMBRE_ENVIADO, pago.isEnviado());
        values.put(NOMBRE_CLIENTE, pago.getCliente());
        values.put(NOMBRE_CARGO, pago.getCargo());
        values.put(NOMBRE_MORA, pago.getMora());
        values.put(NOMBRE_SEGURO, pago.getSeguro());
        values.put(NOMBRE_COMISION, pago.getComision());
        values.put(NOMBRE_INTERES, pago.getInteres());
        values.put(NOMBRE_CAPITAL, pago.getCapital());

        return  values;
    }

    /**
     * Deletes matching installments first, then payments, with the same where clause, so that
     * clause must name columns present in both tables.
     */
    @Override
    public int delete(String where){
        Cuotas_PagosDataSource dataSource = new Cuotas_PagosDataSource(getContext());
        dataSource.open();
        dataSource.delete(where);
        dataSource.close();
        return super.delete(where);
    }

    /**
     * Only queues rows and writes nothing; a null or empty list is ignored, and calling it twice
     * with the same payments queues them twice.
     */
    public void setPagos(ArrayList<Pago> pagos) {
        if(pagos != null && pagos.size() > 0){
            for(Pago pago : pagos){
                contentValues.add(getContentValues(pago));
            }
        }
    }

    /**
     * Inserts every queued row as is, with no existence check and no installments, then clears the
     * queue so a second call inserts nothing.
     */
    public void insertarPagos() {
        if(contentValues != null && contentValues.size() > 0){
            for(ContentValues values : contentValues){
                insert(values);
            }
            contentValues.clear();
        }
    }
}
