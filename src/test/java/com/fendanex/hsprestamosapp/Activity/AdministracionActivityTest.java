/*
 * Drives AdministracionActivity under Robolectric against a local SQL Server process that is
 * started before each test and stopped after it. It checks three things: downloads into the device
 * SQLite database, uploads of rows still pending, and the answers for no network, an unreachable
 * server and a device the server does not accept. Each test starts from reset data and a session
 * whose user, key, IMEI and code are set before the activity is built. Helpers read the latest
 * snackbar, click a sync button and poll until it is enabled again, and count rows in a local
 * table.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Referencia;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;
import com.fendanex.hsprestamosapp.TestServidor;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sync with the SQL Server stand-in: chosen downloads, pending uploads, and the device authorisation answers. */
@RunWith(RobolectricTestRunner.class)
public class AdministracionActivityTest {

    /**
     * The six download switches. The full load turns all of them on, and after a successful load
     * each one must be unchecked again.
     */
    private static final int[] SWITCHES = {R.id.sUsuarios, R.id.sDatosGenerales, R.id.sPrestamos, R.id.sNotas, R.id.sPagos, R.id.sCuotas};

    /**
     * Replaced in the third test after the first server is stopped, so detener always stops
     * whichever instance is current.
     */
    private ServidorSqlServer servidor;
    private Context context;
    private GlobarVariableDatos sesion;
    private AdministracionActivity activity;

    @Before
    public void iniciar() throws Exception {
        servidor = TestServidor.iniciar();
        context = TestDatos.reiniciar();
        // The cast holds because the reset hands back the application object, so these setters
        // change the session the activity works with.
        sesion = (GlobarVariableDatos) context;
        sesion.setUsuario("cobrador1");
        sesion.setClave("1234");
        // The device identity sent with each request. The third test switches to other pairs to
        // get the unauthorised answer and the removal answer.
        dispositivo("354987000000011", "002");
        activity = Robolectric.buildActivity(AdministracionActivity.class).setup().get();
    }

    @After
    public void detener() {
        servidor.stop();
    }

    private void dispositivo(String imei, String codigo) {
        sesion.setImei(imei);
        sesion.setCodigo(codigo);
    }

    private String snackbar() {
        return Pantallas.snackbar(activity.getWindow().getDecorView());
    }

    /** Clicks a button that disables both, and waits until they are enabled again or the screen closes. */
    private void pulsar(int boton) throws Exception {
        activity.findViewById(boton).performClick();
        // Waits on btActualizarDatos even when btEnviarDatos was clicked, relying on both buttons
        // being disabled together. isFinishing covers the case where the activity closes itself,
        // as it does after the device is removed.
        esperar(() -> activity.findViewById(R.id.btActualizarDatos).isEnabled() || activity.isFinishing());
    }

