/*
 * Stores and reads loan requests in one SQLite table and keeps each request's references in step
 * through ReferenciasDataSource. The table name comes from a string resource. Writes go through
 * getContentValues, which turns a SolicitudPrestamo into column/value pairs. Reads go through a
 * cursor: its column positions are first saved in the static INDEX_ fields, and cursorToObject
 * then reads each row through them. A single insert reads the newest row back to learn its key and
 * stores the references under that key, and every read attaches each row's references by that key.
 * A second write path queues rows with setSolicitudPrestamos and writes them with the no-argument
 * insertarSolicitudPrestamos.
 */
package com.fendanex.hsprestamosapp.DataSource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Objetos.Referencia;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

/**
 * All database access in this class goes through the inherited insert, update, delete, execute,
 * getData, getTableName and getContext calls, or through a short-lived ReferenciasDataSource that
 * is opened and closed around each use.
 */
public class SolicitudPrestamosDataSource extends DataBaseSqliteSingleton {

    /**
     * Column names of the request table. Each one is used as a ContentValues key in
     * getContentValues and as the name looked up with getColumnIndex before reading, and a few
     * also appear in hand-built WHERE clauses. A name changed here must still match the table
     * schema, or that column's writes and reads stop lining up.
     */
    private static final String NOMBRE_SOLICITUD = "SOLICITUD";
    private static final String NOMBRE_FECHA = "FECHA";
    private static final String NOMBRE_USUARIO = "USUARIO";
    private static final String NOMBRE_CEDULA = "CEDULA";
    private static final String NOMBRE_NOMBRE = "NOMBRE";
    private static final String NOMBRE_SEXO = "SEXO";
    private static final String NOMBRE_PASAPORTE = "PASAPORTE";
    private static final String NOMBRE_APODO = "APODO";
    private static final String NOMBRE_NACIMIENTO = "NACIMIENTO";
    private static final String NOMBRE_ESTADOCIVIL = "ESTADOCIVIL";
    private static final String NOMBRE_CATEGORIA = "CATEGORIA";
    private static final String NOMBRE_TELEFONO = "TELEFONO";
    private static final String NOMBRE_CELULAR = "CELULAR";
    private static final String NOMBRE_SECTOR = "SECTOR";
    private static final String NOMBRE_DIRECCION = "DIRECCION";
    private static final String NOMBRE_EMPRESATRABAJO = "EMPRESATRABAJO";
    private static final String NOMBRE_CARGOTRABAJO = "CARGOTRABAJO";
    private static final String NOMBRE_SUELDO = "SUELDO";
    private static final String NOMBRE_TIEMPOTRABAJO = "TIEMPOTRABAJO";
    private static final String NOMBRE_TELEFONOTRABAJO = "TELEFONOTRABAJO";
    private static final String NOMBRE_DIRECCIONTRABAJO = "DIRECCIONTRABAJO";
    private static final String NOMBRE_MONTOINGRESO = "MONTOINGRESO";
    private static final String NOMBRE_ORIGENINGRESO = "ORIGENINGRESO";
    private static final String NOMBRE_PROPIEDADES = "PROPIEDADES";
    private static final String NOMBRE_VEHICULOS = "VEHICULOS";
    private static final String NOMBRE_INMUEBLES = "INMUEBLES";
    private static final String NOMBRE_FORMAPAGO = "FORMAPAGO";
    private static final String NOMBRE_TIPOPRESTAMO = "TIPOPRESTAMO";
    private static final String NOMBRE_CLASEPRESTAMO = "CLASEPRESTAMO";
    private static final String NOMBRE_TIPOGARANTIA = "TIPOGARANTIA";
    private static final String NOMBRE_FINALIDAD = "FINALIDAD";
    private static final String NOMBRE_MONTOPRESTAMO = "MONTOPRESTAMO";
    private static final String NOMBRE_GASTOCIERRE = "GASTOCIERRE";
    private static final String NOMBRE_TOTAL = "TOTAL";
    private static final String NOMBRE_TASAINTERES = "TASAINTERES";
    private static final String NOMBRE_TASACOMISION = "TASACOMISION";
    private static final String NOMBRE_TASASEGURO = "TASASEGURO";
    private static final String NOMBRE_CUOTAS = "CUOTAS";
    private static final String NOMBRE_MONTOCUOTAS = "MONTOCUOTAS";
    private static final String NOMBRE_CEDULAGARANTE = "CEDULAGARANTE";
    private static final String NOMBRE_NOMBREGARANTE = "NOMBREGARANTE";
    private static final String NOMBRE_SEXOGARANTE = "SEXOGARANTE";
    private static final String NOMBRE_PASAPORTEGARANTE = "PASAPORTEGARANTE";
    private static final String NOMBRE_APODOGARANTE = "APODOGARANTE";
    private static final String NOMBRE_NACIMIENTOGARANTE = "NACIMIENTOGARANTE";
    private static final String NOMBRE_CATEGORIAGARANTE = "CATEGORIAGARANTE";
    private static final String NOMBRE_TELEFONOGARANTE = "TELEFONOGARANTE";
    private static final String NOMBRE_CELULARGARANTE = "CELULARGARANTE";
    private static final String NOMBRE_EMPRESATRABAJOGARANTE = "EMPRESATRABAJOGARANTE";
    private static final String NOMBRE_CARGOTRABAJOGARANTE = "CARGOTRABAJOGARANTE";
    private static final String NOMBRE_SUELDOTRABAJOGARANTE = "SUELDOTRABAJOGARANTE";
    private static final String NOMBRE_TIEMPOTRABAJOGARANTE = "TIEMPOTRABAJOGARANTE";
    private static final String NOMBRE_TELEFONOTRABAJOGARANTE = "TELEFONOTRABAJOGARANTE";
    private static final String NOMBRE_DIRECCIONTRABAJOGARANTE = "DIRECCIONTRABAJOGARANTE";
    private static final String NOMBRE_MONTOINGRESOGARANTE = "MONTOINGRESOGARANTE";
    private static final String NOMBRE_ORIGENINGRESOGARANTE = "ORIGENINGRESOGARANTE";
    private static final String NOMBRE_PROPIEDADESGARANTE = "PROPIEDADESGARANTE";
    private static final String NOMBRE_VEHICULOSGARANTE = "VEHICULOSGARANTE";
    private static final String NOMBRE_INMUEBLESGARANTE ="INMUEBLESGARANTE";
    private static final String NOMBRE_DETALLESHIPOTECARIO = "DETALLESHIPOTECARIO";
    private static final String NOMBRE_DIRECCIONHIPOTECARIO = "DIRECCIONHIPOTECARIO";
    private static final String NOMBRE_SECTORHIPOTECARIO = "SECTORHIPOTECARIO";
    private static final String NOMBRE_TIENETITULOHIPOTECARIO = "TIENETITULOHIPOTECARIO";
    private static final String NOMBRE_VALORAPROXIMADOHIPOTECARIO = "VALORAPROXIMADOHIPOTECARIO";
    private static final String NOMBRE_MARCAVEHICULO = "MARCAVEHICULO";
    private static final String NOMBRE_COLORVEHICULO = "COLORVEHICULO";
    private static final String NOMBRE_ANOVEHICULO = "ANOVEHICULO";
    private static final String NOMBRE_TIPOVEHICULO = "TIPOVEHICULO";
    private static final String NOMBRE_VALORAPROXIMADOVEHICULO = "VALORAPROXIMADOVEHICULO";
    /**
     * The REFERENCIAS columns are single text values on the request row itself. They are separate
     * from the Referencia rows handled through ReferenciasDataSource.
     */
    private static final String NOMBRE_NOMBREREFERENCIAS = "NOMBREREFERENCIAS";
    private static final String NOMBRE_SEXOREFERENCIAS = "SEXOREFERENCIAS";
    private static final String NOMBRE_TELEFONOREFERENCIAS = "TELEFONOREFERENCIAS";
    private static final String NOMBRE_PARENTESCOREFERENCIAS = "PARENTESCOREFERENCIAS";
    private static final String NOMBRE_DIRECCIONREFERENCIAS = "DIRECCIONREFERENCIAS";
    /**
     * ENVIADO is written from a boolean and reads back as true only when the stored integer is 1.
     * The two envio queries filter on it.
     */
    private static final String NOMBRE_ENVIADO = "ENVIADO";
    private static final String NOMBRE_OTROSDETALLESVEHICULO = "OTROSDETALLESVEHICULO";

