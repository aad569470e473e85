/*
 * Exercises CobrarActivity for loans built from test data: the amounts shown, how a payment is
 * split over charges and cuotas, the checks a save makes, the round trip to
 * CuotasPendientesActivity, and the printed receipt. A printer named IMPRESORA is set up through
 * ConectionWithPrintTest. Its receiving end is a piped stream the tests read, and closing that
 * stream makes printing fail. A valid save records the payment, then asks to enable Bluetooth.
 * Answering that request lets the receipt print, and the save button is enabled again.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrintTest;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedInputStream;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.filas;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.snackbar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recording a payment, its receipt, and the pending cuotas screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class CobrarActivityTest {

    private Context c;
    /**
     * The bytes the activity writes to the printer arrive here.
     */
    private PipedInputStream recibido;

    @Before
    public void antes() throws Exception {
        recibido = ConectionWithPrintTest.impresora("IMPRESORA");
        c = TestDatos.reiniciar();
        // Logs in as the user with cobrador C01, the collector of both loans.
        Pantallas.sesion("002", "C01", "354987000000011");
        // Cargos 10; two cuotas due, one not yet: 80, 79 and 75 owed.
        Prestamo p = TestDatos.prestamo("P1", "ANA PEREZ", "C01", 150, 3);
        p.setCargos(10);
        // Each cuota owes 50 capital, 20 interest, 3 comision and 2 seguro plus mora (5, 4, 0).
        // For the two cuotas already due, the total is 100 + 40 + 6 + 4 + 9 mora + 10 cargos =
        // 169.
        TestDatos.guardar(c, p, TestDatos.cuota("P1", "1", "2024-01-15", 50, 20, 3, 2, 5),
                TestDatos.cuota("P1", "2", "2024-02-15", 50, 20, 3, 2, 4), TestDatos.cuota("P1", "3", "2099-01-15", 50, 20, 3, 2, 0));
        // P2 is stored without any cuota, for the rejection check.
        TestDatos.guardar(c, TestDatos.prestamo("P2", "SIN CUOTAS", "C01", 100, 1));
    }

    /** Cobrar for a loan as the lists hand it on: read from the database. */
    private Activity cobrar(String id) {
        // The loan passed in the Intent is read from the database, so the activity gets the stored
        // amounts and not a hand-built object.
        PrestamosDataSource fuente = new PrestamosDataSource(c);
        fuente.open();
        Intent intent = new Intent(c, CobrarActivity.class).putExtra("Prestamo", fuente.getPrestamo(id));
        fuente.close();
        return Robolectric.buildActivity(CobrarActivity.class, intent).setup().get();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pagar(Activity activity, String efectivo, String cheque) {
        ((EditText) activity.findViewById(R.id.etEfectivo)).setText(efectivo);
        ((EditText) activity.findViewById(R.id.etCheque)).setText(cheque);
        activity.findViewById(R.id.btSalvar).performClick();
    }

    /** Accepts the Bluetooth request of the save and waits for the printer connection's answer. */
    private static void activarBluetooth(Activity activity, String esperado) throws InterruptedException {
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.intent.getAction());
        // 1000 is the request code of the Bluetooth request from a save; the cuotas screen uses
        // 2000.
        assertEquals(1000, pedido.requestCode);
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        // The printing runs in the background, so the test polls until its final snackbar appears.
        esperar(() -> esperado.equals(snackbar(activity)));
    }

    @Test
    public void muestraElPrestamoRepartePagoEImprimeElRecibo() throws Exception {
        Activity activity = cobrar("P1");
        // The badge counts the two cuotas already due; the third falls due later.
        assertEquals("2", texto(activity, R.id.badgeCuotasP));
        assertEquals("100.00", texto(activity, R.id.tvCapitalEnAtraso));
        assertEquals("9.00", texto(activity, R.id.tvMora));
        assertEquals("10.00", texto(activity, R.id.tvCargos));
        assertEquals("169.00", texto(activity, R.id.tvTotal));
        assertEquals("3", texto(activity, R.id.tvCuotasPendientes));
        assertEquals("239.00", texto(activity, R.id.tvMonto));

        // Efectivo and cheque add up to one payment of 100.
        pagar(activity, "60", "40");
        assertEquals("Pago realizado con éxito.", snackbar(activity));
        // No second payment while this one is still on its way to the printer.
        assertFalse(activity.findViewById(R.id.btSalvar).isEnabled());
        // Cargos first, then per cuota mora, seguro, comision, interes, capital.
        assertEquals("100 60 40 10 9 4 6 21 50 0;",
                filas("SELECT MONTO, EFECTIVO, CHEQUE, CARGO, MORA, SEGURO, COMISION, INTERES, CAPITAL, ENVIADO FROM PAGOS_ENVIO"));
        // Trace of the 100: 10 goes to cargos, leaving 90. Cuota 1 takes 5 mora, 2 seguro, 3
        // comision, 20 interest and 50 capital, leaving 10. Cuota 2 takes 4 mora, 2 seguro, 3
        // comision and 1 interest, leaving 0.
        assertEquals("1 5 2 3 20 50;2 4 2 3 1 0;",
                filas("SELECT CUOTA, MORA, SEGURO, COMISION, INTERES_PENDIENTE, CAPITAL_PENDIENTE FROM CUOTAS_PAGOS ORDER BY CUOTA"));
        // The amount owed drops by the payment, 239 − 100 = 139, and the input fields are cleared.
        assertEquals("139.00", texto(activity, R.id.tvMonto));
        assertEquals("", texto(activity, R.id.etEfectivo));

        // With Bluetooth on, the receipt prints, the connection closes, and only then is saving
        // possible again.
        activarBluetooth(activity, "Conexión cerrada.");
        assertTrue(activity.findViewById(R.id.btSalvar).isEnabled());
        android.support.v7.app.AlertDialog dialogo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Recibo impreso con éxito!", ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        String recibo = ConectionWithPrintTest.texto(recibido);
        assertTrue(recibo, recibo.contains("PRESTAMO:   P1") && recibo.contains("MONTO PAGADO:      100.00"));
    }

    @Test
    public void rechazaSinMontoPorEncimaDeLaDeudaYSinCuotas() {
        Activity activity = cobrar("P1");
        // Empty fields are refused.
        pagar(activity, "", "");
        assertEquals("Debe introducir el valor a pagar.", snackbar(activity));
        // A decimal point alone passes the number keyboard but is no amount.
        pagar(activity, "50", ".");
        assertEquals("Debe introducir el valor a pagar.", snackbar(activity));
        activity.findViewById(R.id.btVerCuotas).performClick();
        // The same unreadable pair is sent to the cuotas screen as an amount of 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getDoubleExtra("apagar", -1), 0.001);
        // 239.01 is one cent above the 239.00 owed.
        pagar(activity, "239.01", "");
        assertEquals("El valor a pagar será inferior o igual al monto adeudado.", snackbar(activity));
        // P2 has no cuotas, so even a valid amount is refused.
        activity = cobrar("P2");
        pagar(activity, "50", "");
        assertEquals("Este préstamo no posee cuotas para cobrar.", snackbar(activity));
        // None of the refused saves wrote a payment row; the empty string means no rows.
        assertEquals("", filas("SELECT PAGO FROM PAGOS_ENVIO"));
    }

    @Test
    public void verCuotasDevuelveElAcumuladoAlEfectivo() {
        Activity cobrar = cobrar("P1");
        ((EditText) cobrar.findViewById(R.id.etEfectivo)).setText("30");
        cobrar.findViewById(R.id.btVerCuotas).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(cobrar).getNextStartedActivityForResult();
        assertEquals(2000, pedido.requestCode);
        // The cuotas screen gets the amount typed in efectivo.
        assertEquals(30, pedido.intent.getDoubleExtra("apagar", 0), 0.001);

        Activity cuotas = Robolectric.buildActivity(CuotasPendientesActivity.class, pedido.intent).setup().get();
        assertEquals("30.00", texto(cuotas, R.id.tvApagar));
        ListView lista = cuotas.findViewById(R.id.lvCuotas);
        StringBuilder acumulados = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++)
            acumulados.append(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.tvAcumulado)).getText()).append(';');
        // Running totals over all three cuotas: 80, 80 + 79 = 159, 159 + 75 = 234, including the
        // cuota not yet due.
        assertEquals("80.00;159.00;234.00;", acumulados.toString());
        // Tapping the second row closes the screen with RESULT_OK, handing back that row's running
        // total.
        shadowOf(lista).performItemClick(1);
        assertTrue(cuotas.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cuotas).getResultCode());

        shadowOf(cobrar).receiveResult(pedido.intent, shadowOf(cuotas).getResultCode(), shadowOf(cuotas).getResultIntent());
        // Cobrar writes the returned 159 as a double's text, hence "159.0".
        assertEquals("159.0", texto(cobrar, R.id.etEfectivo));
    }

    /** A receipt that fails to print after the printer connected must not turn the next save into an update. */
    @Test
    public void trasUnReciboFallidoElSiguienteCobroEsUnPagoNuevo() throws Exception {
        // The printer's end of the pipe is closed: the receipt's first write fails.
        recibido.close();
        // Even though printing fails after the printer connected, the next save must still be
        // stored as a second, new payment.
        Activity activity = cobrar("P1");
        pagar(activity, "100", "");
        activarBluetooth(activity, "Conexión cerrada.");
        pagar(activity, "20", "");
        // The first save is split as in the first test. The second gets PAGO 2 and no cargos or
        // mora, since those were already paid.
        assertEquals("1 100 10 9;2 20 0 0;", filas("SELECT PAGO, MONTO, CARGO, MORA FROM PAGOS_ENVIO ORDER BY PAGO"));
        // What cuota 2 still owed after the first payment was 19 interest and 50 capital, so the
        // 20 becomes 19 interest and 1 capital.
        assertEquals("2 2 19 1;", filas("SELECT PAGO, CUOTA, INTERES_PENDIENTE, CAPITAL_PENDIENTE FROM CUOTAS_PAGOS WHERE PAGO = '2'"));
    }
}
