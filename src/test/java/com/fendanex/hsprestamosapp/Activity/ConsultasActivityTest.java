/*
 * Tests ConsultasActivity and its three ViewPager tabs (payments, notes, requests), finding each
 * tab's view through the support fragment manager. Setup registers a printer named IMPRESORA, a
 * session user allowed to reprint and cancel, and two loans with a payment dated now on each (600
 * and 250). Printing from a tab first starts a Bluetooth enable request. The bluetooth helper
 * answers it and waits for the snackbar that ends the print. The printer dialog saves its choices
 * to the Config preferences as soon as they change.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrintTest;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.Fragment.ConsultaNotas;
import com.fendanex.hsprestamosapp.Fragment.ConsultaPagos;
import com.fendanex.hsprestamosapp.Fragment.ConsultaSolicitudPrestamos;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.idle;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.snackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The three Consultas tabs: payments (reprint, delete, cuadre), local notes and requests; the printer choice. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasActivityTest {

    private Context context;
    /**
     * The bytes sent to the printer arrive here.
     */
    private PipedInputStream recibido;
    private ConsultasActivity activity;

    @Before
    public void datos() throws Exception {
        recibido = ConectionWithPrintTest.impresora("IMPRESORA");
        Usuario usuario = ConectionWithPrintTest.sesion();
        // Grants the reprint and cancel rights that the reprint and delete actions of the payments
        // tab exercise.
        usuario.setReimprimir(true);
        usuario.setCancelar(true);
        context = TestDatos.reiniciar();
        PrestamosDataSource prestamos = new PrestamosDataSource(context);
        prestamos.open();
        prestamos.setPrestamos(TestDatos.lista(TestDatos.prestamo("1001", "PEDRO MARTINEZ", "C01", 5000, 12),
                TestDatos.prestamo("1002", "ANA RODRIGUEZ", "C01", 900, 6)));
        prestamos.close();
        // Dated now, so a cuadre whose end date is yesterday finds no data.
        TestDatos.pagar(context, "1001", UtilAyuda.getFechaSQL(), 600);
        TestDatos.pagar(context, "1002", UtilAyuda.getFechaSQL(), 250);
    }

    private View pagina(Class<? extends Fragment> clase) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (clase.isInstance(fragment)) return fragment.getView();
        return null;
    }

    private String snackbar() {
        return Pantallas.snackbar(activity.getWindow().getDecorView());
    }

    /** Answers the Bluetooth request the fragment started and waits for the next snackbar (the print's end). */
    private void bluetooth(int resultado) throws Exception {
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.getAction());
        // Kept so the wait ends only on a new snackbar text.
        String antes = snackbar();
        shadowOf(activity).receiveResult(pedido, resultado, null);
        esperar(() -> !Objects.equals(antes, snackbar()));
    }

    private static String mensaje(android.app.Dialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pagosBuscarReimprimirYEliminar() throws Exception {
        activity = Robolectric.buildActivity(ConsultasActivity.class).setup().get();
        // The title names the current tab.
        assertEquals("Consulta -   PAGOS", activity.getTitle().toString());
        View pagos = pagina(ConsultaPagos.class);
        ListView lista = pagos.findViewById(R.id.lvPagos);
        assertEquals(2, lista.getCount());
        ((EditText) pagos.findViewById(R.id.etFiltro)).setText("1002");
        pagos.findViewById(R.id.btBuscar).performClick();
        assertEquals(1, lista.getCount());

        lista.setItemChecked(0, true);
        pagos.findViewById(R.id.btImprimir).performClick();
        // A refused Bluetooth request ends the print with a snackbar and prints nothing.
        bluetooth(Activity.RESULT_CANCELED);
        assertEquals("No se pudo, activar el Bluetooth.", snackbar());
        pagos.findViewById(R.id.btImprimir).performClick();
        bluetooth(Activity.RESULT_OK);
        // A successful print shows a dialog, then closes the connection with its own snackbar.
        assertEquals("Recibo impreso con exito!", mensaje(ShadowDialog.getLatestDialog()));
        assertEquals("Conexion cerrada.", snackbar());
        String recibo = ConectionWithPrintTest.texto(recibido);
        assertTrue(recibo, recibo.contains("NOMBRE:     ANA RODRIGUEZ\n"));
        assertTrue(recibo, recibo.contains("MONTO PAGADO:      250.00\n"));

        // The row checked for the reprint stays checked, so the delete targets it.
        pagos.findViewById(R.id.btEliminar).performClick();
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Desea eliminar el Pago?", shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The list is reloaded after the delete; the filter is still on, so it is empty.
        assertEquals(0, lista.getCount());
        PagosEnvioDataSource pagosEnvio = new PagosEnvioDataSource(context);
        pagosEnvio.open();
        // Only the other loan's payment is left in the database.
        assertEquals("1001", pagosEnvio.getPagos("").get(0).getPrestamo());
        assertEquals(1, pagosEnvio.getPagos("").size());
        pagosEnvio.close();
        // The selection is gone after the delete, so a second delete is refused.
        pagos.findViewById(R.id.btEliminar).performClick();
        assertEquals("Debe seleccionar un Pago.", snackbar());
    }

    private AlertDialog impresora() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_impresora));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void impresoraElegidaYCuadrePorFechas() throws Exception {
        activity = Robolectric.buildActivity(ConsultasActivity.class).setup().get();
        SharedPreferences config = context.getSharedPreferences("Config", 0);
        AlertDialog elegir = impresora();
        Spinner impresoras = elegir.findViewById(R.id.spImpresoras);
        // The bonded device IMPRESORA is preselected.
        assertEquals("IMPRESORA", impresoras.getSelectedItem());
        // Position 0 is an empty entry. Choosing it saves an empty printer name at once, and the
        // radio button saves type 3, both before OK is pressed.
        impresoras.setSelection(0);
        elegir.findViewById(R.id.rb3Pulgadas).performClick();
        idle();
        assertEquals("", config.getString("NombreImpresora", null));
        assertEquals(3, config.getInt("TipoImpresora", 0));
        elegir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View pagos = pagina(ConsultaPagos.class);
        pagos.findViewById(R.id.btImprimirCuadre).performClick();
        AlertDialog cuadre = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        // Only the end date is changed, to yesterday.
        cuadre.findViewById(R.id.tvFecFin).performClick();
        DatePickerDialog fin = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months start at 0, like DatePicker's, so they are passed as they are.
        fin.updateDate(ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
        fin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        cuadre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No payment falls in the range; a toast is shown and the dialog stays open.
        assertEquals("No hay datos en las fechas especificadas.", ShadowToast.getTextOfLatestToast());
        // After the neutral button, the same positive press is accepted and the dialog closes.
        cuadre.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        cuadre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(cuadre.isShowing());
        bluetooth(Activity.RESULT_OK);
        // With an empty printer name, the print cannot connect.
        assertEquals("No se pudo, establecer conexion con la Impresora.", snackbar());

        ((Spinner) impresora().findViewById(R.id.spImpresoras)).setSelection(1);
        idle();
        // Selecting position 1 saves IMPRESORA right away.
        assertEquals("IMPRESORA", config.getString("NombreImpresora", null));
        pagos.findViewById(R.id.btImprimirCuadre).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bluetooth(Activity.RESULT_OK);
        assertEquals("Recibo impreso con exito!", mensaje(ShadowDialog.getLatestDialog()));
        String texto = ConectionWithPrintTest.texto(recibido);
        assertTrue(texto, texto.contains("LISTADO DE CUADRE\n"));
        assertTrue(texto, texto.contains("Cliente: PEDRO MARTINEZ\n") && texto.contains("Cliente: ANA RODRIGUEZ\n"));
        // The cuadre lists both clients and totals 600 + 250 = 850.
        assertTrue(texto, texto.contains("Total:") && texto.contains(" 850.00\n"));

        // With no bonded devices, the dialog shows a text field instead of the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        EditText nombre = impresora().findViewById(R.id.etImpresora);
        assertEquals(View.VISIBLE, nombre.getVisibility());
        nombre.setText(" OTRA ");
        // The typed name is trimmed and saved as it is typed.
        assertEquals("OTRA", config.getString("NombreImpresora", null));
    }

    @Test
    public void notasYSolicitudesBuscarYEliminar() throws Exception {
        NotasEnvioDataSource notasEnvio = new NotasEnvioDataSource(context);
        notasEnvio.open();
        for (String prestamo : new String[]{"1001", "1002"}) {
            Nota nota = new Nota();
            nota.setPrestamo(prestamo);
            nota.setDescripcion("VISITAR " + prestamo);
            notasEnvio.insertarNota(nota);
        }
        SolicitudPrestamosDataSource solicitudes = new SolicitudPrestamosDataSource(context);
        solicitudes.open();
        for (String nombre : new String[]{"LUIS GARCIA", "ROSA PEREZ"}) {
            SolicitudPrestamo solicitud = new SolicitudPrestamo();
            solicitud.setNombre(nombre);
            solicitud.setFecha(UtilAyuda.getFechaSQL());
            solicitudes.insertarSolicitudPrestamo(solicitud);
        }
        activity = Robolectric.buildActivity(ConsultasActivity.class).setup().get();

        View notas = pagina(ConsultaNotas.class);
        ListView listaNotas = notas.findViewById(R.id.lvNotas);
        assertEquals(2, listaNotas.getCount());
        EditText filtro = notas.findViewById(R.id.etFiltro);
        filtro.setText("1002");
        // The Enter key on the filter runs the search without the button.
        filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, listaNotas.getCount());
        notas.findViewById(R.id.btEliminar).performClick();
        // Deleting without a checked note is refused.
        assertEquals("Debe seleccionar una nota.", snackbar());
        listaNotas.setItemChecked(0, true);
        notas.findViewById(R.id.btEliminar).performClick();
        assertEquals("Desea eliminar la nota?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, listaNotas.getCount());
        // The remaining note belongs to the other loan; the source is still open from the inserts.
        assertEquals("VISITAR 1001", notasEnvio.getNotas("").get(0).getDescripcion());
        assertEquals(1, notasEnvio.getNotas("").size());
        notasEnvio.close();

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertEquals("Consulta - SOLICITUDES", activity.getTitle().toString());
        View pagina = pagina(ConsultaSolicitudPrestamos.class);
        ListView listaSolicitudes = pagina.findViewById(R.id.lvSolicitud);
        assertEquals(2, listaSolicitudes.getCount());
        // Deleting without a checked request is refused.
        pagina.findViewById(R.id.btEliminar).performClick();
        assertEquals("Debe seleccionar una solicitud.", snackbar());
        ((EditText) pagina.findViewById(R.id.etFiltro)).setText("ROSA");
        pagina.findViewById(R.id.btBuscar).performClick();
        assertEquals(1, listaSolicitudes.getCount());
        listaSolicitudes.setItemChecked(0, true);
        pagina.findViewById(R.id.btEliminar).performClick();
        android.app.Dialog confirmar = ShadowDialog.getLatestDialog();
        idle();
        // The message carries the request's number, 2, since it was the second one inserted.
        assertEquals("¿Desea eliminar esta solicitud: 2 ?", mensaje(confirmar));
        ((android.support.v7.app.AlertDialog) confirmar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, listaSolicitudes.getCount());
        // Only the first request inserted remains.
        assertEquals("LUIS GARCIA", solicitudes.getSolicitudPrestamos("").get(0).getNombre());
        assertEquals(1, solicitudes.getSolicitudPrestamos("").size());
        solicitudes.close();
    }
}
