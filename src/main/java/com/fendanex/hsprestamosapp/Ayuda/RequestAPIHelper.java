/*
 * Downloads server tables into model lists and uploads locally captured payments, notes and loan
 * requests. Each public download hands a row reader and a parameterized query to descargar, which
 * opens the connection, fills a list one row at a time and closes it in a finally block. Uploads
 * open the connection once and send each item through insertar or a stored procedure called by
 * llamar. They mark an item as sent in the local database only after its server call returns.
 * insertar, llamar and preparar do not open the connection themselves, so a caller must open it
 * first.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.ContentValues;
import android.content.Context;

import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.Objetos.TipoRegistro;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Intercambio de datos con el servidor SQL Server por medio de BaseDatosSQLSingleton. Las tablas del
 * servidor tienen los mismos nombres de columnas que las tablas locales. Cada método lanza la
 * excepción cuando no hay conexión con el servidor.
 */
public class RequestAPIHelper {

    /**
     * Used to open the local data sources and to reach the application-wide GlobarVariableDatos.
     */
    private final Context context;
    /**
     * Every public method that reaches the server opens this handle and closes it again before
     * returning, so no connection stays open between calls.
     */
    private final BaseDatosSQLSingleton baseDatos;

    /**
     * Each helper builds its own BaseDatosSQLSingleton; no connection is opened until a method
     * runs.
     */
    public RequestAPIHelper(Context context) {
        this.context = context;
        baseDatos = new BaseDatosSQLSingleton(context);
    }

    //region [Rgn_Descargas]
    public ArrayList<Usuario> requestUsuarios() throws SQLException {
        // Each row becomes a Usuario through leerUsuario; a table with no rows gives an empty
        // list.
        return descargar(this::leerUsuario, "SELECT * FROM USUARIOS");
    }

    public ArrayList<TipoRegistro> requestTiposRegistros() throws SQLException {
        // Ordered by CLASE and then ORDEN, so the records of one class arrive together and in
        // their set order.
        return descargar(this::leerTipoRegistro, "SELECT * FROM TIPOS_REGISTROS ORDER BY CLASE, ORDEN");
    }

    //Con idPrestamo vacío se descargan todos los préstamos
    public ArrayList<Prestamo> requestPrestamos(String idPrestamo) throws SQLException {
        // The id is bound as a parameter rather than pasted into the SQL text.
        return idPrestamo.isEmpty() ? descargar(this::leerPrestamo, "SELECT * FROM PRESTAMOS")
                : descargar(this::leerPrestamo, "SELECT * FROM PRESTAMOS WHERE PRESTAMO = ?", idPrestamo);
    }

    public ArrayList<Nota> requestNotas() throws SQLException {
        return descargar(this::leerNota, "SELECT * FROM NOTAS");
    }

    public ArrayList<Tipo_nota> requestTipo_notas() throws SQLException {
        return descargar(this::leerTipo_nota, "SELECT * FROM TIPOS_NOTAS");
    }

    /**
     * Downloads every payment row of every loan, with no filter.
     */
    public ArrayList<Pago_prestamo> requestPagos_prestamos() throws SQLException {
        return descargar(this::leerPago_prestamo, "SELECT * FROM PAGOS_PRESTAMOS");
    }

    //Con idPrestamo vacío se descargan las cuotas de todos los préstamos
    public ArrayList<Cuota_prestamo> requestCuotas_prestamos(String idPrestamo) throws SQLException {
        return idPrestamo.isEmpty() ? descargar(this::leerCuota_prestamo, "SELECT * FROM CUOTAS_PRESTAMOS")
                : descargar(this::leerCuota_prestamo, "SELECT * FROM CUOTAS_PRESTAMOS WHERE PRESTAMO = ?", idPrestamo);
    }

    //Respuestas: 1 autorizado, 2 no autorizado (también si el dispositivo no está registrado), 3 borrar los datos
    public int requestAutorizacion(String imei, String codigo) throws SQLException {
        // The reader takes only the ESTADO column; any further matching rows are read but ignored.
        ArrayList<Integer> estados = descargar(rs -> rs.getInt("ESTADO"),
                "SELECT ESTADO FROM DISPOSITIVOS WHERE IMEI = ? AND CODIGO_USUARIO = ?", imei, codigo);
        // No row for this device and user gives code 2; otherwise the first row's state is
        // returned. Example: one row with ESTADO 3 gives 3.
        return estados.isEmpty() ? 2 : estados.get(0);
    }
    //endregion [Rgn_Descargas]

