/*
 * Tests ConfiguracionActivity: its six SQL Server fields are saved to the Config preferences,
 * trimmed, only when none is empty. The connection test uses the saved settings against a local
 * SQL Server process. The fields start out filled with defaults. The probar helper accepts the
 * dialog of the connection test, which picks the local address, and waits for the resulting
 * snackbar.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.TestServidor;
import com.fendanex.hsprestamosapp.servidor.ServidorSqlServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Objects;

import static com.fendanex.hsprestamosapp.Activity.Pantallas.esperar;
import static com.fendanex.hsprestamosapp.Activity.Pantallas.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SQL Server settings: saved from the six fields, and the connection tested against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

    private ServidorSqlServer servidor;
    private ConfiguracionActivity activity;

    @After
    public void detener() {
        // The server is only started in the connection test.
        if (servidor != null) servidor.stop();
    }

    private void escribir(int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    private String snackbar() {
        return Pantallas.snackbar(activity.getWindow().getDecorView());
    }

    @Test
    public void guardaLosSeisCamposYRechazaUnoVacio() {
        activity = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        SharedPreferences config = activity.getSharedPreferences("Config", 0);
        // The field shows its default address when nothing has been saved yet.
        assertEquals("203.0.113.10", ((EditText) activity.findViewById(R.id.etServerLocal)).getText().toString());
        // The surrounding spaces check trimming; the saved value has them removed.
        escribir(R.id.etServerLocal, " 127.0.0.1 ");
        escribir(R.id.etPuerto, "14330");
        escribir(R.id.etBaseDatos, "");
        activity.findViewById(R.id.btSalvarSQL).performClick();
        assertEquals("Existen campos sin llenar", snackbar());
        // With any field empty, nothing is saved, not even the fields that were filled.
        assertFalse(config.contains("etServerLocal"));

        escribir(R.id.etBaseDatos, "dbprueba");
        activity.findViewById(R.id.btSalvarSQL).performClick();
        assertEquals("Configuracion salva!", snackbar());
        // The fields left untouched are saved with their default values.
        assertEquals("127.0.0.1|203.0.113.10|14330|dbprueba|mobil|CHANGE_ME", config.getString("etServerLocal", "")
                + "|" + config.getString("etServerRemoto", "") + "|" + config.getString("etPuerto", "")
                + "|" + config.getString("etBaseDatos", "") + "|" + config.getString("etUsuario", "")
                + "|" + config.getString("etPassword", ""));

        // The admin menu item opens AdministracionActivity.
        shadowOf(activity).clickMenuItem(R.id.action_admin);
        assertEquals(AdministracionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks btProbarConexion, accepts the dialog (local) and waits for the next snackbar. */
    private String probar() throws Exception {
        // The wait ends when the snackbar text changes, so the text from before the click is kept
        // for comparison.
        String antes = snackbar();
        activity.findViewById(R.id.btProbarConexion).performClick();
        // Lets the dialog show before its button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !Objects.equals(antes, snackbar()));
        // The button is disabled while the connection test runs and enabled again afterwards.
        assertTrue(activity.findViewById(R.id.btProbarConexion).isEnabled());
        return snackbar();
    }

    @Test
    public void pruebaLaConexionConLoGuardado() throws Exception {
        servidor = TestServidor.iniciar();
        activity = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        // With only defaults saved, the connection reaches the server started above.
        assertEquals("Coneccion establecida", probar());

        int cerrado;
        // Binding port 0 gets a free port; after closing the socket, nothing listens there and the
        // connection must fail.
        try (ServerSocket libre = new ServerSocket(0)) {
            cerrado = libre.getLocalPort();
        }
        escribir(R.id.etPuerto, "" + cerrado);
        // Saved first, since the connection test reads the saved settings, not the field.
        activity.findViewById(R.id.btSalvarSQL).performClick();
        assertEquals("Error coneccion no establecida", probar());
    }
}
