/*
 * Stores and reads loan payments in a local SQLite table, named by a string resource, using the
 * query, insert, update, delete and bulk-insert helpers inherited from DataBaseSqliteSingleton.
 * Single payments are upserted by DOCUMENTO. setPagos_prestamos bulk-inserts a list and then drops
 * payments whose PRESTAMO is missing from the PRESTAMOS table. Every read goes through
 * getPago_prestamosFromWhere, which refreshes the static column indexes that cursorToObject
 * depends on and gives each payment the day interval since the row before it. Where clauses are
 * built by concatenation, with single quotes doubled in each value.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class Pagos_prestamosDataSource extends DataBaseSqliteSingleton {
    /**
     * Shared by every instance and set only by getPago_prestamosFromWhere from its current cursor,
     * so cursorToObject is valid only after that. A column absent from the result yields -1.
     */
    public static int INDEX_CODIGO_CLIENTE, INDEX_TIPO, INDEX_DOCUMENTO, INDEX_FECHA, INDEX_MONTO, INDEX_PRESTAMO,
            INDEX_SUCURSAL, INDEX_CAPITAL, INDEX_INTERES, INDEX_COMISION, INDEX_SEGURO, INDEX_MORA, INDEX_CAJERO,
            INDEX_SUCURSAL_PRESTAMO;
    /**
     * Used in where clauses, ContentValues and raw queries. PRESTAMO is also the loan column name
     * used against the PRESTAMOS table in the cleanup queries.
     */
    public static String NOMBRE_CODIGO_CLIENTE="CODIGO_CLIENTE", NOMBRE_TIPO="TIPO", NOMBRE_DOCUMENTO="DOCUMENTO",
            NOMBRE_FECHA="FECHA", NOMBRE_MONTO="MONTO", NOMBRE_PRESTAMO="PRESTAMO", NOMBRE_SUCURSAL="SUCURSAL",
            NOMBRE_CAPITAL="CAPITAL", NOMBRE_INTERES="INTERES", NOMBRE_COMISION="COMISION", NOMBRE_SEGURO="SEGURO",
            NOMBRE_MORA="MORA", NOMBRE_CAJERO="CAJERO", NOMBRE_SUCURSAL_PRESTAMO="SUCURSAL_PRESTAMO";

    public Pagos_prestamosDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_pagos_prestamos));
    }

    /**
     * Upserts one element at a time, so each costs an existence query plus an insert or update.
     * insert(ArrayList) takes the bulk path instead.
     */
    public void insertarPagos_prestamos(ArrayList<Pago_prestamo> listaPagos_prestamos) {
        for(int i=0; i<listaPagos_prestamos.size();i++){
            Pago_prestamo mipago_prestamo=listaPagos_prestamos.get(i);
            insertarPagos_prestamo(mipago_prestamo);
        }
    }

    /**
     * Upsert keyed on DOCUMENTO: a matching row gets all fields overwritten, otherwise a new row
     * is added. Quotes are doubled, so A'1 is searched as 'A''1'. If getDocumento returns null,
     * String.valueOf turns it into the text null.
     */
    public void insertarPagos_prestamo(Pago_prestamo pago_prestamo) {
        String documentoSql=String.valueOf(pago_prestamo.getDocumento()).replace("'","''");
        if(exists(NOMBRE_DOCUMENTO +" = '"+documentoSql+"'")){
            actualizarPago_prestamo(pago_prestamo);
        }else{
            insert(getContentValues(pago_prestamo));
        }
    }

    public void actualizarPago_prestamo(Pago_prestamo pago_prestamo){
        String documentoSql=String.valueOf(pago_prestamo.getDocumento()).replace("'","''");
        update(getContentValues(pago_prestamo),NOMBRE_DOCUMENTO +" = '"+documentoSql+"'");
    }

    /**
     * Returns the first row with that DOCUMENTO, or null when there is none. Its interval is
     * computed as for a first row, against its own date.
     */
    public Pago_prestamo getPago_prestamo(String documento){
        // Las comillas simples se duplican para no romper el literal SQL
        String documentoSql=String.valueOf(documento).replace("'","''");
        ArrayList<Pago_prestamo> pago_prestamos=getPago_prestamosFromWhere(NOMBRE_DOCUMENTO +" = '"+documentoSql+"'");
        return pago_prestamos.size()>0?pago_prestamos.get(0):null;
    }

    /**
     * Substring search over DOCUMENTO, CODIGO_CLIENTE, FECHA and SUCURSAL. A null, empty or blank
     * filter leaves where null, so every payment is returned. Only quotes are escaped, so % and _
     * in the filter still act as LIKE wildcards.
     */
    public  ArrayList<Pago_prestamo> getPago_prestamos(String filtro) {
        String where= null;
        if (filtro!=null && filtro.trim().length()>0){
            // Las comillas simples se duplican para no romper el literal SQL
            String filtroSql=filtro.replace("'","''");
            where= NOMBRE_DOCUMENTO +" LIKE '%"+filtroSql+"%'"+
                    " OR "+NOMBRE_CODIGO_CLIENTE +" LIKE '%"+filtroSql+"%'"+
                    " OR "+NOMBRE_FECHA +" LIKE '%"+filtroSql+"%'"+
                    " OR "+NOMBRE_SUCURSAL +" LIKE '%"+filtroSql+"%'";
        }
        return getPago_prestamosFromWhere(where);
    }

    /**
     * Each payment's intervalo_dia is the day difference between its FECHA and the FECHA of the
     * previous row in cursor order. The args fill ? placeholders in where. The cursor is closed in
     * finally even if mapping throws.
     */
    public ArrayList<Pago_prestamo> getPago_prestamosFromWhere(String where, String... args) {
        ArrayList<Pago_prestamo> resultado = new ArrayList<>();
        Cursor cursor = getData(null, where, null,
                NOMBRE_FECHA, args);
        INDEX_CODIGO_CLIENTE =cursor.getColumnIndex(NOMBRE_CODIGO_CLIENTE);
        INDEX_TIPO =cursor.getColumnIndex(NOMBRE_TIPO);
        INDEX_DOCUMENTO =cursor.getColumnIndex(NOMBRE_DOCUMENTO);
        INDEX_FECHA =cursor.getColumnIndex(NOMBRE_FECHA);
        INDEX_MONTO =cursor.getColumnIndex(NOMBRE_MONTO);
        INDEX_PRESTAMO =cursor.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_SUCURSAL =cursor.getColumnIndex(NOMBRE_SUCURSAL);
        INDEX_CAPITAL =cursor.getColumnIndex(NOMBRE_CAPITAL);
        INDEX_INTERES =cursor.getColumnIndex(NOMBRE_INTERES);
        INDEX_COMISION =cursor.getColumnIndex(NOMBRE_COMISION);
        INDEX_SEGURO =cursor.getColumnIndex(NOMBRE_SEGURO);
        INDEX_MORA =cursor.getColumnIndex(NOMBRE_MORA);
        INDEX_CAJERO =cursor.getColumnIndex(NOMBRE_CAJERO);
        INDEX_SUCURSAL_PRESTAMO =cursor.getColumnIndex(NOMBRE_SUCURSAL_PRESTAMO);

        try {
            if (cursor.moveToFirst()) {
                String fechaAnterior="";
                while (!cursor.isAfterLast()) {
                    Pago_prestamo item = cursorToObject(cursor);
                    // Seeding with the first row's own date gives the first comparison a real date
                    // instead of the empty string.
                    if (cursor.isFirst()){
                        fechaAnterior=item.getFecha();
                    }
                    item.setIntervalo_dia(UtilAyuda.getDiferenciasEnDias(UtilAyuda.getStringToDate(item.getFecha()), fechaAnterior));
                    fechaAnterior=item.getFecha();
                    resultado.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Returns the largest FECHA stored, reformatted by getFechaSqliteFormat with pattern yyyyMMdd.
     * If the cursor has no first row, it falls back to getFechaSQLITE with the same pattern.
     */
    public String getFechaMayorPagos_cuotas(){
        String rpta="";
        Cursor data=execute("SELECT MAX("+NOMBRE_FECHA+") as "+NOMBRE_FECHA+" FROM "+getTableName());
        try {
            if (data.moveToFirst()) {
                rpta=data.getString(data.getColumnIndex(NOMBRE_FECHA));
                rpta= UtilAyuda.getFechaSqliteFormat(rpta,"yyyyMMdd");
            }else{
                rpta= UtilAyuda.getFechaSQLITE("yyyyMMdd");
            }
        }finally {
            data.close();
        }
        return rpta;
    }

    /**
     * Returns 1 if any payment belongs to the branch number held by the application's
     * GlobarVariableDatos, else 0. LIMIT 1 stops at the first match. The cursor closes in finally
     * after the value is computed.
     */
    public int getHayPago_prestamos() {
        GlobarVariableDatos globarVariableDatos = getGlobarVariableDatos();
        String sucursal =globarVariableDatos.getNumsuc(this.getContext());
        String sucursalSql=String.valueOf(sucursal).replace("'","''");
        String query="SELECT "+NOMBRE_PRESTAMO+" FROM "+getTableName()+" WHERE "+NOMBRE_SUCURSAL_PRESTAMO+"='"+sucursalSql+"' LIMIT 1";
        Cursor data=execute(query);
        try {
            return data.moveToFirst()?1:0;
        }finally {
            data.close();
        }
    }

    /**
     * Metodo para obtener el globar  Variable de datos
     * @return el globar Variable Datos
     */
    public GlobarVariableDatos getGlobarVariableDatos() {
        // The cast requires the app's Application class to be GlobarVariableDatos; otherwise it
        // throws ClassCastException.
        return (GlobarVariableDatos) getContext().getApplicationContext();
    }

    /**
     * Eliminas todos los pagos de los prestamos que ya no estan activos.
     */
    public void EliminarPagos_PrestamosNoActivos(){

        //Primero validar si hay prestamos
        PrestamosDataSource prestamosDataSource=new PrestamosDataSource(this.getContext());
        prestamosDataSource.open();
        int hayPrestamos=prestamosDataSource.getHayPrestamos();
        prestamosDataSource.close();
        // With no loans, NOT IN against an empty subquery is true for every non-null PRESTAMO and
        // would remove all payments, so the method returns first.
        if (hayPrestamos==0){
            return;
        }
        // Yields one row per orphan payment, so a loan with three such payments is listed three
        // times. After the first delete, the later ones match nothing.
        String query="SELECT "+NOMBRE_PRESTAMO+" FROM "+getTableName()+" WHERE "+NOMBRE_PRESTAMO+
                " NOT IN (SELECT PRESTAMO FROM PRESTAMOS)";
        Cursor data=execute(query);
        try {
            if (data.moveToFirst()) {
                while (!data.isAfterLast()) {
                    String prestamo=data.getString(data.getColumnIndex(NOMBRE_PRESTAMO));
                    String prestamoSql=String.valueOf(prestamo).replace("'","''");
                    String where= NOMBRE_PRESTAMO +"='"+prestamoSql+"'";
                    delete(where);
                    data.moveToNext();
                }
            }
        }finally {
            data.close();
        }
    }

    private Pago_prestamo cursorToObject(Cursor cursor) {
        Pago_prestamo item = new Pago_prestamo();
        item.setCodigo_cliente(cursor.getString(INDEX_CODIGO_CLIENTE));
        item.setTipo(cursor.getString(INDEX_TIPO));
        item.setDocumento(cursor.getString(INDEX_DOCUMENTO));
        item.setFecha(cursor.getString(INDEX_FECHA));
        item.setMonto(cursor.getDouble(INDEX_MONTO));
        item.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        item.setSucursal(cursor.getString(INDEX_SUCURSAL));
        item.setCapital(cursor.getDouble(INDEX_CAPITAL));
        item.setInteres(cursor.getDouble(INDEX_INTERES));
        item.setComision(cursor.getDouble(INDEX_COMISION));
        item.setSeguro(cursor.getDouble(INDEX_SEGURO));
        item.setMora(cursor.getDouble(INDEX_MORA));
        item.setCajero(cursor.getString(INDEX_CAJERO));
        item.setSucursal_prestamo(cursor.getString(INDEX_SUCURSAL_PRESTAMO));
        return item;
    }

    private ContentValues getContentValues(Pago_prestamo pago_prestamo) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE_CODIGO_CLIENTE, pago_prestamo.getCodigo_cliente());
        values.put(NOMBRE_TIPO, pago_prestamo.getTipo());
        values.put(NOMBRE_DOCUMENTO, pago_prestamo.getDocumento());
        values.put(NOMBRE_FECHA, pago_prestamo.getFecha());
        values.put(NOMBRE_MONTO, pago_prestamo.getMonto());
        values.put(NOMBRE_PRESTAMO, pago_prestamo.getPrestamo());
        values.put(NOMBRE_SUCURSAL, pago_prestamo.getSucursal());
        values.put(NOMBRE_CAPITAL, pago_prestamo.getCapital());
        values.put(NOMBRE_INTERES, pago_prestamo.getInteres());
        values.put(NOMBRE_COMISION, pago_prestamo.getComision());
        values.put(NOMBRE_SEGURO, pago_prestamo.getSeguro());
        values.put(NOMBRE_MORA, pago_prestamo.getMora());
        values.put(NOMBRE_CAJERO, pago_prestamo.getCajero());
        values.put(NOMBRE_SUCURSAL_PRESTAMO, pago_prestamo.getSucursal_prestamo());
        return values;
    }

    /**
     * A null or empty list leaves the table untouched. Otherwise the list is bulk-inserted and
     * then every payment whose PRESTAMO is not in PRESTAMOS is deleted. There is no empty-loans
     * check here, so with PRESTAMOS empty every payment with a non-null PRESTAMO goes, new ones
     * included.
     */
    public void setPagos_prestamos(ArrayList<Pago_prestamo> lista) {
        if (lista==null || lista.size()<=0){
            return;
        }
        this.insert(lista);
        //Eliminar pagos de prestamos sin prestamos .
        String where = NOMBRE_PRESTAMO + " NOT IN (SELECT " + NOMBRE_PRESTAMO + " FROM PRESTAMOS)";
        delete(where);
    }

    public void insert(ArrayList<Pago_prestamo> lista) {
        // 14 is the number of parameters bound below, in the same column order as
        // getContentValues. bindString rejects null, so every string field must be set.
        insertBulk(lista, 14, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement ste, Object item) {
                Pago_prestamo mipago_prestamo=(Pago_prestamo) item;
                ste.bindString(1, mipago_prestamo.getCodigo_cliente());
                ste.bindString(2, mipago_prestamo.getTipo());
                ste.bindString(3, mipago_prestamo.getDocumento());
                ste.bindString(4, mipago_prestamo.getFecha());
                ste.bindDouble(5, mipago_prestamo.getMonto());
                ste.bindString(6, mipago_prestamo.getPrestamo());
                ste.bindString(7, mipago_prestamo.getSucursal());
                ste.bindDouble(8, mipago_prestamo.getCapital());
                ste.bindDouble(9, mipago_prestamo.getInteres());
                ste.bindDouble(10, mipago_prestamo.getComision());
                ste.bindDouble(11, mipago_prestamo.getSeguro());
                ste.bindDouble(12, mipago_prestamo.getMora());
                ste.bindString(13, mipago_prestamo.getCajero());
                ste.bindString(14, mipago_prestamo.getSucursal_prestamo());
            }
        });
    }
}
