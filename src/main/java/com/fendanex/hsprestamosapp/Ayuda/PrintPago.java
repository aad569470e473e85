/*
 * Builds and prints a receipt for one payment on a loan. ImprimirPago checks that the printer,
 * payment and loan are all present, then has getFormatoReport build the tagged text and sends it
 * with the same reset, print, feed and flush order used for the settlement listing.
 * getFormatoReport recalculates installment counts on a clone of the loan as of the payment date.
 * Most detail lines, such as paid, pending and overdue installments, the payment's capital,
 * interest, late fee, commission, insurance and charges, and the balances, appear only when the
 * matching print flag of the session user is set. The company, address, RNC, phones and signing
 * name also come from that user.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.app.Activity;
import android.content.Context;

import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import java.io.IOException;

public class PrintPago extends Activity {

    private Context context;
    private Printer printer;

    public PrintPago(Context context, Printer printer) {
        this.context = context;
        this.printer = printer;
    }

    /**
     * Returns false if any argument is null or the printer throws an IOException, and true once
     * the receipt has been flushed.
     */
    public boolean ImprimirPago(Pago pago, Prestamo prestamo) {

        if (printer == null) {
            return false;
        }

        if (pago == null) {
            return false;
        }

        if (prestamo == null) {
            return false;
        }

        StringBuilder form = getFormatoReport(pago, prestamo);

        try {
            printer.reset();
            printer.printTaggedText(form.toString(), "CP858");
            printer.feedPaper(110);
            printer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Reporte de pagos a terminales de pagos
     */
    public StringBuilder getFormatoReport(Pago pago, Prestamo prestamo_pendiente) {

        // actualizarDatos below is called on this clone, not on the loan the caller passed in.
        Prestamo prestamo = (Prestamo) prestamo_pendiente.clone();

        StringBuilder builder = new StringBuilder();
        Usuario usuario = getGlobarVariableDatos().getUsuarioIniciado();

        builder.append("{reset}{center}{b}{h}" + usuario.getEmpresa() + "{br}");
        builder.append("{reset}{center}" + usuario.getDireccion() + "{br}");
        builder.append("{reset}{center}RNC: " + usuario.getRnc() + "{br}");
        // Each phone line is printed only when the number is non-blank after trimming, so an empty
        // phone leaves no empty "TEL.:" line.
        if (!usuario.getTelefono().trim().isEmpty()) {
            builder.append("{reset}{center}TEL.: " + usuario.getTelefono() + "{br}");
        }

        if (!usuario.getTelefono2().trim().isEmpty()) {
            builder.append("{reset}{center}TEL.: " + usuario.getTelefono2() + "{br}");
        }

        builder.append("{reset}{br}");
        builder.append("{reset}{b}FECHA:      {reset}" + UtilAyuda.getFechaCorta(pago.getFecha()) + "{br}");
        builder.append("{reset}{b}HORA:       {reset}" + UtilAyuda.getHora(pago.getFecha()) + "{br}");
        builder.append("{reset}{b}NO. RECIBO: {reset}" + UtilAyuda.getNumeroTransaccion(pago.getPago(), pago.getFecha()) + "{br}");
        builder.append("{reset}{b}PRESTAMO:   {reset}" + prestamo.getPrestamo() + "{br}");
        builder.append("{reset}{b}FORMA PAGO: {reset}" + prestamo.getForma() + "{br}");
        builder.append("{reset}{b}FECHA PRE.: {reset}" + UtilAyuda.getFechaCorta(prestamo.getFecha()) + "{br}");
        builder.append("{reset}{br}");
        builder.append("{reset}{b}CLIENTE:    {reset}" + prestamo.getCliente() + "{br}");
        builder.append("{reset}{b}NOMBRE:     {reset}" + prestamo.getNombre() + "{br}");
        // The trailing spaces in each label keep the values lined up in one column on the receipt.
        builder.append("{reset}{b}VALOR CUOTA:       {reset}" + UtilAyuda.getFormattedNumber(prestamo.getValor_cuotas()) + "{br}");
        builder.append("{reset}{br}");

        //cuotas pagadas, faltantes y atrasadas

        prestamo.actualizarDatos(context, pago.getFecha());
        double pagadas = prestamo.getCuotas_pagadas();
        // Pending equals total minus paid; with 12 installments and 12.5 paid this gives -0.5,
        // which the check below clamps to 0.
        double faltantes = prestamo.getCuotas() - pagadas;
        double atrasadas = prestamo.getCantidad_atrasada();

        if (faltantes < 0) {
            faltantes = 0;
        }

        if (atrasadas < 0) {
            atrasadas = 0;
        }

        builder.append("{reset}{b}CUOTAS:            {reset}" + UtilAyuda.getFormattedNumberInt(prestamo.getCuotas()) + "{br}");
        if (usuario.isImprimir_cuotas_pagadas()) {
            // Whole counts print as integers and fractional ones with decimals: 3.0 prints as "3",
            // while 2.5 goes through getFormattedNumber.
            builder.append("{reset}{b}CUOTAS PAGADAS:    {reset}" + ((pagadas % 1 == 0) ? UtilAyuda.getFormattedNumberInt((int) pagadas) : UtilAyuda.getFormattedNumber(pagadas)) + "{br}");
        }

        if (usuario.isImprimir_cuotas_pendiente()) {
            builder.append("{reset}{b}CUOTAS FALTANTE:   {reset}" + ((faltantes % 1 == 0) ? UtilAyuda.getFormattedNumberInt((int) faltantes) : UtilAyuda.getFormattedNumber(faltantes)) + "{br}");
        }

        builder.append("{reset}{br}");

        //cuotas atrasadas del prestamo
        if (usuario.isImprimir_cuotas_atraso()) {
            builder.append("{reset}{b}CUOTAS ATRASADAS:  {reset}" + ((atrasadas % 1 == 0) ? UtilAyuda.getFormattedNumberInt((int) atrasadas) : UtilAyuda.getFormattedNumber(atrasadas)) + "{br}");
        }

        // The extra blank line appears only when the overdue line was printed, so hiding that line
        // leaves no double gap.
        if (usuario.isImprimir_cuotas_atraso()) {
            builder.append("{reset}{br}");
        }
        /////////////////////////////////////////////////////////////////////////////

        //datos del pago
        builder.append("{reset}{b}MONTO PAGADO:      {reset}" + UtilAyuda.getFormattedNumber(pago.getMonto()) + "{br}");

        if (usuario.isImprimir_capital()) {
            builder.append("{reset}{b}CAPITAL:           {reset}" + UtilAyuda.getFormattedNumber(pago.getCapital()) + "{br}");
        }

        if (usuario.isImprimir_interes()) {
            builder.append("{reset}{b}INTERÉS:           {reset}" + UtilAyuda.getFormattedNumber(pago.getInteres()) + "{br}");
        }

        if (usuario.isImprimir_mora()) {
            builder.append("{reset}{b}MORA:              {reset}" + UtilAyuda.getFormattedNumber(pago.getMora()) + "{br}");
        }

        if (usuario.isImprimir_comision()) {
            builder.append("{reset}{b}COMISIÓN:          {reset}" + UtilAyuda.getFormattedNumber(pago.getComision()) + "{br}");
        }

        if (usuario.isImprimir_seguros()) {
            builder.append("{reset}{b}SEGURO:            {reset}" + UtilAyuda.getFormattedNumber(pago.getSeguro()) + "{br}");
        }

        if (usuario.isImprimir_cargo()) {
            builder.append("{reset}{b}CARGOS:            {reset}" + UtilAyuda.getFormattedNumber(pago.getCargo()) + "{br}");
        }
        builder.append("{reset}{br}");
        /////////////////////////////////////////////////////////////////////////////

        double balance_antes = prestamo.getBalance() + prestamo.getInteres_pendiente() + prestamo.getComision() + prestamo.getSeguro()
                + prestamo.getMora_pendiente() + prestamo.getCargos() + prestamo.getInteres_futuro() + pago.getMonto();
        double balance = prestamo.getBalance() + prestamo.getInteres_pendiente() + prestamo.getComision() + prestamo.getSeguro()
                + prestamo.getMora_pendiente() + prestamo.getCargos() + prestamo.getInteres_futuro();

        if (usuario.isImprimirbalance()) {
            builder.append("{reset}{b}BALANCE ANTERIOR:  {reset}" + UtilAyuda.getFormattedNumber(balance_antes) + "{br}");
            builder.append("{reset}{b}BALANCE DESP PAGO: {reset}" + UtilAyuda.getFormattedNumber(balance) + "{br}");
        } else {
            // When balances are hidden, a single break keeps the footer from sitting directly
            // under the payment lines.
            builder.append("{br}");
        }

        builder.append("{reset}{br}");
        builder.append("{reset}{br}");
        // Signature area: the user's name above a rule, a "done by" caption, and two blank lines
        // for a handwritten signature.
        builder.append("{reset}{center}" + usuario.getNombre() + "{br}");
        builder.append("{reset}{center}--------------------------------{br}");
        builder.append("{reset}{center}REALIZADO POR{br}");
        builder.append("{br}");
        builder.append("{br}");
        builder.append("{reset}{center}--------------------------------{br}");
        builder.append("{br}");
        builder.append("{reset}{center}REVISE Y CONSERVE SU RECIBO PARA CUALQUIER RECLAMACIÓN{br}");
        builder.append("{br}");
        return builder;
    }

    /**
     * The application object must be a GlobarVariableDatos, or this cast throws
     * ClassCastException.
     */
    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) context.getApplicationContext();
    }

}
