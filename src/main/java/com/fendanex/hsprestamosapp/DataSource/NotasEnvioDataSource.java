/*
 * Keeps a local queue of notes to send, in its own table named by a string resource, with an
 * ENVIADA flag marking which ones went out. Single notes are upserted on NOTA, and a new one is
 * read back so the caller gets the key the table stored; getNotasForEnvio returns the rows not yet
 * flagged. A list can also be staged with setNotas and later written by insertarNotas(), which
 * calls delete() and inserts the staged rows. Reads share static INDEX_ fields that each query
 * sets from its cursor before cursorToObject maps rows.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class NotasEnvioDataSource extends DataBaseSqliteSingleton {
    public static String NOMBRE_NOTA = "NOTA";
    public static String NOMBRE_PRESTAMO = "PRESTAMO";
    public static String NOMBRE_FECHA_REGISTRO = "FECHA_REGISTRO";
    public static String NOMBRE_DESCRIPCION = "DESCRIPCION";
    public static String NOMBRE_CODIGO_USUARIO = "CODIGO_USUARIO";
    public static String NOMBRE_NOMBRE_USUARIO = "NOMBRE_USUARIO";
    public static String NOMBRE_HORA = "HORA";
    public static String NOMBRE_FECHA_RECORDAR = "FECHA_RECORDAR";
    public static String NOMBRE_TIPO_NOTA = "TIPO_NOTA";
    public static String NOMBRE_ENVIADA = "ENVIADA";

    public static int INDEX_NOTA;
    public static int INDEX_PRESTAMO;
    public static int INDEX_FECHA_REGISTRO;
    public static int INDEX_DESCRIPCION;
    public static int INDEX_CODIGO_USUARIO;
    public static int INDEX_NOMBRE_USUARIO;
    public static int INDEX_HORA;
    public static int INDEX_FECHA_RECORDAR;
    public static int INDEX_TIPO_NOTA;
    public static int INDEX_ENVIADA;

    /**
     * Rows staged by setNotas and waiting for insertarNotas(); the list is per instance, so both
     * calls must go through the same object.
     */
    ArrayList<ContentValues> contentValues = new ArrayList<>();

    public NotasEnvioDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_notas_envio));
    }

    public void insertarNotas(ArrayList<Nota> notas){
        for (int i=0; i < notas.size(); i++){
            this.insertarNota(notas.get(i));
        }
    }

    /**
     * Returns the note unchanged after an update, the row read back from the table after an
     * insert, or null if nothing could be read back.
     */
    public Nota insertarNota(Nota nota){

        if(exists(NOMBRE_NOTA + " = '" + escapar(nota.getNota()) + "'")){
            this.actualizarNota(nota);
            return nota;
        }else {
            // getContentValues leaves NOTA out, so the caller does not supply the new row's key.
            insert(getContentValues(nota));
            // The new row is fetched as the one with the highest NOTA, which gives the right row
            // only if its key sorts above every existing one.
            Cursor cursor = execute("SELECT * FROM " + getTableName() + " ORDER BY " + NOMBRE_NOTA + " DESC LIMIT 1" );
            INDEX_NOTA = cursor.getColumnIndex(NOMBRE_NOTA);
            INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
            INDEX_FECHA_REGISTRO = cursor.getColumnIndex(NOMBRE_FECHA_REGISTRO);
            INDEX_DESCRIPCION = cursor.getColumnIndex(NOMBRE_DESCRIPCION);
            INDEX_CODIGO_USUARIO = cursor.getColumnIndex(NOMBRE_CODIGO_USUARIO);
            INDEX_NOMBRE_USUARIO = cursor.getColumnIndex(NOMBRE_NOMBRE_USUARIO);
            INDEX_HORA = cursor.getColumnIndex(NOMBRE_HORA);
            INDEX_FECHA_RECORDAR = cursor.getColumnIndex(NOMBRE_FECHA_RECORDAR);
            INDEX_TIPO_NOTA = cursor.getColumnIndex(NOMBRE_TIPO_NOTA);
            INDEX_ENVIADA = cursor.getColumnIndex(NOMBRE_ENVIADA);

            if (cursor.moveToFirst()) {
                Nota notaRecuperada = cursorToObject(cursor);
                cursor.close();
                return notaRecuperada;
            }
            cursor.close();
        }
        return null;
    }

    public void actualizarNota(Nota nota){
        update(getContentValues(nota),NOMBRE_NOTA + " = '" + escapar(nota.getNota()) + "'");
    }

    private static String escapar(String valor){
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * First row whose NOTA equals the argument, or null when none matches.
     */
    public Nota getNota(String nota){
        ArrayList<Nota> notas = getNotasFromWhere(NOMBRE_NOTA + " = '" + escapar(nota) + "'");
        if(notas.size()> 0){
            return notas.get(0);
        }else {
            return null;
        }
    }

    /**
     * A null or blank filter passes a null where; otherwise a substring match on any of four
     * columns, with % and _ in the filter acting as wildcards.
     */
    public ArrayList<Nota> getNotas(String filtro){
        String where = null;
        if(filtro != null && filtro.trim().length() > 0) {
            String valor = filtro.replace("'", "''");
            where = NOMBRE_NOTA + " LIKE '%" + valor + "%' OR " +
                    NOMBRE_PRESTAMO + " LIKE '%" + valor + "%' OR " +
                    NOMBRE_CODIGO_USUARIO + " LIKE '%" + valor + "%' OR " +
                    NOMBRE_NOMBRE_USUARIO + " LIKE '%" + valor + "%'";
        }
        return getNotasFromWhere(where);
    }

    /**
     * Rows whose ENVIADA is NULL also fail the != test in SQL, so they are left out just like sent
     * ones.
     */
    public ArrayList<Nota> getNotasForEnvio(){
        String where = NOMBRE_ENVIADA + " != 1";
        return getNotasFromWhere(where);
    }

    /**
     * Sets the shared positions from this cursor, ENVIADA included, then maps every row; finally
     * closes the cursor even if mapping throws.
     */
    public ArrayList<Nota> getNotasFromWhere(String where){
        ArrayList<Nota> notas = new ArrayList<>();
        Cursor cursor = getData(null,where, null,null);

        INDEX_NOTA = cursor.getColumnIndex(NOMBRE_NOTA);
        INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_FECHA_REGISTRO = cursor.getColumnIndex(NOMBRE_FECHA_REGISTRO);
        INDEX_DESCRIPCION = cursor.getColumnIndex(NOMBRE_DESCRIPCION);
        INDEX_CODIGO_USUARIO = cursor.getColumnIndex(NOMBRE_CODIGO_USUARIO);
        INDEX_NOMBRE_USUARIO = cursor.getColumnIndex(NOMBRE_NOMBRE_USUARIO);
        INDEX_HORA = cursor.getColumnIndex(NOMBRE_HORA);
        INDEX_FECHA_RECORDAR = cursor.getColumnIndex(NOMBRE_FECHA_RECORDAR);
        INDEX_TIPO_NOTA = cursor.getColumnIndex(NOMBRE_TIPO_NOTA);
        INDEX_ENVIADA = cursor.getColumnIndex(NOMBRE_ENVIADA);

        try {
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()){
                    notas.add(cursorToObject(cursor));
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
        }
        return notas;
    }

    /**
     * NOTA is read as an integer and turned into text, e.g. 12 becomes "12"; enviada becomes true
     * only when ENVIADA holds exactly 1.
     */
    private Nota cursorToObject(Cursor cursor){
        Nota nota = new Nota();
        nota.setNota("" + cursor.getInt(INDEX_NOTA));
        nota.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        nota.setFecha_regisro(cursor.getString(INDEX_FECHA_REGISTRO));
        nota.setDescripcion(cursor.getString(INDEX_DESCRIPCION));
        nota.setCodigo_usuario(cursor.getString(INDEX_CODIGO_USUARIO));
        nota.setNombre_usuario(cursor.getString(INDEX_NOMBRE_USUARIO));
        nota.setHora(cursor.getString(INDEX_HORA));
        nota.setFecha_recordar(cursor.getString(INDEX_FECHA_RECORDAR));
        nota.setTipo_nota(cursor.getString(INDEX_TIPO_NOTA));
        nota.setEnviada(cursor.getInt(INDEX_ENVIADA) == 1);
        return nota;
    }

    /**
     * Leaves NOTA out, so updates never change the key; ENVIADA is stored from the boolean, which
     * Android writes as 1 or 0, matching the == 1 check in cursorToObject.
     */
    public ContentValues getContentValues(Nota nota){
        ContentValues values = new ContentValues();
        values.put (NOMBRE_PRESTAMO,nota.getPrestamo());
        values.put (NOMBRE_FECHA_REGISTRO,nota.getFecha_regisro());
        values.put (NOMBRE_DESCRIPCION,nota.getDescripcion());
        values.put (NOMBRE_CODIGO_USUARIO,nota.getCodigo_usuario());
        values.put (NOMBRE_NOMBRE_USUARIO,nota.getNombre_usuario());
        values.put (NOMBRE_HORA,nota.getHora());
        values.put (NOMBRE_FECHA_RECORDAR,nota.getFecha_recordar());
        values.put (NOMBRE_TIPO_NOTA,nota.getTipo_nota());
        values.put (NOMBRE_ENVIADA,nota.isEnviada());
        return values;
    }

    /**
     * Only stages rows; nothing reaches the database until insertarNotas() runs, and repeated
     * calls keep adding to the queue.
     */
    public void setNotas(ArrayList<Nota> notas) {
        if (notas != null && notas.size() > 0) {
            for (Nota nota: notas){
                contentValues.add(getContentValues(nota));
            }
        }
    }

    /**
     * Calls delete() with no condition first, then inserts each staged row and clears the queue;
     * with nothing staged the table is left untouched.
     */
    public void insertarNotas(){
        if(contentValues != null && contentValues.size() > 0) {
            delete();
            for (ContentValues value:contentValues){
                insert(value);
            }
            contentValues.clear();
        }
    }


}
