/*
 * Tests RequestAPIHelper against a server that TestServidor starts fresh for each test, on a
 * context that TestDatos.reiniciar resets. Downloads are stored through the DataSources and read
 * back from them. Local payments, notes and loan requests are sent, and the test then queries the
 * server directly over jTDS. Device authorisation, connection failures and the RedAyuda probe are
 * also covered. The helper takes its connection settings from the "Config" preferences and the
 * device id set in antes, and despues stops the server at the end of each test.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.Context;
import android.os.Looper;

import com.fendanex.hsprestamosapp.DataSource.*;
import com.fendanex.hsprestamosapp.Objetos.*;
import com.fendanex.hsprestamosapp.TestDatos;
import com.fendanex.hsprestamosapp.TestServidor;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, uploads and device authorisation against the SQL Server stand-in, and the remote-server probe. */
@RunWith(RobolectricTestRunner.class)
public class RequestAPIHelperTest {

    /**
     * Fresh context per test; it is cast to GlobarVariableDatos so the device id can be set on it.
     */
    private Context c;
    /**
     * Started in antes and stopped in despues; claveErroneaYServidorDetenidoLanzan also stops it
     * early to force a failed send.
     */
    private ServidorSqlServer servidor;
    /**
     * Built once per test from c, yet later preference changes still take effect, as
     * claveErroneaYServidorDetenidoLanzan shows.
     */
    private RequestAPIHelper api;

    @Before
    public void antes() throws Exception {
        // Each test starts from the context TestDatos.reiniciar returns, so local rows from other
        // tests do not carry over.
        c = TestDatos.reiniciar();
        ((GlobarVariableDatos) c).setImei("354987000000011");
        servidor = TestServidor.iniciar();
        api = new RequestAPIHelper(c);
    }

    @After
    public void despues() {
        // Runs after every test, even one whose assertion failed, so no server is left running.
        servidor.stop();
    }

    /** Every download, stored as AdministracionActivity stores it, fills its local table. */
    @Test
    public void descargasLlenanLasTablasLocales() throws Exception {
        UsuariosDataSource usuarios = new UsuariosDataSource(c);
        usuarios.open();
        // The downloaded list goes straight into setUsuarios, so every check below reads the
        // stored row rather than the list.
        usuarios.setUsuarios(api.requestUsuarios());
        Usuario cobrador = usuarios.getUsuario("cobrador1", "1234");
        usuarios.close();
        assertEquals("C01", cobrador.getCobrador());
        // Both flags come from the downloaded row: sending data automatically is on and reprinting
        // is off.
        assertTrue(cobrador.isEnviardatosauto() && !cobrador.isReimprimir());

        TiposRegistrosDataSource tipos = new TiposRegistrosDataSource(c);
        tipos.open();
        tipos.setTiposRegistros(api.requestTiposRegistros());
        // A delta of 0 requires the rate to pass through download and storage unchanged.
        assertEquals(2.5, tipos.getTipoRegistro("FP", "Q").getTasa_interes(), 0);
        tipos.close();

        PrestamosDataSource prestamos = new PrestamosDataSource(c);
        prestamos.open();
        // An empty loan number downloads every loan; a single number is passed near the end of
        // this test.
        prestamos.setPrestamos(api.requestPrestamos(""));
        Prestamo prestamo = prestamos.getPrestamo("1001");
        boolean hayOtro = prestamos.getPrestamo("1003") != null;
        prestamos.close();
        // Server dates are stored locally as ISO date-time text with milliseconds.
        assertEquals("2026-06-05T09:30:00.000", prestamo.getFecha());
        assertEquals(7500.01, prestamo.getBalance(), 0);
        assertTrue(hayOtro);

        NotasDataSource notas = new NotasDataSource(c);
        notas.open();
        notas.setNotas(api.requestNotas());
        Nota nota = notas.getNota("3");
        notas.close();
        // The reminder date stays date-only while the registration date carries a time, so the two
        // columns are converted differently.
        assertEquals("2027-01-05", nota.getFecha_recordar());
        assertEquals("2026-12-12T15:00:00.000", nota.getFecha_regisro());

        Tipo_notasDataSource tiposNotas = new Tipo_notasDataSource(c);
        tiposNotas.open();
        tiposNotas.setTipo_notas(api.requestTipo_notas());
        assertEquals("PROMESA DE PAGO", tiposNotas.getTipo_nota("3").getDescripcion());
        tiposNotas.close();

        Pagos_prestamosDataSource pagos = new Pagos_prestamosDataSource(c);
        pagos.open();
        pagos.setPagos_prestamos(api.requestPagos_prestamos());
        Pago_prestamo pago = pagos.getPago_prestamo("RC-000102");
        pagos.close();
        assertEquals("2026-08-05T10:20:00.000", pago.getFecha());
        assertEquals(833.33, pago.getCapital(), 0);

        Cuotas_prestamosDataSource cuotas = new Cuotas_prestamosDataSource(c);
        cuotas.open();
        // As with requestPrestamos, an empty argument fetches the instalments of all loans.
        cuotas.setCuotas_prestamos(api.requestCuotas_prestamos(""));
        // An instalment is looked up by its number and its loan together.
        assertEquals("2027-06-05", cuotas.getCuota_prestamo("12", "1001").getFecha());
        assertEquals(833.37, cuotas.getCuota_prestamo("12", "1001").getCapital_pendiente(), 0);
        cuotas.close();

        // One loan only, as InicioActivity refreshes a loan after a payment
        ArrayList<Prestamo> uno = api.requestPrestamos("1003");
        // Passing a loan number narrows the download to that loan alone.
        assertEquals(1, uno.size());
        assertEquals("CARLOS SANCHEZ", uno.get(0).getNombre());
        assertEquals(6, api.requestCuotas_prestamos("1002").size());
    }

