/*
 * Robolectric tests cover the notes screen of one loan and the screen of notes to remember within
 * a date range. Both share one seeded data set: two loans, two note types, two notes on loan 1001
 * due today and one on loan 1002 due tomorrow. The session gets user code 002 and a user name, so
 * new notes are stamped with them. idle runs pending main-looper work after a dialog opens or a
 * filter changes, before counts are read.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.Tipo_notasDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.idle;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.snackbar;

/** Notes of one loan (list, new note) and the notes to remember in a date range, by type. */
@RunWith(RobolectricTestRunner.class)
public class NotasActivityTest {

    private Context context;
    private Prestamo prestamo;
    /**
     * Today and tomorrow in yyyy-MM-dd, the form in which the seeded notes store their remember
     * dates.
     */
    private String hoy, manana;

    @Before
    public void datos() {
        context = TestDatos.reiniciar();
        Calendar calendario = Calendar.getInstance();
        hoy = new SimpleDateFormat("yyyy-MM-dd").format(calendario.getTime());
        calendario.add(Calendar.DAY_OF_MONTH, 1);
        manana = new SimpleDateFormat("yyyy-MM-dd").format(calendario.getTime());

        prestamo = TestDatos.prestamo("1001", "PEDRO MARTINEZ", "C01", 5000, 12);
        PrestamosDataSource prestamos = new PrestamosDataSource(context);
        prestamos.open();
        prestamos.setPrestamos(TestDatos.lista(prestamo, TestDatos.prestamo("1002", "ANA RODRIGUEZ", "C01", 900, 6)));
        prestamos.close();
        Tipo_notasDataSource tipos = new Tipo_notasDataSource(context);
        tipos.open();
        tipos.setTipo_notas(TestDatos.lista(tipo("2", "VISITA"), tipo("1", "LLAMADA")));
        tipos.close();
        NotasDataSource notas = new NotasDataSource(context);
        notas.open();
        // The first note's description contains a newline, which the detail view later shows as a
        // space.
        notas.setNotas(TestDatos.lista(nota("1", "1001", hoy, "LLAMADA", "Llamar al\ngarante."),
                nota("2", "1001", hoy, "VISITA", "Visitar."), nota("3", "1002", manana, "VISITA", "Cobrar.")));
        notas.close();
        ((GlobarVariableDatos) context).setCodigo("002");
        ((GlobarVariableDatos) context).setNombreUsuario("JUAN PEREZ");
    }

    private static Tipo_nota tipo(String codigo, String descripcion) {
        Tipo_nota tipo = new Tipo_nota();
        tipo.setTipo(codigo);
        tipo.setDescripcion(descripcion);
        return tipo;
    }

    /**
     * Builds a note with fixed registration time, user, hour and branch fields. Only the id, loan,
     * remember date, type and description vary.
     */
    private static Nota nota(String id, String prestamo, String recordar, String tipo, String descripcion) {
        Nota nota = new Nota();
        nota.setNota(id); nota.setPrestamo(prestamo); nota.setFecha_recordar(recordar); nota.setTipo_nota(tipo);
        nota.setDescripcion(descripcion); nota.setFecha_regisro("2026-10-06T09:00:00.000"); nota.setCodigo_usuario("002");
        nota.setNombre_usuario("JUAN PEREZ"); nota.setHora("09:00:00 AM"); nota.setSucursal("01");
        return nota;
    }

    @Test
    public void notasDelPrestamoYNotaNuevaConDetalleObligatorio() {
        NotasActivity activity = Robolectric.buildActivity(NotasActivity.class,
                new Intent(context, NotasActivity.class).putExtra("Prestamo", prestamo)).setup().get();
        ListView lvNotas = activity.findViewById(R.id.lvNotas);
        // The action bar title ends with the loan number and the client name.
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith(" - Prestamo: 1001, Cliente: PEDRO MARTINEZ"));
        // Only the two notes of loan 1001 are listed; the note on 1002 is left out.
        assertEquals(2, lvNotas.getCount());
        lvNotas.performItemClick(null, 0, 0);
        // Tapping a row shows the type and description joined by a dash, with the seeded newline
        // turned into a space.
        assertEquals("LLAMADA - Llamar al garante.", ((TextView) activity.findViewById(R.id.tvDespliegaNota)).getText().toString());

