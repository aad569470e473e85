/*
 * Checks the cash-up listing that PrintCuadre sends to the printer: two loans, each with one
 * payment, are read back by date range and printed, and an empty list prints nothing.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.Context;

import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.util.ArrayList;

import static com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrintTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrintCuadreTest {

    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imprimeElClienteDeCadaPagoYElTotal() throws Exception {
        PipedInputStream recibido = impresora("IMPRESORA");
        sesion();
        prestamo("P1", "JUAN PEREZ", 1000);
        prestamo("P2", "ANA DIAZ", 800);
        pago("P1", "2024-02-10T10:20:30.000", 500, 100);
        // A payment of 999999.5 checks thousands grouping: with the 600 from the other payment,
        // the total is 600 + 999999.50 = 1,000,599.50.
        pago("P2", "2024-02-11T08:00:00.000", 999999.5, 0);
        PagosEnvioDataSource fuente = new PagosEnvioDataSource(context);
        fuente.open();
        // Both payment dates fall inside the February range, so both payments are listed.
        ArrayList<Pago> pagos = fuente.getPagosByFecha("2024-02-01", "2024-02-29");
        fuente.close();

        Conexion conexion = new Conexion();
        assertTrue(new PrintCuadre(context, conexion.conectar()).ImprimirCuadre(pagos));

        String cuadre = texto(recibido);
        assertTrue(cuadre, cuadre.startsWith("FINANCIERA SOL\n101-00000-1\n\nLISTADO DE CUADRE\n\nUsuario: COBRADOR UNO\n"));
        // Each payment shows its loan's client name and a receipt number that starts with the
        // digits of the payment's date and time.
        assertTrue(cuadre, cuadre.contains("Cliente: JUAN PEREZ\nRec: 2024021010203000001 Monto: 600.00\n"));
        assertTrue(cuadre, cuadre.contains("Cliente: ANA DIAZ\nRec: 2024021108000000002 Monto: 999,999.50\n"));
        assertTrue(cuadre, cuadre.contains("Total:           1,000,599.50\n"));
    }

    @Test
    public void unaListaVaciaNoImprimeNada() {
        sesion();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();

        // With no payments ImprimirCuadre returns false and writes no bytes at all, not even the
        // header.
        assertFalse(new PrintCuadre(context, new Printer(salida)).ImprimirCuadre(new ArrayList<Pago>()));
        assertEquals(0, salida.size());
    }
}
