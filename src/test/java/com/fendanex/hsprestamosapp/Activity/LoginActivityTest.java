/*
 * Robolectric tests sign in through the launcher activity, with a granted phone-state permission
 * and a fixed device id. They check what a login leaves behind: the screen it starts, the session
 * fields and the Config preferences. entrar types the credentials, clicks, idles the main looper
 * and returns any snackbar text, so a null return means no error was shown.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestDatos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen is the launcher; it fills the session and opens InicioActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        TestDatos.reiniciar();
        // Granting READ_PHONE_STATE and setting a device id lets the login read that id into the
        // session as the IMEI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("354987000000011");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher is not LoginActivity. The activity is then built
        // from that same launch intent.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private String entrar(String usuario, String clave) {
        ((EditText) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.etClave)).setText(clave);
        login.findViewById(R.id.btEntrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = login.findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    @Test
    public void elAdministradorIncorporadoEntraConLaSesionLlena() {
        // Upper-case ADMIN with password admin signs in, and the session stores the user in lower
        // case, so the user name is matched without regard to case.
        assertNull(entrar("ADMIN", "admin"));

        Intent inicio = shadowOf(login).getNextStartedActivity();
        assertEquals(InicioActivity.class.getName(), inicio.getComponent().getClassName());
        GlobarVariableDatos sesion = (GlobarVariableDatos) login.getApplicationContext();
        assertEquals("admin", sesion.getUsuario());
        assertEquals("admin", sesion.getClave());
        assertTrue(sesion.getIsAmin());
        assertNotNull(sesion.getUsuarioIniciado());
        assertFalse(sesion.getCodigo().isEmpty());
        assertFalse(sesion.getNombreUsuario().isEmpty());
        assertEquals("354987000000011", sesion.getImei());
        // A successful login also writes the local server address into the Config preferences.
        assertEquals("127.0.0.1", login.getSharedPreferences("Config", 0).getString("etServerLocal", ""));
        // The filled session lets InicioActivity start without finishing.
        assertFalse(Robolectric.buildActivity(InicioActivity.class, inicio).setup().get().isFinishing());
    }

    @Test
    public void unaClaveErradaOVaciaSeQuedaEnLaPantalla() {
        // admin with Admin is rejected, so the password keeps its case. An empty password gets its
        // own message.
        assertEquals("Usuario o clave incorrecta.", entrar("admin", "Admin"));
        assertEquals("Debe introducir el usuario y la clave.", entrar("admin", ""));
        // Neither failed attempt starts a screen or sets the signed-in user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(((GlobarVariableDatos) login.getApplicationContext()).getUsuarioIniciado());
    }
}