    //region [Rgn_Envios]
    //Los pagos suben como el XML de ConvertListPadosToXML; luego se marcan enviados
    public void enviarPagos(ArrayList<Pago> pagos) throws SQLException {
        // An empty list returns before any connection is opened or any local row is touched.
        if (pagos.isEmpty()) return;
        try {
            baseDatos.open();
            // All payments go in one stored-procedure call as a single XML string, built with the
            // data held in the application object.
            llamar("{call SP_INSERTAR_PAGOS(?)}", UtilAyuda.ConvertListPadosToXML(pagos, (GlobarVariableDatos) context.getApplicationContext()));
        } finally {
            // Closed in finally, so a failed call still releases the connection; the exception
            // then skips the marking below, and the payments stay unsent locally.
            baseDatos.closeConnection();
        }
        PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(context);
        pagosEnvioDataSource.open();
        // Runs only after the server accepted the whole batch; each payment is flagged and
        // rewritten so its local row records it as sent.
        for (Pago pago : pagos) {
            pago.setEnviado(true);
            pagosEnvioDataSource.actualizarPago(pago);
        }
        pagosEnvioDataSource.close();
    }

    public void enviarNotas(ArrayList<Nota> notas) throws SQLException {
        if (notas.isEmpty()) return;
        // The local source is opened before the loop because each note is flagged right after its
        // own insert.
        NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(context);
        notasEnvioDataSource.open();
        try {
            baseDatos.open();
            for (Nota nota : notas) {
                ContentValues valores = notasEnvioDataSource.getContentValues(nota);
                // The local sent flag is taken out of the values, so it is not written to
                // NOTAS_MOVIL.
                valores.remove(NotasEnvioDataSource.NOMBRE_ENVIADA);
                // Puts the note's own id under the NOTA key, adding it or overwriting any value
                // already in the map.
                valores.put(NotasEnvioDataSource.NOMBRE_NOTA, nota.getNota());
                insertar("NOTAS_MOVIL", valores);
                // Notes are marked one at a time: if a later insert throws, the notes already
                // inserted stay flagged and the rest stay unsent.
                nota.setEnviada(true);
                notasEnvioDataSource.actualizarNota(nota);
            }
        } finally {
            // Both the server connection and the local source are closed whether or not an insert
            // failed.
            baseDatos.closeConnection();
            notasEnvioDataSource.close();
        }
    }

    //Cada solicitud sube con sus referencias como el XML de ConvertListRefrenciasToXML
    public void enviarSolicitudes(ArrayList<SolicitudPrestamo> solicitudes) throws SQLException {
        if (solicitudes.isEmpty()) return;
        SolicitudPrestamosDataSource solicitudPrestamosDataSource = new SolicitudPrestamosDataSource(context);
        solicitudPrestamosDataSource.open();
        try {
            baseDatos.open();
            for (SolicitudPrestamo solicitud : solicitudes) {
                ContentValues valores = solicitudPrestamosDataSource.getContentValues(solicitud);
                // ENVIADO is removed so the local sent flag is not written to SOLICITUD_PRESTAMOS.
                valores.remove("ENVIADO");
                // Puts the request's own id under SOLICITUD, overwriting any value already in the
                // map.
                valores.put("SOLICITUD", solicitud.getSolicitud());
                insertar("SOLICITUD_PRESTAMOS", valores);
                // The references call is skipped for a request with no references, so an empty
                // list never reaches the procedure.
                if (!solicitud.getReferencias().isEmpty())
                    llamar("{call SP_INSERTAR_REFERENCIAS(?)}", UtilAyuda.ConvertListRefrenciasToXML(solicitud.getReferencias()));
                // A request is flagged only after both its insert and any references call succeed.
                solicitud.setEnviado(true);
                solicitudPrestamosDataSource.actualizarSolicitudPrestamo(solicitud);
            }
        } finally {
            baseDatos.closeConnection();
            solicitudPrestamosDataSource.close();
        }
    }
    //endregion [Rgn_Envios]

    //region [Rgn_Servidor]
    private interface Lector<T> {
        /**
         * Turns the current row into one item; descargar moves the cursor, so a reader must not
         * call next.
         */
        T leer(ResultSet rs) throws SQLException;
    }

