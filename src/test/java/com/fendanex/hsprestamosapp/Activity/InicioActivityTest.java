/*
 * Robolectric tests drive the main loan screen against a freshly reset local database and session.
 * Each test first seeds loans, installments, notes or payments through TestDatos and the data
 * sources, and only then builds the activity. The list fills and the automatic send finishes after
 * setup has returned, so each check on their results first waits with esperar for the expected
 * state. The two send tests also start a local SQL Server endpoint with TestServidor, which the
 * activity's automatic send uses, and stop it in a finally block.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;
import com.fendanex.hsprestamosapp.TestServidor;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.filas;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.snackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: search and paging, badges, the screens and dialogs it opens, the automatic send. */
@RunWith(RobolectricTestRunner.class)
public class InicioActivityTest {

    /**
     * The application context returned by TestDatos.reiniciar. It is also cast to
     * GlobarVariableDatos to change session flags, so this object holds the session the activity
     * reads.
     */
    private Context c;

    @Before
    public void antes() {
        // Each test starts from reset data and a session with user code 002 and the device id that
        // the send tests treat as authorized.
        c = TestDatos.reiniciar();
        Pantallas.sesion("002", "C01", "354987000000011");
    }

    /**
     * Builds and resumes the activity, then blocks until the loan adapter is attached and holds
     * more than one row. The footer counts as a row, so a single loaded loan already gives a count
     * of 2.
     */
    private InicioActivity iniciar() throws InterruptedException {
        InicioActivity activity = Robolectric.buildActivity(InicioActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.lvPrestamos);
        esperar(() -> lista.getAdapter() != null && lista.getCount() > 1);
        return activity;
    }