    /** Pending payments, notes and requests (with references) reach the server and are marked sent. */
    @Test
    public void enviosLleganAlServidorYSeMarcanEnviados() throws Exception {
        // A part payment of instalment 4 of loan 1001; pagar stores it as a pending local payment,
        // which enviarPendientes then picks up.
        Cuota_prestamo parte = TestDatos.cuota("1001", "4", "2026-10-05", 833.33, 300, 30, 21.67, 50);
        TestDatos.pagar(c, "1001", "2026-12-18T10:20:00.000", 0, parte);

        Nota nota = new Nota();
        nota.setPrestamo("1003"); nota.setFecha_regisro("2026-12-18T11:00:00.000"); nota.setDescripcion("Pagará el lunes.");
        nota.setCodigo_usuario("002"); nota.setNombre_usuario("JUAN PEREZ"); nota.setHora("11:00:00 AM");
        nota.setFecha_recordar("2026-12-21"); nota.setTipo_nota("PROMESA DE PAGO");
        NotasEnvioDataSource notasEnvio = new NotasEnvioDataSource(c);
        notasEnvio.open();
        // Stored as a pending note, which is sent alongside the payment.
        notasEnvio.insertarNota(nota);
        notasEnvio.close();

        SolicitudPrestamo solicitud = new SolicitudPrestamo();
        solicitud.setFecha("2026-12-18T12:00:00.000"); solicitud.setUsuario("002"); solicitud.setNombre("LUISA DIAZ");
        solicitud.setCedula("001-0000001-1"); solicitud.setMontoPrestamo(5000);
        Referencia referencia = new Referencia();
        referencia.setNombre("PEDRO DIAZ & HIJOS"); referencia.setTelefono("809-555-3001"); referencia.setParentesco("01");
        // The reference travels with the request, and the server stores it under the same request
        // number.
        solicitud.getReferencias().add(referencia);
        SolicitudPrestamosDataSource solicitudes = new SolicitudPrestamosDataSource(c);
        solicitudes.open();
        // The request number assigned by the local insert must appear unchanged in both
        // SOLICITUD_PRESTAMOS and REFERENCIAS.
        String numero = solicitudes.insertarSolicitudPrestamo(solicitud).getSolicitud();
        solicitudes.close();

        // A single send covers payments, notes and requests.
        enviarPendientes();

        // Reads the server tables over a separate connection, not through the helper under test.
        try (Connection servidorSql = conectar()) {
            ResultSet pago = servidorSql.createStatement().executeQuery("SELECT * FROM PAGOS_MOVIL");
            assertTrue(pago.next());
            assertEquals("1001", pago.getString("PRESTAMO"));
            // The server keeps the date as yyyyMMdd digits, so 2026-12-18 becomes "20261218".
            assertEquals("20261218", pago.getString("FECHA"));
            // Expected cash is the sum of the five amounts given to TestDatos.cuota: 833.33 + 300
            // + 30 + 21.67 + 50 = 1235.
            assertEquals(1235, pago.getDouble("EFECTIVO"), 0.001);
            // The expected receipt number ends with the device id set in antes.
            assertEquals("2026121810200000001354987000000011", pago.getString("RECIBO_MOBIL"));
            // Exactly one payment row reached the server.
            assertFalse(pago.next());
            ResultSet notaServidor = servidorSql.createStatement().executeQuery("SELECT * FROM NOTAS_MOVIL");
            assertTrue(notaServidor.next());
            assertEquals("Pagará el lunes.", notaServidor.getString("DESCRIPCION"));
            assertEquals("2026-12-21", notaServidor.getString("FECHA_RECORDAR"));
            ResultSet solicitudServidor = servidorSql.createStatement().executeQuery("SELECT * FROM SOLICITUD_PRESTAMOS");
            assertTrue(solicitudServidor.next());
            assertEquals(numero, solicitudServidor.getString("SOLICITUD"));
            assertEquals("LUISA DIAZ", solicitudServidor.getString("NOMBRE"));
            assertEquals(5000, solicitudServidor.getDouble("MONTOPRESTAMO"), 0);
            ResultSet referenciaServidor = servidorSql.createStatement().executeQuery("SELECT * FROM REFERENCIAS");
            assertTrue(referenciaServidor.next());
            assertEquals(numero, referenciaServidor.getString("SOLICITUD"));
            assertEquals("PEDRO DIAZ & HIJOS", referenciaServidor.getString("NOMBRE"));
        }
        // A second send finds nothing pending, proving the first send marked every payment, note
        // and request as sent.
        assertEquals(0, enviarPendientes());
    }

