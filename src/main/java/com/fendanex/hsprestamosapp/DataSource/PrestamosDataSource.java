/*
 * Keeps loan records in a SQLite table whose name comes from a string resource, converting each
 * row to a Prestamo and back through named columns. Loan lists are read through
 * getPrestamosFromWhere or getCobrosParaHoy. Each one stores the cursor's column positions in the
 * shared static INDEX fields and builds objects with cursorToObject. It then calls
 * setValoresAtrasadosCuotas, which replaces the stored balances with figures recomputed as of
 * today from the CUOTAS_PRESTAMOS, CUOTAS_PAGOS and PAGOS_ENVIO tables. Writes either upsert one
 * loan by its PRESTAMO key or delete rows and bulk-insert a list. Text values are concatenated
 * into SQL with their single quotes doubled.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

/**
 * Inherits the query, insert, update and delete helpers used below. Statements on the loan table
 * go through getTableName(), while the installment and payment tables are named directly inside
 * the SQL text.
 */
public class PrestamosDataSource extends DataBaseSqliteSingleton {

    /**
     * Column names of the loan table, used as ContentValues keys, as cursor lookup names and
     * inside hand-built SQL, so renaming one affects all three uses. Columns of the related
     * tables, such as CUOTA, PAGO, MORA and CARGO, are written as literals in the queries instead.
     */
    private static String NOMBRE_PRESTAMO = "PRESTAMO";
    private static String NOMBRE_CLIENTE = "CLIENTE";
    private static String NOMBRE_NOMBRE = "NOMBRE";
    private static String NOMBRE_TELEFONO = "TELEFONO";
    private static String NOMBRE_CELULAR = "CELULAR";
    private static String NOMBRE_NOMBRE_GARANTE = "NOMBRE_GARANTE";
    private static String NOMBRE_TELEFONO_GARANTE = "TELEFONO_GARANTE";
    private static String NOMBRE_FECHA = "FECHA";
    private static String NOMBRE_MONTO = "MONTO";
    private static String NOMBRE_BALANCE = "BALANCE";
    private static String NOMBRE_CUOTAS = "CUOTAS";
    private static String NOMBRE_VALOR_CUOTAS = "VALOR_CUOTAS";
    private static String NOMBRE_TASA = "TASA";
    private static String NOMBRE_PAGADO = "PAGADO";
    private static String NOMBRE_INTERES_PAGADO = "INTERES_PAGADO";
    private static String NOMBRE_MORA_PAGADA = "MORA_PAGADA";
    private static String NOMBRE_FORMA_PAGO = "FORMA_PAGO";
    private static String NOMBRE_GARANTIA = "GARANTIA";
    private static String NOMBRE_ULTIMO_PAGO = "ULTIMO_PAGO";
    private static String NOMBRE_CUOTAS_PAGADAS = "CUOTAS_PAGADAS";
    private static String NOMBRE_CANTIDAD_ATRASADA = "CANTIDAD_ATRASADA";
    private static String NOMBRE_CAPITAL_PENDIENTE = "CAPITAL_PENDIENTE";
    private static String NOMBRE_INTERES_PENDIENTE = "INTERES_PENDIENTE";
    private static String NOMBRE_CARGOS = "CARGOS";
    private static String NOMBRE_MORA_PENDIENTE = "MORA_PENDIENTE";
    private static String NOMBRE_ATRASO = "ATRASO";
    private static String NOMBRE_COMISION = "COMISION";
    private static String NOMBRE_SEGURO = "SEGURO";

    /**
     * These eight columns sit at bind positions 29 to 36 in insert, after the first 28 in
     * declaration order. A new column needs an entry here, in getContentValues, in cursorToObject
     * and in insert, with the bind count raised to match.
     */
    private static String NOMBRE_DIRECCION_CLIENTE = "DIRECCION_CLIENTE";
    private static String NOMBRE_DIRECCION_GARANTE = "DIRECCION_GARANTE";
    private static String NOMBRE_CELULAR_GARANTE = "CELULAR_GARANTE";
    private static String NOMBRE_NOTAPRESTAMO = "NOTAPRESTAMO";
    private static String NOMBRE_INTERES_FUTURO = "INTERES_FUTURO";
    private static String NOMBRE_TOTAL_PAGADO = "TOTAL_PAGADO";
    private static String NOMBRE_FORMA = "FORMA";
    private static String NOMBRE_COBRADOR = "COBRADOR";

    /**
     * Column positions are static, so every instance shares them. getPrestamosFromWhere and
     * getCobrosParaHoy overwrite them from the cursor they just opened. cursorToObject reads
     * positions only from these fields, so it must run against the same cursor that last set them.
     * getColumnIndex yields -1 for a column the cursor lacks.
     */
    private static int INDEX_PRESTAMO;
    private static int INDEX_CLIENTE;
    private static int INDEX_NOMBRE;
    private static int INDEX_TELEFONO;
    private static int INDEX_CELULAR;
    private static int INDEX_NOMBRE_GARANTE;
    private static int INDEX_TELEFONO_GARANTE;
    private static int INDEX_FECHA;
    private static int INDEX_MONTO;
    private static int INDEX_BALANCE;
    private static int INDEX_CUOTAS;
    private static int INDEX_VALOR_CUOTAS;
    private static int INDEX_TASA;
    private static int INDEX_PAGADO;
    private static int INDEX_INTERES_PAGADO;
    private static int INDEX_MORA_PAGADA;
    private static int INDEX_FORMA_PAGO;
    private static int INDEX_GARANTIA;
    private static int INDEX_ULTIMO_PAGO;
    private static int INDEX_CUOTAS_PAGADAS;
    private static int INDEX_CANTIDAD_ATRASADA;
    private static int INDEX_CAPITAL_PENDIENTE;
    private static int INDEX_INTERES_PENDIENTE;
    private static int INDEX_CARGOS;
    private static int INDEX_MORA_PENDIENTE;
    private static int INDEX_ATRASO;
    /**
     * Holds the position of the COMISION column; the field name is used as it stands.
     */
    private static int INDEX_COMINSION;
    private static int INDEX_SEGURO;

    private static int INDEX_DIRECCION_CLIENTE;
    private static int INDEX_DIRECCION_GARANTE;
    private static int INDEX_CELULAR_GARANTE;
    private static int INDEX_NOTAPRESTAMO;
    private static int INDEX_INTERES_FUTURO;
    private static int INDEX_TOTAL_PAGADO;
    private static int INDEX_FORMA;
    private static int INDEX_COBRADOR;

