/*
 * Checks the typed user and password first against the local users table and then against the
 * built-in users of the general configuration. On a match, the user's code, name, password, admin
 * flag and branch, the device id and the whole user object are stored in the application object
 * GlobarVariableDatos. The main screen then opens.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.UsuariosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

//Inicio de sesión: busca el usuario en la base de datos local y si no existe
//en los usuarios de la configuración general; luego abre la pantalla principal
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUsuario;
    private EditText etClave;
    private Button btEntrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsuario = (EditText) findViewById(R.id.etUsuario);
        etClave = (EditText) findViewById(R.id.etClave);
        btEntrar = (Button) findViewById(R.id.btEntrar);
        btEntrar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The user name is trimmed, but the password is taken exactly as typed, so spaces in it
        // count.
        String usuario = etUsuario.getText().toString().trim();
        String clave = etClave.getText().toString();
        // Empty fields stop here with a message, and no lookup runs.
        if (usuario.isEmpty() || clave.isEmpty()) {
            Snackbar.make(btEntrar, "Debe introducir el usuario y la clave.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        UsuariosDataSource usuariosDataSource = new UsuariosDataSource(this);
        usuariosDataSource.open();
        Usuario pUsuario = usuariosDataSource.getUsuario(usuario, clave);
        usuariosDataSource.close();
        // The built-in users are tried only when the local table has no match.
        if (pUsuario == null) {
            // Any error from the fallback is logged and treated as no match, so the user sees the
            // wrong user or password message.
            try {
                pUsuario = UtilAyuda.getUsuarioConfiguracionDefault(this, usuario, clave);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pUsuario == null) {
            Snackbar.make(btEntrar, "Usuario o clave incorrecta.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getApplicationContext();
        globarVariableDatos.setCodigo(pUsuario.getCodigo());
        globarVariableDatos.setUsuario(pUsuario.getUsuario());
        globarVariableDatos.setNombreUsuario(pUsuario.getNombre());
        globarVariableDatos.setClave(pUsuario.getClave());
        globarVariableDatos.setIsAdmin(pUsuario.isAdmin());
        // The branch setter also takes this context, unlike the other setters.
        globarVariableDatos.setNumsuc(this, pUsuario.getSucursal());
        globarVariableDatos.setImei(UtilAyuda.getIdDispositivo(this));
        // The whole user object is kept as well as the separate fields above.
        globarVariableDatos.setUsuarioIniciado(pUsuario);

        // The password field is cleared because this screen is not finished and stays under the
        // main screen; going back shows it empty.
        etClave.setText("");
        startActivity(new Intent(this, InicioActivity.class));
    }
}