    /**
     * Opens the connection itself and binds the values to the ? marks in order. On any SQL error
     * the partial list is discarded, and the exception propagates after the connection is closed.
     */
    private <T> ArrayList<T> descargar(Lector<T> lector, String sql, Object... valores) throws SQLException {
        ArrayList<T> lista = new ArrayList<>();
        try {
            baseDatos.open();
            // Rows are read in the order the query returns them; zero rows give an empty list.
            ResultSet rs = preparar(sql, valores).executeQuery();
            while (rs.next()) lista.add(lector.leer(rs));
        } finally {
            baseDatos.closeConnection();
        }
        return lista;
    }

    private PreparedStatement preparar(String sql, Object... valores) throws SQLException {
        PreparedStatement statement = baseDatos.prepare(sql);
        // JDBC parameters are numbered from 1, hence i + 1. Example: values (imei, codigo) bind
        // imei to the first ? and codigo to the second.
        for (int i = 0; i < valores.length; i++)
            statement.setObject(i + 1, valores[i]);
        return statement;
    }

    /**
     * Needs an already open connection; binds the single string to the first ? of the call.
     */
    private void llamar(String sql, String valor) throws SQLException {
        CallableStatement statement = baseDatos.prepareCall(sql);
        statement.setString(1, valor);
        statement.execute();
    }

    /**
     * Needs an already open connection. Column names and ? marks come from the same pass over the
     * keys, so they stay aligned. Example: keys PRESTAMO and MONTO give INSERT INTO tabla
     * (PRESTAMO, MONTO) VALUES (?, ?), with the values bound in that order.
     */
    private void insertar(String tabla, ContentValues valores) throws SQLException {
        StringBuilder columnas = new StringBuilder();
        StringBuilder marcas = new StringBuilder();
        ArrayList<Object> datos = new ArrayList<>();
        for (String columna : valores.keySet()) {
            // The separator is added only after the first column, because datos is still empty on
            // the first pass.
            columnas.append(datos.isEmpty() ? "" : ", ").append(columna);
            marcas.append(datos.isEmpty() ? "?" : ", ?");
            datos.add(valores.get(columna));
        }
        // Table and column names are joined into the SQL text; only the values are bound as
        // parameters.
        preparar("INSERT INTO " + tabla + " (" + columnas + ") VALUES (" + marcas + ")", datos.toArray()).executeUpdate();
    }
    //endregion [Rgn_Servidor]

    private Prestamo leerPrestamo(ResultSet rs) throws SQLException {
        Prestamo prestamo = new Prestamo();
        prestamo.setPrestamo(rs.getString("PRESTAMO"));
        prestamo.setCliente(rs.getString("CLIENTE"));
        prestamo.setNombre(rs.getString("NOMBRE"));
        prestamo.setTelefono(rs.getString("TELEFONO"));
        prestamo.setCelular(rs.getString("CELULAR"));
        prestamo.setNombre_garante(rs.getString("NOMBRE_GARANTE"));
        prestamo.setTelefono_garante(rs.getString("TELEFONO_GARANTE"));
        prestamo.setFecha(rs.getString("FECHA"));
        // getDouble and getInt return 0 for SQL NULL, so absent amounts and counts read as zero.
        prestamo.setMonto(rs.getDouble("MONTO"));
        prestamo.setBalance(rs.getDouble("BALANCE"));
        prestamo.setCuotas(rs.getInt("CUOTAS"));
        prestamo.setValor_cuotas(rs.getDouble("VALOR_CUOTAS"));
        prestamo.setTasa(rs.getDouble("TASA"));
        prestamo.setPagado(rs.getDouble("PAGADO"));
        prestamo.setInteres_pagado(rs.getDouble("INTERES_PAGADO"));
        prestamo.setMora_pagada(rs.getDouble("MORA_PAGADA"));
        prestamo.setForma_pago(rs.getString("FORMA_PAGO"));
        prestamo.setGarantia(rs.getString("GARANTIA"));
        prestamo.setUltimo_pago(rs.getString("ULTIMO_PAGO"));
        prestamo.setCuotas_pagadas(rs.getInt("CUOTAS_PAGADAS"));
        prestamo.setCantidad_atrasada(rs.getInt("CANTIDAD_ATRASADA"));
        prestamo.setCapital_pendiente(rs.getDouble("CAPITAL_PENDIENTE"));
        prestamo.setInteres_pendiente(rs.getDouble("INTERES_PENDIENTE"));
        prestamo.setCargos(rs.getDouble("CARGOS"));
        prestamo.setMora_pendiente(rs.getDouble("MORA_PENDIENTE"));
        prestamo.setAtraso(rs.getDouble("ATRASO"));
        prestamo.setComision(rs.getDouble("COMISION"));
        prestamo.setSeguro(rs.getDouble("SEGURO"));
        prestamo.setDireccion_cliente(rs.getString("DIRECCION_CLIENTE"));
        prestamo.setDireccion_garante(rs.getString("DIRECCION_GARANTE"));
        prestamo.setCelular_garante(rs.getString("CELULAR_GARANTE"));
        prestamo.setNotaprestamo(rs.getString("NOTAPRESTAMO"));
        prestamo.setInteres_futuro(rs.getDouble("INTERES_FUTURO"));
        prestamo.setTotal_pagado(rs.getDouble("TOTAL_PAGADO"));
        prestamo.setForma(rs.getString("FORMA"));
        prestamo.setCobrador(rs.getString("COBRADOR"));
        return prestamo;
    }

