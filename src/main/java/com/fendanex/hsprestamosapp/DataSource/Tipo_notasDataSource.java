/*
 * Keeps note types, each a TIPO code with a DESCRIPCION, in a local SQLite table named by a string
 * resource. Single items are upserted by TIPO. setTipo_notas replaces the table with a new list
 * through the bulk insert. Both readers refresh the public static column indexes before
 * cursorToTipo_nota uses them.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class Tipo_notasDataSource extends DataBaseSqliteSingleton {

    /**
     * Shared across instances and overwritten by each read, so cursorToTipo_nota is valid only
     * right after one of the two readers has set them.
     */
    public static int INDEX_TIPO, INDEX_DESCRIPCION;
    public static String NOMBRE_TIPO="TIPO", NOMBRE_DESCRIPCION="DESCRIPCION";

    public Tipo_notasDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_tipos_notas));
    }

    public void insertarTipo_notas(ArrayList<Tipo_nota> listaTipo_notas) {
        for(int i=0; i<listaTipo_notas.size();i++){
            Tipo_nota mitipo_nota=listaTipo_notas.get(i);
            insertarTipo_nota(mitipo_nota);
        }
    }

    /**
     * Upsert keyed on TIPO: a matching row gets both columns rewritten, otherwise a new row is
     * inserted. Quotes are doubled first.
     */
    public void insertarTipo_nota(Tipo_nota tipo_nota) {
        String tipoSql=String.valueOf(tipo_nota.getTipo()).replace("'","''");
        if(exists(NOMBRE_TIPO +" = '"+tipoSql+"'")){
            actualizarTipo_nota(tipo_nota);
        }else{
            insert(getContentValues(tipo_nota));
        }
    }

    public void actualizarTipo_nota(Tipo_nota tipo_nota){
        String tipoSql=String.valueOf(tipo_nota.getTipo()).replace("'","''");
        update(getContentValues(tipo_nota),NOMBRE_TIPO +" = '"+tipoSql+"'");
    }

    /**
     * Exact TIPO lookup through a raw SELECT *. Only the first row is mapped, and null is returned
     * when nothing matches. A null codigo is searched as the text null.
     */
    public Tipo_nota getTipo_nota(String codigo){
        // Las comillas simples se duplican para no romper el literal SQL
        String codigoSql=String.valueOf(codigo).replace("'","''");
        String query= String.format("SELECT * FROM %s WHERE %s='%s'",
                getTableName(),
                NOMBRE_TIPO,codigoSql);
        Cursor cursor = execute(query);
        INDEX_TIPO =cursor.getColumnIndex(NOMBRE_TIPO);
        INDEX_DESCRIPCION =cursor.getColumnIndex(NOMBRE_DESCRIPCION);
        Tipo_nota result=null;
        try {
            if (cursor.moveToFirst()) {
                result = cursorToTipo_nota(cursor);
            }
        }finally {
            cursor.close();
        }
        return result;
    }

    /**
     * A null or blank filter returns every type. Otherwise it matches a substring of TIPO or
     * DESCRIPCION, with % and _ in the filter still acting as LIKE wildcards.
     */
    public  ArrayList<Tipo_nota> getTipo_notas(String filtro) {
        ArrayList<Tipo_nota> resultado = new ArrayList<>();
        String where= null;
        if (filtro!=null && filtro.trim().length()>0){
            // Las comillas simples se duplican para no romper el literal SQL
            String filtroSql=filtro.replace("'","''");
            where= NOMBRE_TIPO +" LIKE '%"+filtroSql+"%' OR "+NOMBRE_DESCRIPCION +" LIKE '%"+filtroSql+"%'";
        }
        Cursor cursor = getData(null, where, null,
                null);
        INDEX_TIPO =cursor.getColumnIndex(NOMBRE_TIPO);
        INDEX_DESCRIPCION =cursor.getColumnIndex(NOMBRE_DESCRIPCION);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Tipo_nota tipo_nota = cursorToTipo_nota(cursor);
                    resultado.add(tipo_nota);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return resultado;
    }

    private Tipo_nota cursorToTipo_nota(Cursor cursor) {
        Tipo_nota tipo_nota = new Tipo_nota();
        tipo_nota.setTipo(cursor.getString(INDEX_TIPO));
        tipo_nota.setDescripcion(cursor.getString(INDEX_DESCRIPCION));
        return tipo_nota;
    }

    private ContentValues getContentValues(Tipo_nota tipo_nota) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE_TIPO, tipo_nota.getTipo());
        values.put(NOMBRE_DESCRIPCION, tipo_nota.getDescripcion());
        return values;
    }

    /**
     * A null or empty list leaves the table as it is. Otherwise deleteAll runs before the bulk
     * insert, so earlier rows are not kept.
     */
    public void setTipo_notas(ArrayList<Tipo_nota> lista) {
        if (lista==null || lista.size()<=0){
            return;
        }
        deleteAll();
        this.insert(lista);
    }

    public void insert(ArrayList<Tipo_nota> lista) {
        // 2 is the number of bound parameters. Both strings must be non-null because bindString
        // rejects null.
        insertBulk(lista, 2, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement ste, Object item) {
                Tipo_nota mytipo_nota=(Tipo_nota) item;
                ste.bindString(1, mytipo_nota.getTipo());
                ste.bindString(2, mytipo_nota.getDescripcion());
            }
        });
    }

}
