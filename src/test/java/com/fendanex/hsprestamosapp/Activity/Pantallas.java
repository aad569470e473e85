package com.fendanex.hsprestamosapp.Activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.R;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.TestDatos;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the screen tests: a signed-in session, waiting for AsyncThread work, the snackbar text. */
final class Pantallas {

    /** Signs in as LoginActivity does: a collector of sucursal 01 with the given codigo, cobrador and imei. */
    static Usuario sesion(String codigo, String cobrador, String imei) {
        Usuario usuario = TestDatos.usuario(codigo, "cobrador" + codigo, "1234");
        usuario.setCobrador(cobrador);
        usuario.setTelefono("809-555-0100");
        GlobarVariableDatos global = (GlobarVariableDatos) RuntimeEnvironment.getApplication();
        global.setCodigo(codigo);
        global.setUsuario(usuario.getUsuario());
        global.setIsAdmin(false);
        global.setImei(imei);
        global.setUsuarioIniciado(usuario);
        return usuario;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (AsyncThread works on real threads), at most 20 s. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 2000 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** The rows of a query on the local database, columns joined by a space, each row ended by ';'. */
    static String filas(String sql) {
        DataBaseSqliteSingleton base = DataBaseSqliteSingleton.getInstance(RuntimeEnvironment.getApplication());
        base.open();
        StringBuilder texto = new StringBuilder();
        try (Cursor cursor = base.getSqliteDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) texto.append(i > 0 ? " " : "").append(cursor.getString(i));
                texto.append(';');
            }
        } finally {
            base.close();
        }
        return texto.toString();
    }

    static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView());
    }

    /** Text of the snackbar shown last under vista (a replaced snackbar may still be in the tree). */
    static String snackbar(View vista) {
        idle();
        String texto = null;
        if (vista.getId() == R.id.snackbar_text) texto = ((TextView) vista).getText().toString();
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            String hijo = snackbar(((ViewGroup) vista).getChildAt(i));
            if (hijo != null) texto = hijo;
        }
        return texto;
    }
}
