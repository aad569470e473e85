/*
 * Checks the local SQLite layer under Robolectric. Downloaded rows are stored through each
 * DataSource's bulk setter and read back field by field. Payments, notes and loan requests made on
 * the phone get table keys and stay pending until marked sent. A failing bulk insert is rolled
 * back, and a version 6 database file is upgraded. Data is built with the TestDatos helpers, and
 * every DataSource is opened before use and closed afterwards.
 */
package com.fendanex.hsprestamosapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.DataSource.*;
import com.fendanex.hsprestamosapp.Objetos.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.fendanex.hsprestamosapp.TestDatos.lista;
import static org.junit.Assert.*;

/** The local database built from the string resources, filled and read through the DataSources. */
@RunWith(RobolectricTestRunner.class)
public class DatosLocalesTest {

    private Context c;

    @Before
    public void antes() {
        // A fresh context per test is what lets the key checks below expect "1" for the first row.
        c = TestDatos.reiniciar();
    }

    /** Downloads: every bulk insert binds its columns in the order of the table created from R.string. */
    @Test
    public void cargasDelServidorSeLeenCampoPorCampo() {
        // Loan P1 with collector C7; the guarantor's mobile and future interest are extra columns
        // whose binding order is checked below.
        Prestamo p = TestDatos.prestamo("P1", "Ana Rosa", "C7", 300, 2);
        p.setCelular_garante("809-555-0199"); p.setInteres_futuro(12.5);
        // guardar stores the loan together with its two instalments.
        TestDatos.guardar(c, p, TestDatos.cuota("P1", "1", "2024-01-15", 100, 10, 2, 1, 5),
                TestDatos.cuota("P1", "2", "2024-02-15", 100, 8, 2, 1, 0));
        PrestamosDataSource prestamos = new PrestamosDataSource(c);
        prestamos.open();
        Prestamo leido = prestamos.getPrestamo("P1");
        prestamos.close();
        assertEquals("809-555-0199", leido.getCelular_garante());
        assertEquals("C7", leido.getCobrador());
        Cuotas_prestamosDataSource cuotas = new Cuotas_prestamosDataSource(c);
        cuotas.open();
        // Takes a raw WHERE clause; the second instalment is expected at index 1.
        ArrayList<Cuota_prestamo> leidas = cuotas.getCuotas_PrestamosFromWhere("PRESTAMO = 'P1'");
        cuotas.close();
        assertEquals("2024-02-15", leidas.get(1).getFecha());
        // The accumulated total is the running sum of the amounts given to TestDatos.cuota:
        // 100+10+2+1+5 = 118, then 118 + (100+8+2+1+0) = 229.
        assertEquals(229, leidas.get(1).getAcumulado(), 0.001);

        Usuario u = TestDatos.usuario("15", "jperez", "s3creta");
        u.setCobrador("C7"); u.setEnviardatosauto(true);
        u.setImprimir_cuotas_atraso(true);
        UsuariosDataSource usuarios = new UsuariosDataSource(c);
        usuarios.open();
        usuarios.setUsuarios(lista(u));
        // Login looks the user up by name and password together.
        Usuario usuarioLeido = usuarios.getUsuario("jperez", "s3creta");
        usuarios.close();
        assertEquals("C7", usuarioLeido.getCobrador());
        // The flag left unset (imprimir_cargo) must read false, so neighbouring boolean columns
        // have not shifted.
        assertTrue(usuarioLeido.isEnviardatosauto() && usuarioLeido.isImprimir_cuotas_atraso() && !usuarioLeido.isImprimir_cargo());

        TipoRegistro fp = new TipoRegistro();
        fp.setClase("FP"); fp.setCodigo("Q"); fp.setNombre("QUINCENAL"); fp.setDefecto("Q"); fp.setTasa_interes(5);
        fp.setTasa_comicion(1.5); fp.setTasa_seguro(0.25);
        TiposRegistrosDataSource tipos = new TiposRegistrosDataSource(c);
        tipos.open();
        tipos.setTiposRegistros(lista(fp));
        TipoRegistro tipoLeido = tipos.getTipoRegistro("FP", "Q");
        tipos.close();
        // Fractional commission and insurance rates must survive the round trip.
        assertEquals(1.5, tipoLeido.getTasa_comicion(), 0.001);
        assertEquals(0.25, tipoLeido.getTasa_seguro(), 0.001);

        Tipo_nota tipoNota = new Tipo_nota();
        tipoNota.setTipo("V"); tipoNota.setDescripcion("VISITA");
        Tipo_notasDataSource tiposNotas = new Tipo_notasDataSource(c);
        tiposNotas.open();
        tiposNotas.setTipo_notas(lista(tipoNota));
        assertEquals("VISITA", tiposNotas.getTipo_nota("V").getDescripcion());
        tiposNotas.close();

        // A note of a loan that is not stored locally is dropped after the insert.
        Nota nota = new Nota();
        nota.setNota("N1"); nota.setPrestamo("P1"); nota.setFecha_recordar("2024-03-01");
        nota.setTipo_nota("VISITA"); nota.setSucursal("02");
        Nota huerfana = new Nota();
        huerfana.setNota("N2"); huerfana.setPrestamo("P9");
        NotasDataSource notas = new NotasDataSource(c);
        notas.open();
        // Both notes go in one call; huerfana belongs to loan P9, which was never stored, so only
        // N1 remains.
        notas.setNotas(lista(nota, huerfana));
        // An empty filter returns every note.
        ArrayList<Nota> notasLeidas = notas.getNotas("");
        notas.close();
        assertEquals(1, notasLeidas.size());
        assertEquals("2024-03-01", notasLeidas.get(0).getFecha_recordar());
        assertEquals("02", notasLeidas.get(0).getSucursal());

        Pago_prestamo pp = new Pago_prestamo();
        pp.setCodigo_cliente("CL-P1"); pp.setTipo("RC"); pp.setDocumento("D-1");
        pp.setFecha("2024-01-20T09:00:00.000"); pp.setPrestamo("P1"); pp.setSucursal("01"); pp.setCajero("CAJA 3");
        // The loan's branch "02" differs from the payment's "01", so swapped columns would fail
        // the check below.
        pp.setSucursal_prestamo("02"); pp.setMora(4);
        Pagos_prestamosDataSource historial = new Pagos_prestamosDataSource(c);
        historial.open();
        historial.setPagos_prestamos(lista(pp));
        Pago_prestamo ppLeido = historial.getPago_prestamo("D-1");
        historial.close();
        assertEquals("CAJA 3", ppLeido.getCajero());
        assertEquals("02", ppLeido.getSucursal_prestamo());
        assertEquals(4, ppLeido.getMora(), 0.001);

        Referencia r = new Referencia();
        r.setSolicitud("7"); r.setApodo("CHICO"); r.setTrabajo("COLMADO");
        ReferenciasDataSource referencias = new ReferenciasDataSource(c);
        referencias.open();
        // Bulk insert of references; they are read back by request number "7".
        referencias.setReferencia(lista(r));
        Referencia rLeida = referencias.getReferencias("7").get(0);
        referencias.close();
        assertEquals("CHICO", rLeida.getApodo());
        assertEquals("COLMADO", rLeida.getTrabajo());

        // An instalment part with no date whose only amounts are 30 and a late fee of 2.5.
        Cuota_prestamo parte = TestDatos.cuota("P1", "1", null, 30, 0, 0, 0, 2.5);
        // Links the part to payment "9", the key that getCuotas_prestamos reads by.
        parte.setPago("9");
        Cuotas_PagosDataSource partes = new Cuotas_PagosDataSource(c);
        partes.open();
        partes.setCuotas_prestamos(lista(parte));
        Cuota_prestamo parteLeida = partes.getCuotas_prestamos("9").get(0);
        partes.close();
        assertEquals(2.5, parteLeida.getMora(), 0.001);
        // The total is 30 + 2.5 = 32.5, since the other amounts are 0.
        assertEquals(32.5, parteLeida.getTotal(), 0.001);
    }