    /**
     * The table name behind getTableName() and the inherited helpers comes from
     * R.string.nombre_tabla_prestamos, so the context must be able to resolve that resource.
     */
    public PrestamosDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_prestamos));
    }

    /**
     * Upserts the loans one by one, so each element costs an existence query and then an update or
     * an insert. An empty list does nothing, and a null list throws on size(). setPrestamos
     * replaces the whole table with a single bulk insert instead.
     */
    public void insertarPrestamos(ArrayList<Prestamo> prestamos) {
        for (int i = 0; i < prestamos.size(); i++) {
            insertarPrestamo(prestamos.get(i));
        }
    }

    /**
     * The key test is PRESTAMO equality: when a row with the same PRESTAMO exists, every mapped
     * column is overwritten, otherwise a new row is added. A null key becomes the text null inside
     * the quotes, so it can only match a stored key spelled that way.
     */
    public void insertarPrestamo(Prestamo prestamo) {
        if (exists(NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "'"))
            actualizarPrestamo(prestamo);
        else
            insert(getContentValues(prestamo));
    }

    /**
     * Writes every column from getContentValues to each row whose PRESTAMO equals the key,
     * including derived ones such as ATRASO and BALANCE. The key column itself is rewritten with
     * the same value.
     */
    public void actualizarPrestamo(Prestamo prestamo) {
        update(getContentValues(prestamo), NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "'");
    }

    /**
     * Passing offset 0 and cantidad 0 makes getPrestamosFromWhere omit LIMIT. The first match is
     * returned with its amounts already recomputed to today. If several rows share the key, the
     * one whose NOMBRE sorts first is returned, and null means no row matched.
     */
    public Prestamo getPrestamo(String prestamo) {
        ArrayList<Prestamo> prestamos = getPrestamosFromWhere(NOMBRE_PRESTAMO + " = '" + texto(prestamo) + "'", 0, 0);

        if (prestamos.size() > 0) {
            return prestamos.get(0);
        } else {
            return null;
        }
    }

    /**
     * Matches the filter as a substring of PRESTAMO, CLIENTE, NOMBRE or FECHA. A null or all-blank
     * filter leaves where null, so every row is returned. Example: filtro O'Neil becomes O''Neil
     * inside '%...%'. The characters % and _ in the filter keep their LIKE wildcard meaning. The
     * filter is used untrimmed, so surrounding spaces must match too.
     */
    public ArrayList<Prestamo> getPrestamos(String filtro, int offset, int cantidad) {

        String where = null;
        if (filtro != null && filtro.trim().length() > 0) {
            // Las comillas simples se duplican para que el texto buscado no rompa la consulta
            String busqueda = filtro.replace("'", "''");

            where = NOMBRE_PRESTAMO + " LIKE '%" + busqueda + "%'" +
                    " OR " + NOMBRE_CLIENTE + " LIKE '%" + busqueda + "%'" +
                    " OR " + NOMBRE_NOMBRE + " LIKE '%" + busqueda + "%'" +
                    " OR " + NOMBRE_FECHA + " LIKE '%" + busqueda + "%'";
        }
        return getPrestamosFromWhere(where, offset, cantidad);
    }

    /**
     * Lists loans that have at least one installment dated from desde to hasta, both inclusive,
     * with more than 0.01 still owed on it. usuario must not be null because trim() is called on
     * it. A blank value applies no collector filter; otherwise only loan rows whose COBRADOR
     * equals it are kept.
     */
    public ArrayList<Prestamo> getCobrosParaHoy(String desde, String hasta, String usuario) {
        // NOCASE makes the client-name order ignore letter case.
        String campoOrderBy = NOMBRE_NOMBRE + " COLLATE NOCASE";
        String where = "";

        if (!usuario.trim().isEmpty()) {
            where = " AND " + NOMBRE_COBRADOR + " = '" + texto(usuario) + "'";
        }
        // The inner query groups installments by CUOTA and loan and subtracts everything in
        // CUOTAS_PAGOS for that installment, whatever the payment date. IFNULL turns an
        // installment with no payments into a zero subtraction. Example: capital 100 and interest
        // 20, with payments of 60 capital and 20 interest, leave 40; that is above 0.01, so the
        // loan is listed. A fully paid installment leaves 0 and is skipped. FECHA is compared with
        // desde and hasta as text. The collector condition follows the closing IN parenthesis, so
        // it applies to the loan table row.
        String sql = "SELECT * FROM " + getTableName() +
                " WHERE " + NOMBRE_PRESTAMO + " in (SELECT " + NOMBRE_PRESTAMO +
                " FROM (" +
                "SELECT cuoPre." + NOMBRE_PRESTAMO + ", cuoPre." + NOMBRE_FECHA +
                ", (cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE +
                ", (cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE +
                ", (cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION +
                ", (cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO +
                ", (cuoPre.MORA - SUM(IFNULL(cuoPag.MORA, 0))) AS MORA" +
                " FROM CUOTAS_PRESTAMOS cuoPre" +
                " LEFT JOIN CUOTAS_PAGOS cuoPag on cuoPre.CUOTA = cuoPag.CUOTA AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre.FECHA >= '" + texto(desde) + "' AND cuoPre.FECHA <= '" + texto(hasta) + "'" +
                " GROUP BY cuoPre.CUOTA, cuoPre." + NOMBRE_PRESTAMO +
                ") m " +
                "WHERE (m.CAPITAL_PENDIENTE + m.INTERES_PENDIENTE + m.COMISION + m.SEGURO + m.MORA) > 0.01)" +
                where + " ORDER BY " + campoOrderBy + " ASC";

        ArrayList<Prestamo> prestamos = new ArrayList<>();

        // SELECT * returns the loan table's own columns, so the index fields are refreshed from
        // this cursor before cursorToObject reads it.
        Cursor result = execute(sql);
        INDEX_PRESTAMO = result.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_CLIENTE = result.getColumnIndex(NOMBRE_CLIENTE);
        INDEX_NOMBRE = result.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_TELEFONO = result.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_CELULAR = result.getColumnIndex(NOMBRE_CELULAR);
        INDEX_NOMBRE_GARANTE = result.getColumnIndex(NOMBRE_NOMBRE_GARANTE);
        INDEX_TELEFONO_GARANTE = result.getColumnIndex(NOMBRE_TELEFONO_GARANTE);
        INDEX_FECHA = result.getColumnIndex(NOMBRE_FECHA);
        INDEX_MONTO = result.getColumnIndex(NOMBRE_MONTO);
        INDEX_BALANCE = result.getColumnIndex(NOMBRE_BALANCE);
        INDEX_CUOTAS = result.getColumnIndex(NOMBRE_CUOTAS);
        INDEX_VALOR_CUOTAS = result.getColumnIndex(NOMBRE_VALOR_CUOTAS);
        INDEX_TASA = result.getColumnIndex(NOMBRE_TASA);
        INDEX_PAGADO = result.getColumnIndex(NOMBRE_PAGADO);
        INDEX_INTERES_PAGADO = result.getColumnIndex(NOMBRE_INTERES_PAGADO);
        INDEX_MORA_PAGADA = result.getColumnIndex(NOMBRE_MORA_PAGADA);
        INDEX_FORMA_PAGO = result.getColumnIndex(NOMBRE_FORMA_PAGO);
        INDEX_GARANTIA = result.getColumnIndex(NOMBRE_GARANTIA);
        INDEX_ULTIMO_PAGO = result.getColumnIndex(NOMBRE_ULTIMO_PAGO);
        INDEX_CUOTAS_PAGADAS = result.getColumnIndex(NOMBRE_CUOTAS_PAGADAS);
        INDEX_CANTIDAD_ATRASADA = result.getColumnIndex(NOMBRE_CANTIDAD_ATRASADA);
        INDEX_CAPITAL_PENDIENTE = result.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE);
        INDEX_INTERES_PENDIENTE = result.getColumnIndex(NOMBRE_INTERES_PENDIENTE);
        INDEX_CARGOS = result.getColumnIndex(NOMBRE_CARGOS);
        INDEX_MORA_PENDIENTE = result.getColumnIndex(NOMBRE_MORA_PENDIENTE);
        INDEX_ATRASO = result.getColumnIndex(NOMBRE_ATRASO);
        INDEX_COMINSION = result.getColumnIndex(NOMBRE_COMISION);
        INDEX_SEGURO = result.getColumnIndex(NOMBRE_SEGURO);
        INDEX_DIRECCION_CLIENTE = result.getColumnIndex(NOMBRE_DIRECCION_CLIENTE);
        INDEX_DIRECCION_GARANTE = result.getColumnIndex(NOMBRE_DIRECCION_GARANTE);
        INDEX_CELULAR_GARANTE = result.getColumnIndex(NOMBRE_CELULAR_GARANTE);
        INDEX_NOTAPRESTAMO = result.getColumnIndex(NOMBRE_NOTAPRESTAMO);
        INDEX_INTERES_FUTURO = result.getColumnIndex(NOMBRE_INTERES_FUTURO);
        INDEX_TOTAL_PAGADO = result.getColumnIndex(NOMBRE_TOTAL_PAGADO);
        INDEX_FORMA = result.getColumnIndex(NOMBRE_FORMA);
        INDEX_COBRADOR = result.getColumnIndex(NOMBRE_COBRADOR);

        try {

            // The date is read once, so every loan in the list is recalculated against the same
            // day.
            String hoy = UtilAyuda.getFechaSQLITE();
            if (result.moveToFirst()) {
                while (result.isAfterLast() == false) {
                    Prestamo prestamo = cursorToObject(result);
                    // Every loan here is flagged as having installments without checking
                    // CUOTAS_PRESTAMOS. setValoresAtrasadosCuotas does not read this flag; only
                    // setValoresAtrasadosCuotas2 does.
                    prestamo.setConCuotas(true);
                    // Replaces the stored pending, overdue and paid figures with values as of hoy,
                    // at the cost of two more queries per loan.
                    setValoresAtrasadosCuotas(prestamo, hoy);
                    prestamos.add(prestamo);
                    result.moveToNext();
                }
            }

        } finally {
            result.close();
        }

        return prestamos;
    }

    /**
     * Counts the same set of loans that getCobrosParaHoy returns for the same arguments by
     * repeating its SQL under COUNT. Both statements must change together, or the count and the
     * list will disagree. usuario must not be null here either.
     */
    public int getCountCobrosHoy(String desde, String hasta, String usuario) {

        String where = "";

        if (!usuario.trim().isEmpty()) {
            where = " AND " + NOMBRE_COBRADOR + " = '" + texto(usuario) + "'";
        }

        String sql = "SELECT COUNT(" + NOMBRE_PRESTAMO + ") AS COUNT FROM " + getTableName() +
                " WHERE " + NOMBRE_PRESTAMO + " in (SELECT " + NOMBRE_PRESTAMO +
                " FROM (" +
                "SELECT cuoPre." + NOMBRE_PRESTAMO + ", cuoPre." + NOMBRE_FECHA +
                ", (cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE +
                ", (cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE +
                ", (cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION +
                ", (cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO +
                ", (cuoPre.MORA - SUM(IFNULL(cuoPag.MORA, 0))) AS MORA" +
                " FROM CUOTAS_PRESTAMOS cuoPre" +
                " LEFT JOIN CUOTAS_PAGOS cuoPag on cuoPre.CUOTA = cuoPag.CUOTA AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre.FECHA >= '" + texto(desde) + "' AND cuoPre.FECHA <= '" + texto(hasta) + "'" +
                " GROUP BY cuoPre.CUOTA, cuoPre." + NOMBRE_PRESTAMO +
                ") m " +
                "WHERE (m.CAPITAL_PENDIENTE + m.INTERES_PENDIENTE + m.COMISION + m.SEGURO + m.MORA) > 0.01)" +
                where + " ORDER BY " + NOMBRE_NOMBRE + " COLLATE NOCASE ASC";
        Cursor result = execute(sql);

        int count = 0;
        try {

            if (result.moveToFirst()) {
                // An aggregate without GROUP BY yields one row even when nothing matches, so count
                // is read from the COUNT alias and is 0 in that case.
                count = result.getInt(result.getColumnIndex("COUNT"));
            }
        } finally {
            result.close();
        }

        return count;
    }

    /**
     * Returns the accent color from resources when PAGOS_ENVIO holds at least one payment for the
     * loan between desde and hasta. Otherwise it returns the int
     * android.R.attr.activatedBackgroundIndicator. date() cuts FECHA to its day part, so a payment
     * recorded at any time on the hasta day still counts. LIMIT 1 stops at the first match because
     * only existence matters.
     */
    private int getEstadoPrestamo(String prestamo, String desde, String hasta) {
        Cursor cursor = execute("SELECT PRESTAMO FROM PAGOS_ENVIO WHERE " + NOMBRE_PRESTAMO + "='" + texto(prestamo) + "' AND date(FECHA) >= '" + texto(desde) + "' AND date(FECHA) <= '" + texto(hasta) + "' LIMIT 1");
        int estado = android.R.attr.activatedBackgroundIndicator;
        if (cursor.moveToFirst()) {
            estado = getContext().getResources().getColor(R.color.colorAccent);
        }
        cursor.close();
        return estado;
    }

    /**
     * Recomputes a loan's figures as of hoy from the *Original fields that cursorToObject
     * captured, so the loan must come from that method or have them set. Each run starts from
     * those originals, so running it again on the same data gives the same result rather than
     * adding payments twice. The first query sets pending amounts, installment counts and future
     * interest. The second sets paid totals, last payment, remaining charges, overdue total and
     * the state color.
     */
    public void setValoresAtrasadosCuotas(Prestamo prestamo, String hoy) {

        // Inner query m yields one row per installment of this loan except CUOTA 0. Each row holds
        // the installment amounts minus what CUOTAS_PAGOS holds for it from payments in
        // PAGOS_ENVIO dated on or before hoy. The outer query keeps installments still owing over
        // 0.01. CANPEN counts them and CANATR counts those due by hoy. The pending sums cover only
        // the due ones, and INTERES_FUTURO sums the interest of those not yet due. Example: one
        // open installment due earlier (capital 50, interest 10) and two later ones (interest 8
        // each) give CANPEN 3, CANATR 1, capital 50, interest 10 and INTERES_FUTURO 16.
        Cursor result = execute("SELECT COUNT(CUOTA) AS CANPEN, " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN 1 ELSE 0 END) AS CANATR, " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN " + NOMBRE_CAPITAL_PENDIENTE + " ELSE 0 END) AS " + NOMBRE_CAPITAL_PENDIENTE + ", " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN " + NOMBRE_INTERES_PENDIENTE + " ELSE 0 END) AS " + NOMBRE_INTERES_PENDIENTE + ", " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN " + NOMBRE_COMISION + " ELSE 0 END) AS " + NOMBRE_COMISION + ", " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN " + NOMBRE_SEGURO + " ELSE 0 END) AS " + NOMBRE_SEGURO + ", " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN MORA ELSE 0 END) AS " + NOMBRE_MORA_PENDIENTE + ", " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN 0 ELSE " + NOMBRE_INTERES_PENDIENTE + " END) AS " + NOMBRE_INTERES_FUTURO +
                " FROM " +
                "(SELECT cuoPre.CUOTA," +
                "cuoPre." + NOMBRE_FECHA +
                ", (cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE +
                ", (cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE +
                ", (cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION +
                ", (cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO +
                ", (cuoPre.MORA - SUM(IFNULL(cuoPag.MORA, 0))) AS MORA" +
                " FROM CUOTAS_PRESTAMOS cuoPre" +
                " LEFT JOIN (SELECT cuo.* FROM CUOTAS_PAGOS cuo INNER JOIN PAGOS_ENVIO pagEnv ON cuo." + NOMBRE_PRESTAMO + " = pagEnv." + NOMBRE_PRESTAMO + " AND cuo.PAGO = pagEnv.PAGO WHERE pagEnv." + NOMBRE_FECHA + " <= '" + texto(hoy) + "'" + " AND pagEnv." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "') cuoPag" +
                " on cuoPre.CUOTA = cuoPag.CUOTA AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre.CUOTA <> 0 AND cuoPre." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "'" +
                " GROUP BY cuoPre.CUOTA, cuoPre." + NOMBRE_FECHA +
                ") m" +
                " WHERE (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01");

        try {

            if (result.moveToFirst()) {

                int cantidad_pendiente = result.getInt(result.getColumnIndex("CANPEN"));
                int cantidad_atrasada = result.getInt(result.getColumnIndex("CANATR"));

                // Paid installments are the total count minus those still open. Example: 12
                // installments with CANPEN 3 gives 9.
                prestamo.setCuotas_pagadas(prestamo.getCuotas() - cantidad_pendiente);
                prestamo.setCantidad_atrasada(cantidad_atrasada);

                // From here on, commission and insurance hold only the amounts due by hoy, not the
                // loan's full figures, and MORA from the installments becomes the pending late
                // fee.
                prestamo.setMora_pendiente(result.getDouble(result.getColumnIndex(NOMBRE_MORA_PENDIENTE)));
                prestamo.setSeguro(result.getDouble(result.getColumnIndex(NOMBRE_SEGURO)));
                prestamo.setComision(result.getDouble(result.getColumnIndex(NOMBRE_COMISION)));
                prestamo.setInteres_pendiente(result.getDouble(result.getColumnIndex(NOMBRE_INTERES_PENDIENTE)));
                prestamo.setCapital_pendiente(result.getDouble(result.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE)));
                prestamo.setInteres_futuro(result.getDouble(result.getColumnIndex(NOMBRE_INTERES_FUTURO)));
            }
        } finally {
            result.close();
        }

        // Estado del préstamo: color de acento si tiene pagos hasta la fecha
        int color = android.R.attr.activatedBackgroundIndicator;
        double pagados_capital = 0;
        double pagados_interes = 0;
        double pagados_seguro = 0;
        double pagados_comision = 0;
        double cargos = 0;

        // Totals every payment sent for this loan on or before hoy and finds the latest payment
        // date. With no payments, the sums and MAX(FECHA) are NULL in SQL.
        Cursor result2 = execute("SELECT SUM(MONTO) AS MONTO, SUM(CARGO) AS CARGO, SUM(CAPITAL) AS CAPITAL, SUM(SEGURO) AS SEGURO, SUM(COMISION) AS COMISION, SUM(INTERES) AS INTERES, SUM(MORA) AS MORA, MAX(FECHA) AS FECHA FROM PAGOS_ENVIO WHERE " + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "' AND FECHA <= '" + texto(hoy) + "'");

        try {

            if (result2.moveToFirst()) {

                double monto = result2.getDouble(result2.getColumnIndex("MONTO"));

                // Any positive paid amount switches the state to the accent color. Otherwise the
                // state stays the int android.R.attr.activatedBackgroundIndicator set above.
                if (monto > 0) color = getContext().getResources().getColor(R.color.colorAccent);

                cargos = result2.getDouble(result2.getColumnIndex("CARGO"));
                pagados_capital = result2.getDouble(result2.getColumnIndex("CAPITAL"));
                pagados_seguro = result2.getDouble(result2.getColumnIndex("SEGURO"));
                pagados_comision = result2.getDouble(result2.getColumnIndex("COMISION"));
                pagados_interes = result2.getDouble(result2.getColumnIndex("INTERES"));

                // With no payments, MAX(FECHA) is NULL. The last payment date then falls back to
                // the value read from the loan row instead of keeping one from an earlier
                // calculation.
                if (!result2.isNull(result2.getColumnIndex("FECHA"))) {
                    prestamo.setUltimo_pago(result2.getString(result2.getColumnIndex("FECHA")));
                } else {
                    prestamo.setUltimo_pago(prestamo.getUltimo_pagoOriginal());
                }

                // Charges still owed are the stored charges minus the charges paid, never below
                // zero. Example: stored 30 with 10 paid leaves 20; with 40 paid it leaves 0.
                if (cargos >= prestamo.getCargosOriginal()) {
                    prestamo.setCargos(0);
                } else {
                    prestamo.setCargos(prestamo.getCargosOriginal() - cargos);
                }
            }
        } finally {
            result2.close();
        }
        // The overdue total adds the due parts from the installment query and the remaining
        // charges.
        prestamo.setAtraso(prestamo.getCapital_pendiente()
                + prestamo.getInteres_pendiente()
                + prestamo.getComision()
                + prestamo.getSeguro()
                + prestamo.getMora_pendiente()
                + prestamo.getCargos());

        // A negative overdue total is stored as 0.
        prestamo.setAtraso(prestamo.getAtraso() > 0 ? prestamo.getAtraso() : 0);

        prestamo.setEstado(color);

        // Paid capital, balance and total paid are shifted from the stored originals by the
        // payments up to hoy. Example: a stored balance of 1000 and pagado of 200, with 150
        // capital paid, give balance 850 and pagado 350. Total paid adds capital, interest,
        // commission and insurance, but not mora or charges.
        prestamo.setPagado(prestamo.getPagadoOriginal() + pagados_capital);
        prestamo.setBalance(prestamo.getBalanceOriginal() - pagados_capital);
        prestamo.setTotal_pagado(prestamo.getTotal_pagadoOriginal() + pagados_capital + pagados_interes + pagados_comision + pagados_seguro);
    }

    /**
     * Alternative calculation that takes what is due up to hoy and subtracts the payment totals as
     * a whole rather than per installment. Loans flagged with installments sum every
     * CUOTAS_PRESTAMOS row dated on or before hoy. Other loans take the pending columns stored on
     * the loan row. Because the subtraction is done per component, a component can go negative:
     * interest due of 30 with 40 interest paid gives -10. Only the overall overdue total is
     * floored at zero. The installment counts come last, from setCuotasPendientesYAtrasadas.
     */
    public void setValoresAtrasadosCuotas2(Prestamo prestamo, String hoy) {

        Cursor result;
        if (prestamo.isConCuotas()) {
            result = execute("SELECT SUM(m." + NOMBRE_CAPITAL_PENDIENTE + ") AS " + NOMBRE_CAPITAL_PENDIENTE + ", SUM(m." + NOMBRE_INTERES_PENDIENTE + ") AS " + NOMBRE_INTERES_PENDIENTE + ", SUM(m." + NOMBRE_COMISION + ") AS " + NOMBRE_COMISION + ", SUM(m." + NOMBRE_SEGURO + ") AS " + NOMBRE_SEGURO + ", SUM(m.MORA) AS MORA " +
                    " FROM CUOTAS_PRESTAMOS m " +
                    " WHERE m." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "' AND m.FECHA <= '" + texto(hoy) + "'");
        } else {
            // MORA_PENDIENTE is aliased MORA so that both branches can be read with the same
            // column names below. When no row matches, the loan keeps the values it already had.
            result = execute("SELECT (m." + NOMBRE_CAPITAL_PENDIENTE + ") AS " + NOMBRE_CAPITAL_PENDIENTE + ", (m." + NOMBRE_INTERES_PENDIENTE + ") AS " + NOMBRE_INTERES_PENDIENTE + ", (m." + NOMBRE_COMISION + ") AS " + NOMBRE_COMISION + ", (m." + NOMBRE_SEGURO + ") AS " + NOMBRE_SEGURO + ", (m." + NOMBRE_MORA_PENDIENTE + ") AS MORA " +
                    " FROM " + getTableName() + " m " +
                    " WHERE m." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "'");
        }

        try {

            if (result.moveToFirst()) {

                prestamo.setMora_pendiente(result.getDouble(result.getColumnIndex("MORA")));
                prestamo.setSeguro(result.getDouble(result.getColumnIndex(NOMBRE_SEGURO)));
                prestamo.setComision(result.getDouble(result.getColumnIndex(NOMBRE_COMISION)));
                prestamo.setInteres_pendiente(result.getDouble(result.getColumnIndex(NOMBRE_INTERES_PENDIENTE)));
                prestamo.setCapital_pendiente(result.getDouble(result.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE)));
            }
        } finally {
            result.close();
        }

        int color = android.R.attr.activatedBackgroundIndicator;
        double pagados_capital = 0;
        double pagados_interes = 0;
        // Unlike setValoresAtrasadosCuotas, paid late fees are also collected here and subtracted
        // from the pending mora.
        double pagados_mora = 0;
        double pagados_seguro = 0;
        double pagados_comision = 0;
        double cargos = 0;

        Cursor result2 = execute("SELECT SUM(MONTO) AS MONTO, SUM(CARGO) AS CARGO, SUM(CAPITAL) AS CAPITAL, SUM(SEGURO) AS SEGURO, SUM(COMISION) AS COMISION, SUM(INTERES) AS INTERES, SUM(MORA) AS MORA, MAX(FECHA) AS FECHA FROM PAGOS_ENVIO WHERE " + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "' AND FECHA <= '" + texto(hoy) + "'");

        try {

            if (result2.moveToFirst()) {

                double monto = result2.getDouble(result2.getColumnIndex("MONTO"));

                if (monto > 0) color = getContext().getResources().getColor(R.color.colorAccent);

                cargos = result2.getDouble(result2.getColumnIndex("CARGO"));
                pagados_capital = result2.getDouble(result2.getColumnIndex("CAPITAL"));
                pagados_seguro = result2.getDouble(result2.getColumnIndex("SEGURO"));
                pagados_comision = result2.getDouble(result2.getColumnIndex("COMISION"));
                pagados_interes = result2.getDouble(result2.getColumnIndex("INTERES"));
                pagados_mora = result2.getDouble(result2.getColumnIndex("MORA"));

                // Unlike setValoresAtrasadosCuotas, a loan with no payments keeps whatever last
                // payment date it holds now instead of restoring the original.
                if (!result2.isNull(result2.getColumnIndex("FECHA"))) {
                    prestamo.setUltimo_pago(result2.getString(result2.getColumnIndex("FECHA")));
                }

                if (cargos >= prestamo.getCargosOriginal()) {
                    prestamo.setCargos(0);
                } else {
                    prestamo.setCargos(prestamo.getCargosOriginal() - cargos);
                }
            }
        } finally {
            result2.close();
        }

        // Each due component is reduced by the matching total of payments sent up to hoy.
        prestamo.setMora_pendiente(prestamo.getMora_pendiente() - pagados_mora);
        prestamo.setSeguro(prestamo.getSeguro() - pagados_seguro);
        prestamo.setComision(prestamo.getComision() - pagados_comision);
        prestamo.setInteres_pendiente(prestamo.getInteres_pendiente() - pagados_interes);
        prestamo.setCapital_pendiente(prestamo.getCapital_pendiente() - pagados_capital);

        prestamo.setAtraso(prestamo.getCapital_pendiente()
                + prestamo.getInteres_pendiente()
                + prestamo.getComision()
                + prestamo.getSeguro()
                + prestamo.getMora_pendiente()
                + prestamo.getCargos());

        prestamo.setAtraso(prestamo.getAtraso() > 0 ? prestamo.getAtraso() : 0);

        prestamo.setEstado(color);

        // Shifted from the originals in the same way as setValoresAtrasadosCuotas; interes_futuro
        // is not updated on this path.
        prestamo.setPagado(prestamo.getPagadoOriginal() + pagados_capital);
        prestamo.setBalance(prestamo.getBalanceOriginal() - pagados_capital);
        prestamo.setTotal_pagado(prestamo.getTotal_pagadoOriginal() + pagados_capital + pagados_interes + pagados_comision + pagados_seguro);

        // Only the installment counts remain; that method leaves the amounts set above untouched.
        setCuotasPendientesYAtrasadas(prestamo, hoy);
    }


    /**
     * Runs the per-installment query of setValoresAtrasadosCuotas but keeps only two counts:
     * installments still owing over 0.01, and those of them due by hoy. No other loan field is
     * changed, and nothing is set when the cursor has no row.
     */
    public void setCuotasPendientesYAtrasadas(Prestamo prestamo, String hoy) {

        Cursor result = execute("SELECT COUNT(CUOTA) AS CANPEN, " +
                "SUM(CASE WHEN " + NOMBRE_FECHA + " <= '" + texto(hoy) + "' THEN 1 ELSE 0 END) AS CANATR" +
                " FROM " +
                "(SELECT cuoPre.CUOTA," +
                "cuoPre." + NOMBRE_FECHA +
                ", (cuoPre." + NOMBRE_CAPITAL_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_CAPITAL_PENDIENTE + ", 0))) AS " + NOMBRE_CAPITAL_PENDIENTE +
                ", (cuoPre." + NOMBRE_INTERES_PENDIENTE + " - SUM(IFNULL(cuoPag." + NOMBRE_INTERES_PENDIENTE + ", 0))) AS " + NOMBRE_INTERES_PENDIENTE +
                ", (cuoPre." + NOMBRE_COMISION + " - SUM(IFNULL(cuoPag." + NOMBRE_COMISION + ", 0))) AS " + NOMBRE_COMISION +
                ", (cuoPre." + NOMBRE_SEGURO + " - SUM(IFNULL(cuoPag." + NOMBRE_SEGURO + ", 0))) AS " + NOMBRE_SEGURO +
                ", (cuoPre.MORA - SUM(IFNULL(cuoPag.MORA, 0))) AS MORA" +
                " FROM CUOTAS_PRESTAMOS cuoPre" +
                " LEFT JOIN (SELECT cuo.* FROM CUOTAS_PAGOS cuo INNER JOIN PAGOS_ENVIO pagEnv ON cuo." + NOMBRE_PRESTAMO + " = pagEnv." + NOMBRE_PRESTAMO + " AND cuo.PAGO = pagEnv.PAGO WHERE pagEnv." + NOMBRE_FECHA + " <= '" + texto(hoy) + "'" + " AND pagEnv." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "') cuoPag" +
                " on cuoPre.CUOTA = cuoPag.CUOTA AND cuoPre." + NOMBRE_PRESTAMO + " = cuoPag." + NOMBRE_PRESTAMO +
                " WHERE cuoPre.CUOTA <> 0 AND cuoPre." + NOMBRE_PRESTAMO + " = '" + texto(prestamo.getPrestamo()) + "'" +
                " GROUP BY cuoPre.CUOTA, cuoPre." + NOMBRE_FECHA +
                ") m" +
                " WHERE (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01");

        try {

            if (result.moveToFirst()) {

                int cantidad_pendiente = result.getInt(result.getColumnIndex("CANPEN"));
                int cantidad_atrasada = result.getInt(result.getColumnIndex("CANATR"));

                prestamo.setCuotas_pagadas(prestamo.getCuotas() - cantidad_pendiente);
                prestamo.setCantidad_atrasada(cantidad_atrasada);
            }
        } finally {
            result.close();
        }

    }

    /**
     * Returns 1 when the loan table holds at least one row and 0 when it is empty. LIMIT 1 means
     * at most one row is fetched.
     */
    public int getHayPrestamos() {

        Cursor result = execute("SELECT PRESTAMO FROM " + getTableName() + " LIMIT 1");

        try {
            if (result.moveToFirst()) {
                result.close();
                return 1;
            } else
                return 0;
        } finally {
            result.close();
        }
    }

    /**
     * True when CUOTAS_PRESTAMOS has any row for this key, read with LIMIT 1. False means the loan
     * has no installment rows.
     */
    public boolean isConCuotas(String prestamo) {

        Cursor result = execute("SELECT PRESTAMO FROM CUOTAS_PRESTAMOS WHERE PRESTAMO = '" + texto(prestamo) + "' LIMIT 1");

        try {

            if (result.moveToFirst()) {
                result.close();
                return true;
            } else
                return false;
        } finally {
            result.close();
        }
    }

    /**
     * Shared reader behind getPrestamo and getPrestamos; a null where returns every row. LIMIT is
     * added only when offset plus cantidad is positive, using the SQLite form LIMIT offset, count.
     * Offset 20 with cantidad 10 returns the 21st to 30th rows by name. Offset 5 with cantidad 0
     * gives LIMIT 5, 0 and an empty list. The limit text is appended to the ordering argument
     * passed to getData.
     */
    private ArrayList<Prestamo> getPrestamosFromWhere(String where, int offset, int cantidad) {

        String hoy = UtilAyuda.getFechaSQLITE();
        String campoOrderBy = NOMBRE_NOMBRE + " COLLATE NOCASE";
        String limit = "";
        if (offset + cantidad > 0) {
            limit = " LIMIT " + offset + ", " + cantidad;
        }
        ArrayList<Prestamo> prestamos = new ArrayList<Prestamo>();

        Cursor result = getData(null, where, null, campoOrderBy + " ASC" + limit);

        // Positions are taken from this cursor, overwriting any left by an earlier read.
        INDEX_PRESTAMO = result.getColumnIndex(NOMBRE_PRESTAMO);
        INDEX_CLIENTE = result.getColumnIndex(NOMBRE_CLIENTE);
        INDEX_NOMBRE = result.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_TELEFONO = result.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_CELULAR = result.getColumnIndex(NOMBRE_CELULAR);
        INDEX_NOMBRE_GARANTE = result.getColumnIndex(NOMBRE_NOMBRE_GARANTE);
        INDEX_TELEFONO_GARANTE = result.getColumnIndex(NOMBRE_TELEFONO_GARANTE);
        INDEX_FECHA = result.getColumnIndex(NOMBRE_FECHA);
        INDEX_MONTO = result.getColumnIndex(NOMBRE_MONTO);
        INDEX_BALANCE = result.getColumnIndex(NOMBRE_BALANCE);
        INDEX_CUOTAS = result.getColumnIndex(NOMBRE_CUOTAS);
        INDEX_VALOR_CUOTAS = result.getColumnIndex(NOMBRE_VALOR_CUOTAS);
        INDEX_TASA = result.getColumnIndex(NOMBRE_TASA);
        INDEX_PAGADO = result.getColumnIndex(NOMBRE_PAGADO);
        INDEX_INTERES_PAGADO = result.getColumnIndex(NOMBRE_INTERES_PAGADO);
        INDEX_MORA_PAGADA = result.getColumnIndex(NOMBRE_MORA_PAGADA);
        INDEX_FORMA_PAGO = result.getColumnIndex(NOMBRE_FORMA_PAGO);
        INDEX_GARANTIA = result.getColumnIndex(NOMBRE_GARANTIA);
        INDEX_ULTIMO_PAGO = result.getColumnIndex(NOMBRE_ULTIMO_PAGO);
        INDEX_CUOTAS_PAGADAS = result.getColumnIndex(NOMBRE_CUOTAS_PAGADAS);
        INDEX_CANTIDAD_ATRASADA = result.getColumnIndex(NOMBRE_CANTIDAD_ATRASADA);
        INDEX_CAPITAL_PENDIENTE = result.getColumnIndex(NOMBRE_CAPITAL_PENDIENTE);
        INDEX_INTERES_PENDIENTE = result.getColumnIndex(NOMBRE_INTERES_PENDIENTE);
        INDEX_CARGOS = result.getColumnIndex(NOMBRE_CARGOS);
        INDEX_MORA_PENDIENTE = result.getColumnIndex(NOMBRE_MORA_PENDIENTE);
        INDEX_ATRASO = result.getColumnIndex(NOMBRE_ATRASO);
        INDEX_COMINSION = result.getColumnIndex(NOMBRE_COMISION);
        INDEX_SEGURO = result.getColumnIndex(NOMBRE_SEGURO);
        INDEX_DIRECCION_CLIENTE = result.getColumnIndex(NOMBRE_DIRECCION_CLIENTE);
        INDEX_DIRECCION_GARANTE = result.getColumnIndex(NOMBRE_DIRECCION_GARANTE);
        INDEX_CELULAR_GARANTE = result.getColumnIndex(NOMBRE_CELULAR_GARANTE);
        INDEX_NOTAPRESTAMO = result.getColumnIndex(NOMBRE_NOTAPRESTAMO);
        INDEX_INTERES_FUTURO = result.getColumnIndex(NOMBRE_INTERES_FUTURO);
        INDEX_TOTAL_PAGADO = result.getColumnIndex(NOMBRE_TOTAL_PAGADO);
        INDEX_FORMA = result.getColumnIndex(NOMBRE_FORMA);
        INDEX_COBRADOR = result.getColumnIndex(NOMBRE_COBRADOR);

        try {

            if (result.moveToFirst()) {
                while (result.isAfterLast() == false) {
                    Prestamo prestamo = cursorToObject(result);
                    prestamo.setConCuotas(true);
                    // Every row is recalculated against the single hoy read at the top.
                    setValoresAtrasadosCuotas(prestamo, hoy);
                    prestamos.add(prestamo);
                    result.moveToNext();
                }
            }

        } finally {
            result.close();
        }

        return prestamos;
    }

    /**
     * Builds a Prestamo from the current cursor row using the static positions. It then records
     * balance, paid amounts, charges, future and pending interest and last payment date in the
     * *Original fields. The recalculation methods start from those snapshots each time, so they
     * must be captured here, before anything changes the live fields.
     */
    private Prestamo cursorToObject(Cursor result) {
        Prestamo prestamo = new Prestamo();
        prestamo.setPrestamo(result.getString(INDEX_PRESTAMO));
        prestamo.setCliente(result.getString(INDEX_CLIENTE));
        prestamo.setNombre(result.getString(INDEX_NOMBRE));
        prestamo.setTelefono(result.getString(INDEX_TELEFONO));
        prestamo.setCelular(result.getString(INDEX_CELULAR));
        prestamo.setNombre_garante(result.getString(INDEX_NOMBRE_GARANTE));
        prestamo.setTelefono_garante(result.getString(INDEX_TELEFONO_GARANTE));
        prestamo.setFecha(result.getString(INDEX_FECHA));
        prestamo.setMonto(result.getDouble(INDEX_MONTO));
        prestamo.setBalance(result.getDouble(INDEX_BALANCE));
        prestamo.setCuotas(result.getInt(INDEX_CUOTAS));
        prestamo.setValor_cuotas(result.getDouble(INDEX_VALOR_CUOTAS));
        prestamo.setTasa(result.getDouble(INDEX_TASA));
        prestamo.setPagado(result.getDouble(INDEX_PAGADO));
        prestamo.setInteres_pagado(result.getDouble(INDEX_INTERES_PAGADO));
        prestamo.setMora_pagada(result.getDouble(INDEX_MORA_PAGADA));
        prestamo.setForma_pago(result.getString(INDEX_FORMA_PAGO));
        prestamo.setGarantia(result.getString(INDEX_GARANTIA));
        prestamo.setUltimo_pago(result.getString(INDEX_ULTIMO_PAGO));
        prestamo.setCuotas_pagadas(result.getInt(INDEX_CUOTAS_PAGADAS));
        prestamo.setCantidad_atrasada(result.getInt(INDEX_CANTIDAD_ATRASADA));
        prestamo.setCapital_pendiente(result.getDouble(INDEX_CAPITAL_PENDIENTE));
        prestamo.setInteres_pendiente(result.getDouble(INDEX_INTERES_PENDIENTE));
        prestamo.setCargos(result.getDouble(INDEX_CARGOS));
        prestamo.setMora_pendiente(result.getDouble(INDEX_MORA_PENDIENTE));
        prestamo.setAtraso(result.getDouble(INDEX_ATRASO));
        prestamo.setComision(result.getDouble(INDEX_COMINSION));
        prestamo.setSeguro(result.getDouble(INDEX_SEGURO));
        prestamo.setDireccion_cliente(result.getString(INDEX_DIRECCION_CLIENTE));
        prestamo.setDireccion_garante(result.getString(INDEX_DIRECCION_GARANTE));
        prestamo.setCelular_garante(result.getString(INDEX_CELULAR_GARANTE));
        prestamo.setNotaprestamo(result.getString(INDEX_NOTAPRESTAMO));
        prestamo.setInteres_futuro(result.getDouble(INDEX_INTERES_FUTURO));
        prestamo.setTotal_pagado(result.getDouble(INDEX_TOTAL_PAGADO));
        prestamo.setForma(result.getString(INDEX_FORMA));
        prestamo.setCobrador(result.getString(INDEX_COBRADOR));

        prestamo.setBalanceOriginal(prestamo.getBalance());
        prestamo.setPagadoOriginal(prestamo.getPagado());
        prestamo.setTotal_pagadoOriginal(prestamo.getTotal_pagado());
        prestamo.setCargosOriginal(prestamo.getCargos());
        prestamo.setInteres_futuroOriginal(prestamo.getInteres_futuro());
        prestamo.setInteres_pendienteOriginal(prestamo.getInteres_pendiente());
        prestamo.setUltimo_pagoOriginal(prestamo.getUltimo_pago());
        return prestamo;

    }

    /**
     * Maps each field to its column by name for the single-row insert and update paths. Unlike
     * insert, this mapping does not depend on column order.
     */
    private ContentValues getContentValues(Prestamo prestamo) {
        ContentValues values = new ContentValues();
        values.put(NOMBRE_PRESTAMO, prestamo.getPrestamo());
        values.put(NOMBRE_CLIENTE, prestamo.getCliente());
        values.put(NOMBRE_NOMBRE, prestamo.getNombre());
        values.put(NOMBRE_TELEFONO, prestamo.getTelefono());
        values.put(NOMBRE_CELULAR, prestamo.getCelular());
        values.put(NOMBRE_NOMBRE_GARANTE, prestamo.getNombre_garante());
        values.put(NOMBRE_TELEFONO_GARANTE, prestamo.getTelefono_garante());
        values.put(NOMBRE_FECHA, prestamo.getFecha());
        values.put(NOMBRE_MONTO, prestamo.getMonto());
        values.put(NOMBRE_BALANCE, prestamo.getBalance());
        values.put(NOMBRE_CUOTAS, prestamo.getCuotas());
        values.put(NOMBRE_VALOR_CUOTAS, prestamo.getValor_cuotas());
        values.put(NOMBRE_TASA, prestamo.getTasa());
        values.put(NOMBRE_PAGADO, prestamo.getPagado());
        values.put(NOMBRE_INTERES_PAGADO, prestamo.getInteres_pagado());
        values.put(NOMBRE_MORA_PAGADA, prestamo.getMora_pagada());
        values.put(NOMBRE_FORMA_PAGO, prestamo.getForma_pago());
        values.put(NOMBRE_GARANTIA, prestamo.getGarantia());
        values.put(NOMBRE_ULTIMO_PAGO, prestamo.getUltimo_pago());
        values.put(NOMBRE_CUOTAS_PAGADAS, prestamo.getCuotas_pagadas());
        values.put(NOMBRE_CANTIDAD_ATRASADA, prestamo.getCantidad_atrasada());
        values.put(NOMBRE_CAPITAL_PENDIENTE, prestamo.getCapital_pendiente());
        values.put(NOMBRE_INTERES_PENDIENTE, prestamo.getInteres_pendiente());
        values.put(NOMBRE_CARGOS, prestamo.getCargos());
        values.put(NOMBRE_MORA_PENDIENTE, prestamo.getMora_pendiente());
        values.put(NOMBRE_ATRASO, prestamo.getAtraso());
        values.put(NOMBRE_COMISION, prestamo.getComision());
        values.put(NOMBRE_SEGURO, prestamo.getSeguro());
        values.put(NOMBRE_DIRECCION_CLIENTE, prestamo.getDireccion_cliente());
        values.put(NOMBRE_DIRECCION_GARANTE, prestamo.getDireccion_garante());
        values.put(NOMBRE_CELULAR_GARANTE, prestamo.getCelular_garante());
        values.put(NOMBRE_NOTAPRESTAMO, prestamo.getNotaprestamo());
        values.put(NOMBRE_INTERES_FUTURO, prestamo.getInteres_futuro());
        values.put(NOMBRE_TOTAL_PAGADO, prestamo.getTotal_pagado());
        values.put(NOMBRE_FORMA, prestamo.getForma());
        values.put(NOMBRE_COBRADOR, prestamo.getCobrador());
        return values;
    }

    /**
     * Replaces the whole table with the list: every row is deleted before the bulk insert, so
     * loans missing from the list are dropped. A null or empty list returns early and leaves the
     * table untouched rather than clearing it.
     */
    public void setPrestamos(ArrayList<Prestamo> prestamos) {
        if (prestamos == null || prestamos.size() <= 0) return;
        deleteAll();
        insert(prestamos);
    }

    /**
     * Deletes the rows with this loan key, then passes the whole list to the bulk insert. Items
     * are not filtered by that key, so loans with other keys in the list are inserted as well.
     */
    public void setPrestamos(ArrayList<Prestamo> prestamos, String prestamo) {
        delete(NOMBRE_PRESTAMO + " = '" + texto(prestamo) + "'");
        insert(prestamos);
    }

    /**
     * Doubles each single quote so a value stays inside a '...' SQL literal; for example, O'Neil
     * becomes O''Neil. null is returned unchanged, and string concatenation then writes it as the
     * text null.
     */
    private static String texto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Binds the 36 parameters by position for insertBulk. The count argument, the bind numbers and
     * the table's column order must stay aligned; the order here follows getContentValues.
     * bindString rejects null, so every text field of each loan must be non-null on this path.
     */
    private void insert(ArrayList<Prestamo> prestamos) {
        this.insertBulk(prestamos, 36, new OnInsertListener() {
            @Override
            public void onInsert(SQLiteStatement insertStmt, Object o) {
                Prestamo prestamo = (Prestamo) o;
                insertStmt.bindString(1, prestamo.getPrestamo());
                insertStmt.bindString(2, prestamo.getCliente());
                insertStmt.bindString(3, prestamo.getNombre());
                insertStmt.bindString(4, prestamo.getTelefono());
                insertStmt.bindString(5, prestamo.getCelular());
                insertStmt.bindString(6, prestamo.getNombre_garante());
                insertStmt.bindString(7, prestamo.getTelefono_garante());
                insertStmt.bindString(8, prestamo.getFecha());
                insertStmt.bindDouble(9, prestamo.getMonto());
                insertStmt.bindDouble(10, prestamo.getBalance());
                insertStmt.bindLong(11, prestamo.getCuotas());
                insertStmt.bindDouble(12, prestamo.getValor_cuotas());
                insertStmt.bindDouble(13, prestamo.getTasa());
                insertStmt.bindDouble(14, prestamo.getPagado());
                insertStmt.bindDouble(15, prestamo.getInteres_pagado());
                insertStmt.bindDouble(16, prestamo.getMora_pagada());
                insertStmt.bindString(17, prestamo.getForma_pago());
                insertStmt.bindString(18, prestamo.getGarantia());
                insertStmt.bindString(19, prestamo.getUltimo_pago());
                insertStmt.bindLong(20, (long) prestamo.getCuotas_pagadas());
                insertStmt.bindDouble(21, prestamo.getCantidad_atrasada());
                insertStmt.bindDouble(22, prestamo.getCapital_pendiente());
                insertStmt.bindDouble(23, prestamo.getInteres_pendiente());
                insertStmt.bindDouble(24, prestamo.getCargos());
                insertStmt.bindDouble(25, prestamo.getMora_pendiente());
                insertStmt.bindDouble(26, prestamo.getAtraso());
                insertStmt.bindDouble(27, prestamo.getComision());
                insertStmt.bindDouble(28, prestamo.getSeguro());
                insertStmt.bindString(29, prestamo.getDireccion_cliente());
                insertStmt.bindString(30, prestamo.getDireccion_garante());
                insertStmt.bindString(31, prestamo.getCelular_garante());
                insertStmt.bindString(32, prestamo.getNotaprestamo());
                insertStmt.bindDouble(33, prestamo.getInteres_futuro());
                insertStmt.bindDouble(34, prestamo.getTotal_pagado());
                insertStmt.bindString(35, prestamo.getForma());
                insertStmt.bindString(36, prestamo.getCobrador());
            }
        });
    }
}
