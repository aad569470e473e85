/*
 * Drives the loan-request form of SolicitudPrestamoActivity under Robolectric by clicking its
 * views, typing key by key and answering its dialogs, then reads back what it saved through
 * SolicitudPrestamosDataSource. Every test starts from a session reset by TestDatos.reiniciar with
 * codigo 002, which later shows up as the saved request's usuario. Tests that need filled spinners
 * call abrirConCatalogos, which starts TestServidor, downloads the catalogue and stores it before
 * the form opens. The server is kept in a field so the @After step can stop it. The full test then
 * follows the saved request into ConsultasActivity and sends it from AdministracionActivity to the
 * server's SQL database.
 */
package com.fendanex.hsprestamosapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.RequestAPIHelper;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.TiposRegistrosDataSource;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.Objetos.TipoRegistro;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;
import com.fendanex.hsprestamosapp.TestServidor;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

/** The loan-request form driven from its screen, then found in Consultas and sent from Administración. */
@RunWith(RobolectricTestRunner.class)
public class SolicitudPrestamoActivityTest {
    /**
     * Set only by abrirConCatalogos; it stays null in tests that open the form without catalogues,
     * which is why detener checks it.
     */
    private ServidorSqlServer servidor;
    /**
     * Kept so a test can apply a configuration change to the same activity; each call to abrir
     * replaces it.
     */
    private ActivityController<SolicitudPrestamoActivity> pantalla;
    /**
     * The activity under test; after a configuration change it must be read again from pantalla,
     * since the activity is recreated.
     */
    private SolicitudPrestamoActivity a;

    @Before
    public void sesion() {
        // reiniciar returns the application object, cast to the app's global-state type; codigo
        // 002 is what the saved request later reports as getUsuario().
        GlobarVariableDatos sesion = (GlobarVariableDatos) TestDatos.reiniciar();
        sesion.setCodigo("002");
        sesion.setImei("354987000000011");
    }

    @After
    public void detener() {
        if (servidor != null) servidor.stop();
    }