    /** Sends what AdministracionActivity.enviarDatos sends and returns how many rows were pending. */
    private int enviarPendientes() throws SQLException {
        // All three pending lists are read and their DataSources closed before any network call.
        // If enviarPagos throws, notes and requests are not sent and the SQLException reaches the
        // caller, which the stopped-server test relies on.
        PagosEnvioDataSource pagos = new PagosEnvioDataSource(c);
        pagos.open();
        ArrayList<Pago> pendientes = pagos.getPagosForEnvio();
        pagos.close();
        NotasEnvioDataSource notas = new NotasEnvioDataSource(c);
        notas.open();
        ArrayList<Nota> notasPendientes = notas.getNotasForEnvio();
        notas.close();
        SolicitudPrestamosDataSource solicitudes = new SolicitudPrestamosDataSource(c);
        solicitudes.open();
        ArrayList<SolicitudPrestamo> solicitudesPendientes = solicitudes.getSolicitudPrestamosForEnvio();
        solicitudes.close();
        api.enviarPagos(pendientes);
        api.enviarNotas(notasPendientes);
        api.enviarSolicitudes(solicitudesPendientes);
        // The count reflects what was pending at the call, so it is 0 once everything has been
        // marked sent.
        return pendientes.size() + notasPendientes.size() + solicitudesPendientes.size();
    }

