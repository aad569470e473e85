/*
 * Gives the printing tests a fake Bluetooth printer and a connection that reports back through
 * fields, along with helpers that sign in a collector and store loans and payments. impresora
 * pairs a shadow device whose socket writes into a pipe, texto drains that pipe and strips the
 * printer commands, and Conexion.conectar connects through ConectionWithPrint and waits for its
 * callback. The test in this class checks that a paired printer with a different name gives no
 * connection.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The printer is Robolectric's shadow Bluetooth device; the helpers serve the Print* tests too. */
@RunWith(RobolectricTestRunner.class)
public class ConectionWithPrintTest {

    /**
     * Records the two status callbacks in Boolean fields, so null means the callback has not
     * arrived yet; the printer-state callbacks are ignored.
     */
    static class Conexion extends ConectionWithPrint {
        Boolean conectada, cerrada;

        Conexion() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override public void conexionStatus(boolean result) { conectada = result; }
        @Override public void closeConexionStatus(boolean result) { cerrada = result; }
        @Override public void onBatteriaBaja(boolean baja) { }
        @Override public void onSobreCalentado(boolean calentado) { }
        @Override public void onPaperListo(boolean listo) { }

        /** Connects as the screens do; waits for conexionStatus. */
        Printer conectar() throws InterruptedException {
            // The result arrives through conexionStatus on the main looper, so the loop sleeps and
            // idles until conectada is set, for at most 500 × 10 ms = 5 s; printer is null when
            // the attempt failed.
            establishBluetoothConnection();
            for (int i = 0; conectada == null && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return printer;
        }
    }

    /** Pairs a printer named nombre, chooses "IMPRESORA", returns what its socket receives. */
    public static PipedInputStream impresora(String nombre) throws Exception {
        // A single bonded device, so the printer search can find only this one, and only when its
        // name matches the chosen name.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(nombre);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // The pipe holds 1 << 16 = 65536 bytes; printing more than that without reading would
        // block the writer.
        PipedInputStream recibido = new PipedInputStream(1 << 16);
        // The socket's output goes into the pipe, so the test reads what the app sends to the
        // printer.
        shadowOf(device.createRfcommSocketToServiceRecord(null)).setOutputStream(new PipedOutputStream(recibido));
        ((GlobarVariableDatos) RuntimeEnvironment.getApplication()).setNombreImpresora("IMPRESORA");

        TestDatos.reiniciar();
        return recibido;
    }

    /** The printed text without the ESC/POS commands. */
    public static String texto(PipedInputStream recibido) throws IOException {
        // Reads only what is already buffered, so the printing must have finished before this
        // call.
        byte[] bytes = new byte[recibido.available()];
        recibido.read(bytes);
        // The bytes are decoded with the printer's code page before the command sequences are
        // removed.
        return new String(bytes, "IBM00858").replaceAll("\u001B[aEMJ].|\u001D!.|\u001B@", "");
    }

    /** Signs in a collector with every imprimir_* flag off. */
    public static Usuario sesion() {
        Usuario usuario = new Usuario();
        usuario.setEmpresa("FINANCIERA SOL");
        usuario.setRnc("101-00000-1");
        usuario.setDireccion("CALLE 1");
        usuario.setTelefono("809-555-0101");
        usuario.setTelefono2("");
        usuario.setNombre("COBRADOR UNO");
        ((GlobarVariableDatos) RuntimeEnvironment.getApplication()).setUsuarioIniciado(usuario);
        return usuario;
    }

    /**
     * Stores a loan with a fixed date and 2 cuotas; only the id, name and balance vary between
     * tests.
     */
    static void prestamo(String id, String nombre, double balance) {
        Prestamo prestamo = new Prestamo();
        prestamo.setPrestamo(id);
        prestamo.setNombre(nombre);
        prestamo.setFecha("2024-01-01T00:00:00.000");
        prestamo.setCuotas(2);
        prestamo.setBalance(balance);
        PrestamosDataSource fuente = new PrestamosDataSource(RuntimeEnvironment.getApplication());
        fuente.open();
        fuente.insertarPrestamo(prestamo);
        fuente.close();
    }

    /**
     * The amount is capital plus interest, for example 500 + 100 = 600; callers get the object
     * that insertarPago returns.
     */
    static Pago pago(String prestamo, String fecha, double capital, double interes) {
        Pago pago = new Pago();
        pago.setPrestamo(prestamo);
        pago.setFecha(fecha);
        pago.setCapital(capital);
        pago.setInteres(interes);
        pago.setMonto(capital + interes);
        PagosEnvioDataSource fuente = new PagosEnvioDataSource(RuntimeEnvironment.getApplication());
        fuente.open();
        pago = fuente.insertarPago(pago);
        fuente.close();
        return pago;
    }

    @Test
    public void sinImpresoraConElNombreElegidoReportaFalso() throws Exception {
        // The only paired device is named OTRA while the chosen name is IMPRESORA, so the
        // connection fails and reports false.
        impresora("OTRA");
        Conexion conexion = new Conexion();

        assertNull(conexion.conectar());
        assertEquals(false, conexion.conectada);
    }
}
