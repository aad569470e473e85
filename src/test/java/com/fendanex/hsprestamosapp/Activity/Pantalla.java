package com.fendanex.hsprestamosapp.Activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.R;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: running the main looper, waiting for background work, the snackbar text. */
final class Pantalla {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condicion holds (AsyncThread posts its result there), at most 20 s. */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 2000 && !condicion.call(); i++) {
            Thread.sleep(10);
            idle();
        }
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