    /** Payments, notes and loan requests made on the phone get their keys from the table and stay pending until marked sent. */
    @Test
    public void registrosDelTelefonoQuedanPendientesHastaMarcarseEnviados() {
        // A payment of 10 plus two instalment parts; the table assigns its key.
        Pago pago = TestDatos.pagar(c, "P1", "2024-03-01T10:00:00.000", 10,
                TestDatos.cuota("P1", "1", null, 100, 10, 2, 1, 5), TestDatos.cuota("P1", "2", null, 50, 0, 0, 0, 0));
        assertEquals("1", pago.getPago());
        // The next payment gets the following key, "2".
        assertEquals("2", TestDatos.pagar(c, "P1", "2024-03-02T10:00:00.000", 0).getPago());
        PagosEnvioDataSource pagos = new PagosEnvioDataSource(c);
        pagos.open();
        Pago leido = pagos.getPago("1");
        assertEquals(2, leido.getCuotas().size());
        // The amount is 10 + (100+10+2+1+5) + 50 = 178.
        assertEquals(178, leido.getMonto(), 0.001);
        leido.setEnviado(true);
        // Saving with the sent flag removes payment 1 from the pending list, leaving only payment
        // 2.
        pagos.actualizarPago(leido);
        assertEquals("2", pagos.getPagosForEnvio().get(0).getPago());
        assertEquals(1, pagos.getPagosForEnvio().size());
        pagos.close();

        Nota nota = new Nota();
        nota.setPrestamo("P1"); nota.setDescripcion("Promete pagar el viernes");
        NotasEnvioDataSource notas = new NotasEnvioDataSource(c);
        notas.open();
        Nota guardada = notas.insertarNota(nota);
        // The insert assigns the first note key, "1".
        assertEquals("1", guardada.getNota());
        assertEquals("Promete pagar el viernes", notas.getNotasForEnvio().get(0).getDescripcion());
        guardada.setEnviada(true);
        notas.actualizarNota(guardada);
        assertEquals(0, notas.getNotasForEnvio().size());
        notas.close();

        SolicitudPrestamo solicitud = new SolicitudPrestamo();
        solicitud.setNombre("LUIS GOMEZ"); solicitud.setMontoPrestamo(10000);
        solicitud.setTieneTituloHipotecario(true); solicitud.setOtrosDetallesVehiculo("SIN GOMAS");
        // Two empty references; the insert gives each of them the new request number, as the
        // second one shows below.
        solicitud.getReferencias().add(new Referencia());
        solicitud.getReferencias().add(new Referencia());
        SolicitudPrestamosDataSource solicitudes = new SolicitudPrestamosDataSource(c);
        solicitudes.open();
        assertEquals("1", solicitudes.insertarSolicitudPrestamo(solicitud).getSolicitud());
        SolicitudPrestamo pendiente = solicitudes.getSolicitudPrestamosForEnvio().get(0);
        assertTrue(pendiente.isTieneTituloHipotecario());
        assertEquals("SIN GOMAS", pendiente.getOtrosDetallesVehiculo());
        assertEquals("1", pendiente.getReferencias().get(1).getSolicitud());
        pendiente.setEnviado(true);
        solicitudes.actualizarSolicitudPrestamo(pendiente);
        assertEquals(0, solicitudes.getSolicitudPrestamosForEnvio().size());
        // A request marked sent is listed among the sent requests instead of the pending ones.
        assertEquals(1, solicitudes.getSolicitudPrestamosEnviados().size());
        solicitudes.close();
    }

