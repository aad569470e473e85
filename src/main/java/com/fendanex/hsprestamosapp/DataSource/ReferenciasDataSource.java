/*
 * Keeps the references attached to a solicitud in a local SQLite table named by a string resource,
 * through helpers inherited from DataBaseSqliteSingleton. setReferencia replaces the whole table
 * with a new list, and insertarReferencia adds one row. getReferencias reads every row of one
 * SOLICITUD, caching column indexes in static fields that cursorToReferencia then reads.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Referencia;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class ReferenciasDataSource extends DataBaseSqliteSingleton {
    /**
     * Shared by all instances and valid only after getReferencias has set them from its own
     * cursor. A missing column gives -1.
     */
    private static int INDEX_SOLICITUD, INDEX_NOMBRE, INDEX_SEXO, INDEX_TELEFONO,
            INDEX_PARENTESCO, INDEX_DIRECCION, INDEX_APODO, INDEX_TRABAJO;

    private static String NOMBRE_SOLICITUD="SOLICITUD", NOMBRE_NOMBRE="NOMBRE", NOMBRE_SEXO="SEXO",
            NOMBRE_TELEFONO="TELEFONO", NOMBRE_PARENTESCO="PARENTESCO", NOMBRE_DIRECCION="DIRECCION",
            NOMBRE_APODO="APODO", NOMBRE_TRABAJO="TRABAJO";

    public ReferenciasDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_referencias));
    }

    /**
     * Bulk-inserts without clearing the table first, unlike setReferencia.
     */
    public void insertarReferencias(ArrayList<Referencia> lista) {
        insert(lista);
    }

    /**
     * A direct insert with no existence check, unlike the upserts in the other data sources.
     */
    public void insertarReferencia(Referencia referencia) {
        insert(getContentValues(referencia));
    }

    /**
     * Returns every reference whose SOLICITUD equals codigo, or an empty list. Quotes are doubled,
     * so O'Ryan is matched as 'O''Ryan'. A null codigo becomes the text null through
     * String.valueOf. The cursor closes in finally.
     */
    public ArrayList<Referencia> getReferencias(String codigo) {
        ArrayList<Referencia> resultado = new ArrayList<>();
        // Las comillas simples se duplican para no romper el literal SQL
        String codigoSql=String.valueOf(codigo).replace("'","''");
        Cursor cursor = getData(null, NOMBRE_SOLICITUD+" = '"+codigoSql+"'",null,null);
        INDEX_SOLICITUD =cursor.getColumnIndex(NOMBRE_SOLICITUD);
        INDEX_NOMBRE =cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_SEXO =cursor.getColumnIndex(NOMBRE_SEXO);
        INDEX_TELEFONO =cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_PARENTESCO =cursor.getColumnIndex(NOMBRE_PARENTESCO);
        INDEX_DIRECCION =cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_APODO =cursor.getColumnIndex(NOMBRE_APODO);
        INDEX_TRABAJO =cursor.getColumnIndex(NOMBRE_TRABAJO);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Referencia referencia = cursorToReferencia(cursor);
                    resultado.add(referencia);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return resultado;
    }

    /**
     * Relies on the static indexes set by getReferencias for the same cursor.
     */
    private Referencia cursorToReferencia(Cursor cursor) {
        Referencia referencia = new Referencia();
        referencia.setSolicitud(cursor.getString(INDEX_SOLICITUD));
        referencia.setNombre(cursor.getString(INDEX_NOMBRE));
        referencia.setSexo(cursor.getString(INDEX_SEXO));
        referencia.setTelefono(cursor.getString(INDEX_TELEFONO));
        referencia.setParentesco(cursor.getString(INDEX_PARENTESCO));
        referencia.setDireccion(cursor.getString(INDEX_DIRECCION));
        referencia.setApodo(cursor.getString(INDEX_APODO));
        referencia.setTrabajo(cursor.getString(INDEX_TRABAJO));
        return referencia;
    }

    private ContentValues getContentValues(Referencia referencia) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE_SOLICITUD,referencia.getSolicitud());
        values.put(NOMBRE_NOMBRE,referencia.getNombre());
        values.put(NOMBRE_SEXO,referencia.getSexo());
        values.put(NOMBRE_TELEFONO,referencia.getTelefono());
        values.put(NOMBRE_PARENTESCO,referencia.getParentesco());
        values.put(NOMBRE_DIRECCION,referencia.getDireccion());
        values.put(NOMBRE_APODO,referencia.getApodo());
        values.put(NOMBRE_TRABAJO,referencia.getTrabajo());
        return values;
    }

    /**
     * A null or empty list keeps the current rows. Otherwise every row, for all solicitudes, is
     * deleted before the new list is inserted, so the table ends up holding only this list.
     */
    public void setReferencia(ArrayList<Referencia> lista) {
        if (lista==null || lista.size()<=0){
            return;
        }
        deleteAll();
        this.insert(lista);
    }

    public void insert(ArrayList<Referencia> lista) {
        // 8 matches the eight parameters bound below, in the order of getContentValues. bindString
        // rejects null, so every field of each reference must be non-null.
        insertBulk(lista, 8, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement ste, Object item) {
                Referencia myreferencia=(Referencia) item;
                ste.bindString(1, myreferencia.getSolicitud());
                ste.bindString(2, myreferencia.getNombre());
                ste.bindString(3, myreferencia.getSexo());
                ste.bindString(4, myreferencia.getTelefono());
                ste.bindString(5, myreferencia.getParentesco());
                ste.bindString(6, myreferencia.getDireccion());
                ste.bindString(7, myreferencia.getApodo());
                ste.bindString(8, myreferencia.getTrabajo());
            }
        });
    }
}
