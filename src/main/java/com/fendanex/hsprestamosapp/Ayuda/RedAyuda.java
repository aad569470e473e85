/*
 * Network helpers. Two checks read the active network from ConnectivityManager. ValidarConexion
 * probes a host on a new thread, then calls either the remote or the local branch of Valida on the
 * main thread.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

//Ayudas de red: estado de la conexión y prueba del servidor remoto
public class RedAyuda {

    /**
     * Probe wait in milliseconds: an unreachable host can take up to five seconds before the local
     * branch runs.
     */
    public static final int TIMEOUT_MS = 5000;

    /**
     * Exactly one of these two methods is called per check, on the main thread.
     */
    public interface Valida {
        String OnConexionLocal();

        String OnConexionRemota();
    }

    public static boolean getHaveNetworkConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean getHaveNetworkMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both give null, which both checks read as
        // not connected.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    //Prueba el servidor remoto fuera del hilo principal; si responde se usa la conexión remota,
    //si no la local. La respuesta llega en el hilo principal.
    public static void ValidarConexion(final String ip, final Valida valida) {
        // Built from the main looper so the callback runs on the UI thread, even though the probe
        // itself does not.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean remota;
                try {
                    // Any failure, such as a name that cannot be resolved, counts as unreachable
                    // and selects the local branch.
                    remota = InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    remota = false;
                }
                final boolean esRemota = remota;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (esRemota) valida.OnConexionRemota();
                        else valida.OnConexionLocal();
                    }
                });
            }
        }).start();
    }
}
