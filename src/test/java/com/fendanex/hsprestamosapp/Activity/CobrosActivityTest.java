/*
 * Tests CobrosActivity, which lists the loans with a cuota due in a chosen date range for one
 * collector or all, and the HistorialActivity it opens. Setup stores two users with cobradores C01
 * and C02 and three loans with one cuota each. A1 (C01, 100) and B1 (C02, 200) are due today; C1
 * (C01, 300) is due five days later. The count and sum labels fill asynchronously, so the tests
 * poll them before asserting.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.DataSource.Pagos_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.UsuariosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.snackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The loans due in a date range for a collector, and the payment history opened from that list. */
@RunWith(RobolectricTestRunner.class)
public class CobrosActivityTest {

    private Context c;
    /**
     * Due dates are relative to the run day, because the default range covers today's cuotas but
     * not those five days ahead.
     */
    private final LocalDate hoy = LocalDate.now();

    @Before
    public void antes() {
        c = TestDatos.reiniciar();
        Pantallas.sesion("002", "C01", "354987000000011");
        UsuariosDataSource usuarios = new UsuariosDataSource(c);
        usuarios.open();
        for (String[] u : new String[][]{{"002", "C01"}, {"003", "C02"}}) {
            Usuario usuario = TestDatos.usuario(u[0], "cobrador" + u[0], "1234");
            usuario.setCobrador(u[1]);
            usuarios.insertarUsuario(usuario);
        }
        usuarios.close();
        prestamo("A1", "C01", 100, hoy);
        prestamo("B1", "C02", 200, hoy);
        prestamo("C1", "C01", 300, hoy.plusDays(5));
    }

    private void prestamo(String id, String cobrador, double valorCuota, LocalDate vence) {
        Prestamo p = TestDatos.prestamo(id, "CLIENTE " + id, cobrador, valorCuota, 1);
        p.setValor_cuotas(valorCuota);
        // Only the amount is set on the cuota; the other amounts are zero.
        TestDatos.guardar(c, p, TestDatos.cuota(id, "1", vence.toString(), valorCuota, 0, 0, 0, 0));
    }

    private static String cuenta(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvCantCuotas)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tvValorCuotasMonto)).getText();
    }

    private static void esperarCuenta(Activity activity, String esperada) throws InterruptedException {
        esperar(() -> esperada.equals(cuenta(activity)));
        // Asserting after the wait makes a mismatch report the actual label text.
        assertEquals(esperada, cuenta(activity));
    }

    private static void elegirFecha(Activity activity, int vista, LocalDate fecha) {
        activity.findViewById(vista).performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, while LocalDate months start at 1.
        dialogo.updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listaLosCobrosDelCobradorYDelRangoElegido() throws Exception {
        Activity activity = Robolectric.buildActivity(CobrosActivity.class).setup().get();
        Spinner usuarios = activity.findViewById(R.id.spUsuarios);
        // The spinner starts on the logged-in collector, so only A1 is counted: 1 and 100.00.
        assertEquals("COBRADOR002", usuarios.getSelectedItem());
        esperarCuenta(activity, "1 100.00");

        // Position 0 selects all collectors: A1 + B1 today gives 2 and 300.00.
        usuarios.setSelection(0); // TODOS
        esperarCuenta(activity, "2 300.00");
        // Moving the end five days ahead adds C1: 3 and 600.00.
        elegirFecha(activity, R.id.tvFechaHasta, hoy.plusDays(5));
        esperarCuenta(activity, "3 600.00");
        // Moving the start to tomorrow leaves only C1: 1 and 300.00.
        elegirFecha(activity, R.id.tvFechaDesde, hoy.plusDays(1));
        esperarCuenta(activity, "1 300.00");
        // The start label shows the chosen date as dd/MM/yyyy.
        assertEquals(String.format("%02d/%02d/%d", hoy.plusDays(1).getDayOfMonth(), hoy.plusDays(1).getMonthValue(),
                hoy.plusDays(1).getYear()), ((TextView) activity.findViewById(R.id.tvFechaDesde)).getText().toString());
        assertEquals("C1", ((Prestamo) ((ListView) activity.findViewById(R.id.lvCuotas)).getItemAtPosition(0)).getPrestamo());
    }

    @Test
    public void historialDelPrestamoElegidoConTotalesDeMontoYMora() throws Exception {
        Pagos_prestamosDataSource pagos = new Pagos_prestamosDataSource(c);
        pagos.open();
        // Each row is document, loan, amount and mora. The digit after "RC-" also becomes the
        // month of the payment date.
        String[][] filas = {{"RC-1", "A1", "300", "10"}, {"RC-2", "A1", "250", "0"}, {"RC-3", "B1", "999", "9"}};
        for (String[] f : filas) {
            Pago_prestamo pago = new Pago_prestamo();
            pago.setDocumento(f[0]); pago.setPrestamo(f[1]); pago.setTipo("RC");
            pago.setFecha("2026-0" + f[0].charAt(3) + "-05T10:00:00.000");
            pago.setMonto(Double.parseDouble(f[2])); pago.setMora(Double.parseDouble(f[3]));
            pagos.insertarPagos_prestamo(pago);
        }
        pagos.close();

        Activity cobros = Robolectric.buildActivity(CobrosActivity.class).setup().get();
        esperarCuenta(cobros, "1 100.00");
        cobros.findViewById(R.id.btHistorial).performClick();
        // Without a selected loan, no history screen is started.
        assertEquals("Debe seleccionar un prestamo.", snackbar(cobros));
        assertNull(shadowOf(cobros).getNextStartedActivity());
        ListView lista = cobros.findViewById(R.id.lvCuotas);
        // Selects the only row, A1.
        shadowOf(lista).performItemClick(0);
        cobros.findViewById(R.id.btHistorial).performClick();
        Intent intent = shadowOf(cobros).getNextStartedActivity();
        assertEquals(HistorialActivity.class.getName(), intent.getComponent().getClassName());

        Activity historial = Robolectric.buildActivity(HistorialActivity.class, intent).setup().get();
        ListView pagosVista = historial.findViewById(R.id.lvHistorial);
        // Only A1's two payments are listed; B1's is left out. Totals: 300 + 250 = 550, and mora
        // 10 + 0 = 10.
        assertEquals(2, pagosVista.getCount());
        assertEquals("RC-2", ((TextView) pagosVista.getAdapter().getView(1, null, pagosVista).findViewById(R.id.tvRecibo)).getText().toString());
        assertEquals("550.00", ((TextView) historial.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("10.00", ((TextView) historial.findViewById(R.id.tvTotalMora)).getText().toString());
    }
}