    @Test
    public void paneles_con_flechas_y_sin_catalogos_no_se_guarda() {
        abrir();
        ExpandableRelativeLayout trabajo = a.findViewById(R.id.eDatosTrabajo);
        Button garante = a.findViewById(R.id.btDatosGarante);
        // With every panel closed, the garante's work button stays hidden until the garante panel
        // opens.
        assertEquals(View.GONE, a.findViewById(R.id.btDatosTrabajoGarante).getVisibility());
        // One click on Garante opens both the garante and the garante-work panels, shows the
        // garante's sub-section buttons and turns the button's right-hand arrow up.
        garante.performClick();
        idle();
        assertTrue(((ExpandableRelativeLayout) a.findViewById(R.id.eDatosGarante)).isExpanded());
        assertTrue(((ExpandableRelativeLayout) a.findViewById(R.id.eDatosTrabajoGarante)).isExpanded());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btDatosPropiedadesGarante).getVisibility());
        assertTrue(flecha(garante, android.R.drawable.arrow_up_float));
        // A second click closes the garante panel again, hides its sub-section buttons and turns
        // the arrow back down.
        garante.performClick();
        idle();
        assertFalse(((ExpandableRelativeLayout) a.findViewById(R.id.eDatosGarante)).isExpanded());
        assertEquals(View.GONE, a.findViewById(R.id.btDatosOtrosIngresosGarante).getVisibility());
        assertTrue(flecha(garante, android.R.drawable.arrow_down_float));
        // The work panel starts expanded, so this click collapses it before saving.
        a.findViewById(R.id.btDatosTrabajo).performClick();
        idle();
        assertFalse(trabajo.isExpanded());

        // Without catalogues the save stops early: it reopens the work panel and asks for the data
        // to be refreshed in Administración.
        a.findViewById(R.id.btSalvar).performClick();
        idle();
        assertTrue(trabajo.isExpanded());
        assertTrue(contiene(a.getWindow().getDecorView(), "Debe actualizar los datos en administración."));
        a.findViewById(R.id.btDatosReferencias).performClick();
        Dialog referencias = ShadowDialog.getLatestDialog();
        // The references dialog makes its own check, and its message has a capital A in
        // Administración, so each string is matched exactly.
        referencias.findViewById(R.id.btAgregar).performClick();
        idle();
        assertTrue(contiene(referencias.getWindow().getDecorView(), "Debe actualizar los datos en Administración."));
    }

    @Test
    public void guardar_marca_obligatorios_cedula_incompleta_y_tasa_mayor_al_100() throws Exception {
        abrirConCatalogos();
        teclear(R.id.etCedula, "0011");
        teclear(R.id.etTasaInteres, "150");
        teclear(R.id.etMontoPrestamo, "."); // a decimal point alone has no value yet
        // Save checks all the fields in one pass, so each invalid field keeps its own error
        // instead of the check stopping at the first one.
        a.findViewById(R.id.btSalvar).performClick();
        idle();
        assertEquals("Este campo es obligatorio.", error(R.id.etNombre));
        assertEquals("Este campo es obligatorio.", error(R.id.etMontoPrestamo));
        assertEquals("La cédula está incompleta.", error(R.id.etCedula));
        assertEquals("No puede ser mayor al 100%.", error(R.id.etTasaInteres));
        // The spinner gets no setError; the form writes the message into the selected view's text
        // instead, which is read through getSelectedView.
        assertEquals("Este campo es obligatorio.", ((TextView) ((Spinner) a.findViewById(R.id.sCategoria)).getSelectedView()).getText().toString());
        // No request reaches the database while any check fails.
        assertTrue(solicitudes().isEmpty());

        a.findViewById(R.id.btDatosReferencias).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Adding an empty reference sets an error on its name and leaves the list at zero rows.
        d.findViewById(R.id.btAgregar).performClick();
        assertEquals("Este campo es obligatorio.", ((EditText) d.findViewById(R.id.etNombreReferencias)).getError().toString());
        assertEquals(0, ((ListView) d.findViewById(R.id.lvReferencias)).getCount());
        // Removing with nothing checked shows a message inside the dialog.
        d.findViewById(R.id.btEliminar).performClick();
        idle();
        assertTrue(contiene(d.getWindow().getDecorView(), "Debe seleccionar una de las referencias."));
    }

    @Test
    public void solicitud_se_llena_calcula_guarda_consulta_y_envia() throws Exception {
        abrirConCatalogos();
        Spinner sexo = a.findViewById(R.id.sSexo);
        // Sexo has three entries and opens on position 2, the entry abrirConCatalogos marks as
        // default by setting F on the SEXO catalogue rows.
        assertEquals(3, sexo.getCount());
        assertEquals(2, sexo.getSelectedItemPosition());
        assertEquals(0, ((Spinner) a.findViewById(R.id.sCategoria)).getSelectedItemPosition());
        // Dashes are added as the digits arrive: 00112345678 becomes 001-1234567-8 and 8095551234
        // becomes 809-555-1234.
        teclear(R.id.etCedula, "00112345678");
        teclear(R.id.etTelefono, "8095551234");
        assertEquals("001-1234567-8", texto(R.id.etCedula));
        assertEquals("809-555-1234", texto(R.id.etTelefono));
        teclear(R.id.etNombre, "ana perez");
        teclear(R.id.etEstadoCivil, "soltera");
        teclear(R.id.etCelular, "8295550000");
        teclear(R.id.etFinalidad, "negocio");
        teclear(R.id.etEmpresa, "colmado");
        // Position 1 is the first entry after position 0 in each spinner; idle lets each selection
        // listener run before the next selection.
        for (int id : new int[]{R.id.sSexo, R.id.sCategoria, R.id.sSector, R.id.sFormaPago, R.id.sTipoPrestamo, R.id.sClasePrestamo, R.id.sTipoGarantia}) {
            ((Spinner) a.findViewById(id)).setSelection(1);
            idle();
        }
        // Choosing the catalogue entries fills the interest rate with 5.0 and the commission with
        // 1.0 without any typing.
        assertEquals("5.0", texto(R.id.etTasaInteres));
        assertEquals("1.0", texto(R.id.etTasaComision));
        // With 10000 over 12 cuotas the form proposes a closing cost of 600.0, so the total is
        // 10000 + 600 = 10,600.00 and the cuota 1,299.00.
        teclear(R.id.etMontoPrestamo, "10000");
        teclear(R.id.etCuotas, "12");
        assertEquals("600.0", texto(R.id.etGastoCierre));
        assertEquals("10,600.00", texto(R.id.etTotal));
        assertEquals("1,299.00", texto(R.id.etMontoCuota));
        // Overriding the closing cost with 500 recomputes the total as 10000 + 500 = 10,500.00 and
        // the cuota as 1,287.00, which are the values saved.
        teclear(R.id.etGastoCierre, "500");
        assertEquals("10,500.00", texto(R.id.etTotal));
        assertEquals("1,287.00", texto(R.id.etMontoCuota));

        // The address is edited in a separate dialog; on exit the text is trimmed and upper-cased,
        // so "calle 1 #2 " comes back as CALLE 1 #2.
        a.findViewById(R.id.etDireccion).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.etDetalle)).setText("calle 1 #2 ");
        editor.findViewById(R.id.btSalir).performClick();
        idle();
        assertEquals("CALLE 1 #2", texto(R.id.etDireccion));
        a.findViewById(R.id.etNacimiento).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the field shows 15/05/1990 and the saved
        // request carries 19900515.
        fecha.updateDate(1990, 4, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/05/1990", texto(R.id.etNacimiento));

        a.findViewById(R.id.btDatosReferencias).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        referencia(d, "luis perez");
        referencia(d, "rosa gil");
        ListView lista = d.findViewById(R.id.lvReferencias);
        assertEquals(2, lista.getCount());
        // Checking row 0 and removing it drops luis perez, leaving only ROSA GIL for the saved
        // request and a badge count of 1.
        lista.setItemChecked(0, true);
        d.findViewById(R.id.btEliminar).performClick();
        assertEquals(1, lista.getCount());
        d.findViewById(R.id.btSalir).performClick();
        idle();
        TextView badge = a.findViewById(R.id.badgeReferencias);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Clicking the switch turns the hipotecario-title flag on, so it is saved as true.
        a.findViewById(R.id.sTieneTitulo).performClick();
        // A successful save clears the form: name empty, badge hidden, categoría back to 0 and
        // sexo back to its default position 2.
        a.findViewById(R.id.btSalvar).performClick();
        idle();
        assertTrue(contiene(a.getWindow().getDecorView(), "Solicitud realizada con éxito."));
        assertEquals("", texto(R.id.etNombre));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, ((Spinner) a.findViewById(R.id.sCategoria)).getSelectedItemPosition());
        assertEquals(2, sexo.getSelectedItemPosition());
        ArrayList<SolicitudPrestamo> guardadas = solicitudes();
        assertEquals(1, guardadas.size());
        SolicitudPrestamo s = guardadas.get(0);
        // The fields are joined into one string so a mismatch shows every saved value at once; the
        // position-1 choices come out as sexo M and categoría A.
        assertEquals("002|001-1234567-8|ANA PEREZ|M|809-555-1234|19900515|CALLE 1 #2|A|M|500.0|10500.0|true|1287.0|ROSA GIL",
                s.getUsuario() + "|" + s.getCedula() + "|" + s.getNombre() + "|" + s.getSexo() + "|" + s.getTelefono() + "|" + s.getNacimiento() + "|"
                        + s.getDireccion() + "|" + s.getCategoria() + "|" + s.getFormaPago() + "|" + s.getGastoCierre() + "|" + s.getTotal() + "|" + s.isTieneTituloHipotecario() + "|"
                        + s.getMontoCuotas() + "|" + s.getReferencias().get(0).getNombre());
        // Opening the work panel again later does not run Save once more.
        a.findViewById(R.id.btDatosTrabajo).performClick();
        idle();
        a.findViewById(R.id.btDatosTrabajo).performClick();
        idle();
        // A null error on the name is the proof: running Save again would mark the now empty name
        // as required.
        assertNull(((EditText) a.findViewById(R.id.etNombre)).getError());

        ConsultasActivity consultas = Robolectric.buildActivity(ConsultasActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) consultas.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        idle();
        ListView lvSolicitud = consultas.findViewById(R.id.lvSolicitud);
        // The saved request is listed first in Consultas, under the upper-cased name.
        assertEquals("ANA PEREZ", ((SolicitudPrestamo) lvSolicitud.getItemAtPosition(0)).getNombre());

        AdministracionActivity administracion = Robolectric.buildActivity(AdministracionActivity.class).setup().get();
        // Sending runs off the main thread, so the loop sleeps and idles the main looper until the
        // success message appears, for at most 1000 × 10 ms = 10 s.
        administracion.findViewById(R.id.btEnviarDatos).performClick();
        for (int i = 0; i < 1000 && !contiene(administracion.getWindow().getDecorView(), "Los datos se han enviado correctamente."); i++) {
            Thread.sleep(10);
            idle();
        }
        // After a successful send no request is left waiting locally.
        assertTrue(solicitudesPorEnviar().isEmpty());
        // Reads the server side directly over JDBC with the jTDS driver, joining each request to
        // its references.
        try (Connection servidorSql = DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + servidor.getPort()
                + ";databaseName=dbmovil;user=mobil;password=CHANGE_ME;")) {
            ResultSet fila = servidorSql.createStatement().executeQuery(
                    "SELECT S.NOMBRE, S.CATEGORIA, R.NOMBRE, R.PARENTESCO, S.TOTAL, S.TIENETITULOHIPOTECARIO FROM SOLICITUD_PRESTAMOS S JOIN REFERENCIAS R ON R.SOLICITUD = S.SOLICITUD");
            assertTrue(fila.next());
            // Exactly one joined row is expected: the request with its single reference,
            // parentesco 01 from position 1, and the total and title flag as saved.
            assertEquals("ANA PEREZ|A|ROSA GIL|01|10500.0|true", fila.getString(1) + "|" + fila.getString(2) + "|" + fila.getString(3) + "|" + fila.getString(4)
                    + "|" + fila.getDouble(5) + "|" + fila.getBoolean(6));
            assertFalse(fila.next());
        }
    }

    @Test
    public void salir_pide_confirmacion_cuando_hay_datos() {
        // With nothing typed, Salir closes the form at once without asking.
        abrir();
        a.findViewById(R.id.btSalir).performClick();
        assertTrue(a.isFinishing());
        abrir();
        teclear(R.id.etNombre, "ana");
        // Turning the phone keeps the request that was typed.
        Configuration girada = new Configuration(a.getResources().getConfiguration());
        girada.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity; the typed name must survive it for the back
        // press to ask before leaving.
        pantalla.configurationChange(girada);
        a = pantalla.get();
        a.onBackPressed();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea cancelar la solicitud?", ((TextView) pregunta.findViewById(android.R.id.message)).getText().toString());
        // Answering no keeps the form open.
        pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        // Salir asks the same question, and answering yes finishes the activity.
        a.findViewById(R.id.btSalir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    private void abrir() {
        // setup runs the activity through create, start and resume and makes it visible; idle then
        // drains posted work so the views are ready.
        pantalla = Robolectric.buildActivity(SolicitudPrestamoActivity.class).setup();
        a = pantalla.get();
        idle();
    }

    /** Downloads the catalogues from the stand-in and stores them as Administración does, then opens the form. */
    private void abrirConCatalogos() throws Exception {
        // The server must be running before the catalogue request, and it keeps running for the
        // send in the full test.
        servidor = TestServidor.iniciar();
        TiposRegistrosDataSource tipos = new TiposRegistrosDataSource(RuntimeEnvironment.getApplication());
        tipos.open();
        ArrayList<TipoRegistro> catalogo = new RequestAPIHelper(RuntimeEnvironment.getApplication()).requestTiposRegistros();
        // The default is set before the catalogue is stored, since the form opens only after the
        // data is in the database.
        for (TipoRegistro tipo : catalogo) if (tipo.getClase().equals("SEXO")) tipo.setDefecto("F"); // preselects FEMENINO
        tipos.setTiposRegistros(catalogo);
        tipos.close();
        abrir();
    }

    /** Types into the field, focused, one key at a time, as the form's watcher expects. */
    private void teclear(int id, String texto) {
        EditText campo = a.findViewById(id);
        campo.requestFocus();
        shadowOf(a).setCurrentFocus(campo); // Robolectric's activity reports focus only when told
        // Clearing first and then appending one character at a time fires the watcher on every
        // key, as typing would, instead of handing it the whole string in one change.
        campo.setText("");
        for (char tecla : texto.toCharArray()) campo.append(String.valueOf(tecla));
    }

    private void referencia(Dialog d, String nombre) {
        ((EditText) d.findViewById(R.id.etNombreReferencias)).setText(nombre);
        ((EditText) d.findViewById(R.id.etApodoReferencias)).setText("nene");
        ((EditText) d.findViewById(R.id.etTrabajoReferencias)).setText("banca");
        EditText telefono = d.findViewById(R.id.etTelefonoReferencias);
        // Typed key by key so the phone mask applies, and checked right away as 809-555-0101.
        for (char tecla : "8095550101".toCharArray()) telefono.append(String.valueOf(tecla));
        assertEquals("809-555-0101", telefono.getText().toString());
        d.findViewById(R.id.etDireccionReferencias).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.etDetalle)).setText("calle 3");
        editor.findViewById(R.id.btSalir).performClick();
        ((Spinner) d.findViewById(R.id.sSexoReferecias)).setSelection(1);
        ((Spinner) d.findViewById(R.id.sParentesco)).setSelection(1);
        // Idle lets the spinner listeners run before Agregar reads their choices.
        idle();
        // Agregar adds the filled reference to the dialog's list; callers count the rows
        // afterwards.
        d.findViewById(R.id.btAgregar).performClick();
        idle();
    }

    private ArrayList<SolicitudPrestamo> solicitudes() {
        // Opens, reads and closes the data source around one query, so each check sees what the
        // activity has already written.
        SolicitudPrestamosDataSource datos = new SolicitudPrestamosDataSource(a);
        datos.open();
        ArrayList<SolicitudPrestamo> lista = datos.getSolicitudPrestamos("");
        datos.close();
        return lista;
    }

    private ArrayList<SolicitudPrestamo> solicitudesPorEnviar() {
        SolicitudPrestamosDataSource datos = new SolicitudPrestamosDataSource(a);
        datos.open();
        // Only the requests not yet sent, so the list is empty after a successful send.
        ArrayList<SolicitudPrestamo> lista = datos.getSolicitudPrestamosForEnvio();
        datos.close();
        return lista;
    }

    private String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text "null", so an unmarked field fails
        // the assertion with a readable value instead of throwing.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    private boolean flecha(Button boton, int dibujo) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; drawables from the same
        // resource share a ConstantState, so comparing states tells which arrow is shown.
        return boton.getCompoundDrawables()[2].getConstantState() == a.getDrawable(dibujo).getConstantState();
    }

    private static boolean contiene(View v, String texto) {
        // contentEquals compares the whole text, so a message must match exactly rather than
        // appear inside a longer text.
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) return true;
        // Children are searched depth-first, and the search stops at the first match.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (contiene(((ViewGroup) v).getChildAt(i), texto)) return true;
        return false;
    }
}