    /**
     * Cursor position of each column. These fields are static, so every instance shares one set.
     * insertarSolicitudPrestamo and getSolicitudPrestamosFromWhere refill all of them from their
     * own cursor right before calling cursorToObject, which finds columns only through these
     * fields.
     */
    private static int INDEX_SOLICITUD;
    private static int INDEX_FECHA;
    private static int INDEX_USUARIO;
    private static int INDEX_CEDULA;
    private static int INDEX_NOMBRE;
    private static int INDEX_SEXO;
    private static int INDEX_PASAPORTE;
    private static int INDEX_APODO;
    private static int INDEX_NACIMIENTO;
    private static int INDEX_ESTADOCIVIL;
    private static int INDEX_CATEGORIA;
    private static int INDEX_TELEFONO;
    private static int INDEX_CELULAR;
    private static int INDEX_SECTOR;
    private static int INDEX_DIRECCION;
    private static int INDEX_EMPRESATRABAJO;
    private static int INDEX_CARGOTRABAJO;
    private static int INDEX_SUELDO;
    private static int INDEX_TIEMPOTRABAJO;
    private static int INDEX_TELEFONOTRABAJO;
    private static int INDEX_DIRECCIONTRABAJO;
    private static int INDEX_MONTOINGRESO;
    private static int INDEX_ORIGENINGRESO;
    private static int INDEX_PROPIEDADES;
    private static int INDEX_VEHICULOS;
    private static int INDEX_INMUEBLES;
    private static int INDEX_FORMAPAGO;
    private static int INDEX_TIPOPRESTAMO;
    private static int INDEX_CLASEPRESTAMO;
    private static int INDEX_TIPOGARANTIA;
    private static int INDEX_FINALIDAD;
    private static int INDEX_MONTOPRESTAMO;
    private static int INDEX_GASTOCIERRE;
    private static int INDEX_TOTAL;
    private static int INDEX_TASAINTERES;
    private static int INDEX_TASACOMISION;
    private static int INDEX_TASASEGURO;
    private static int INDEX_CUOTAS;
    private static int INDEX_MONTOCUOTAS;
    private static int INDEX_CEDULAGARANTE;
    private static int INDEX_NOMBREGARANTE;
    private static int INDEX_SEXOGARANTE;
    private static int INDEX_PASAPORTEGARANTE;
    private static int INDEX_APODOGARANTE;
    private static int INDEX_NACIMIENTOGARANTE;
    private static int INDEX_CATEGORIAGARANTE;
    private static int INDEX_TELEFONOGARANTE;
    private static int INDEX_CELULARGARANTE;
    private static int INDEX_EMPRESATRABAJOGARANTE;
    private static int INDEX_CARGOTRABAJOGARANTE;
    private static int INDEX_SUELDOTRABAJOGARANTE;
    private static int INDEX_TIEMPOTRABAJOGARANTE;
    private static int INDEX_TELEFONOTRABAJOGARANTE;
    private static int INDEX_DIRECCIONTRABAJOGARANTE;
    private static int INDEX_MONTOINGRESOGARANTE;
    private static int INDEX_ORIGENINGRESOGARANTE;
    private static int INDEX_PROPIEDADESGARANTE;
    private static int INDEX_VEHICULOSGARANTE;
    private static int INDEX_INMUEBLESGARANTE;
    private static int INDEX_DETALLESHIPOTECARIO;
    private static int INDEX_DIRECCIONHIPOTECARIO;
    private static int INDEX_SECTORHIPOTECARIO;
    private static int INDEX_TIENETITULOHIPOTECARIO;
    private static int INDEX_VALORAPROXIMADOHIPOTECARIO;
    private static int INDEX_MARCAVEHICULO;
    private static int INDEX_COLORVEHICULO;
    private static int INDEX_ANOVEHICULO;
    private static int INDEX_TIPOVEHICULO;
    private static int INDEX_VALORAPROXIMADOVEHICULO;
    private static int INDEX_NOMBREREFERENCIAS;
    private static int INDEX_SEXOREFERENCIAS;
    private static int INDEX_TELEFONOREFERENCIAS;
    private static int INDEX_PARENTESCOREFERENCIAS;
    private static int INDEX_DIRECCIONREFERENCIAS;
    private static int INDEX_ENVIADO;
    private static int INDEX_OTROSDETALLESVEHICULO;

    /**
     * Queue filled by setSolicitudPrestamos and emptied by the no-argument
     * insertarSolicitudPrestamos after it writes the rows. It belongs to this instance, so queuing
     * and flushing must happen on the same object.
     */
    private ArrayList<ContentValues> contentValues;

    /**
     * The table name is read from the string resource nombre_tabla_solicitud_prestamos and passed
     * to the base class constructor. The queue starts empty.
     */
    public SolicitudPrestamosDataSource(Context context) {
        super(context, context.getResources().getString(R.string.nombre_tabla_solicitud_prestamos));
        contentValues = new ArrayList<>();
    }

    /**
     * Inserts each request in list order through insertarSolicitudPrestamo, so each one also gets
     * its references stored and costs one extra query. The re-read objects that method returns are
     * dropped. An empty list does nothing.
     */
    public void insertarSolicitudPrestamos(ArrayList<SolicitudPrestamo> solicitudPrestamos){
        for (int i = 0; i < solicitudPrestamos.size(); i++){
            insertarSolicitudPrestamo(solicitudPrestamos.get(i));
        }
    }