    private Connection conectar() throws SQLException {
        // Connects on the port the running server reports, with its own driver instance,
        // independent of the helper's preferences.
        return new net.sourceforge.jtds.jdbc.Driver().connect("jdbc:jtds:sqlserver://127.0.0.1:" + servidor.getPort()
                + ";databaseName=dbmovil;user=mobil;password=CHANGE_ME;", new java.util.Properties());
    }

    @Test
    public void autorizacionSegunElDispositivoRegistrado() throws Exception {
        // The result depends on the device id and the user together: user "002" gets 1, 3 or 2
        // depending on the device, and an unregistered device (last line) also gets 2.
        assertEquals(1, api.requestAutorizacion("354987000000011", "002"));
        assertEquals(2, api.requestAutorizacion("354987000000022", "003"));
        assertEquals(3, api.requestAutorizacion("354987000000033", "002"));
        assertEquals(2, api.requestAutorizacion("354987000000099", "002"));
    }

    /** A port never saved and a wrong password raise; a stopped server raises and leaves the payment pending. */
    @Test
    public void claveErroneaYServidorDetenidoLanzan() throws Exception {
        // Saved so it can be restored further down.
        String puerto = c.getSharedPreferences("Config", 0).getString("etPuerto", "");
        // commit writes synchronously, so the removal is in place before requestUsuarios reads the
        // preferences.
        c.getSharedPreferences("Config", 0).edit().remove("etPuerto").commit();
        try {
            // With no port saved, the helper must throw SQLException rather than return an empty
            // list.
            api.requestUsuarios();
            fail("missing port accepted");
        } catch (SQLException esperada) {
            // no server to reach
        }
        // Restores the port and sets a wrong password in one commit, so only the password can
        // cause the next failure.
        c.getSharedPreferences("Config", 0).edit().putString("etPuerto", puerto).putString("etPassword", "otra").commit();
        try {
            api.requestUsuarios();
            fail("wrong password accepted");
        } catch (SQLException esperada) {
            // no connection
        }
        c.getSharedPreferences("Config", 0).edit().putString("etPassword", "CHANGE_ME").commit();
        // With the right password back, the same helper connects again, which shows the settings
        // are read on each request and not at construction.
        assertEquals(1, api.requestAutorizacion("354987000000011", "001"));

        // A pending payment of 100 with no instalment parts.
        TestDatos.pagar(c, "1001", "2026-12-18T10:20:00.000", 100);
        // Stopped before the send so the first network call throws.
        servidor.stop();
        try {
            enviarPendientes();
            fail("stopped server accepted the payments");
        } catch (SQLException esperada) {
            // no connection
        }
        PagosEnvioDataSource pagos = new PagosEnvioDataSource(c);
        pagos.open();
        // The failed send leaves the payment pending, so it is retried on the next send.
        assertEquals(1, pagos.getPagosForEnvio().size());
        pagos.close();
    }

    @Test
    public void validarConexionAvisaRemotaEnElHiloPrincipal() throws Exception {
        // One-element arrays let the anonymous callback hand its results back to the test thread.
        final Thread[] hilo = new Thread[1];
        final String[] aviso = new String[1];
        RedAyuda.ValidarConexion("127.0.0.1", new RedAyuda.Valida() {
            @Override
            public String OnConexionLocal() {
                aviso[0] = "local";
                return "";
            }

            @Override
            public String OnConexionRemota() {
                aviso[0] = "remota";
                hilo[0] = Thread.currentThread();
                return "";
            }
        });
        // Polls for up to 1000 × 10 ms, idling the main looper each time so a callback posted to
        // it can run, and stops as soon as a result arrives.
        for (int i = 0; i < 1000 && aviso[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("remota", aviso[0]);
        // The remote callback must run on the main looper's thread, not on the thread that did the
        // probe.
        assertSame(Looper.getMainLooper().getThread(), hilo[0]);
    }
}
