package com.fendanex.hsprestamosapp.Ayuda;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Connection to the Bluetooth printer chosen in Consultas (GlobarVariableDatos.getNombreImpresora).
 * The connection is opened off the UI thread; every result is reported on the UI thread.
 */
public abstract class ConectionWithPrint {

    // Serial Port Profile, the RFCOMM service of the receipt printers.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;
    private BluetoothSocket socket;
    protected Printer printer;

    public ConectionWithPrint(Context context) {
        this.context = context;
    }

    public abstract void conexionStatus(boolean result);

    public abstract void closeConexionStatus(boolean result);

    // Printer status events (battery, heat, paper); the printer's stream reports none of them here.
    public abstract void onBatteriaBaja(boolean baja);

    public abstract void onSobreCalentado(boolean calentado);

    public abstract void onPaperListo(boolean listo);

    /**
     * Reports false when no paired device has the chosen name or the socket cannot connect.
     */
    public void establishBluetoothConnection() {
        final String nombre = ((GlobarVariableDatos) context.getApplicationContext()).getNombreImpresora();
        new AsyncThread<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return conectar(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean conectado) {
                conexionStatus(conectado);
            }
        }.execute(nombre);
    }

    private boolean conectar(String nombre) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (nombre.equals(device.getName())) {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    printer = new Printer(socket.getOutputStream());
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    public void closeBlutoothConnection() {
        boolean cerrada = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            cerrada = false;
        }
        closeConexionStatus(cerrada);
    }
}