    /**
     * Clicks a button and returns the Intent it started, or null when the click started nothing,
     * as when no loan is selected.
     */
    private Intent pulsar(InicioActivity activity, int boton) {
        activity.findViewById(boton).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buscaPaginaAlDesplazarYCuentaNotasYCobrosDeHoy() throws Exception {
        // Today's date, used for the installment due date and the note's remember date so that
        // both count toward today's badges.
        String hoy = UtilAyuda.getFechaSQLITE("yyyy-MM-dd");
        ArrayList<Prestamo> prestamos = new ArrayList<>();
        // 102 extra loans plus loan 1001 make 103: a full first page of 100, then a second page of
        // 3. They use code C02 while the session was opened with C01, yet every one of them still
        // appears in the final count.
        for (int i = 0; i < 102; i++) prestamos.add(TestDatos.prestamo("P" + (1000 + i), "CLIENTE " + (1000 + i), "C02", 100, 1));
        PrestamosDataSource fuente = new PrestamosDataSource(c);
        fuente.open();
        fuente.setPrestamos(prestamos);
        fuente.close();
        // One installment of loan 1001 falls due today and feeds the installment badge.
        TestDatos.guardar(c, TestDatos.prestamo("1001", "PEDRO MARTINEZ", "C01", 500, 1), TestDatos.cuota("1001", "1", hoy, 80, 20, 0, 0, 0));
        Nota nota = new Nota();
        // A note on loan 1001 to remember today feeds the notes badge.
        nota.setNota("1"); nota.setPrestamo("1001"); nota.setFecha_recordar(hoy); nota.setDescripcion("Llamar");
        NotasDataSource notas = new NotasDataSource(c);
        notas.open();
        notas.insertarNota(nota);
        notas.close();

        InicioActivity activity = iniciar();
        ListView lista = activity.findViewById(R.id.lvPrestamos);
        assertEquals(100 + 1, lista.getCount()); // first page and the footer
        // Scrolling to the footer row starts loading the next page.
        lista.setSelection(lista.getCount() - 1);
        // The next page brings the last 3 loans; the empty page after it ends paging and drops the footer.
        esperar(() -> lista.getCount() == 103 && lista.getFooterViewsCount() == 0);
        assertEquals(103, lista.getCount());
        assertEquals(0, lista.getFooterViewsCount());

        ((EditText) activity.findViewById(R.id.etFiltro)).setText(" pedro ");
        activity.findViewById(R.id.btBuscar).performClick();
        esperar(() -> lista.getCount() == 1 + 1);
        assertEquals("PEDRO MARTINEZ", ((Prestamo) lista.getItemAtPosition(0)).getNombre());

        TextView badgeNotas = activity.findViewById(R.id.badgeNotas), badgeCuotas = activity.findViewById(R.id.badgeCuotas);
        // Each badge shows 1 and is visible, because exactly one note and one installment fall on
        // today.
        assertEquals("1", badgeNotas.getText().toString());
        assertEquals(View.VISIBLE, badgeNotas.getVisibility());
        assertEquals("1", badgeCuotas.getText().toString());
        assertEquals(View.VISIBLE, badgeCuotas.getVisibility());
    }

    @Test
    public void abreLasPantallasDelPrestamoElegidoYLasDelMenu() throws Exception {
        // A single loan is enough for iniciar, since one loan plus the footer gives more than one
        // row.
        TestDatos.guardar(c, TestDatos.prestamo("1001", "PEDRO MARTINEZ", "C01", 500, 1));
        InicioActivity activity = iniciar();

        // Before any row is selected, Cobrar starts nothing and shows the selection warning in a
        // snackbar instead.
        assertNull(pulsar(activity, R.id.btCobrar));
        assertEquals("Debe seleccionar un prestamo.", snackbar(activity));

        // Selecting row 0 makes loan 1001 the current loan for every button below.
        shadowOf((ListView) activity.findViewById(R.id.lvPrestamos)).performItemClick(0);
        int[] botones = {R.id.btCobrar, R.id.btHistorial, R.id.btNota, R.id.btCobro, R.id.btNotasHoy, R.id.btSolicitud};
        Class<?>[] pantallas = {CobrarActivity.class, HistorialActivity.class, NotasActivity.class, CobrosActivity.class,
                NotasHoyActivity.class, SolicitudPrestamoActivity.class};
        for (int i = 0; i < botones.length; i++) {
            Intent intent = pulsar(activity, botones[i]);
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
            // Only the first three screens are checked for the selected loan, which they receive
            // as the Parcelable extra Prestamo.
            if (i < 3) assertEquals("1001", ((Prestamo) intent.getParcelableExtra("Prestamo")).getPrestamo());
        }

        int[] menu = {R.id.action_admin, R.id.action_consulta, R.id.action_config};
        pantallas = new Class<?>[]{AdministracionActivity.class, ConsultasActivity.class, ConfiguracionActivity.class};
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        esperar(() -> toolbar.getMenu().findItem(R.id.action_config) != null);
        // The configuration item is hidden for a non-admin session. Raising the admin flag and
        // invalidating the menu rebuilds it with the item visible, and only then are the three
        // menu entries clicked.
        assertFalse(toolbar.getMenu().findItem(R.id.action_config).isVisible());
        ((GlobarVariableDatos) c).setIsAdmin(true);
        activity.invalidateOptionsMenu();
        esperar(() -> toolbar.getMenu().findItem(R.id.action_config).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_config).isVisible());
        for (int i = 0; i < menu.length; i++) {
            // clickMenuItem returns true when the item was handled, and each handled item must
            // start its own screen.
            assertTrue(shadowOf(activity).clickMenuItem(menu[i]));
            assertEquals(pantallas[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void contactosCrearRutaYSalir() throws Exception {
        Prestamo prestamo = TestDatos.prestamo("1001", "PEDRO MARTINEZ", "C01", 500, 1);
        // The dashed number lets the test check that the dashes are removed before dialing and
        // before copying.
        prestamo.setCelular("809-555-1001");
        TestDatos.guardar(c, prestamo);
        InicioActivity activity = iniciar();
        shadowOf((ListView) activity.findViewById(R.id.lvPrestamos)).performItemClick(0);

        activity.findViewById(R.id.btContactos).performClick();
        Dialog contactos = ShadowDialog.getLatestDialog();
        TextView celular = contactos.findViewById(R.id.tvTelefonosClienteCel);
        // With no landline set, that field ends in n/a.
        assertTrue(((TextView) contactos.findViewById(R.id.tvTelefonosClienteTel)).getText().toString().endsWith("n/a"));
        // A tap opens a tel: URI through ACTION_VIEW. A long press copies the bare digits and
        // shows a toast.
        celular.performClick();
        Intent marcar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, marcar.getAction());
        assertEquals("tel:8095551001", marcar.getDataString());
        celular.performLongClick();
        assertEquals("8095551001", ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Celular copiado.", ShadowToast.getTextOfLatestToast());
        contactos.dismiss();

        activity.findViewById(R.id.btCrearRuta).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's OnShowListener sets the buttons
        AlertDialog ruta = ShadowAlertDialog.getLatestAlertDialog();
        ruta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // GUARDAR does nothing
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper before this check lets any dismissal run, so a dialog that stays open
        // really was kept open by the button.
        assertTrue(ruta.isShowing());
        ruta.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // CANCELAR
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ruta.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_close);
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea salir del sistema ?", shadowOf(salir).getMessage().toString());
        salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The back key raises the exit confirmation too, and its POSITIVE button finishes the
        // activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A local loan 1001 under an old name with a pending payment; the session's device row decides the answer. */
    private ActivityController<InicioActivity> enviarAutomatico(String codigo, String imei) throws Exception {
        // TestDatos.pagar records a pending payment on installment 4, and that payment is what the
        // automatic send must upload. The server is later expected to hold its mora as 50.
        TestDatos.guardar(c, TestDatos.prestamo("1001", "NOMBRE VIEJO", "C01", 7500.01, 12),
                TestDatos.cuota("1001", "4", "2026-10-05", 833.33, 300, 30, 21.67, 50));
        TestDatos.pagar(c, "1001", "2026-10-06T09:00:00.000", 0, TestDatos.cuota("1001", "4", null, 0, 0, 0, 0, 50));
        // setEnviardatosauto(true) makes the send start on its own once the activity is set up,
        // with no button pressed.
        Pantallas.sesion(codigo, "C01", imei).setEnviardatosauto(true);
        // Returns the controller rather than the activity, so that a caller can tear the activity
        // down.
        return Robolectric.buildActivity(InicioActivity.class).setup();
    }

    @Test
    public void envioAutorizadoSubeElPagoLoMarcaEnviadoYRecargaElPrestamo() throws Exception {
        // The server runs for this test only, and the finally block stops it even when an
        // assertion fails.
        ServidorSqlServer servidor = TestServidor.iniciar();
        try {
            enviarAutomatico("002", "354987000000011");
            // The success toast marks the end of the send, so the checks below run after the
            // upload and the reload.
            esperar(() -> "Los datos se han enviado correctamente. (Automático)".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Los datos se han enviado correctamente. (Automático)", ShadowToast.getTextOfLatestToast());
            try (Connection conexion = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + servidor.getPort()
                    + ";databaseName=dbmovil;user=mobil;password=CHANGE_ME;")) {
                // Exactly one payment row reaches the server, for loan 1001 with mora 50.
                ResultSet filas = conexion.createStatement().executeQuery("SELECT PRESTAMO, MORA FROM PAGOS_MOVIL");
                assertTrue(filas.next());
                assertEquals("1001", filas.getString(1));
                assertEquals(50, filas.getDouble(2), 0.001);
                assertFalse(filas.next());
            }
            PagosEnvioDataSource pagos = new PagosEnvioDataSource(c);
            pagos.open();
            // The local queue is empty once the payment has been marked as sent.
            assertTrue(pagos.getPagosForEnvio().isEmpty());
            pagos.close();
            PrestamosDataSource prestamos = new PrestamosDataSource(c);
            prestamos.open();
            // The loan was replaced by the server's copy: its name differs from the old local one,
            // and its installments grow from the one saved locally to 12.
            assertEquals("PEDRO MARTINEZ", prestamos.getPrestamo("1001").getNombre());
            prestamos.close();
            assertEquals("12;", filas("SELECT COUNT(*) FROM CUOTAS_PRESTAMOS WHERE PRESTAMO = '1001'"));
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void dispositivoNoAutorizadoAvisaYElDeBorrarDejaElTelefonoSinDatos() throws Exception {
        ServidorSqlServer servidor = TestServidor.iniciar();
        try {
            // User code 003 with another device id is refused, and the refusal appears as an alert
            // dialog.
            ActivityController<InicioActivity> noAutorizado = enviarAutomatico("003", "354987000000022");
            esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Dispositivo no autorizado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The refused activity is torn down before the second one is built over the same
            // context and database.
            noAutorizado.pause().stop().destroy();

            // Code 002 with a third device id gets the answer that wipes the phone. The activity
            // finishes, the Config preferences are emptied, and no tables remain besides
            // android_metadata and sqlite_sequence.
            InicioActivity activity = enviarAutomatico("002", "354987000000033").get();
            esperar(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertTrue(c.getSharedPreferences("Config", Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals("0;", filas("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
        } finally {
            servidor.stop();
        }
    }
}