    /**
     * Writes one request and its references. The row is inserted without a SOLICITUD value, and
     * the row with the highest SOLICITUD is then read back and taken as the one just written. Its
     * key is copied into every Referencia of the passed-in object before those references are
     * inserted. Returns the re-read object, or null when the query yields no row; in that case no
     * references are stored.
     */
    public SolicitudPrestamo insertarSolicitudPrestamo(SolicitudPrestamo solicitudPrestamo){
        // The values carry no SOLICITUD entry, so the new key comes from the table itself. The
        // query on the next line is how this method learns it.
        insert(getContentValues(solicitudPrestamo));
        // Sorting SOLICITUD descending with LIMIT 1 picks the row with the largest key. With
        // existing keys 7 and 8 and a new row numbered 9, the cursor holds row 9.
        Cursor cursor = execute("SELECT * FROM " + getTableName() + " ORDER BY " + NOMBRE_SOLICITUD + " DESC LIMIT 1");
        SolicitudPrestamo solicitudPrestamoInsertado = null;
        // The static indexes must be set from this cursor before cursorToObject runs, because that
        // method reads columns only through them.
        INDEX_SOLICITUD = cursor.getColumnIndex(NOMBRE_SOLICITUD);
        INDEX_FECHA = cursor.getColumnIndex(NOMBRE_FECHA);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_CEDULA = cursor.getColumnIndex(NOMBRE_CEDULA);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_SEXO = cursor.getColumnIndex(NOMBRE_SEXO);
        INDEX_PASAPORTE = cursor.getColumnIndex(NOMBRE_PASAPORTE);
        INDEX_APODO = cursor.getColumnIndex(NOMBRE_APODO);
        INDEX_NACIMIENTO = cursor.getColumnIndex(NOMBRE_NACIMIENTO);
        INDEX_ESTADOCIVIL = cursor.getColumnIndex(NOMBRE_ESTADOCIVIL);
        INDEX_CATEGORIA = cursor.getColumnIndex(NOMBRE_CATEGORIA);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_CELULAR = cursor.getColumnIndex(NOMBRE_CELULAR);
        INDEX_SECTOR = cursor.getColumnIndex(NOMBRE_SECTOR);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_EMPRESATRABAJO = cursor.getColumnIndex(NOMBRE_EMPRESATRABAJO);
        INDEX_CARGOTRABAJO = cursor.getColumnIndex(NOMBRE_CARGOTRABAJO);
        INDEX_SUELDO = cursor.getColumnIndex(NOMBRE_SUELDO);
        INDEX_TIEMPOTRABAJO = cursor.getColumnIndex(NOMBRE_TIEMPOTRABAJO);
        INDEX_TELEFONOTRABAJO = cursor.getColumnIndex(NOMBRE_TELEFONOTRABAJO);
        INDEX_DIRECCIONTRABAJO = cursor.getColumnIndex(NOMBRE_DIRECCIONTRABAJO);
        INDEX_MONTOINGRESO = cursor.getColumnIndex(NOMBRE_MONTOINGRESO);
        INDEX_ORIGENINGRESO = cursor.getColumnIndex(NOMBRE_ORIGENINGRESO);
        INDEX_PROPIEDADES = cursor.getColumnIndex(NOMBRE_PROPIEDADES);
        INDEX_VEHICULOS = cursor.getColumnIndex(NOMBRE_VEHICULOS);
        INDEX_INMUEBLES = cursor.getColumnIndex(NOMBRE_INMUEBLES);
        INDEX_FORMAPAGO = cursor.getColumnIndex(NOMBRE_FORMAPAGO);
        INDEX_TIPOPRESTAMO = cursor.getColumnIndex(NOMBRE_TIPOPRESTAMO);
        INDEX_CLASEPRESTAMO = cursor.getColumnIndex(NOMBRE_CLASEPRESTAMO);
        INDEX_TIPOGARANTIA = cursor.getColumnIndex(NOMBRE_TIPOGARANTIA);
        INDEX_FINALIDAD = cursor.getColumnIndex(NOMBRE_FINALIDAD);
        INDEX_MONTOPRESTAMO = cursor.getColumnIndex(NOMBRE_MONTOPRESTAMO);
        INDEX_GASTOCIERRE = cursor.getColumnIndex(NOMBRE_GASTOCIERRE);
        INDEX_TOTAL = cursor.getColumnIndex(NOMBRE_TOTAL);
        INDEX_TASAINTERES = cursor.getColumnIndex(NOMBRE_TASAINTERES);
        INDEX_TASACOMISION = cursor.getColumnIndex(NOMBRE_TASACOMISION);
        INDEX_TASASEGURO = cursor.getColumnIndex(NOMBRE_TASASEGURO);
        INDEX_CUOTAS = cursor.getColumnIndex(NOMBRE_CUOTAS);
        INDEX_MONTOCUOTAS = cursor.getColumnIndex(NOMBRE_MONTOCUOTAS);
        INDEX_CEDULAGARANTE = cursor.getColumnIndex(NOMBRE_CEDULAGARANTE);
        INDEX_NOMBREGARANTE = cursor.getColumnIndex(NOMBRE_NOMBREGARANTE);
        INDEX_SEXOGARANTE = cursor.getColumnIndex(NOMBRE_SEXOGARANTE);
        INDEX_PASAPORTEGARANTE = cursor.getColumnIndex(NOMBRE_PASAPORTEGARANTE);
        INDEX_APODOGARANTE = cursor.getColumnIndex(NOMBRE_APODOGARANTE);
        INDEX_NACIMIENTOGARANTE = cursor.getColumnIndex(NOMBRE_NACIMIENTOGARANTE);
        INDEX_CATEGORIAGARANTE = cursor.getColumnIndex(NOMBRE_CATEGORIAGARANTE);
        INDEX_TELEFONOGARANTE = cursor.getColumnIndex(NOMBRE_TELEFONOGARANTE);
        INDEX_CELULARGARANTE = cursor.getColumnIndex(NOMBRE_CELULARGARANTE);
        INDEX_EMPRESATRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_EMPRESATRABAJOGARANTE);
        INDEX_CARGOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_CARGOTRABAJOGARANTE);
        INDEX_SUELDOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_SUELDOTRABAJOGARANTE);
        INDEX_TIEMPOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_TIEMPOTRABAJOGARANTE);
        INDEX_TELEFONOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_TELEFONOTRABAJOGARANTE);
        INDEX_DIRECCIONTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_DIRECCIONTRABAJOGARANTE);
        INDEX_MONTOINGRESOGARANTE = cursor.getColumnIndex(NOMBRE_MONTOINGRESOGARANTE);
        INDEX_ORIGENINGRESOGARANTE = cursor.getColumnIndex(NOMBRE_ORIGENINGRESOGARANTE);
        INDEX_PROPIEDADESGARANTE = cursor.getColumnIndex(NOMBRE_PROPIEDADESGARANTE);
        INDEX_VEHICULOSGARANTE = cursor.getColumnIndex(NOMBRE_VEHICULOSGARANTE);
        INDEX_INMUEBLESGARANTE = cursor.getColumnIndex(NOMBRE_INMUEBLESGARANTE);
        INDEX_DETALLESHIPOTECARIO = cursor.getColumnIndex(NOMBRE_DETALLESHIPOTECARIO);
        INDEX_DIRECCIONHIPOTECARIO = cursor.getColumnIndex(NOMBRE_DIRECCIONHIPOTECARIO);
        INDEX_SECTORHIPOTECARIO = cursor.getColumnIndex(NOMBRE_SECTORHIPOTECARIO);
        INDEX_TIENETITULOHIPOTECARIO = cursor.getColumnIndex(NOMBRE_TIENETITULOHIPOTECARIO);
        INDEX_VALORAPROXIMADOHIPOTECARIO = cursor.getColumnIndex(NOMBRE_VALORAPROXIMADOHIPOTECARIO);
        INDEX_MARCAVEHICULO = cursor.getColumnIndex(NOMBRE_MARCAVEHICULO);
        INDEX_COLORVEHICULO = cursor.getColumnIndex(NOMBRE_COLORVEHICULO);
        INDEX_ANOVEHICULO = cursor.getColumnIndex(NOMBRE_ANOVEHICULO);
        INDEX_TIPOVEHICULO = cursor.getColumnIndex(NOMBRE_TIPOVEHICULO);
        INDEX_VALORAPROXIMADOVEHICULO = cursor.getColumnIndex(NOMBRE_VALORAPROXIMADOVEHICULO);
        INDEX_NOMBREREFERENCIAS = cursor.getColumnIndex(NOMBRE_NOMBREREFERENCIAS);
        INDEX_SEXOREFERENCIAS = cursor.getColumnIndex(NOMBRE_SEXOREFERENCIAS);
        INDEX_TELEFONOREFERENCIAS = cursor.getColumnIndex(NOMBRE_TELEFONOREFERENCIAS);
        INDEX_PARENTESCOREFERENCIAS = cursor.getColumnIndex(NOMBRE_PARENTESCOREFERENCIAS);
        INDEX_DIRECCIONREFERENCIAS = cursor.getColumnIndex(NOMBRE_DIRECCIONREFERENCIAS);
        INDEX_ENVIADO = cursor.getColumnIndex(NOMBRE_ENVIADO);
        INDEX_OTROSDETALLESVEHICULO = cursor.getColumnIndex(NOMBRE_OTROSDETALLESVEHICULO);
        // moveToFirst is false when the query returned no row. The else branch then closes the
        // cursor and returns null without touching references.
        if (cursor.moveToFirst()){
            solicitudPrestamoInsertado = cursorToObject(cursor);
            // Each reference is stamped with the key in string form. For a new row 9, every
            // Referencia gets solicitud "9", which is the value getSolicitudPrestamosFromWhere
            // later passes to getReferencias.
            for (Referencia referencia : solicitudPrestamo.getReferencias()){
                referencia.setSolicitud(solicitudPrestamoInsertado.getSolicitud());
            }
            // A separate data source is opened only for this batch of references and closed right
            // after. The returned object does not carry them, because cursorToObject sets no
            // references.
            ReferenciasDataSource referenciasDataSource = new ReferenciasDataSource(getContext());
            referenciasDataSource.open();
            referenciasDataSource.insertarReferencias(solicitudPrestamo.getReferencias());
            referenciasDataSource.close();
        }else{
            cursor.close();
            return null;
        }
        // Both exits close the cursor before returning. The success path closes it only after the
        // references are stored.
        cursor.close();
        return solicitudPrestamoInsertado;
    }

    /**
     * Rewrites every column that getContentValues fills, on the row whose key equals the object's
     * solicitud. SOLICITUD is not among those values, so the key never changes, and Referencia
     * rows are left untouched.
     */
    public void actualizarSolicitudPrestamo(SolicitudPrestamo solicitudPrestamo){
        // The WHERE text wraps the escaped key in quotes, so a key of 42 produces SOLICITUD =
        // '42'.
        update(getContentValues(solicitudPrestamo), NOMBRE_SOLICITUD + " = '"+escaparTexto(solicitudPrestamo.getSolicitud())+"'");
    }

    /**
     * Turns any value into text with String.valueOf and doubles each single quote so the value
     * stays inside a quoted SQL literal: a'b becomes a''b. A null argument becomes the text null.
     */
    private static String escaparTexto(Object valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Looks up one request by key through the general WHERE reader, which also attaches its
     * references. Returns the first match, or null when nothing matches.
     */
    public SolicitudPrestamo getSolicitudPrestamo(String solicitud){
        ArrayList<SolicitudPrestamo> solicitudPrestamos = getSolicitudPrestamosFromWhere(NOMBRE_SOLICITUD + " = '"+escaparTexto(solicitud)+"'");
        // If several rows share the key, only the first one returned by getData is used.
        if (solicitudPrestamos.size() > 0){
            return solicitudPrestamos.get(0);
        }
        return null;
    }

    /**
     * Free-text search over the key, name, cedula, guarantor name and guarantor cedula columns. A
     * null, empty or all-blank search passes null as the WHERE clause.
     */
    public ArrayList<SolicitudPrestamo> getSolicitudPrestamos(String busqueda) {
        // Quotes are doubled so the search text stays inside the SQL literal
        String busquedaSegura = busqueda != null ? busqueda.replace("'", "''") : null;
        // Each column gets a LIKE '%text%' test, and the tests are joined with OR, so text found
        // in any one column is a match. For ana, the first test reads SOLICITUD LIKE '%ana%'. The
        // blank check trims the text, but the pattern uses the untrimmed text, so surrounding
        // spaces stay part of what must match.
        return getSolicitudPrestamosFromWhere(
                busqueda != null && busqueda.trim().length() > 0? (
                        NOMBRE_SOLICITUD + " LIKE '%"+busquedaSegura+"%' OR " +
                        NOMBRE_NOMBRE + " LIKE '%"+busquedaSegura+"%' OR " +
                        NOMBRE_CEDULA + " LIKE '%"+busquedaSegura+"%' OR " +
                        NOMBRE_NOMBREGARANTE + " LIKE '%"+busquedaSegura+"%' OR " +
                        NOMBRE_CEDULAGARANTE + " LIKE '%"+busquedaSegura+"%'"
                        ) : null
        );
    }

    /**
     * Selects requests whose ENVIADO differs from 1. Under SQL comparison rules, a NULL ENVIADO is
     * matched by neither this query nor getSolicitudPrestamosEnviados.
     */
    public ArrayList<SolicitudPrestamo> getSolicitudPrestamosForEnvio() {
        // The 1 is concatenated into the SQL as a bare number, giving the text ENVIADO != 1.
        return getSolicitudPrestamosFromWhere(NOMBRE_ENVIADO + " != " + 1);
    }

    /**
     * Selects requests whose ENVIADO is 1, the value a true isEnviado is stored as.
     */
    public ArrayList<SolicitudPrestamo> getSolicitudPrestamosEnviados() {
        return getSolicitudPrestamosFromWhere(NOMBRE_ENVIADO + " = " + 1);
    }

    /**
     * General reader behind every query method here. It passes the given WHERE text to getData
     * unchanged, so callers must already have quoted and escaped any literal. Each row becomes a
     * SolicitudPrestamo, and its references are loaded by key from one ReferenciasDataSource
     * opened for the whole loop. Returns an empty list when nothing matches.
     */
    public ArrayList<SolicitudPrestamo> getSolicitudPrestamosFromWhere(String where){
        ArrayList<SolicitudPrestamo> solicitudes = new ArrayList<>();
        Cursor cursor = getData(null, where, null, null);
        // Refreshes the shared static indexes from this cursor before any row is converted.
        INDEX_SOLICITUD = cursor.getColumnIndex(NOMBRE_SOLICITUD);
        INDEX_FECHA = cursor.getColumnIndex(NOMBRE_FECHA);
        INDEX_USUARIO = cursor.getColumnIndex(NOMBRE_USUARIO);
        INDEX_CEDULA = cursor.getColumnIndex(NOMBRE_CEDULA);
        INDEX_NOMBRE = cursor.getColumnIndex(NOMBRE_NOMBRE);
        INDEX_SEXO = cursor.getColumnIndex(NOMBRE_SEXO);
        INDEX_PASAPORTE = cursor.getColumnIndex(NOMBRE_PASAPORTE);
        INDEX_APODO = cursor.getColumnIndex(NOMBRE_APODO);
        INDEX_NACIMIENTO = cursor.getColumnIndex(NOMBRE_NACIMIENTO);
        INDEX_ESTADOCIVIL = cursor.getColumnIndex(NOMBRE_ESTADOCIVIL);
        INDEX_CATEGORIA = cursor.getColumnIndex(NOMBRE_CATEGORIA);
        INDEX_TELEFONO = cursor.getColumnIndex(NOMBRE_TELEFONO);
        INDEX_CELULAR = cursor.getColumnIndex(NOMBRE_CELULAR);
        INDEX_SECTOR = cursor.getColumnIndex(NOMBRE_SECTOR);
        INDEX_DIRECCION = cursor.getColumnIndex(NOMBRE_DIRECCION);
        INDEX_EMPRESATRABAJO = cursor.getColumnIndex(NOMBRE_EMPRESATRABAJO);
        INDEX_CARGOTRABAJO = cursor.getColumnIndex(NOMBRE_CARGOTRABAJO);
        INDEX_SUELDO = cursor.getColumnIndex(NOMBRE_SUELDO);
        INDEX_TIEMPOTRABAJO = cursor.getColumnIndex(NOMBRE_TIEMPOTRABAJO);
        INDEX_TELEFONOTRABAJO = cursor.getColumnIndex(NOMBRE_TELEFONOTRABAJO);
        INDEX_DIRECCIONTRABAJO = cursor.getColumnIndex(NOMBRE_DIRECCIONTRABAJO);
        INDEX_MONTOINGRESO = cursor.getColumnIndex(NOMBRE_MONTOINGRESO);
        INDEX_ORIGENINGRESO = cursor.getColumnIndex(NOMBRE_ORIGENINGRESO);
        INDEX_PROPIEDADES = cursor.getColumnIndex(NOMBRE_PROPIEDADES);
        INDEX_VEHICULOS = cursor.getColumnIndex(NOMBRE_VEHICULOS);
        INDEX_INMUEBLES = cursor.getColumnIndex(NOMBRE_INMUEBLES);
        INDEX_FORMAPAGO = cursor.getColumnIndex(NOMBRE_FORMAPAGO);
        INDEX_TIPOPRESTAMO = cursor.getColumnIndex(NOMBRE_TIPOPRESTAMO);
        INDEX_CLASEPRESTAMO = cursor.getColumnIndex(NOMBRE_CLASEPRESTAMO);
        INDEX_TIPOGARANTIA = cursor.getColumnIndex(NOMBRE_TIPOGARANTIA);
        INDEX_FINALIDAD = cursor.getColumnIndex(NOMBRE_FINALIDAD);
        INDEX_MONTOPRESTAMO = cursor.getColumnIndex(NOMBRE_MONTOPRESTAMO);
        INDEX_GASTOCIERRE = cursor.getColumnIndex(NOMBRE_GASTOCIERRE);
        INDEX_TOTAL = cursor.getColumnIndex(NOMBRE_TOTAL);
        INDEX_TASAINTERES = cursor.getColumnIndex(NOMBRE_TASAINTERES);
        INDEX_TASACOMISION = cursor.getColumnIndex(NOMBRE_TASACOMISION);
        INDEX_TASASEGURO = cursor.getColumnIndex(NOMBRE_TASASEGURO);
        INDEX_CUOTAS = cursor.getColumnIndex(NOMBRE_CUOTAS);
        INDEX_MONTOCUOTAS = cursor.getColumnIndex(NOMBRE_MONTOCUOTAS);
        INDEX_CEDULAGARANTE = cursor.getColumnIndex(NOMBRE_CEDULAGARANTE);
        INDEX_NOMBREGARANTE = cursor.getColumnIndex(NOMBRE_NOMBREGARANTE);
        INDEX_SEXOGARANTE = cursor.getColumnIndex(NOMBRE_SEXOGARANTE);
        INDEX_PASAPORTEGARANTE = cursor.getColumnIndex(NOMBRE_PASAPORTEGARANTE);
        INDEX_APODOGARANTE = cursor.getColumnIndex(NOMBRE_APODOGARANTE);
        INDEX_NACIMIENTOGARANTE = cursor.getColumnIndex(NOMBRE_NACIMIENTOGARANTE);
        INDEX_CATEGORIAGARANTE = cursor.getColumnIndex(NOMBRE_CATEGORIAGARANTE);
        INDEX_TELEFONOGARANTE = cursor.getColumnIndex(NOMBRE_TELEFONOGARANTE);
        INDEX_CELULARGARANTE = cursor.getColumnIndex(NOMBRE_CELULARGARANTE);
        INDEX_EMPRESATRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_EMPRESATRABAJOGARANTE);
        INDEX_CARGOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_CARGOTRABAJOGARANTE);
        INDEX_SUELDOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_SUELDOTRABAJOGARANTE);
        INDEX_TIEMPOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_TIEMPOTRABAJOGARANTE);
        INDEX_TELEFONOTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_TELEFONOTRABAJOGARANTE);
        INDEX_DIRECCIONTRABAJOGARANTE = cursor.getColumnIndex(NOMBRE_DIRECCIONTRABAJOGARANTE);
        INDEX_MONTOINGRESOGARANTE = cursor.getColumnIndex(NOMBRE_MONTOINGRESOGARANTE);
        INDEX_ORIGENINGRESOGARANTE = cursor.getColumnIndex(NOMBRE_ORIGENINGRESOGARANTE);
        INDEX_PROPIEDADESGARANTE = cursor.getColumnIndex(NOMBRE_PROPIEDADESGARANTE);
        INDEX_VEHICULOSGARANTE = cursor.getColumnIndex(NOMBRE_VEHICULOSGARANTE);
        INDEX_INMUEBLESGARANTE = cursor.getColumnIndex(NOMBRE_INMUEBLESGARANTE);
        INDEX_DETALLESHIPOTECARIO = cursor.getColumnIndex(NOMBRE_DETALLESHIPOTECARIO);
        INDEX_DIRECCIONHIPOTECARIO = cursor.getColumnIndex(NOMBRE_DIRECCIONHIPOTECARIO);
        INDEX_SECTORHIPOTECARIO = cursor.getColumnIndex(NOMBRE_SECTORHIPOTECARIO);
        INDEX_TIENETITULOHIPOTECARIO = cursor.getColumnIndex(NOMBRE_TIENETITULOHIPOTECARIO);
        INDEX_VALORAPROXIMADOHIPOTECARIO = cursor.getColumnIndex(NOMBRE_VALORAPROXIMADOHIPOTECARIO);
        INDEX_MARCAVEHICULO = cursor.getColumnIndex(NOMBRE_MARCAVEHICULO);
        INDEX_COLORVEHICULO = cursor.getColumnIndex(NOMBRE_COLORVEHICULO);
        INDEX_ANOVEHICULO = cursor.getColumnIndex(NOMBRE_ANOVEHICULO);
        INDEX_TIPOVEHICULO = cursor.getColumnIndex(NOMBRE_TIPOVEHICULO);
        INDEX_VALORAPROXIMADOVEHICULO = cursor.getColumnIndex(NOMBRE_VALORAPROXIMADOVEHICULO);
        INDEX_NOMBREREFERENCIAS = cursor.getColumnIndex(NOMBRE_NOMBREREFERENCIAS);
        INDEX_SEXOREFERENCIAS = cursor.getColumnIndex(NOMBRE_SEXOREFERENCIAS);
        INDEX_TELEFONOREFERENCIAS = cursor.getColumnIndex(NOMBRE_TELEFONOREFERENCIAS);
        INDEX_PARENTESCOREFERENCIAS = cursor.getColumnIndex(NOMBRE_PARENTESCOREFERENCIAS);
        INDEX_DIRECCIONREFERENCIAS = cursor.getColumnIndex(NOMBRE_DIRECCIONREFERENCIAS);
        INDEX_ENVIADO = cursor.getColumnIndex(NOMBRE_ENVIADO);
        INDEX_OTROSDETALLESVEHICULO = cursor.getColumnIndex(NOMBRE_OTROSDETALLESVEHICULO);
        // The finally block closes the cursor whether the loop completes or throws.
        try{
            // Opened once for the whole result, so a long list does not open and close a source
            // for every row.
            ReferenciasDataSource referenciasDataSource = new ReferenciasDataSource(getContext());
            referenciasDataSource.open();

            // moveToFirst is false for an empty result, which skips the loop and leaves the list
            // empty. Otherwise rows are read until isAfterLast.
            if (cursor.moveToFirst()){
                while (!cursor.isAfterLast()){
                    SolicitudPrestamo solicitudPrestamo = cursorToObject(cursor);
                    // One references query runs per row, keyed by the string key that
                    // cursorToObject just set.
                    solicitudPrestamo.setReferencias(referenciasDataSource.getReferencias(solicitudPrestamo.getSolicitud()));
                    solicitudes.add(solicitudPrestamo);
                    // moveToNext advances one row. After the last row, isAfterLast becomes true
                    // and the loop ends.
                    cursor.moveToNext();
                }
            }
            // Closed after the loop and before the finally block closes the cursor.
            referenciasDataSource.close();
        } finally {
            cursor.close();
        }
        return solicitudes;
    }

    /**
     * Builds a SolicitudPrestamo from the cursor's current row using the static INDEX_ fields. The
     * cursor must already sit on a row, and the indexes must have been set from the same cursor.
     * References are not read here.
     */
    private SolicitudPrestamo cursorToObject(Cursor cursor) {
        SolicitudPrestamo solicitudPrestamo = new SolicitudPrestamo();
        // The key is read as an integer and turned into text, so a stored 42 becomes "42". This
        // string form is what the WHERE clauses and the Referencia objects use.
        solicitudPrestamo.setSolicitud(cursor.getInt(INDEX_SOLICITUD)+"");
        solicitudPrestamo.setFecha(cursor.getString(INDEX_FECHA));
        solicitudPrestamo.setUsuario(cursor.getString(INDEX_USUARIO));
        solicitudPrestamo.setCedula(cursor.getString(INDEX_CEDULA));
        solicitudPrestamo.setNombre(cursor.getString(INDEX_NOMBRE));
        solicitudPrestamo.setSexo(cursor.getString(INDEX_SEXO));
        solicitudPrestamo.setPasaporte(cursor.getString(INDEX_PASAPORTE));
        solicitudPrestamo.setApodo(cursor.getString(INDEX_APODO));
        solicitudPrestamo.setNacimiento(cursor.getString(INDEX_NACIMIENTO));
        solicitudPrestamo.setEstadoCivil(cursor.getString(INDEX_ESTADOCIVIL));
        solicitudPrestamo.setCategoria(cursor.getString(INDEX_CATEGORIA));
        solicitudPrestamo.setTelefono(cursor.getString(INDEX_TELEFONO));
        solicitudPrestamo.setCelular(cursor.getString(INDEX_CELULAR));
        solicitudPrestamo.setSector(cursor.getString(INDEX_SECTOR));
        solicitudPrestamo.setDireccion(cursor.getString(INDEX_DIRECCION));
        solicitudPrestamo.setEmpresaTrabajo(cursor.getString(INDEX_EMPRESATRABAJO));
        solicitudPrestamo.setCargoTrabajo(cursor.getString(INDEX_CARGOTRABAJO));
        // Amounts and rates are read as doubles, the time-worked and installment-count columns as
        // ints, and the remaining columns as strings.
        solicitudPrestamo.setSueldoTrabajo(cursor.getDouble(INDEX_SUELDO));
        solicitudPrestamo.setTiempoTrabajo(cursor.getInt(INDEX_TIEMPOTRABAJO));
        solicitudPrestamo.setTelefonoTrabajo(cursor.getString(INDEX_TELEFONOTRABAJO));
        solicitudPrestamo.setDireccionTrabajo(cursor.getString(INDEX_DIRECCIONTRABAJO));
        solicitudPrestamo.setMontoIngreso(cursor.getDouble(INDEX_MONTOINGRESO));
        solicitudPrestamo.setOrigenIngreso(cursor.getString(INDEX_ORIGENINGRESO));
        solicitudPrestamo.setPropiedades(cursor.getString(INDEX_PROPIEDADES));
        solicitudPrestamo.setVehiculos(cursor.getString(INDEX_VEHICULOS));
        solicitudPrestamo.setInmuebles(cursor.getString(INDEX_INMUEBLES));
        solicitudPrestamo.setFormaPago(cursor.getString(INDEX_FORMAPAGO));
        solicitudPrestamo.setTipoPrestamo(cursor.getString(INDEX_TIPOPRESTAMO));
        solicitudPrestamo.setClasePrestamo(cursor.getString(INDEX_CLASEPRESTAMO));
        solicitudPrestamo.setTipoGarantia(cursor.getString(INDEX_TIPOGARANTIA));
        solicitudPrestamo.setFinalidad(cursor.getString(INDEX_FINALIDAD));
        solicitudPrestamo.setMontoPrestamo(cursor.getDouble(INDEX_MONTOPRESTAMO));
        solicitudPrestamo.setGastoCierre(cursor.getDouble(INDEX_GASTOCIERRE));
        solicitudPrestamo.setTotal(cursor.getDouble(INDEX_TOTAL));
        solicitudPrestamo.setTasaInteres(cursor.getDouble(INDEX_TASAINTERES));
        solicitudPrestamo.setTasaComision(cursor.getDouble(INDEX_TASACOMISION));
        solicitudPrestamo.setTasaSeguro(cursor.getDouble(INDEX_TASASEGURO));
        solicitudPrestamo.setCuotas(cursor.getInt(INDEX_CUOTAS));
        solicitudPrestamo.setMontoCuotas(cursor.getDouble(INDEX_MONTOCUOTAS));
        solicitudPrestamo.setCedulaGarante(cursor.getString(INDEX_CEDULAGARANTE));
        solicitudPrestamo.setNombreGarante(cursor.getString(INDEX_NOMBREGARANTE));
        solicitudPrestamo.setSexoGarante(cursor.getString(INDEX_SEXOGARANTE));
        solicitudPrestamo.setPasaporteGarante(cursor.getString(INDEX_PASAPORTEGARANTE));
        solicitudPrestamo.setApodoGarante(cursor.getString(INDEX_APODOGARANTE));
        solicitudPrestamo.setNacimientoGarante(cursor.getString(INDEX_NACIMIENTOGARANTE));
        solicitudPrestamo.setCategoriaGarante(cursor.getString(INDEX_CATEGORIAGARANTE));
        solicitudPrestamo.setTelefonoGarante(cursor.getString(INDEX_TELEFONOGARANTE));
        solicitudPrestamo.setCelularGarante(cursor.getString(INDEX_CELULARGARANTE));
        solicitudPrestamo.setEmpresaTrabajoGarante(cursor.getString(INDEX_EMPRESATRABAJOGARANTE));
        solicitudPrestamo.setCargoTrabajoGarante(cursor.getString(INDEX_CARGOTRABAJOGARANTE));
        solicitudPrestamo.setSueldoTrabajoGarante(cursor.getDouble(INDEX_SUELDOTRABAJOGARANTE));
        solicitudPrestamo.setTiempoTrabajoGarante(cursor.getInt(INDEX_TIEMPOTRABAJOGARANTE));
        solicitudPrestamo.setTelefonoTrabajoGarante(cursor.getString(INDEX_TELEFONOTRABAJOGARANTE));
        solicitudPrestamo.setDireccionTrabajoGarante(cursor.getString(INDEX_DIRECCIONTRABAJOGARANTE));
        solicitudPrestamo.setMontoIngresoGarante(cursor.getDouble(INDEX_MONTOINGRESOGARANTE));
        solicitudPrestamo.setOrigenIngresoGarante(cursor.getString(INDEX_ORIGENINGRESOGARANTE));
        solicitudPrestamo.setPropiedadesGarante(cursor.getString(INDEX_PROPIEDADESGARANTE));
        solicitudPrestamo.setVehiculosGarante(cursor.getString(INDEX_VEHICULOSGARANTE));
        solicitudPrestamo.setInmueblesGarante(cursor.getString(INDEX_INMUEBLESGARANTE));
        solicitudPrestamo.setDetallesHipotecario(cursor.getString(INDEX_DETALLESHIPOTECARIO));
        solicitudPrestamo.setDireccionHipotecario(cursor.getString(INDEX_DIRECCIONHIPOTECARIO));
        solicitudPrestamo.setSectorHipotecario(cursor.getString(INDEX_SECTORHIPOTECARIO));
        // Boolean columns are stored as integers. Only a stored 1 reads as true, so 0 or any other
        // number reads as false.
        solicitudPrestamo.setTieneTituloHipotecario(cursor.getInt(INDEX_TIENETITULOHIPOTECARIO) == 1);
        solicitudPrestamo.setValorAproxHipotecario(cursor.getDouble(INDEX_VALORAPROXIMADOHIPOTECARIO));
        solicitudPrestamo.setMarcaVehiculo(cursor.getString(INDEX_MARCAVEHICULO));
        solicitudPrestamo.setColorVehiculo(cursor.getString(INDEX_COLORVEHICULO));
        solicitudPrestamo.setAnoVehiculo(cursor.getString(INDEX_ANOVEHICULO));
        solicitudPrestamo.setTipoVehiculo(cursor.getString(INDEX_TIPOVEHICULO));
        solicitudPrestamo.setValorAproxVehiculo(cursor.getDouble(INDEX_VALORAPROXIMADOVEHICULO));
        solicitudPrestamo.setNombreReferencias(cursor.getString(INDEX_NOMBREREFERENCIAS));
        solicitudPrestamo.setSexoReferencias(cursor.getString(INDEX_SEXOREFERENCIAS));
        solicitudPrestamo.setTelefonoReferencias(cursor.getString(INDEX_TELEFONOREFERENCIAS));
        solicitudPrestamo.setParentescoReferencias(cursor.getString(INDEX_PARENTESCOREFERENCIAS));
        solicitudPrestamo.setDireccionReferencias(cursor.getString(INDEX_DIRECCIONREFERENCIAS));
        // The same rule applies to ENVIADO: it is true only for a stored 1, which is the value
        // getSolicitudPrestamosEnviados selects.
        solicitudPrestamo.setEnviado(cursor.getInt(INDEX_ENVIADO) == 1);
        solicitudPrestamo.setOtrosDetallesVehiculo(cursor.getString(INDEX_OTROSDETALLESVEHICULO));
        return solicitudPrestamo;
    }

    /**
     * Turns a request into column/value pairs for insert and update. Every column except SOLICITUD
     * is put, so inserts leave the key to the table definition and updates never overwrite it. It
     * fills a new local ContentValues and does not touch the queued field of the same name.
     */
    public ContentValues getContentValues(SolicitudPrestamo solicitudPrestamo) {
        ContentValues contentValues = new ContentValues();
        // Each key here must equal the NOMBRE_ constant read back in cursorToObject. A value put
        // under one name and read under another would not round-trip.
        contentValues.put(NOMBRE_FECHA,solicitudPrestamo.getFecha());
        contentValues.put(NOMBRE_USUARIO,solicitudPrestamo.getUsuario());
        contentValues.put(NOMBRE_CEDULA,solicitudPrestamo.getCedula());
        contentValues.put(NOMBRE_NOMBRE,solicitudPrestamo.getNombre());
        contentValues.put(NOMBRE_SEXO,solicitudPrestamo.getSexo());
        contentValues.put(NOMBRE_PASAPORTE,solicitudPrestamo.getPasaporte());
        contentValues.put(NOMBRE_APODO,solicitudPrestamo.getApodo());
        contentValues.put(NOMBRE_NACIMIENTO,solicitudPrestamo.getNacimiento());
        contentValues.put(NOMBRE_ESTADOCIVIL,solicitudPrestamo.getEstadoCivil());
        contentValues.put(NOMBRE_CATEGORIA,solicitudPrestamo.getCategoria());
        contentValues.put(NOMBRE_TELEFONO,solicitudPrestamo.getTelefono());
        contentValues.put(NOMBRE_CELULAR,solicitudPrestamo.getCelular());
        contentValues.put(NOMBRE_SECTOR,solicitudPrestamo.getSector());
        contentValues.put(NOMBRE_DIRECCION,solicitudPrestamo.getDireccion());
        contentValues.put(NOMBRE_EMPRESATRABAJO,solicitudPrestamo.getEmpresaTrabajo());
        contentValues.put(NOMBRE_CARGOTRABAJO,solicitudPrestamo.getCargoTrabajo());
        contentValues.put(NOMBRE_SUELDO,solicitudPrestamo.getSueldoTrabajo());
        contentValues.put(NOMBRE_TIEMPOTRABAJO,solicitudPrestamo.getTiempoTrabajo());
        contentValues.put(NOMBRE_TELEFONOTRABAJO,solicitudPrestamo.getTelefonoTrabajo());
        contentValues.put(NOMBRE_DIRECCIONTRABAJO,solicitudPrestamo.getDireccionTrabajo());
        contentValues.put(NOMBRE_MONTOINGRESO,solicitudPrestamo.getMontoIngreso());
        contentValues.put(NOMBRE_ORIGENINGRESO,solicitudPrestamo.getOrigenIngreso());
        contentValues.put(NOMBRE_PROPIEDADES,solicitudPrestamo.getPropiedades());
        contentValues.put(NOMBRE_VEHICULOS,solicitudPrestamo.getVehiculos());
        contentValues.put(NOMBRE_INMUEBLES,solicitudPrestamo.getInmuebles());
        contentValues.put(NOMBRE_FORMAPAGO,solicitudPrestamo.getFormaPago());
        contentValues.put(NOMBRE_TIPOPRESTAMO,solicitudPrestamo.getTipoPrestamo());
        contentValues.put(NOMBRE_CLASEPRESTAMO,solicitudPrestamo.getClasePrestamo());
        contentValues.put(NOMBRE_TIPOGARANTIA,solicitudPrestamo.getTipoGarantia());
        contentValues.put(NOMBRE_FINALIDAD,solicitudPrestamo.getFinalidad());
        contentValues.put(NOMBRE_MONTOPRESTAMO,solicitudPrestamo.getMontoPrestamo());
        contentValues.put(NOMBRE_GASTOCIERRE,solicitudPrestamo.getGastoCierre());
        contentValues.put(NOMBRE_TOTAL,solicitudPrestamo.getTotal());
        contentValues.put(NOMBRE_TASAINTERES,solicitudPrestamo.getTasaInteres());
        contentValues.put(NOMBRE_TASACOMISION,solicitudPrestamo.getTasaComision());
        contentValues.put(NOMBRE_TASASEGURO,solicitudPrestamo.getTasaSeguro());
        contentValues.put(NOMBRE_CUOTAS,solicitudPrestamo.getCuotas());
        contentValues.put(NOMBRE_MONTOCUOTAS,solicitudPrestamo.getMontoCuotas());
        contentValues.put(NOMBRE_CEDULAGARANTE,solicitudPrestamo.getCedulaGarante());
        contentValues.put(NOMBRE_NOMBREGARANTE,solicitudPrestamo.getNombreGarante());
        contentValues.put(NOMBRE_SEXOGARANTE,solicitudPrestamo.getSexoGarante());
        contentValues.put(NOMBRE_PASAPORTEGARANTE,solicitudPrestamo.getPasaporteGarante());
        contentValues.put(NOMBRE_APODOGARANTE,solicitudPrestamo.getApodoGarante());
        contentValues.put(NOMBRE_NACIMIENTOGARANTE,solicitudPrestamo.getNacimientoGarante());
        contentValues.put(NOMBRE_CATEGORIAGARANTE,solicitudPrestamo.getCategoriaGarante());
        contentValues.put(NOMBRE_TELEFONOGARANTE,solicitudPrestamo.getTelefonoGarante());
        contentValues.put(NOMBRE_CELULARGARANTE,solicitudPrestamo.getCelularGarante());
        contentValues.put(NOMBRE_EMPRESATRABAJOGARANTE,solicitudPrestamo.getEmpresaTrabajoGarante());
        contentValues.put(NOMBRE_CARGOTRABAJOGARANTE,solicitudPrestamo.getCargoTrabajoGarante());
        contentValues.put(NOMBRE_SUELDOTRABAJOGARANTE,solicitudPrestamo.getSueldoTrabajoGarante());
        contentValues.put(NOMBRE_TIEMPOTRABAJOGARANTE,solicitudPrestamo.getTiempoTrabajoGarante());
        contentValues.put(NOMBRE_TELEFONOTRABAJOGARANTE,solicitudPrestamo.getTelefonoTrabajoGarante());
        contentValues.put(NOMBRE_DIRECCIONTRABAJOGARANTE,solicitudPrestamo.getDireccionTrabajoGarante());
        contentValues.put(NOMBRE_MONTOINGRESOGARANTE,solicitudPrestamo.getMontoIngresoGarante());
        contentValues.put(NOMBRE_ORIGENINGRESOGARANTE,solicitudPrestamo.getOrigenIngresoGarante());
        contentValues.put(NOMBRE_PROPIEDADESGARANTE,solicitudPrestamo.getPropiedadesGarante());
        contentValues.put(NOMBRE_VEHICULOSGARANTE,solicitudPrestamo.getVehiculosGarante());
        contentValues.put(NOMBRE_INMUEBLESGARANTE,solicitudPrestamo.getInmueblesGarante());
        contentValues.put(NOMBRE_DETALLESHIPOTECARIO,solicitudPrestamo.getDetallesHipotecario());
        contentValues.put(NOMBRE_DIRECCIONHIPOTECARIO,solicitudPrestamo.getDireccionHipotecario());
        contentValues.put(NOMBRE_SECTORHIPOTECARIO,solicitudPrestamo.getSectorHipotecario());
        // The two boolean fields are put as Boolean values, which Android binds as 1 or 0.
        // cursorToObject reads them back with == 1.
        contentValues.put(NOMBRE_TIENETITULOHIPOTECARIO,solicitudPrestamo.isTieneTituloHipotecario());
        contentValues.put(NOMBRE_VALORAPROXIMADOHIPOTECARIO,solicitudPrestamo.getValorAproxHipotecario());
        contentValues.put(NOMBRE_MARCAVEHICULO,solicitudPrestamo.getMarcaVehiculo());
        contentValues.put(NOMBRE_COLORVEHICULO,solicitudPrestamo.getColorVehiculo());
        contentValues.put(NOMBRE_ANOVEHICULO,solicitudPrestamo.getAnoVehiculo());
        contentValues.put(NOMBRE_TIPOVEHICULO,solicitudPrestamo.getTipoVehiculo());
        contentValues.put(NOMBRE_VALORAPROXIMADOVEHICULO,solicitudPrestamo.getValorAproxVehiculo());
        contentValues.put(NOMBRE_NOMBREREFERENCIAS,solicitudPrestamo.getNombreReferencias());
        contentValues.put(NOMBRE_SEXOREFERENCIAS,solicitudPrestamo.getSexoReferencias());
        contentValues.put(NOMBRE_TELEFONOREFERENCIAS,solicitudPrestamo.getTelefonoReferencias());
        contentValues.put(NOMBRE_PARENTESCOREFERENCIAS,solicitudPrestamo.getParentescoReferencias());
        contentValues.put(NOMBRE_DIRECCIONREFERENCIAS,solicitudPrestamo.getDireccionReferencias());
        contentValues.put(NOMBRE_ENVIADO,solicitudPrestamo.isEnviado());
        contentValues.put(NOMBRE_OTROSDETALLESVEHICULO,solicitudPrestamo.getOtrosDetallesVehiculo());
        return contentValues;
    }

    /**
     * Queues one ContentValues per request for a later call to the no-argument
     * insertarSolicitudPrestamos; nothing is written yet. Null or empty input queues nothing, and
     * repeated calls keep adding to the same queue.
     */
    public void setSolicitudPrestamos(ArrayList<SolicitudPrestamo> solicitudes) {
        if (solicitudes != null && solicitudes.size() > 0){
            for (SolicitudPrestamo solicitudPrestamo : solicitudes){
                contentValues.add(getContentValues(solicitudPrestamo));
            }
        }
    }

    /**
     * Writes out the queue built by setSolicitudPrestamos. With an empty queue it returns without
     * touching the database, so existing rows and references stay as they are.
     */
    public void insertarSolicitudPrestamos() {
        if (contentValues != null && contentValues.size() > 0){
            // delete() runs before the queued rows are inserted, and only when there is something
            // to insert. The references of the deleted requests go with them.
            ReferenciasDataSource referenciasDataSource = new ReferenciasDataSource(getContext());
            referenciasDataSource.open();
            referenciasDataSource.deleteAll();
            referenciasDataSource.close();
            // After this delete, the inserts below get their keys from the table, because the
            // queued values carry no SOLICITUD.
            delete();
            // The loop variable shadows the field of the same name. Queued rows are inserted in
            // queue order, and no Referencia rows are written for them here.
            for (ContentValues contentValues : contentValues){
                insert(contentValues);
            }
            // Clearing the queue after the inserts keeps a second flush from inserting the same
            // rows again.
            contentValues.clear();
        }
    }

    /**
     * Removes one request by key. Its references go first, through a short-lived
     * ReferenciasDataSource, and then the request row goes. Both steps use the key escaped into a
     * quoted literal.
     */
    public void delete(SolicitudPrestamo solicitudPrestamo){
        ReferenciasDataSource referenciasDataSource = new ReferenciasDataSource(getContext());
        referenciasDataSource.open();
        // The references table is filtered with the same SOLICITUD column name and the same quoted
        // key as the request row below.
        referenciasDataSource.delete(NOMBRE_SOLICITUD +" ='"+ escaparTexto(solicitudPrestamo.getSolicitud()) +"'");
        referenciasDataSource.close();
        // The request row is deleted second, after its references are gone.
        delete(NOMBRE_SOLICITUD +" ='"+ escaparTexto(solicitudPrestamo.getSolicitud()) +"'");
    }

}
