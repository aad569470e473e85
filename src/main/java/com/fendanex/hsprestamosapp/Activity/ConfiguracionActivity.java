/*
 * Lets the user edit SQL Server connection settings, save them to the private "Config" preferences
 * and test a connection in the background. onCreate fills six validated fields from those
 * preferences and falls back to built-in defaults. The save button checks every field before
 * writing the values back, trimmed. The test button opens a dialog that chooses between local and
 * remote and passes BaseDatosSQL's connection string for that choice to RequestApiAsync. Its
 * background step calls CONN to open and close a jTDS JDBC connection and turns the outcome into a
 * message shown in a Snackbar, while the options menu opens the administration screen.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsprestamosapp.Ayuda.AsyncThread;
import com.fendanex.hsprestamosapp.Ayuda.BaseDatosSQL;
import com.fendanex.hsprestamosapp.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConfiguracionActivity extends AppCompatActivity implements View.OnClickListener {

    private FormEditText etServerLocal, etServerRemoto, etPuerto, etBaseDatos, etUsuario, etPassword;
    private Button btSalvarSQL, btProbarConexion;

    /**
     * Shared by onCreate, which reads the saved values, and SalvarSql, which writes them; both use
     * the same keys, named after the fields.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);
        ActionBar upActionBar = getSupportActionBar();
        if (upActionBar != null) {
            upActionBar.setDisplayHomeAsUpEnabled(true);
            upActionBar.setDisplayShowHomeEnabled(true);
            upActionBar.setIcon(R.drawable.config);
        }


        // The setNextFocusDownId calls chain keyboard focus in this order: local server, remote
        // server, database, port, user, password, then the save and test buttons.
        etServerLocal = (FormEditText) findViewById(R.id.etServerLocal);
        etServerLocal.setNextFocusDownId(R.id.etServerRemoto);
        etServerRemoto = (FormEditText) findViewById(R.id.etServerRemoto);
        etServerRemoto.setNextFocusDownId(R.id.etBaseDatos);
        etBaseDatos = (FormEditText) findViewById(R.id.etBaseDatos);
        etBaseDatos.setNextFocusDownId(R.id.etPuerto);
        etPuerto = (FormEditText) findViewById(R.id.etPuerto);
        etPuerto.setNextFocusDownId(R.id.etUsuario);
        etUsuario = (FormEditText) findViewById(R.id.etUsuario);
        etUsuario.setNextFocusDownId(R.id.etPassword);
        etPassword = (FormEditText) findViewById(R.id.etPassword);
        etPassword.setNextFocusDownId(R.id.btSalvarSQL);

        btSalvarSQL = (Button) findViewById(R.id.btSalvarSQL);
        btSalvarSQL.setNextFocusDownId(R.id.btProbarConexion);

        btProbarConexion = (Button) findViewById(R.id.btProbarConexion);

        btSalvarSQL.setOnClickListener(this);
        btProbarConexion.setOnClickListener(this);

        // Each key falls back to a built-in default when nothing has been saved yet, so the form
        // is filled on first launch; the keys must match the ones written in SalvarSql.
        preferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        etServerLocal.setText(preferences.getString("etServerLocal", "203.0.113.10"));
        etServerRemoto.setText(preferences.getString("etServerRemoto", "203.0.113.10"));
        etPuerto.setText(preferences.getString("etPuerto", "1433"));
        etBaseDatos.setText(preferences.getString("etBaseDatos", "dbmovil"));
        etUsuario.setText(preferences.getString("etUsuario", "mobil"));
        etPassword.setText(preferences.getString("etPassword", "CHANGE_ME"));

    }


    @Override
    public void onClick(View v) {

        // Both buttons share this activity as their listener, so the view id picks the action; any
        // other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btSalvarSQL:
                SalvarSql();
                break;
            case R.id.btProbarConexion:
                ProbarConexion();
                break;
        }

    }


    /**
     * Nothing is written unless every field passes validation, so a partly filled configuration is
     * not stored by this method.
     */
    private void SalvarSql() {

        if (!ValidarDatos()) {
            Snackbar.make(btProbarConexion, "Existen campos sin llenar", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Values are trimmed before storing, so blanks typed around them do not reach the
        // connection string; apply() writes to disk asynchronously.
        SharedPreferences.Editor stPreferences = preferences.edit();
        stPreferences.putString("etServerLocal", etServerLocal.getText().toString().trim());
        stPreferences.putString("etServerRemoto", etServerRemoto.getText().toString().trim());
        stPreferences.putString("etPuerto", etPuerto.getText().toString().trim());
        stPreferences.putString("etBaseDatos", etBaseDatos.getText().toString().trim());
        stPreferences.putString("etUsuario", etUsuario.getText().toString().trim());
        stPreferences.putString("etPassword", etPassword.getText().toString().trim());
        stPreferences.apply();

        Snackbar.make(btProbarConexion, "Configuracion salva!", Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Uses &= rather than && so testValidity runs on all six fields and each invalid one can show
     * its own error, instead of stopping at the first failure.
     */
    private boolean ValidarDatos() {
        boolean valido = true;

        valido &= etServerLocal.testValidity();
        valido &= etServerRemoto.testValidity();
        valido &= etPuerto.testValidity();
        valido &= etBaseDatos.testValidity();
        valido &= etUsuario.testValidity();
        valido &= etPassword.testValidity();

        return valido;
    }

    /**
     * Asks whether to test the local or the remote server, then starts the background test with
     * the matching connection string.
     */
    private void ProbarConexion() {

        // A one-element array lets the anonymous listeners below change this value.
        // 0 means local and 1 means remote. It stays 0 unless the remote radio button is clicked.
        final int[] TipoConexion = {0};
        int widthPixel;
        View vw = LayoutInflater.from(this).inflate(R.layout.prompt_conexiones, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(vw);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        RadioButton rbRemoto = (RadioButton) vw.findViewById(R.id.rbRemoto);
        RadioButton rbLocal = (RadioButton) vw.findViewById(R.id.rbLocal);

        rbRemoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipoConexion[0] = 1;
            }
        });

        rbLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipoConexion[0] = 0;
            }
        });

        // The dialog is not cancelable, so it closes only through its two buttons; ACEPTAR reads
        // TipoConexion when tapped, so it sees the latest radio click.
        alertDialogBuilder.setCancelable(false).setTitle("Tipo de conexion:").setPositiveButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RequestApiAsync().execute(BaseDatosSQL.GenerarStringConexion(TipoConexion[0], getApplicationContext()));
                    }
                }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Obtener el tamaño de la pantalla
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The dialog width is set after show() from the screen width divided by 1.95; a
        // 1080-pixel-wide screen gives (int) 553.8 = 553 pixels, and the height wraps the content.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        widthPixel = displayMetrics.widthPixels;

        Window window = alertDialog.getWindow();
        window.setLayout((int) (widthPixel / 1.95), WindowManager.LayoutParams.WRAP_CONTENT);


    }

    /**
     * Returns a non-null but already closed Connection when the driver could connect, and null
     * when getConnection threw; the caller only checks for null. When
     * BaseDatosSQL.serverAvailable() is false it throws ExceptionInInitializerError instead, which
     * RequestApiAsync catches.
     */
    private Connection CONN(String ConnString) {
        Connection conn = null;
        if (BaseDatosSQL.serverAvailable()) {
            // Lifts StrictMode's thread restrictions, including the one on network access, for the
            // thread running this method.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                // Loading the jTDS class registers its driver with DriverManager so that
                // getConnection can resolve the connection string.
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                conn = DriverManager.getConnection(ConnString);

                // The connection is closed at once because it only proves the server can be
                // reached; the reference is still returned as the success marker.
                if (conn != null)
                    conn.close();

            } catch (SQLException se) {
                Toast.makeText(this, "Error coneccion no establecida", Toast.LENGTH_SHORT).show();
                se.printStackTrace();
            } catch (ClassNotFoundException e) {
                Toast.makeText(this, "Error coneccion no establecida", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, "Error coneccion no establecida", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else {
            throw new ExceptionInInitializerError("ssdsdsd");
        }

        return conn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_configuracion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Only the admin item is handled here; every other item returns false, so it is not
        // consumed by this method.
        if (id == R.id.action_admin) {
            startActivity(new Intent(this, AdministracionActivity.class));
            return true;
        }

        return false;
    }

    /**
     * Runs the connection test away from the UI. The button is disabled in onPreExecute and
     * re-enabled by onPostExecute after the result message is shown, so taps in between have no
     * effect.
     */
    private class RequestApiAsync extends AsyncThread<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the connection string from ProbarConexion; a call with no arguments
            // yields its own message instead of an index error.
            if (params.length > 0) {

                // Both catch branches map to the same failure text as a refused connection, so the
                // Snackbar does not distinguish an unavailable server from a failed login.
                try {
                    // CONN returns null when the server refuses the connection.
                    return CONN(params[0]) != null ? "Coneccion establecida" : "Error coneccion no establecida";

                } catch (ExceptionInInitializerError ex) {
                    return "Error coneccion no establecida";
                } catch (Exception ex) {
                    return "Error coneccion no establecida";
                }

            } else {
                return "No parametro enviado";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            btProbarConexion.setEnabled(false);

        }

        @Override
        protected void onPostExecute(String s) {
            Snackbar.make(btProbarConexion, s, Snackbar.LENGTH_SHORT).show();
            btProbarConexion.setEnabled(true);
        }
    }
}
