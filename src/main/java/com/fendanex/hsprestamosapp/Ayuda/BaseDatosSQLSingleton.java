/*
 * Keeps one JDBC connection to SQL Server in a static field shared by all instances, reusing it
 * while a test query still succeeds. open builds the URL from the "Config" preferences and
 * compares it with the last URL held in the GlobarVariableDatos application object, dropping the
 * shared connection when the settings changed. It then reuses or reopens the connection and
 * records the URL. isExecuting is true between a successful open and closeConnection, and while it
 * is set resetConnectionStatic leaves the connection alone.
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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

@SuppressWarnings("StaticFieldLeak")
public class BaseDatosSQLSingleton {

    public static String DATABASE_ADDR = "10.0.2.2";
    public static String DATABASE_PORT = "1433";
    public static final int TIMEOUT_MS = 60500; //Tiempo de espera para encontrar la BD; si no la encuentra en ese tiempo no se conecta

    private Context context;

    /**
     * Static state shared by every instance, so the connection outlives any single caller.
     */
    private static boolean isExecuting;
    private static Connection connection;

    private final String url = "jdbc:sqlserver://";
    private String serverName = "192.168.1.19:1433";
    private String portNumber = "31164";
    private String databaseName = "sampledb";
    private String userName = "sa";
    private String password = "<DB_PASSWORD>";
    private final String selectMethod = "Direct";

    public BaseDatosSQLSingleton(Context paraContext) {
        context = paraContext;
    }

    public Context getContext() {
        return context;
    }

    /**
     * tipo 0 selects the local host and 1 the remote one; other values give an empty host. It also
     * sets the static DATABASE_ADDR and DATABASE_PORT that serverAvailable probes, so it must run
     * before CONN.
     */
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
        isExecuting = false;
        // The application context must be a GlobarVariableDatos, otherwise this cast throws
        // ClassCastException.
        GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getContext().getApplicationContext();
        String lastConf = getConnectionUrl();
        
        // equals is called on the stored value, so getLastConfiguracionConexionSql must not return
        // null here.
        if(!globarVariableDatos.getLastConfiguracionConexionSql().equals(lastConf)) resetConnection(); //Cambio la conexión el usuario
        // CONN returns the existing shared connection if it still answers, so this may assign the
        // same object again.
        connection = CONN(lastConf);

        globarVariableDatos.setLastConfiguracionConexionSql(lastConf);

        // Set only when a connection is available after open; a failed open leaves it false.
        isExecuting = connection != null;
    }

    /**
     * Runs SELECT 1 and closes its Statement. With no connection, execute returns null, the call
     * on it throws, and that is caught and reported as not connected.
     */
    public boolean isConnected(){
        try{
            execute("SELECT 1").getStatement().close();
            return true;
        }catch (Exception e){
            return false;
        }
    }


    private Connection CONN(final String connectionUrl) {
        if(connection != null) {
            if(isConnected()) return connection; //la conexión si esta activa entonce retorno la conexión
            resetConnection(); // closes the broken one before a new one is opened
        }

        // Allows network access on the calling thread, which may be the main thread, for the probe
        // and connect below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection conn = null;
        if(!serverAvailable()) return conn;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conn = DriverManager.getConnection(connectionUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    public ResultSet execute(String sql) throws SQLException {
        // Null for blank SQL or no connection. The Statement stays open for the ResultSet; callers
        // close it through getStatement, as isConnected does.
        if(sql.trim().length() > 0 && connection != null) return connection.createStatement().executeQuery(sql);
        return null;
    }

    /**
     * For SQL that may not return rows: the caller reads results or update counts from the
     * returned Statement and closes it. Returns null for blank SQL or no connection.
     */
    public Statement executeStatement(String sql) throws SQLException {
        if(sql.trim().length() > 0 && connection != null){
            Statement statement = connection.createStatement();
            statement.execute(sql);
            return statement;
        }
        return null;
    }

    /**
     * Unlike execute, throws when there is no connection instead of returning null.
     */
    public PreparedStatement prepare(String sql) throws SQLException {
        if (connection == null) throw new SQLException("No hay conexión con el servidor.");
        return connection.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        if (connection == null) throw new SQLException("No hay conexión con el servidor.");
        return connection.prepareCall(sql);
    }

    /**
     * Only clears isExecuting; the shared connection stays open for reuse by the next open, and
     * resetConnectionStatic may then close it.
     */
    public void closeConnection() {
        isExecuting = false;
    }

    /**
     * Closes and drops the shared connection whatever isExecuting says. A failing close still
     * clears the field, so the next CONN opens a new one.
     */
    public void resetConnection(){
        try {
            if(connection != null) connection.close();
            connection = null;

        } catch (Exception e) {
            connection = null;
        }
    }

    /**
     * Static variant that does nothing while isExecuting is set, so a connection held by an open
     * caller is not closed under it.
     */
    public static void resetConnectionStatic(){
        if(isExecuting) return;
        try {
            if(connection != null) connection.close();
            connection = null;

        } catch (Exception e) {
            connection = null;
        }
    }

    /**
     * TCP connect to the saved host and port within TIMEOUT_MS. Any exception, including an
     * unparsable port, is printed and reported as unavailable, and the socket is closed in every
     * case.
     */
    public static boolean serverAvailable() {
        Socket sock = new Socket();
        try {
            // A port never saved is empty; it fails here like a server that does not answer.
            SocketAddress sockaddr = new InetSocketAddress(BaseDatosSQLSingleton.DATABASE_ADDR, Integer.parseInt(BaseDatosSQLSingleton.DATABASE_PORT));
            sock.connect(sockaddr, BaseDatosSQLSingleton.TIMEOUT_MS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                sock.close();
            } catch (Exception e) {e.printStackTrace();}
        }
        return true;
    }

    /**
     * Alternative probe using InetAddress.isReachable on the saved host only, ignoring the port.
     */
    public static boolean serverAvailable2(){
        try {
            InetAddress inet = InetAddress.getByName(BaseDatosSQLSingleton.DATABASE_ADDR);
            return inet.isReachable(TIMEOUT_MS);
        }catch (IOException e) {e.printStackTrace();}
        return false;
    }
}
