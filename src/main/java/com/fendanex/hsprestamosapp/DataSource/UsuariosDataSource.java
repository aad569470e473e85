/*
 * Keeps user records in a SQLite table whose name comes from a string resource, working through
 * the DataBaseSqliteSingleton base class and its exists, insert, update, execute, deleteAll,
 * insertBulk and getTableName calls. Users are written in one of two ways: one at a time as an
 * upsert keyed on the code column, or as a full table replacement that deletes every row and then
 * bulk-binds 28 columns per user. Each read builds its SQL by string formatting with escaped
 * quotes, refreshes the shared static column indexes from the returned cursor, and only then maps
 * rows to Usuario objects. cursorToUsuario relies on those static indexes, so it is correct only
 * after a query method has set them from the current cursor. Flag columns are stored as integers
 * and read back as true only when the value is exactly 1.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class UsuariosDataSource extends DataBaseSqliteSingleton {

    /**
     * Core user columns. These strings are used as SQL text, as ContentValues keys and as cursor
     * lookup names, so each must match the table's column name exactly.
     */
    public static String NOMBRE_CODIGO = "CODIGO_USUARIOS", NOMBRE_USUARIO = "USUARIO", NOMBRE_NOMBRE = "NOMBRE",
            NOMBRE_CLAVE = "CLAVE", NOMBRE_CODIGO_CAJERO = "CODIGO_CAJERO", NOMBRE_SUCURSAL = "SUCURSAL", NOMBRE_EMPRESA = "EMPRESA",
            NOMBRE_RNC = "RNC", NOMBRE_DIRECCION = "DIRECCION", NOMBRE_TELEFONO = "TELEFONO";

    /**
     * Permission and print-option columns. Most hold 0/1 flags; FORMATORECIBO, TELEFONO2 and
     * COBRADOR hold text.
     */
    public static String NOMBRE_CANCELAR = "CANCELAR", NOMBRE_REIMPRIMIR = "REIMPRIMIR", NOMBRE_IMPRIMIRNOTA = "IMPRIMIRNOTA",
            NOMBRE_IMPRIMIRBALANCE = "IMPRIMIRBALANCE", NOMBRE_IMPRIMIRNOTAMOVIL = "IMPRIMIRNOTAMOVIL",
            NOMBRE_ENVIARDATOSAUTO = "ENVIARDATOSAUTO", NOMBRE_FORMATORECIBO = "FORMATORECIBO", NOMBRE_TELEFONO2 = "TELEFONO2",
            NOMBRE_IMPRIMIR_CAPITAL = "IMPRIMIR_CAPITAL", NOMBRE_IMPRIMIR_INTERES = "IMPRIMIR_INTERES",
            NOMBRE_IMPRIMIR_COMISION = "IMPRIMIR_COMISION", NOMBRE_IMPRIMIR_SEGUROS = "IMPRIMIR_SEGUROS",
            NOMBRE_IMPRIMIR_MORA = "IMPRIMIR_MORA",NOMBRE_IMPRIMIR_CARGO = "IMPRIMIR_CARGO",
            NOMBRE_IMPRIMIR_CUOTAS_PAGADAS = "IMPRIMIR_CUOTAS_PAGADAS", NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE = "IMPRIMIR_CUOTAS_PENDIENTE",
            NOMBRE_IMPRIMIR_CUOTAS_ATRASO = "IMPRIMIR_CUOTAS_ATRASO", NOMBRE_COBRADOR = "COBRADOR";


    /**
     * Cursor positions for the columns above. Every query method refreshes them from its own
     * cursor just before mapping rows. They are static, so all instances share them, and
     * cursorToUsuario reads them. A column missing from the result gets -1 here.
     */
    public static int INDEX_CODIGO, INDEX_USUARIO, INDEX_NOMBRE, INDEX_CLAVE, INDEX_CODIGO_CAJERO, INDEX_SUCURSAL,
            INDEX_EMPRESA, INDEX_RNC, INDEX_DIRECCION, INDEX_TELEFONO;

    public static int INDEX_CANCELAR, INDEX_REIMPRIMIR, INDEX_IMPRIMIRNOTA, INDEX_IMPRIMIRBALANCE,
            INDEX_IMPRIMIRNOTAMOVIL, INDEX_ENVIARDATOSAUTO, INDEX_FORMATORECIBO,INDEX_TELEFONO2,
            INDEX_IMPRIMIR_CAPITAL, INDEX_IMPRIMIR_INTERES, INDEX_IMPRIMIR_COMISION, INDEX_IMPRIMIR_SEGUROS,
            INDEX_IMPRIMIR_MORA, INDEX_IMPRIMIR_CARGO, INDEX_IMPRIMIR_CUOTAS_PAGADAS, INDEX_IMPRIMIR_CUOTAS_PENDIENTE,
            INDEX_IMPRIMIR_CUOTAS_ATRASO, INDEX_COBRADOR;



    public UsuariosDataSource(Context context) {
        // The table name is read from the string resources at construction, so a single base-class
        // helper serves whatever table that resource names.
        super(context, context.getResources().getString(R.string.nombre_tabla_usuarios));
    }

    // Doubles single quotes so a value can be placed inside a SQL string literal
    private static String escapar(String valor) {
        // Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside '...'. A null
        // passes through unchanged, and when concatenated or formatted it turns into the literal
        // text null between the quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    public void insertarUsuarios(ArrayList<Usuario> list) {
        // Upserts each user in list order. Every element costs one existence query plus one insert
        // or update. A duplicate code later in the list overwrites the row written by the earlier
        // one. A null list throws on size().
        for (int i = 0; i < list.size(); i++) {
            insertarUsuario(list.get(i));
        }
    }

    public void insertarUsuario(Usuario usuario) {
        // The key condition is built from the code alone, so two users are the same record exactly
        // when their codes are equal, whatever the other fields hold.
        String condicion = NOMBRE_CODIGO + " = '" + escapar(usuario.getCodigo()) + "'";
        // An existing row is routed to actualizarUsuario, which rewrites all columns. Only a new
        // code reaches the plain insert.
        if (exists(condicion)) {
            actualizarUsuario(usuario);
        } else {
            ContentValues values = getContentValues(usuario);
            insert(values);
        }
    }

    public void actualizarUsuario(Usuario usuario) {
        // Uses the same code-only condition as insertarUsuario, so every row carrying this code
        // receives the full set of 28 values from getContentValues.
        String condicion = NOMBRE_CODIGO + " = '" + escapar(usuario.getCodigo()) + "'";
        ContentValues values = getContentValues(usuario);
        update(values, condicion);
    }

    public Usuario getUsuario(String usuario, String clave) {
        Usuario _usuario = null;
        // Login lookup. lower() on both sides makes the user name match case-insensitively, while
        // the password must match exactly. For example, Admin matches a stored admin, but clave
        // Abc does not match abc. SQLite's lower() folds only ASCII letters.
        Cursor cursor = execute(String.format("SELECT * FROM %s WHERE lower(%s)=lower('%s') and %s='%s'",
                getTableName(), NOMBRE_USUARIO, escapar(usuario), NOMBRE_CLAVE, escapar(clave)));
        // The indexes must be taken from this cursor before cursorToUsuario runs, because that
        // method reads only the static fields.
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_CLAVE = cursor.getColumnIndex(NOMBRE_CLAVE);
        INDEX_CODIGO_CAJERO = cursor.getColumnIndex(NOMBRE_CODIGO_CAJERO);
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);
        INDEX_EMPRESA = cursor.getColumnIndex(NOMBRE_EMPRESA);
        INDEX_RNC = cursor.getColumnIndex(NOMBRE_RNC);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_REIMPRIMIR = cursor.getColumnIndex(NOMBRE_REIMPRIMIR);
        INDEX_CANCELAR = cursor.getColumnIndex(NOMBRE_CANCELAR);
        INDEX_IMPRIMIRNOTA = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTA);
        INDEX_IMPRIMIRBALANCE = cursor.getColumnIndex(NOMBRE_IMPRIMIRBALANCE);
        INDEX_IMPRIMIRNOTAMOVIL = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTAMOVIL);
        INDEX_ENVIARDATOSAUTO = cursor.getColumnIndex(NOMBRE_ENVIARDATOSAUTO);
        INDEX_FORMATORECIBO = cursor.getColumnIndex(NOMBRE_FORMATORECIBO);
        INDEX_TELEFONO2 = cursor.getColumnIndex(NOMBRE_TELEFONO2);
        INDEX_IMPRIMIR_CAPITAL = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CAPITAL);
        INDEX_IMPRIMIR_INTERES = cursor.getColumnIndex(NOMBRE_IMPRIMIR_INTERES);
        INDEX_IMPRIMIR_COMISION = cursor.getColumnIndex(NOMBRE_IMPRIMIR_COMISION);
        INDEX_IMPRIMIR_SEGUROS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_SEGUROS);
        INDEX_IMPRIMIR_MORA = cursor.getColumnIndex(NOMBRE_IMPRIMIR_MORA);
        INDEX_IMPRIMIR_CARGO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CARGO);
        INDEX_IMPRIMIR_CUOTAS_PAGADAS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PAGADAS);
        INDEX_IMPRIMIR_CUOTAS_PENDIENTE = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE);
        INDEX_IMPRIMIR_CUOTAS_ATRASO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_ATRASO);
        INDEX_COBRADOR = cursor.getColumnIndex(NOMBRE_COBRADOR);
        try {
            // Only the first matching row is returned. No match leaves the result null.
            if (cursor.moveToFirst()) {
                _usuario = cursorToUsuario(cursor);
            }
        } finally {
            // The finally block closes the cursor even when mapping a row throws.
            cursor.close();
        }
        return _usuario;
    }

    /**
     * Finds a user by password alone. A result is returned only when exactly one row matches.
     */
    public Usuario getUsuario(String clave) {
        Usuario _usuario = null;
        // The password is escaped the same way as in the login query, so a quote in it cannot end
        // the string literal early.
        Cursor cursor = execute(String.format("SELECT * FROM %s WHERE %s='%s'",
                getTableName(), NOMBRE_CLAVE, escapar(clave)));
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_CLAVE = cursor.getColumnIndex(NOMBRE_CLAVE);
        INDEX_CODIGO_CAJERO = cursor.getColumnIndex(NOMBRE_CODIGO_CAJERO);
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);
        INDEX_EMPRESA = cursor.getColumnIndex(NOMBRE_EMPRESA);
        INDEX_RNC = cursor.getColumnIndex(NOMBRE_RNC);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_REIMPRIMIR = cursor.getColumnIndex(NOMBRE_REIMPRIMIR);
        INDEX_CANCELAR = cursor.getColumnIndex(NOMBRE_CANCELAR);
        INDEX_IMPRIMIRNOTA = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTA);
        INDEX_IMPRIMIRBALANCE = cursor.getColumnIndex(NOMBRE_IMPRIMIRBALANCE);
        INDEX_IMPRIMIRNOTAMOVIL = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTAMOVIL);
        INDEX_ENVIARDATOSAUTO = cursor.getColumnIndex(NOMBRE_ENVIARDATOSAUTO);
        INDEX_FORMATORECIBO = cursor.getColumnIndex(NOMBRE_FORMATORECIBO);
        INDEX_TELEFONO2 = cursor.getColumnIndex(NOMBRE_TELEFONO2);
        INDEX_IMPRIMIR_CAPITAL = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CAPITAL);
        INDEX_IMPRIMIR_INTERES = cursor.getColumnIndex(NOMBRE_IMPRIMIR_INTERES);
        INDEX_IMPRIMIR_COMISION = cursor.getColumnIndex(NOMBRE_IMPRIMIR_COMISION);
        INDEX_IMPRIMIR_SEGUROS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_SEGUROS);
        INDEX_IMPRIMIR_MORA = cursor.getColumnIndex(NOMBRE_IMPRIMIR_MORA);
        INDEX_IMPRIMIR_CARGO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CARGO);
        INDEX_IMPRIMIR_CUOTAS_PAGADAS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PAGADAS);
        INDEX_IMPRIMIR_CUOTAS_PENDIENTE = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE);
        INDEX_IMPRIMIR_CUOTAS_ATRASO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_ATRASO);
        INDEX_COBRADOR = cursor.getColumnIndex(NOMBRE_COBRADOR);
        try {
            if (cursor.moveToFirst()) {
                // moveToFirst rules out zero rows, and this count check rules out two or more. For
                // example, two users sharing clave 1234 give null rather than either user.
                if(cursor.getCount()<=1)
                    _usuario = cursorToUsuario(cursor);
            }
        } finally {
            cursor.close();
        }
        return _usuario;
    }

    /**
     * Returns whichever row SQLite yields first for the table. There is no ORDER BY, so the choice
     * is not tied to any column value.
     */
    public Usuario getUsuarioConfig() {
        Usuario _usuario = null;
        // LIMIT 1 keeps the cursor at no more than one row, so the count check below passes
        // whenever any row exists. An empty table returns null.
        Cursor cursor = execute(String.format("SELECT * FROM %s LIMIT 1",
                getTableName()));
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_CLAVE = cursor.getColumnIndex(NOMBRE_CLAVE);
        INDEX_CODIGO_CAJERO = cursor.getColumnIndex(NOMBRE_CODIGO_CAJERO);
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);
        INDEX_EMPRESA = cursor.getColumnIndex(NOMBRE_EMPRESA);
        INDEX_RNC = cursor.getColumnIndex(NOMBRE_RNC);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_REIMPRIMIR = cursor.getColumnIndex(NOMBRE_REIMPRIMIR);
        INDEX_CANCELAR = cursor.getColumnIndex(NOMBRE_CANCELAR);
        INDEX_IMPRIMIRNOTA = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTA);
        INDEX_IMPRIMIRBALANCE = cursor.getColumnIndex(NOMBRE_IMPRIMIRBALANCE);
        INDEX_IMPRIMIRNOTAMOVIL = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTAMOVIL);
        INDEX_ENVIARDATOSAUTO = cursor.getColumnIndex(NOMBRE_ENVIARDATOSAUTO);
        INDEX_FORMATORECIBO = cursor.getColumnIndex(NOMBRE_FORMATORECIBO);
        INDEX_TELEFONO2 = cursor.getColumnIndex(NOMBRE_TELEFONO2);
        INDEX_IMPRIMIR_CAPITAL = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CAPITAL);
        INDEX_IMPRIMIR_INTERES = cursor.getColumnIndex(NOMBRE_IMPRIMIR_INTERES);
        INDEX_IMPRIMIR_COMISION = cursor.getColumnIndex(NOMBRE_IMPRIMIR_COMISION);
        INDEX_IMPRIMIR_SEGUROS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_SEGUROS);
        INDEX_IMPRIMIR_MORA = cursor.getColumnIndex(NOMBRE_IMPRIMIR_MORA);
        INDEX_IMPRIMIR_CARGO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CARGO);
        INDEX_IMPRIMIR_CUOTAS_PAGADAS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PAGADAS);
        INDEX_IMPRIMIR_CUOTAS_PENDIENTE = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE);
        INDEX_IMPRIMIR_CUOTAS_ATRASO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_ATRASO);
        INDEX_COBRADOR = cursor.getColumnIndex(NOMBRE_COBRADOR);
        try {
            if (cursor.moveToFirst()) {
                if(cursor.getCount()<=1)
                    _usuario = cursorToUsuario(cursor);
            }
        } finally {
            cursor.close();
        }
        return _usuario;
    }


    /**
     * Lists the users of one branch that have a name, sorted by name ignoring case. The result is
     * an empty list, never null, when nothing matches.
     */
    public ArrayList<Usuario> getUsuarios(String sucursal) {
        ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
        // NOMBRE != '' also drops rows whose name is NULL, because comparing NULL yields NULL
        // rather than true. COLLATE NOCASE sorts ana and Beto as if both were lower case.
        Cursor cursor = execute(String.format("SELECT * FROM %s WHERE %s = '%s' AND %s != '' " +
                "ORDER BY %s COLLATE NOCASE ASC", getTableName(), NOMBRE_SUCURSAL, escapar(sucursal), NOMBRE_NOMBRE,
                NOMBRE_NOMBRE));
        INDEX_CODIGO = cursor.getColumnIndex(NOMBRE_CODIGO);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_CLAVE = cursor.getColumnIndex(NOMBRE_CLAVE);
        INDEX_CODIGO_CAJERO = cursor.getColumnIndex(NOMBRE_CODIGO_CAJERO);
        INDEX_SUCURSAL = cursor.getColumnIndex(NOMBRE_SUCURSAL);
        INDEX_EMPRESA = cursor.getColumnIndex(NOMBRE_EMPRESA);
        INDEX_RNC = cursor.getColumnIndex(NOMBRE_RNC);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_REIMPRIMIR = cursor.getColumnIndex(NOMBRE_REIMPRIMIR);
        INDEX_CANCELAR = cursor.getColumnIndex(NOMBRE_CANCELAR);
        INDEX_IMPRIMIRNOTA = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTA);
        INDEX_IMPRIMIRBALANCE = cursor.getColumnIndex(NOMBRE_IMPRIMIRBALANCE);
        INDEX_IMPRIMIRNOTAMOVIL = cursor.getColumnIndex(NOMBRE_IMPRIMIRNOTAMOVIL);
        INDEX_ENVIARDATOSAUTO = cursor.getColumnIndex(NOMBRE_ENVIARDATOSAUTO);
        INDEX_FORMATORECIBO = cursor.getColumnIndex(NOMBRE_FORMATORECIBO);
        INDEX_TELEFONO2 = cursor.getColumnIndex(NOMBRE_TELEFONO2);
        INDEX_IMPRIMIR_CAPITAL = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CAPITAL);
        INDEX_IMPRIMIR_INTERES = cursor.getColumnIndex(NOMBRE_IMPRIMIR_INTERES);
        INDEX_IMPRIMIR_COMISION = cursor.getColumnIndex(NOMBRE_IMPRIMIR_COMISION);
        INDEX_IMPRIMIR_SEGUROS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_SEGUROS);
        INDEX_IMPRIMIR_MORA = cursor.getColumnIndex(NOMBRE_IMPRIMIR_MORA);
        INDEX_IMPRIMIR_CARGO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CARGO);
        INDEX_IMPRIMIR_CUOTAS_PAGADAS = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PAGADAS);
        INDEX_IMPRIMIR_CUOTAS_PENDIENTE = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE);
        INDEX_IMPRIMIR_CUOTAS_ATRASO = cursor.getColumnIndex(NOMBRE_IMPRIMIR_CUOTAS_ATRASO);
        INDEX_COBRADOR = cursor.getColumnIndex(NOMBRE_COBRADOR);
        try {
            // Walks every row from first to last. moveToFirst returning false on an empty result
            // skips the loop entirely.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    usuarios.add(cursorToUsuario(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        return usuarios;
    }

    /**
     * Builds a Usuario from the cursor's current row using the static indexes set by the calling
     * query method. The cursor must already be positioned on a row.
     */
    private Usuario cursorToUsuario(Cursor cursor) {
        Usuario usuario = new Usuario();
        usuario.setCodigo(cursor.getString(INDEX_CODIGO));
        usuario.setUsuario(cursor.getString(INDEX_USUARIO));
        usuario.setNombre(cursor.getString(INDEX_NOMBRE));
        usuario.setClave(cursor.getString(INDEX_CLAVE));
        usuario.setCodigo_cajero(cursor.getString(INDEX_CODIGO_CAJERO));
        usuario.setSucursal(cursor.getString(INDEX_SUCURSAL));
        usuario.setEmpresa(cursor.getString(INDEX_EMPRESA));
        usuario.setRnc(cursor.getString(INDEX_RNC));
        usuario.setDireccion(cursor.getString(INDEX_DIRECCION));
        usuario.setTelefono(cursor.getString(INDEX_TELEFONO));
        // A flag is true only when the stored integer equals 1. A stored 0 or any other number,
        // such as 2, reads as false.
        usuario.setReimprimir(cursor.getInt(INDEX_REIMPRIMIR) == 1);
        usuario.setCancelar(cursor.getInt(INDEX_CANCELAR) == 1);
        usuario.setImprimirnota(cursor.getInt(INDEX_IMPRIMIRNOTA) == 1);
        usuario.setImprimirbalance(cursor.getInt(INDEX_IMPRIMIRBALANCE) == 1);
        usuario.setImprimirnotamovil(cursor.getInt(INDEX_IMPRIMIRNOTAMOVIL) == 1);
        usuario.setEnviardatosauto(cursor.getInt(INDEX_ENVIARDATOSAUTO) == 1);
        // FORMATORECIBO is kept as text, unlike the flag columns around it.
        usuario.setFormatorecibo(cursor.getString(INDEX_FORMATORECIBO));
        usuario.setTelefono2(cursor.getString(INDEX_TELEFONO2));
        usuario.setImprimir_capital(cursor.getInt(INDEX_IMPRIMIR_CAPITAL) == 1);
        usuario.setImprimir_interes(cursor.getInt(INDEX_IMPRIMIR_INTERES) == 1);
        usuario.setImprimir_comision(cursor.getInt(INDEX_IMPRIMIR_COMISION) == 1);
        usuario.setImprimir_seguros(cursor.getInt(INDEX_IMPRIMIR_SEGUROS) == 1);
        usuario.setImprimir_mora(cursor.getInt(INDEX_IMPRIMIR_MORA) == 1);
        usuario.setImprimir_cargo(cursor.getInt(INDEX_IMPRIMIR_CARGO) == 1);
        usuario.setImprimir_cuotas_pagadas(cursor.getInt(INDEX_IMPRIMIR_CUOTAS_PAGADAS) == 1);
        usuario.setImprimir_cuotas_pendiente(cursor.getInt(INDEX_IMPRIMIR_CUOTAS_PENDIENTE) == 1);
        usuario.setImprimir_cuotas_atraso(cursor.getInt(INDEX_IMPRIMIR_CUOTAS_ATRASO) == 1);
        usuario.setCobrador(cursor.getString(INDEX_COBRADOR));
        return usuario;

    }

    /**
     * Builds the column-to-value map used by both the single insert and the update. Every one of
     * the 28 columns is always included, so an update overwrites all of them.
     */
    private ContentValues getContentValues(Usuario usuario) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE_CODIGO, usuario.getCodigo());
        values.put(NOMBRE_USUARIO, usuario.getUsuario());
        values.put(NOMBRE_NOMBRE, usuario.getNombre());
        values.put(NOMBRE_CLAVE, usuario.getClave());
        values.put(NOMBRE_CODIGO_CAJERO, usuario.getCodigo_cajero());
        values.put(NOMBRE_SUCURSAL, usuario.getSucursal());
        values.put(NOMBRE_EMPRESA, usuario.getEmpresa());
        values.put(NOMBRE_RNC, usuario.getRnc());
        values.put(NOMBRE_DIRECCION, usuario.getDireccion());
        values.put(NOMBRE_TELEFONO, usuario.getTelefono());
        // Boolean getters are stored as Boolean values here. cursorToUsuario expects them to come
        // back as the integer 1 for true.
        values.put(NOMBRE_REIMPRIMIR, usuario.isReimprimir());
        values.put(NOMBRE_CANCELAR, usuario.isCancelar());
        values.put(NOMBRE_IMPRIMIRNOTA, usuario.isImprimirnota());
        values.put(NOMBRE_IMPRIMIRBALANCE, usuario.isImprimirbalance());
        values.put(NOMBRE_IMPRIMIRNOTAMOVIL, usuario.isImprimirnotamovil());
        values.put(NOMBRE_ENVIARDATOSAUTO, usuario.isEnviardatosauto());
        values.put(NOMBRE_FORMATORECIBO, usuario.getFormatorecibo());
        values.put(NOMBRE_TELEFONO2, usuario.getTelefono2());
        values.put(NOMBRE_IMPRIMIR_CAPITAL, usuario.isImprimir_capital());
        values.put(NOMBRE_IMPRIMIR_INTERES, usuario.isImprimir_interes());
        values.put(NOMBRE_IMPRIMIR_COMISION, usuario.isImprimir_comision());
        values.put(NOMBRE_IMPRIMIR_SEGUROS, usuario.isImprimir_seguros());
        values.put(NOMBRE_IMPRIMIR_MORA, usuario.isImprimir_mora());
        values.put(NOMBRE_IMPRIMIR_CARGO, usuario.isImprimir_cargo());
        values.put(NOMBRE_IMPRIMIR_CUOTAS_PAGADAS, usuario.isImprimir_cuotas_pagadas());
        values.put(NOMBRE_IMPRIMIR_CUOTAS_PENDIENTE, usuario.isImprimir_cuotas_pendiente());
        values.put(NOMBRE_IMPRIMIR_CUOTAS_ATRASO, usuario.isImprimir_cuotas_atraso());
        values.put(NOMBRE_COBRADOR, usuario.getCobrador());
        return values;
    }

    public void setUsuarios(ArrayList<Usuario> usuarios){
        // A null or empty list leaves the table as it is. Only a non-empty list triggers the
        // delete-then-insert replacement.
        if(usuarios!=null&&usuarios.size()>0){
            // Removing every row first means users missing from the new list disappear. Insertion
            // then needs no existence checks per user.
            deleteAll();
            insert(usuarios);
        }
    }

    public void insert(ArrayList<Usuario> list){
        // Uses the base class's bulk path with 28 parameters. For each element of list, the base
        // class hands this listener a statement to fill. Bind positions are 1-based and must
        // follow the placeholder order of that statement.
        insertBulk(list, 28, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement statement, Object object) {
                // The listener receives each list element as a plain Object, so it must be cast
                // back to Usuario.
                Usuario usuario = (Usuario) object;
                // bindString rejects a null value with IllegalArgumentException, so every text
                // field must be non-null on this path. The ContentValues path accepts nulls.
                statement.bindString(1, usuario.getCodigo());
                statement.bindString(2, usuario.getUsuario());
                statement.bindString(3, usuario.getNombre());
                statement.bindString(4, usuario.getClave());
                statement.bindString(5, usuario.getCodigo_cajero());
                statement.bindString(6, usuario.getSucursal());
                statement.bindString(7, usuario.getEmpresa());
                statement.bindString(8, usuario.getRnc());
                statement.bindString(9, usuario.getDireccion());
                statement.bindString(10, usuario.getTelefono());
                // Flags are written explicitly as 1 or 0, which matches the == 1 test in
                // cursorToUsuario.
                statement.bindLong(11, usuario.isReimprimir() ? 1 : 0);
                statement.bindLong(12, usuario.isCancelar() ? 1 : 0);
                statement.bindLong(13, usuario.isImprimirnota() ? 1 : 0);
                statement.bindLong(14, usuario.isImprimirbalance() ? 1 : 0);
                statement.bindLong(15, usuario.isImprimirnotamovil() ? 1 : 0);
                statement.bindLong(16, usuario.isEnviardatosauto() ? 1 : 0);
                statement.bindString(17, usuario.getFormatorecibo());
                statement.bindString(18, usuario.getTelefono2());
                statement.bindLong(19, usuario.isImprimir_capital() ? 1 : 0);
                statement.bindLong(20, usuario.isImprimir_interes() ? 1 : 0);
                statement.bindLong(21, usuario.isImprimir_comision() ? 1 : 0);
                statement.bindLong(22, usuario.isImprimir_seguros() ? 1 : 0);
                statement.bindLong(23, usuario.isImprimir_mora() ? 1 : 0);
                statement.bindLong(24, usuario.isImprimir_cargo() ? 1 : 0);
                statement.bindLong(25, usuario.isImprimir_cuotas_pagadas() ? 1 : 0);
                statement.bindLong(26, usuario.isImprimir_cuotas_pendiente() ? 1 : 0);
                statement.bindLong(27, usuario.isImprimir_cuotas_atraso() ? 1 : 0);
                // Position 28 is the last parameter and must agree with the count of 28 passed to
                // insertBulk.
                statement.bindString(28, usuario.getCobrador());
            }
        });
    }
}
