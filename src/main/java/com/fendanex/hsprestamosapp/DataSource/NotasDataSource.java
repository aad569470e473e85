/*
 * Stores and reads loan notes in a SQLite table whose name comes from a string resource, through
 * helpers inherited from DataBaseSqliteSingleton. Writes either upsert one note at a time keyed on
 * the NOTA column, or bulk-insert a list with bound parameters and then drop notes whose PRESTAMO
 * is no longer in the PRESTAMOS table. Reads build a WHERE clause or full SQL by string
 * concatenation, escaping quoted values with escapar. They then fill the static INDEX_ fields from
 * the cursor before cursorToObject maps each row to a Nota. Because those index fields are static
 * and shared, each read must set them from its own cursor before mapping rows.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class NotasDataSource extends DataBaseSqliteSingleton {
    /**
     * Column names used to build SQL and ContentValues; they must match the table's real column
     * names.
     */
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
    public static String NOMBRE_SUCURSAL = "SUCURSAL";

    /**
     * Column positions, static and shared by every instance; each read method overwrites them from
     * its own cursor, and cursorToObject uses whatever was last written.
     */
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
    public static int INDEX_SUCURSAL;

    public NotasDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_notas));
    }

    /**
     * Upserts the notes one by one in list order, so each note costs an existence check plus an
     * insert or update; a null list throws on size().
     */
    public void insertarNotas(ArrayList<Nota> notas){
        for (int i=0; i < notas.size(); i++){
            this.insertarNota(notas.get(i));
        }
    }
    /**
     * Upsert keyed on NOTA: an existing row with the same NOTA is overwritten with every mapped
     * column, otherwise a new row is inserted.
     */
    public void insertarNota(Nota nota){
        if(exists(NOMBRE_NOTA + " = '" + escapar(nota.getNota()) + "'")){
            this.actualizarNota(nota);
        }else {
            insert(getContentValues(nota));
        }
    }

    public void actualizarNota(Nota nota){
        update(getContentValues(nota),NOMBRE_NOTA + " = '" + escapar(nota.getNota()) + "'");
    }

    /**
     * Lets a value sit inside single quotes in SQL by doubling each quote, e.g. O'Neil becomes
     * O''Neil. String.valueOf turns null into the text "null", so a null key is matched as that
     * literal word.
     */
    private static String escapar(String valor){
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Returns the first row whose NOTA equals the argument, or null when none matches.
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
     * A null or blank filter leaves where null and is passed on as such; otherwise the escaped
     * text is searched as a substring of note, loan, user code and user name, one match being
     * enough. Since LIKE is used, a % or _ typed in the filter acts as a wildcard.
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
     * Runs the query through getData with only the WHERE clause given, sets the shared column
     * positions from this cursor, then walks it from first to last row; the finally block closes
     * the cursor even if mapping a row throws.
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
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);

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
     * Returns 1 if at least one note belongs to the current branch, 0 otherwise; LIMIT 1 stops the
     * query at the first match.
     */
    public int getHayNotas() {
        int respuesta = 0;
        String numsuc = getGlobarVariableDatos().getNumsuc(getContext());
        Cursor cursor = execute("SELECT PRESTAMO FROM " + getTableName() +" WHERE SUCURSAL='"+ escapar(numsuc) + "' LIMIT 1");
        try {
            if (cursor.moveToFirst()) {
                respuesta = 1;
            }
        }finally {
            cursor.close();
        }
        return respuesta;
    }

    /**
     * Casts the application context, so it throws ClassCastException unless the app's Application
     * object is a GlobarVariableDatos.
     */
    public GlobarVariableDatos getGlobarVariableDatos(){
        return (GlobarVariableDatos) getContext().getApplicationContext();
    }

    /**
     * Returns the newest FECHA_REGISTRO reformatted as yyyyMMdd, or the value
     * UtilAyuda.getFechaSQLITE gives for that pattern when the cursor has no row.
     */
    public String getFechaMayorNotas(){
        // MAX without GROUP BY yields exactly one row, holding NULL when the table is empty, and
        // that value is what gets handed to the formatter.
        Cursor cursor = execute("SELECT MAX(" + NOMBRE_FECHA_REGISTRO + ") as " + NOMBRE_FECHA_REGISTRO + " FROM " + getTableName());
        try {
            if (cursor.moveToFirst()) {
                return UtilAyuda.getFechaSqliteFormat(cursor.getString(cursor.getColumnIndex(NOMBRE_FECHA_REGISTRO)),"yyyyMMdd");
            }
        }finally {
            cursor.close();
        }
        return UtilAyuda.getFechaSQLITE("yyyyMMdd");
    }

    /**
     * Deletes notes whose PRESTAMO has no matching row in PRESTAMOS.
     */
    public void EliminarNotas_PrestamosNoActivos(){
        PrestamosDataSource prestamosDataSource = new PrestamosDataSource(getContext());
        prestamosDataSource.open();
        int numreg = prestamosDataSource.getHayPrestamos();
        prestamosDataSource.close();
        // With PRESTAMOS empty, the NOT IN subquery would match every note and empty this table,
        // so nothing is deleted when getHayPrestamos reports 0.
        if(numreg == 0){
            return;
        }
        // Each orphan PRESTAMO value gets its own delete; a loan with several notes is listed
        // several times, and the later deletes for it remove nothing.
        Cursor cursor = execute("SELECT " + NOMBRE_PRESTAMO + " FROM " + getTableName() + " WHERE " + NOMBRE_PRESTAMO + " NOT IN (SELECT PRESTAMO FROM PRESTAMOS)");
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String prestamo = cursor.getString(cursor.getColumnIndex(NOMBRE_PRESTAMO));
                    delete(NOMBRE_PRESTAMO + "='" + escapar(prestamo) + "'");
                    cursor.moveToNext();
                }
            }
        }finally {
            cursor.close();
        }

    }

    /**
     * Returns notes whose FECHA_RECORDAR lies between the two bounds inclusive, optionally limited
     * to one TIPO_NOTA. Dates are compared as text, so the bounds must use the same format as the
     * stored values for the ordering to hold.
     */
    public ArrayList<Nota> getNotasParaHoy(String fechadesde,String fechahasta,String tiponota){
        // The correlated subquery adds the loan's NOMBRE, NULL when no loan matches; an empty
        // tiponota drops the type condition, while a null one throws on isEmpty().
        String sql = "SELECT *, (SELECT NOMBRE FROM PRESTAMOS WHERE PRESTAMOS.PRESTAMO=NOTAS.PRESTAMO) as NOMBRE"
                + " FROM " + getTableName()
                + " WHERE (" + NOMBRE_FECHA_RECORDAR +" >= '" + escapar(fechadesde) +"'"
                + " AND " + NOMBRE_FECHA_RECORDAR +" <= '" + escapar(fechahasta) +"')" + (tiponota.isEmpty() ? "" :" AND " + NOMBRE_TIPO_NOTA +"='" + escapar(tiponota) + "'");

        ArrayList<Nota> notas = new ArrayList<>();
        Cursor cursor = execute(sql);

        INDEX_NOTA = cursor.getColumnIndex(NOMBRE_NOTA);
        INDEX_PRESTAMO = cursor.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_FECHA_REGISTRO = cursor.getColumnIndex(NOMBRE_FECHA_REGISTRO);
        INDEX_DESCRIPCION = cursor.getColumnIndex(NOMBRE_DESCRIPCION);
        INDEX_CODIGO_USUARIO = cursor.getColumnIndex(NOMBRE_CODIGO_USUARIO);
        // Here NOMBRE_USUARIO is filled from the loan's NOMBRE column, so notes from this method
        // carry that name in the user-name field instead of the stored NOMBRE_USUARIO.
        INDEX_NOMBRE_USUARIO = cursor.getColumnIndex("NOMBRE");
        INDEX_HORA = cursor.getColumnIndex(NOMBRE_HORA);
        INDEX_FECHA_RECORDAR = cursor.getColumnIndex(NOMBRE_FECHA_RECORDAR);
        INDEX_TIPO_NOTA = cursor.getColumnIndex(NOMBRE_TIPO_NOTA);
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);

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
     * Counts the rows getNotasParaHoy would return for the same arguments; COUNT(NOTA) skips rows
     * whose NOTA is NULL.
     */
    public int getCountNotaParaHoy(String fechadesde,String fechahasta,String tiponota){
        int numreg = 0;
        String sql ="SELECT COUNT(" + NOMBRE_NOTA + ") AS COUNT"
                + " FROM " + getTableName()
                + " WHERE (" + NOMBRE_FECHA_RECORDAR +" >= '" + escapar(fechadesde) +"'"
                + " AND " + NOMBRE_FECHA_RECORDAR +" <= '" + escapar(fechahasta) +"')" + (tiponota.isEmpty() ? "" : " AND " + NOMBRE_TIPO_NOTA +"='" + escapar(tiponota) + "'");

        Cursor cursor = execute(sql);
        try {
            if (cursor.moveToFirst()) {
                numreg = cursor.getInt(cursor.getColumnIndex("COUNT"));
            }
        }finally {
            cursor.close();
        }
        return numreg;
    }

    /**
     * Maps the current row through the static INDEX_ positions, so the caller must have set them
     * from this same cursor's columns just before.
     */
    private Nota cursorToObject(Cursor cursor){
        Nota nota = new Nota();
        nota.setNota(cursor.getString(INDEX_NOTA));
        nota.setPrestamo(cursor.getString(INDEX_PRESTAMO));
        nota.setFecha_regisro(cursor.getString(INDEX_FECHA_REGISTRO));
        nota.setDescripcion(cursor.getString(INDEX_DESCRIPCION));
        nota.setCodigo_usuario(cursor.getString(INDEX_CODIGO_USUARIO));
        nota.setNombre_usuario(cursor.getString(INDEX_NOMBRE_USUARIO));
        nota.setHora(cursor.getString(INDEX_HORA));
        nota.setFecha_recordar(cursor.getString(INDEX_FECHA_RECORDAR));
        nota.setTipo_nota(cursor.getString(INDEX_TIPO_NOTA));
        nota.setSucursal(cursor.getString(INDEX_SUCURSAL));
        return nota;
    }

    /**
     * Column map for insert and update; it includes NOTA, so an update rewrites the key with the
     * same value it was matched on.
     */
    private ContentValues getContentValues(Nota nota){
        ContentValues values = new ContentValues();
        values.put (NOMBRE_NOTA,nota.getNota());
        values.put (NOMBRE_PRESTAMO,nota.getPrestamo());
        values.put (NOMBRE_FECHA_REGISTRO,nota.getFecha_regisro());
        values.put (NOMBRE_DESCRIPCION,nota.getDescripcion());
        values.put (NOMBRE_CODIGO_USUARIO,nota.getCodigo_usuario());
        values.put (NOMBRE_NOMBRE_USUARIO,nota.getNombre_usuario());
        values.put (NOMBRE_HORA,nota.getHora());
        values.put (NOMBRE_FECHA_RECORDAR,nota.getFecha_recordar());
        values.put (NOMBRE_TIPO_NOTA,nota.getTipo_nota());
        values.put (NOMBRE_SUCURSAL,nota.getSucursal());

        return values;
    }

    /**
     * Bulk-loads the list, then removes notes tied to loans no longer in PRESTAMOS; a null or
     * empty list skips both steps, so the cleanup only runs after an insert.
     */
    public void setNotas(ArrayList<Nota> notas) {
        if (notas != null && notas.size() > 0) {
            insert(notas);
            delete(NOMBRE_PRESTAMO + " NOT IN (SELECT " + NOMBRE_PRESTAMO + " FROM PRESTAMOS)");
        }
    }

    /**
     * Hands the list to insertBulk with a listener that binds each Nota's ten fields as strings to
     * positions 1 to 10, in the same column order as getContentValues. bindString rejects null, so
     * every field must be non-null.
     */
    public void insert(ArrayList<Nota> notas){
        insertBulk(notas, 10,new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement statement, Object objeto) {
                Nota nota = (Nota)objeto;
                statement.bindString(1,nota.getNota());
                statement.bindString(2,nota.getPrestamo());
                statement.bindString(3,nota.getFecha_regisro());
                statement.bindString(4,nota.getDescripcion());
                statement.bindString(5,nota.getCodigo_usuario());
                statement.bindString(6,nota.getNombre_usuario());
                statement.bindString(7,nota.getHora());
                statement.bindString(8,nota.getFecha_recordar());
                statement.bindString(9,nota.getTipo_nota());
                statement.bindString(10,nota.getSucursal());
            }
        });
    }
}