    /**
     * The argument is spliced after FROM, so callers can pass a table name followed by a WHERE
     * clause, or sqlite_master to count tables.
     */
    private int filas(String tablaYCondicion) {
        Cursor cursor = DataBaseSqliteSingleton.getInstance(context).getSqliteDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + tablaYCondicion, null);
        cursor.moveToFirst();
        int filas = cursor.getInt(0);
        cursor.close();
        return filas;
    }

    @Test
    public void cargaLosDatosElegidosYNoDejaSalirMientrasCarga() throws Exception {
        // With no switch checked, the click is refused before any work starts.
        activity.findViewById(R.id.btActualizarDatos).performClick();
        assertEquals("Debe seleccionar al menos 1 opción para cargar.", snackbar());

        for (int id : SWITCHES) ((Switch) activity.findViewById(id)).setChecked(true);
        activity.findViewById(R.id.btActualizarDatos).performClick();
        // Pressing back while the load runs must not finish the activity; a toast is shown
        // instead.
        activity.onBackPressed();
        assertEquals("Hay un proceso activo, favor esperar que finalice.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        esperar(() -> activity.findViewById(R.id.btActualizarDatos).isEnabled());
        assertEquals("Los datos han cargado correctamente.", snackbar());
        for (int id : SWITCHES) assertFalse(((Switch) activity.findViewById(id)).isChecked());
        // Row counts in the order USUARIOS, TIPOS_REGISTROS, PRESTAMOS, NOTAS, TIPOS_NOTAS,
        // PAGOS_PRESTAMOS, CUOTAS_PRESTAMOS. They are joined into one string so a mismatch shows
        // every count at once.
        assertEquals("3 44 3 3 3 5 26", filas("USUARIOS") + " " + filas("TIPOS_REGISTROS") + " " + filas("PRESTAMOS") + " "
                + filas("NOTAS") + " " + filas("TIPOS_NOTAS") + " " + filas("PAGOS_PRESTAMOS") + " " + filas("CUOTAS_PRESTAMOS"));
        // Loading the users also fills the session's user name and the cobrador code of the
        // logged-in user.
        assertEquals("JUAN PEREZ C01", sesion.getNombreUsuario() + " " + sesion.getUsuarioIniciado().getCobrador());

        // Once the load has ended, back is allowed and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enviaLoPendienteAlServidor() throws Exception {
        // With nothing stored locally, the send is refused.
        activity.findViewById(R.id.btEnviarDatos).performClick();
        assertEquals("No hay datos para enviar.", snackbar());

        // Stores one pending payment, one note and one request with one reference, one of each
        // kind the send uploads.
        TestDatos.pagar(context, "1001", "2026-12-01T10:00:00.000", 500);
        Nota nota = new Nota();
        nota.setPrestamo("1001");
        nota.setDescripcion("VOLVER EL LUNES");
        NotasEnvioDataSource notas = new NotasEnvioDataSource(context);
        notas.open();
        notas.insertarNota(nota);
        notas.close();
        SolicitudPrestamo solicitud = new SolicitudPrestamo();
        solicitud.setNombre("ROSA PEREZ");
        Referencia referencia = new Referencia();
        referencia.setNombre("LUIS PEREZ");
        referencia.setDireccion(""); referencia.setApodo(""); referencia.setTrabajo("");
        solicitud.getReferencias().add(referencia);
        SolicitudPrestamosDataSource solicitudes = new SolicitudPrestamosDataSource(context);
        solicitudes.open();
        solicitudes.insertarSolicitudPrestamo(solicitud);
        solicitudes.close();

        pulsar(R.id.btEnviarDatos);
        assertEquals("Los datos se han enviado correctamente.", snackbar());
        // Queries the server directly over jTDS to confirm the rows arrived, not only that the
        // activity reported success.
        try (Connection conexion = new net.sourceforge.jtds.jdbc.Driver().connect("jdbc:jtds:sqlserver://127.0.0.1:"
                + servidor.getPort() + ";databaseName=dbmovil;user=mobil;password=CHANGE_ME;", new Properties())) {
            // The reference must arrive linked to request '1', so the send keeps the link between
            // a request and its references.
            ResultSet enviados = conexion.createStatement().executeQuery("SELECT"
                    + " (SELECT COUNT(*) FROM PAGOS_MOVIL WHERE PRESTAMO = '1001' AND EFECTIVO = 500),"
                    + " (SELECT COUNT(*) FROM NOTAS_MOVIL WHERE DESCRIPCION = 'VOLVER EL LUNES'),"
                    + " (SELECT COUNT(*) FROM SOLICITUD_PRESTAMOS WHERE NOMBRE = 'ROSA PEREZ'),"
                    + " (SELECT COUNT(*) FROM REFERENCIAS WHERE NOMBRE = 'LUIS PEREZ' AND SOLICITUD = '1')");
            assertTrue(enviados.next());
            assertEquals("1 1 1 1", enviados.getInt(1) + " " + enviados.getInt(2) + " " + enviados.getInt(3) + " " + enviados.getInt(4));
        }
        // After upload, each local row is marked as sent with a flag of 1 rather than deleted.
        assertEquals("1 1 1", filas("PAGOS_ENVIO WHERE ENVIADO = 1") + " " + filas("NOTAS_ENVIO WHERE ENVIADA = 1") + " "
                + filas("SOLICITUD_PRESTAMOS WHERE ENVIADO = 1"));
    }

    @Test
    public void sinRedServidorCaidoReintentoNoAutorizadoYBorrado() throws Exception {
        ((Switch) activity.findViewById(R.id.sPrestamos)).setChecked(true);
        // Keeps the current network info so it can be restored after simulating a device with no
        // network.
        ConnectivityManager red = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activa = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btActualizarDatos).performClick();
        // The network check runs before any connection attempt, so no server is needed for this
        // message.
        assertEquals("No contiene una conexión disponible a internet.", snackbar());
        shadowOf(red).setActiveNetworkInfo(activa);

        // With the server stopped, the load fails and the snackbar offers a retry action.
        servidor.stop();
        pulsar(R.id.btActualizarDatos);
        assertEquals("Error de conexión, reintentar de nuevo.", snackbar());

        // A new server is assigned to the field so detener stops it, and the device pair changes.
        // The retry action then reaches the server, which refuses this device.
        servidor = TestServidor.iniciar();
        dispositivo("354987000000022", "003");
        activity.findViewById(R.id.snackbar_action).performClick();
        esperar(() -> activity.findViewById(R.id.btActualizarDatos).isEnabled());
        assertEquals("Dispositivo no autorizado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves no loans stored.
        assertEquals(0, filas("PRESTAMOS"));

        // For this pair the server orders removal. The activity closes, empties the Config
        // preferences and drops the local tables, which the sqlite_master count proves.
        dispositivo("354987000000033", "002");
        pulsar(R.id.btActualizarDatos);
        assertTrue(activity.isFinishing());
        assertTrue(context.getSharedPreferences("Config", 0).getAll().isEmpty());
        assertEquals(0, filas("sqlite_master WHERE name IN ('PRESTAMOS', 'USUARIOS', 'NOTAS_ENVIO')"));
    }
}