    /**
     * The user code is read from the CODIGO_USUARIOS column; the remaining fields map one to one
     * by name.
     */
    private Usuario leerUsuario(ResultSet rs) throws SQLException {
        Usuario usuario = new Usuario();
        usuario.setCodigo(rs.getString("CODIGO_USUARIOS"));
        usuario.setUsuario(rs.getString("USUARIO"));
        usuario.setNombre(rs.getString("NOMBRE"));
        usuario.setClave(rs.getString("CLAVE"));
        usuario.setCodigo_cajero(rs.getString("CODIGO_CAJERO"));
        usuario.setSucursal(rs.getString("SUCURSAL"));
        usuario.setEmpresa(rs.getString("EMPRESA"));
        usuario.setRnc(rs.getString("RNC"));
        usuario.setDireccion(rs.getString("DIRECCION"));
        usuario.setTelefono(rs.getString("TELEFONO"));
        // getBoolean returns false for SQL NULL, so an unset permission or print flag reads as
        // off.
        usuario.setReimprimir(rs.getBoolean("REIMPRIMIR"));
        usuario.setCancelar(rs.getBoolean("CANCELAR"));
        usuario.setImprimirnota(rs.getBoolean("IMPRIMIRNOTA"));
        usuario.setImprimirbalance(rs.getBoolean("IMPRIMIRBALANCE"));
        usuario.setImprimirnotamovil(rs.getBoolean("IMPRIMIRNOTAMOVIL"));
        usuario.setEnviardatosauto(rs.getBoolean("ENVIARDATOSAUTO"));
        usuario.setFormatorecibo(rs.getString("FORMATORECIBO"));
        usuario.setTelefono2(rs.getString("TELEFONO2"));
        usuario.setImprimir_capital(rs.getBoolean("IMPRIMIR_CAPITAL"));
        usuario.setImprimir_interes(rs.getBoolean("IMPRIMIR_INTERES"));
        usuario.setImprimir_comision(rs.getBoolean("IMPRIMIR_COMISION"));
        usuario.setImprimir_seguros(rs.getBoolean("IMPRIMIR_SEGUROS"));
        usuario.setImprimir_mora(rs.getBoolean("IMPRIMIR_MORA"));
        usuario.setImprimir_cargo(rs.getBoolean("IMPRIMIR_CARGO"));
        usuario.setImprimir_cuotas_pagadas(rs.getBoolean("IMPRIMIR_CUOTAS_PAGADAS"));
        usuario.setImprimir_cuotas_pendiente(rs.getBoolean("IMPRIMIR_CUOTAS_PENDIENTE"));
        usuario.setImprimir_cuotas_atraso(rs.getBoolean("IMPRIMIR_CUOTAS_ATRASO"));
        usuario.setCobrador(rs.getString("COBRADOR"));
        return usuario;
    }

