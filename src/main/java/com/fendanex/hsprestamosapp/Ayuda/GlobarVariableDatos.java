/*
 * Application object that holds the signed-in session in memory, and printer and branch settings
 * in the private "Config" preferences. Session fields start blank through limpiarDatos, which the
 * constructor runs and which callers can run again. They are lost when the process ends, while
 * preference values persist. On creation it registers a receiver that calls
 * BaseDatosSQLSingleton.resetConnectionStatic on each connectivity change broadcast.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.fendanex.hsprestamosapp.Objetos.Usuario;

public class GlobarVariableDatos extends Application {

    private String codigo;

    private String clave;

    private String usuario;

    private String nombre;

    private String imei;

    private  boolean isAdmin;

    private  String numeroEmpresa;

    private  Usuario usuarioIniciado;

    String lastConfiguracionConexionSql = "";

    public  GlobarVariableDatos()
    {
        // Gives every field a defined value before onCreate runs.
        limpiarDatos();
    }

    public  void limpiarDatos(){
        this.codigo = "";

        this.clave = "";

        this.usuario = "";

        this.nombre = "";

        isAdmin = false;

        imei = "";

        // Unlike the other text fields, the company number resets to "01" rather than empty.
        numeroEmpresa = "01";

        usuarioIniciado = null;

        lastConfiguracionConexionSql = "";
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombreUsuario() {
        return nombre;
    }

    public void setNombreUsuario(String nombre) {
        this.nombre = nombre;
    }

    public boolean getIsAmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNumeroEmpresa() {
        return numeroEmpresa;
    }

    public void setNumeroEmpresa(String numeroEmpresa) {
        this.numeroEmpresa = numeroEmpresa;
    }

    /**
     * Takes a Context instead of using this, so the database upgrade can call it with the Context
     * it stores; "01" comes back when no branch number has been saved.
     */
    public String getNumsuc(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);

        return sharedPreferences.getString("numsuc", "01");
    }

    public void setNumsuc(Context context, String numsuc)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);

        // Saved trimmed, so " 02 " is stored as "02"; apply writes in the background without
        // blocking, and a null numsuc throws here.
        sharedPreferences.edit().putString("numsuc",numsuc.trim()).apply();
    }

    public Usuario getUsuarioIniciado() {
        return usuarioIniciado;
    }

    public void setUsuarioIniciado(Usuario usuarioIniciado) {
        this.usuarioIniciado = usuarioIniciado;
    }

    public String getLastConfiguracionConexionSql() {
        return lastConfiguracionConexionSql;
    }

    public void setLastConfiguracionConexionSql(String lastConfiguracionConexionSql) {
        this.lastConfiguracionConexionSql = lastConfiguracionConexionSql;
    }

    //region [Rgn_Impresora]

    public int getTipoImpresora()
    {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        // 2 is returned when no printer type has been saved.
        return sharedPreferences.getInt("TipoImpresora",2);
    }

    public void setTipoImpresora(int typePrinter)
    {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("TipoImpresora",typePrinter).apply();
    }

    public String getNombreImpresora()
    {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);

        String nombre = sharedPreferences.getString("NombreImpresora","");
        // Trimmed on read, so a name saved with spaces comes back without them.
        nombre = nombre.trim();
        return nombre;
    }

    public void setNombreImpresora(String nombre)
    {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("NombreImpresora",nombre).apply();
    }

    public String getRepeatTextByTipoImpresora(String text)
    {
        // The repeat count is 0 for printer type 2, the default, and 16 for any other type.
        int repeticiones = getTipoImpresora() == 2 ? 0 : 16;

        return UtilAyuda.repeatString(repeticiones,text);
    }
    //endregion [Rgn_Impresora]

    @Override
    public void onCreate() {
        super.onCreate();

        // Each connectivity change broadcast resets the connection state held by
        // BaseDatosSQLSingleton.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiverReset, intentFilter);

    }

   @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(receiverReset);
    }

    BroadcastReceiver receiverReset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action or another action are ignored.
            if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                BaseDatosSQLSingleton.resetConnectionStatic();
            }
        }
    };
}
