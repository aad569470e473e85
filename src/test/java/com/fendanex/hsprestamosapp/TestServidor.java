/*
 * Resets the app's static SQL Server connection and starts ServidorSqlServer on port 0, so the
 * system picks a free port. It then commits the loopback address, that port, the database, the
 * user and the password as both the local and the remote server in the Config preferences, and
 * returns the running server.
 */
package com.fendanex.hsprestamosapp;

import com.fendanex.hsprestamosapp.Ayuda.BaseDatosSQLSingleton;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the SQL Server stand-in on a free port and points the app's "Config" preferences at it. */
public final class TestServidor {

    public static ServidorSqlServer iniciar() throws Exception {
        BaseDatosSQLSingleton.resetConnectionStatic();
        ServidorSqlServer servidor = ServidorSqlServer.start(0, "dbmovil", "mobil", "CHANGE_ME");
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit()
                .putString("etServerLocal", "127.0.0.1").putString("etServerRemoto", "127.0.0.1")
                .putString("etPuerto", "" + servidor.getPort()).putString("etBaseDatos", "dbmovil")
                .putString("etUsuario", "mobil").putString("etPassword", "CHANGE_ME").commit();
        return servidor;
    }
}
