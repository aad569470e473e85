/*
 * Opens the app's launcher activity under Robolectric at a fixed portrait phone size, prints its
 * visible view tree to standard output and saves a PNG of the screen. arrancar finds the launcher
 * class through the package manager, builds and shows the activity, then hands the decor view
 * first to imprimir and then to a Canvas backed by a bitmap.
 */
package com.fendanex.hsprestamosapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=Arranque): starts the app's launcher activity under
 * Robolectric, prints the screen's view tree and writes a PNG of it to target/arranque.png. Its name
 * matches no Surefire pattern, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The launcher intent comes from the manifest, so the test starts whichever activity is
        // declared as the entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> clase = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches and lays out the window; without it the decor view would have zero
        // size and createBitmap would throw.
        Activity activity = Robolectric.buildActivity(clase, launcher).setup().visible().get();
        View raiz = activity.getWindow().getDecorView();
        imprimir(raiz, "");

        // The size follows the qualifiers: 360 × 640 dp at xhdpi, twice the base density, gives a
        // 720 × 1280 pixel image.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File archivo = new File("target/arranque.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + archivo.getAbsolutePath());
    }

    private static void imprimir(View vista, String sangria) {
        // A hidden or gone view is skipped together with all its children.
        if (vista.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up, which leaves out views without an id, whose getId is
        // View.NO_ID.
        String id = vista.getId() > 0 ? " @" + vista.getResources().getResourceEntryName(vista.getId()) : "";
        String texto = vista instanceof TextView ? " \"" + ((TextView) vista).getText() + "\"" : "";
        System.out.println(sangria + vista.getClass().getSimpleName() + id + texto);
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprimir(((ViewGroup) vista).getChildAt(i), sangria + "  ");
    }
}