    /**
     * Maps one TIPOS_REGISTROS row with its default rates and amounts.
     */
    private TipoRegistro leerTipoRegistro(ResultSet rs) throws SQLException {
        TipoRegistro tipoRegistro = new TipoRegistro();
        tipoRegistro.setClase(rs.getString("CLASE"));
        tipoRegistro.setCodigo(rs.getString("CODIGO"));
        tipoRegistro.setNombre(rs.getString("NOMBRE"));
        tipoRegistro.setDefecto(rs.getString("DEFECTO"));
        tipoRegistro.setTasa_interes(rs.getDouble("TASA_INTERES"));
        tipoRegistro.setTasa_comicion(rs.getDouble("TASA_COMICION"));
        tipoRegistro.setTasa_seguro(rs.getDouble("TASA_SEGURO"));
        tipoRegistro.setMonto_prestamo(rs.getDouble("MONTO_PRESTAMO"));
        tipoRegistro.setGasto_cierre(rs.getDouble("GASTO_CIERRE"));
        return tipoRegistro;
    }

    private Nota leerNota(ResultSet rs) throws SQLException {
        Nota nota = new Nota();
        nota.setNota(rs.getString("NOTA"));
        nota.setPrestamo(rs.getString("PRESTAMO"));
        nota.setFecha_regisro(rs.getString("FECHA_REGISTRO"));
        nota.setDescripcion(rs.getString("DESCRIPCION"));
        nota.setCodigo_usuario(rs.getString("CODIGO_USUARIO"));
        nota.setNombre_usuario(rs.getString("NOMBRE_USUARIO"));
        nota.setHora(rs.getString("HORA"));
        nota.setFecha_recordar(rs.getString("FECHA_RECORDAR"));
        nota.setTipo_nota(rs.getString("TIPO_NOTA"));
        nota.setSucursal(rs.getString("SUCURSAL"));
        return nota;
    }

    /**
     * Maps one TIPOS_NOTAS row: the type code and its description.
     */
    private Tipo_nota leerTipo_nota(ResultSet rs) throws SQLException {
        Tipo_nota tipo_nota = new Tipo_nota();
        tipo_nota.setTipo(rs.getString("TIPO"));
        tipo_nota.setDescripcion(rs.getString("DESCRIPCION"));
        return tipo_nota;
    }

    /**
     * Maps one payment with its split into capital, interest, commission, insurance and late
     * charge.
     */
    private Pago_prestamo leerPago_prestamo(ResultSet rs) throws SQLException {
        Pago_prestamo item = new Pago_prestamo();
        item.setCodigo_cliente(rs.getString("CODIGO_CLIENTE"));
        item.setTipo(rs.getString("TIPO"));
        item.setDocumento(rs.getString("DOCUMENTO"));
        item.setFecha(rs.getString("FECHA"));
        item.setMonto(rs.getDouble("MONTO"));
        item.setPrestamo(rs.getString("PRESTAMO"));
        item.setSucursal(rs.getString("SUCURSAL"));
        item.setCapital(rs.getDouble("CAPITAL"));
        item.setInteres(rs.getDouble("INTERES"));
        item.setComision(rs.getDouble("COMISION"));
        item.setSeguro(rs.getDouble("SEGURO"));
        item.setMora(rs.getDouble("MORA"));
        item.setCajero(rs.getString("CAJERO"));
        item.setSucursal_prestamo(rs.getString("SUCURSAL_PRESTAMO"));
        return item;
    }

    /**
     * Maps one installment with its pending parts, the same columns CuotasPendientesActivity sums
     * to decide what is still owed.
     */
    private Cuota_prestamo leerCuota_prestamo(ResultSet rs) throws SQLException {
        Cuota_prestamo cuota_prestamo = new Cuota_prestamo();
        cuota_prestamo.setCuota(rs.getString("CUOTA"));
        cuota_prestamo.setPrestamo(rs.getString("PRESTAMO"));
        cuota_prestamo.setFecha(rs.getString("FECHA"));
        cuota_prestamo.setValor_cuota(rs.getDouble("VALOR_CUOTA"));
        cuota_prestamo.setCapital_pendiente(rs.getDouble("CAPITAL_PENDIENTE"));
        cuota_prestamo.setInteres_pendiente(rs.getDouble("INTERES_PENDIENTE"));
        cuota_prestamo.setComision(rs.getDouble("COMISION"));
        cuota_prestamo.setSeguro(rs.getDouble("SEGURO"));
        cuota_prestamo.setMora(rs.getDouble("MORA"));
        return cuota_prestamo;
    }
}
