/*
 * Opens a JDBC connection to SQL Server through the jTDS driver, building the URL from server,
 * port, database and credentials saved in the "Config" SharedPreferences. open reads the saved
 * connection type and builds the URL, which also overwrites the static DATABASE_ADDR and
 * DATABASE_PORT. Only if a plain socket to that address and port connects within TIMEOUT_MS does
 * it ask DriverManager for a connection. execute queries that connection and closeConnection
 * closes and drops it; each instance holds its own connection.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("StaticFieldLeak")
public class BaseDatosSQL {

    public static String DATABASE_ADDR = "10.0.2.2";
    public static String DATABASE_PORT = "1433";
    /**
     * Milliseconds, used both as the socket connect timeout and as the reachability timeout.
     */
    public static final int TIMEOUT_MS = 40500;

    private Context context;

    private Connection connection = null;

    private final String url = "jdbc:sqlserver://";
    private String serverName = "192.168.1.19:1433";
    private String portNumber = "31164";
    private String databaseName = "sampledb";
    private String userName = "sa";
    private String password = "<DB_PASSWORD>";
    private final String selectMethod = "Direct";

    public BaseDatosSQL(Context paraContext) {
        context = paraContext;
    }

    public Context getContext() {
        return context;
    }

    public static String GenerarStringConexion(int tipo , Context context){
        SharedPreferences preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        String tipoSer = "";
        String serverLocal = preferences.getString("etServerLocal", "");
        String serverRemoto = preferences.getString("etServerRemoto", "");
        String puerto = preferences.getString("etPuerto", "");
        String baseDatos = preferences.getString("etBaseDatos", "");
        String usuario = preferences.getString("etUsuario", "");
        String clave = preferences.getString("etPassword", "");

        switch (tipo){
            case 0: tipoSer = serverLocal;
                break;
            case 1: tipoSer = serverRemoto;
                break;
        }
        DATABASE_ADDR = tipoSer;
        DATABASE_PORT = puerto;
        return "jdbc:jtds:sqlserver://"+tipoSer+":"+puerto+";databaseName="+baseDatos+";user="+usuario+";password="+clave+";";
    }

    private String getConnectionUrl() {
        SharedPreferences preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        int tipo = preferences.getInt("tipoconexionString",0);
        return GenerarStringConexion(tipo,getContext());
    }

    public void open(){
        connection = CONN(getConnectionUrl());
    }

    private Connection CONN(final String connectionUrl) {
        // Allows network access on the calling thread, which may be the main thread, for the
        // socket probe and driver connect that follow.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        // When the probe fails, null is returned and connection stays null, so execute later
        // returns null instead of querying.
        if(!serverAvailable()) return conn;
        try {
            // Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL; any
            // failure is printed and yields null.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conn = DriverManager.getConnection(connectionUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    public ResultSet execute(String sql) throws SQLException {
        // Returns null for blank SQL or no connection, so callers must check. The Statement is
        // left open so the returned ResultSet stays readable.
        if(sql.trim().length() > 0 && connection != null) return connection.createStatement().executeQuery(sql);
        return null;
    }

    public void closeConnection() {
        try {
            if(connection != null) connection.close();
            connection = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the saved host and port with a TCP connect bounded by TIMEOUT_MS. Any exception,
     * including an unparsable port, counts as unavailable, and the socket is closed either way.
     */
    public static boolean serverAvailable() {
        Socket sock = new Socket();
        try {
            // A port never saved is empty; it fails here like a server that does not answer.
            SocketAddress sockaddr = new InetSocketAddress(BaseDatosSQL.DATABASE_ADDR, Integer.parseInt(BaseDatosSQL.DATABASE_PORT));
            sock.connect(sockaddr, BaseDatosSQL.TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                sock.close();
            } catch (Exception e) {}
        }
        return true;
    }

    /**
     * Alternative probe using InetAddress.isReachable on the saved host only, without the port.
     */
    public static boolean serverAvailable2(){
        try {
            InetAddress inet = InetAddress.getByName(BaseDatosSQL.DATABASE_ADDR);
            return inet.isReachable(TIMEOUT_MS);
        }catch (IOException e) {e.printStackTrace();}
        return false;
    }
}