        activity.findViewById(R.id.btCrearNota).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog finish showing before its views and buttons are used.
        idle();
        ((EditText) dialogo.findViewById(R.id.etDescripcion)).setText("   ");
        // A detail of only spaces is rejected. The snackbar appears inside the dialog, and the
        // dialog stays open.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Debe introducir el detalle.", snackbar(dialogo.getWindow().getDecorView()));
        assertTrue(dialogo.isShowing());

        ((EditText) dialogo.findViewById(R.id.etDescripcion)).setText(" llamar el lunes ");
        // Padded lower-case text is accepted. It is stored trimmed and in upper case, closes the
        // dialog, shows the saved snackbar and adds a third row.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialogo.isShowing());
        assertEquals("Nota salvada correctamente.", snackbar(activity.getWindow().getDecorView()));
        assertEquals(3, lvNotas.getCount());

        NotasEnvioDataSource envio = new NotasEnvioDataSource(context);
        envio.open();
        // The seeded notes are not in the send queue; only the new note is.
        ArrayList<Nota> guardadas = envio.getNotasForEnvio();
        envio.close();
        assertEquals(1, guardadas.size());
        Nota guardada = guardadas.get(0);
        // The queued note carries the session's user code and name, the type LLAMADA that the
        // dialog held without any change, and the upper-cased detail.
        assertEquals("1001|002|JUAN PEREZ|LLAMADA|LLAMAR EL LUNES", guardada.getPrestamo() + "|" + guardada.getCodigo_usuario()
                + "|" + guardada.getNombre_usuario() + "|" + guardada.getTipo_nota() + "|" + guardada.getDescripcion());
        // Its remember date defaults to today at midnight, in the T-separated timestamp form.
        assertTrue(guardada.getFecha_recordar().startsWith(hoy + "T00:00:"));
    }

    @Test
    public void notasParaHoyPorTipoYHastaManana() {
        NotasHoyActivity activity = Robolectric.buildActivity(NotasHoyActivity.class).setup().get();
        TextView cantidad = activity.findViewById(R.id.tvCantCuotas);
        ListView lvNotas = activity.findViewById(R.id.lvNotas);
        // With the default range ending today, the two notes of loan 1001 are counted.
        assertEquals("2", cantidad.getText().toString());
        // The row's nombre_usuario holds the loan's client name, not the user name written on the
        // note.
        assertEquals("PEDRO MARTINEZ", ((Nota) lvNotas.getItemAtPosition(0)).getNombre_usuario());

        Spinner tipos = activity.findViewById(R.id.spTipoNota);
        // Position 1 of the type spinner is VISITA. Selecting it leaves only note 2 of the two
        // notes due today.
        assertEquals("VISITA", tipos.getItemAtPosition(1));
        tipos.setSelection(1);
        idle();
        assertEquals("1", cantidad.getText().toString());
        assertEquals("2", ((Nota) lvNotas.getItemAtPosition(0)).getNota());

        // Moving the end date to tomorrow brings in note 3 of loan 1002. The VISITA count rises to
        // 2, and that loan's client becomes the second row.
        activity.findViewById(R.id.tvFechaHasta).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendario = Calendar.getInstance();
        calendario.add(Calendar.DAY_OF_MONTH, 1);
        // DatePickerDialog takes a zero-based month, the same as Calendar.MONTH, so the month
        // needs no adjustment.
        fecha.updateDate(calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", cantidad.getText().toString());
        assertEquals("ANA RODRIGUEZ", ((Nota) lvNotas.getItemAtPosition(1)).getNombre_usuario());
    }
}
