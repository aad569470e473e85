/*
 * Builds a plain settlement listing of a batch of payments as tagged printer text and sends it to
 * the given Printer. The company, RNC and user name come from the session user held by the
 * application object. Each payment adds a block with the client name, receipt number and amount,
 * and its amount is added to a running total that is printed right-aligned at the end. It returns
 * false without printing when there is no printer or no payments, or when the printer throws an
 * IOException.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.app.Activity;
import android.content.Context;

import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Built directly with a Context and a Printer; all database and application lookups go through the
 * stored context.
 */
public class PrintCuadre extends Activity {

    private Printer printer;
    private Context context;

    public PrintCuadre(Context context, Printer printer) {
        this.context = context;
        this.printer = printer;
    }

    /**
     * Returns true only after the whole text has been sent and flushed; a null printer or a null
     * or empty list returns false before anything is built.
     */
    public boolean ImprimirCuadre(ArrayList<Pago> list) {

        if (printer == null) {
            return false;
        }

        if (list == null || list.size() <= 0) {
            return false;
        }

        StringBuilder builder = new StringBuilder();
        // Supplies every header field below.
        Usuario usuario = getGlobarVariableDatos().getUsuarioIniciado();

        //datos de la empresa
        builder.append("{reset}{center}{b}{h}" + usuario.getEmpresa() + "{br}");
        builder.append("{reset}{center}" + usuario.getRnc() + "{br}{br}");

        //datos de la transaccion
        builder.append("{reset}{center}{b}LISTADO DE CUADRE{br}{br}");
        builder.append("{reset}{b}Usuario:{reset} " + usuario.getNombre() + "{br}");
        builder.append("{reset}{b}Fecha:{reset} " + UtilAyuda.getFechaLarga(UtilAyuda.getFechaSQLITE()) + "{br}");
        builder.append("{reset}{center}--------------------------------{br}");

        // Summed in the same order the payments are printed, so the total always matches the
        // listed amounts.
        double monto_total = 0;
        for (Pago pago : list) {
            // Looks up the name with one database open and close per payment.
            builder.append("{reset}{s}{b}Cliente:{reset}{s} " + getNombreCliente(pago.getPrestamo()) + "{/s}{br}");
            // No line break follows the receipt number, so receipt and amount share one printed
            // line.
            builder.append("{reset}{s}{b}Rec:{reset}{s} " + UtilAyuda.getNumeroTransaccion(pago.getPago(), pago.getFecha()) + " ");
            builder.append("{reset}{s}{b}Monto:{reset}{s} " + UtilAyuda.getFormattedNumber(pago.getMonto()) + "{/s}{br}");
            builder.append("{reset}{center}--------------------------------{br}");

            monto_total += pago.getMonto();
        }

        String space = "          ";
        String Total = UtilAyuda.getFormattedNumber(monto_total);
        // Padding shrinks by one space per character fewer in the total. For example, "1,500.00"
        // is 8 characters, which gives 7 spaces; longer totals get all 10.
        String str_space = space.substring(0, Math.min(Total.length() - 1, space.length()));

        builder.append("{reset}{br}" +
                "{right}{b}Total:{reset} " + str_space + Total + "{br}{br}{br}");

        // Resets the printer before the text so earlier formatting state does not carry over, and
        // flushes last so the feed and text are pushed out before success is reported.
        try {
            printer.reset();
            printer.printTaggedText(builder.toString(), "CP858");
            printer.feedPaper(110);
            printer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * Looks up the loan by its id and returns that loan's stored client name, closing the data
     * source before returning.
     */
    private String getNombreCliente(String prestamo) {
        PrestamosDataSource fuente = new PrestamosDataSource(context);

        fuente.open();
        String nombre = fuente.getPrestamo(prestamo).getNombre();
        fuente.close();

        return nombre;
    }

    /**
     * The application object must be a GlobarVariableDatos, or this cast throws
     * ClassCastException.
     */
    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) context.getApplicationContext();
    }
}