    /** A loan without a phone fails the whole bulk insert, which is rolled back and leaves the database usable. */
    @Test
    public void cargaFallidaSeDeshaceSinDejarLaTransaccionAbierta() {
        Prestamo sinTelefono = TestDatos.prestamo("P2", "Luis", "C7", 100, 1);
        // A null phone is what makes the bulk insert fail.
        sinTelefono.setTelefono(null);
        PrestamosDataSource prestamos = new PrestamosDataSource(c);
        prestamos.open();
        try {
            // P1 is valid and comes first, so a partial commit would leave it stored.
            prestamos.setPrestamos(lista(TestDatos.prestamo("P1", "Ana", "C7", 300, 2), sinTelefono));
            fail("a null phone was bound");
        } catch (IllegalArgumentException esperada) {
            // bindString refuses null
        }
        // The transaction must be closed after the failure, or later calls on this database would
        // run inside it.
        assertFalse(prestamos.getSqliteDatabase().inTransaction());
        // P1 is gone as well, so the whole batch was rolled back.
        assertNull(prestamos.getPrestamo("P1"));
        prestamos.close();
    }

    /** A database of version 6 is brought to the current schema: block 7 creates its tables whole. */
    @Test
    public void actualizaUnaBaseDeLaVersion6() {
        // Creates the database file under the app's name, with version 6, before the singleton
        // opens it.
        SQLiteDatabase vieja = SQLiteDatabase.openOrCreateDatabase(c.getDatabasePath("fendanex.db"), null);
        vieja.execSQL("CREATE TABLE USUARIOS (CODIGO_USUARIOS TEXT PRIMARY KEY)");
        vieja.execSQL("CREATE TABLE PRESTAMOS (PRESTAMO TEXT PRIMARY KEY)");
        vieja.execSQL("CREATE TABLE PAGOS_ENVIO (PAGO INTEGER PRIMARY KEY AUTOINCREMENT)");
        vieja.setVersion(6);
        vieja.close();
        // Opening through the singleton runs the upgrade from 6.
        SQLiteDatabase base = DataBaseSqliteSingleton.getInstance(c).getSqliteDatabase();
        assertEquals(16, base.getVersion());
        // Both inserts use a table and a column that the version 6 file lacks, so they would throw
        // if the upgrade had skipped them.
        base.execSQL("INSERT INTO TIPOS_REGISTROS (CLASE, CODIGO, TASA_INTERES) VALUES (?, ?, ?)", new Object[]{"FP", "Q", 5});
        base.execSQL("INSERT INTO USUARIOS (CODIGO_USUARIOS, COBRADOR) VALUES (?, ?)", new Object[]{"1", "C7"});
    }
}
