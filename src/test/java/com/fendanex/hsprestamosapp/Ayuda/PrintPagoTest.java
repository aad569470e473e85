/*
 * Checks the single-payment receipt that PrintPago prints for a stored loan, using the fake
 * printer and the sesion helpers. The loan is read back from PrestamosDataSource after both
 * payments are stored, and the receipt text is checked after the connection is closed.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.Context;

import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;

import static com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrintTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrintPagoTest {

    private Context context = RuntimeEnvironment.getApplication();

    private Prestamo getPrestamo(String id) {
        PrestamosDataSource fuente = new PrestamosDataSource(context);
        fuente.open();
        Prestamo prestamo = fuente.getPrestamo(id);
        fuente.close();
        return prestamo;
    }

    @Test
    public void imprimeElReciboConLosDatosALaFechaDelPago() throws Exception {
        PipedInputStream recibido = impresora("IMPRESORA");
        Usuario usuario = sesion();
        // Only the interest and balance lines are turned on, so the receipt must show them and
        // leave out the capital and cuotas-paid lines.
        usuario.setImprimir_interes(true);
        usuario.setImprimirbalance(true);
        prestamo("P1", "JUAN PEREZ", 1000);
        Pago pago = pago("P1", "2024-02-10T10:20:30.000", 500, 100);
        // A later payment is left out of the balances of this receipt.
        pago("P1", "2024-03-10T09:00:00.000", 300, 0);

        Conexion conexion = new Conexion();
        // The loan is read fresh from the database after both payments are stored.
        boolean impreso = new PrintPago(context, conexion.conectar()).ImprimirPago(pago, getPrestamo("P1"));
        // Closing reports through closeConexionStatus, which is checked below as cerrada.
        conexion.closeBlutoothConnection();

        String recibo = texto(recibido);
        assertTrue(impreso);
        assertEquals(true, conexion.cerrada);
        assertTrue(recibo, recibo.startsWith("FINANCIERA SOL\nCALLE 1\nRNC: 101-00000-1\nTEL.: 809-555-0101\n"));
        assertTrue(recibo, recibo.contains("NO. RECIBO: 2024021010203000001\n"));
        assertTrue(recibo, recibo.contains("NOMBRE:     JUAN PEREZ\n"));
        assertTrue(recibo, recibo.contains("MONTO PAGADO:      600.00\nINTERÉS:           100.00\n"));
        // The balances are taken at the payment's own date: 1,100.00 before, less the 600.00 paid,
        // leaves 500.00, and the later 300 payment is not subtracted.
        assertTrue(recibo, recibo.contains("BALANCE ANTERIOR:  1,100.00\nBALANCE DESP PAGO: 500.00\n"));
        assertFalse(recibo, recibo.contains("CAPITAL:"));
        assertFalse(recibo, recibo.contains("CUOTAS PAGADAS:"));
    }

    @Test
    public void unPagoNuloNoImprimeNada() throws Exception {
        impresora("IMPRESORA");
        sesion();
        prestamo("P1", "JUAN PEREZ", 1000);
        ByteArrayOutputStream salida = new ByteArrayOutputStream();

        // A null payment returns false and leaves the printer stream empty.
        assertFalse(new PrintPago(context, new Printer(salida)).ImprimirPago(null, getPrestamo("P1")));
        assertEquals(0, salida.size());
    }
}
