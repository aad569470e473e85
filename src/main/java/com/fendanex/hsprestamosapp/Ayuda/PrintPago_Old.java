/*
 * Builds a tagged-text payment receipt for a loan and sends it to a Printer. ImprimirPago checks
 * its inputs, asks getFormatoReport for the text, then runs reset, print, paper feed and flush in
 * that order. getFormatoReport reads the logged-in Usuario through the application context. The
 * user's receipt format picks a layout, and each layout opens a PagosEnvioDataSource to fetch
 * amounts already paid on the loan. Those amounts feed the balance and installment figures.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.app.Activity;
import android.content.Context;

import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import java.io.IOException;

/**
 * Both the context and printer come from the constructor; the stored context, not this activity,
 * opens data sources and reaches the application object.
 */
public class PrintPago_Old extends Activity {
    //region Variables
    private Context context;
    /**
     * Receives reset, printTaggedText, feedPaper and flush calls, in that order, for each receipt.
     */
    private Printer printer;
    //endregion

    //region Constructor
    public PrintPago_Old(Context context, Printer printer) {
        this.context = context;
        this.printer = printer;
    }
    //endregion

    //region ImprimirPago
    public boolean ImprimirPago(Pago pago, Prestamo prestamo) {
        // Starts true and becomes false only when a printer call throws IOException.
        boolean impresionExitosa = true;

        // Any null argument returns false before the printer is touched or the report is built.
        if (printer == null) return false;
        if (pago == null) return false;
        if (prestamo == null) return false;

        // The text is built before the try block, so exceptions from report building are not
        // caught here.
        StringBuilder formato = getFormatoReport(pago, prestamo);
        try {
            printer.reset();
            // The brace tags such as {b}, {center} and {br} are passed unchanged, along with the
            // CP858 code page name.
            printer.printTaggedText(formato.toString(), "CP858");
            printer.feedPaper(110);
            printer.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
            // Printer calls after the failing one are skipped, so paper feed and flush may not
            // run.
            impresionExitosa = false;
        }

        return impresionExitosa;
    }
    //endregion

    //region Reportes
    public StringBuilder getFormatoReport(Pago pago, Prestamo prestamo) {
        StringBuilder texto = new StringBuilder();
        // An empty receipt format gives the default layout and FORMATO_CUOTA gives the installment
        // layout. Any other value falls through both branches and returns an empty builder.
        Usuario usu = getGlobarVariableDatos().getUsuarioIniciado();

        if (usu.getFormatorecibo().equals("")) {
            texto.append("{reset}{center}{b}{h}" + usu.getEmpresa() + "{br}{br}{br}");
            texto.append("{reset}{center}" + usu.getRnc() + "{br}");
            texto.append("{reset}{b}Dirección:{reset} " + usu.getDireccion() + "{br}");
            texto.append("{reset}{b}Teléfono:{reset} " + usu.getTelefono() + "{br}");
            texto.append("{reset}{b}Fecha:{reset} " + UtilAyuda.getFechaLarga(pago.getFecha()) + "{br}");
            texto.append("{reset}{b}Hora:{reset} " + UtilAyuda.getHora(pago.getFecha()) + "{br}");
            texto.append("{reset}{b}Recibo:{reset} " + UtilAyuda.getNumeroTransaccion(pago.getPago(), pago.getFecha()) + "{br}");
            texto.append("{reset}{b}Cliente:{reset} " + prestamo.getNombre() + "{br}");
            texto.append("{reset}{b}Usuario:{reset} " + usu.getNombre() + "{br}");
            texto.append("{reset}{b}Monto:{reset} " + UtilAyuda.getFormattedNumber(pago.getMonto()) + "{br}");
            texto.append("{reset}{center}------------------------------------------------{br}");
            texto.append("{reset}{b}Prestamo:{reset} " + prestamo.getPrestamo() + "{br}");
            texto.append("{reset}{b}Valor Cuotas:{reset} " + UtilAyuda.getFormattedNumber(prestamo.getValor_cuotas()));

            // Outstanding debt is the sum of the loan's pending parts: principal balance,
            // interest, commission, insurance, late fee, charges and future interest.
            double deuda = prestamo.getBalance() +
                    prestamo.getInteres_pendiente() +
                    prestamo.getComision() +
                    prestamo.getSeguro() +
                    prestamo.getMora_pendiente() +
                    prestamo.getCargos() +
                    prestamo.getInteres_futuro();

            PagosEnvioDataSource pesds = new PagosEnvioDataSource(context);
            // The data source must be opened before the query and is closed right after it.
            pesds.open();

            double montoPagado = pesds.getMontoPagadoPrestamo(prestamo.getPrestamo());
            // Subtracts what the data source reports as paid on this loan number from the loan's
            // stored debt.
            double deudaRestante = deuda - montoPagado;

            pesds.close();

            // The balance is printed here only for loans without a note; loans with a note print
            // it in the block below, so it appears at most once.
            if (prestamo.getNotaprestamo().isEmpty() && usu.isImprimirbalance()) {
                texto.append("{reset}{br}{b}Balance después del pago:{reset} " + UtilAyuda.getFormattedNumber(deudaRestante));
                texto.append("{br}{br}{br}");
            } else {
                texto.append("{br}{br}");
            }

            if (!(prestamo.getNotaprestamo().isEmpty()))
            {
                // For example, pagado 900, interes pagado 100 and montoPagado 500 give 1500, which
                // with cuotas of 500 makes 3 installments paid.
                double totalPagado = prestamo.getPagado() + prestamo.getInteres_pagado() + montoPagado;
                double cuotasPagadas = totalPagado / prestamo.getValor_cuotas();

                // The installment count takes precedence, so the note text is printed only when
                // isImprimirnotamovil is false and isImprimirnota is true.
                if (usu.isImprimirnotamovil()) {
                    texto.append("{reset}{b}Cuotas pagadas " + UtilAyuda.getFormattedNumber(cuotasPagadas) + " de " + prestamo.getCuotas() + "{br}");
                } else if (usu.isImprimirnota()){
                    texto.append("{reset}{b}Nota:{br}");
                    texto.append("{reset}" + prestamo.getNotaprestamo() + "{br}");
                }

                if (usu.isImprimirbalance()) {
                    texto.append("{reset}{br}{b}Balance después del pago:{reset} " + UtilAyuda.getFormattedNumber(deudaRestante));
                    texto.append("{br}{br}{br}");
                } else {
                    texto.append("{br}{br}");
                }
            }

            texto.append("{reset}{center}--------------------------------{br}");
            texto.append("{reset}{center}Firma.{br}");
            texto.append("{br}");
        } else {
            if (usu.getFormatorecibo().equals("FORMATO_CUOTA")) {
                texto.append("{reset}{center}{b}{h}" + usu.getEmpresa() + "{br}");
                texto.append("{reset}{center}" + usu.getDireccion() + "{br}");
                texto.append("{reset}{center}RNC: " + usu.getRnc() + "{br}");

                if (!usu.getTelefono().trim().isEmpty()) {
                    texto.append("{reset}{center}TEL.: " + usu.getTelefono() + "{br}");
                }
                if (!usu.getTelefono2().trim().isEmpty()) {
                    texto.append("{reset}{center}TEL.: " + usu.getTelefono2() + "{br}");
                }

                texto.append("{reset}{br}");
                texto.append("{reset}{b}FECHA:      {reset}" + UtilAyuda.getFechaCorta(pago.getFecha()) + "{br}");
                texto.append("{reset}{b}HORA:       {reset}" + UtilAyuda.getHora(pago.getFecha()) + "{br}");
                texto.append("{reset}{b}NO. RECIBO: {reset}" + UtilAyuda.getNumeroTransaccion(pago.getPago(), pago.getFecha()) + "{br}");
                texto.append("{reset}{b}PRESTAMO:   {reset}" + prestamo.getPrestamo() + "{br}");
                texto.append("{reset}{b}FORMA PAGO: {reset}" + prestamo.getForma() + "{br}");
                texto.append("{reset}{b}FECHA PRE.: {reset}" + UtilAyuda.getFechaCorta(prestamo.getFecha()) + "{br}");
                texto.append("{reset}{br}");
                texto.append("{reset}{b}CLIENTE:    {reset}" + prestamo.getCliente() + "{br}");
                texto.append("{reset}{b}NOMBRE:     {reset}" + prestamo.getNombre() + "{br}");
                texto.append("{reset}{b}VALOR CUOTA:       {reset}" + UtilAyuda.getFormattedNumber(prestamo.getValor_cuotas()) + "{br}");
                texto.append("{reset}{br}");

                PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(context);
                pagosEnvioDataSource.open();
                // The total up to the payment date includes this payment, which is why its amount
                // is subtracted next.
                double totalPagadoPorPrestamoALaFecha = pagosEnvioDataSource.getMontoPagadoPrestamoALaFecha(prestamo.getPrestamo(), pago.getFecha());
                pagosEnvioDataSource.close();

                double aplicadoPrestamo = totalPagadoPorPrestamoALaFecha - pago.getMonto();
                // Clamped so that a date total smaller than this payment counts as nothing applied
                // before it.
                if (aplicadoPrestamo < 0) {
                    aplicadoPrestamo = 0;
                }

                // Splits the earlier payments between late fee and loan. With mora 100 and 30 paid
                // earlier, menos is 0 and masPrestamo is 30, so all 30 went to the late fee.
                double menos = aplicadoPrestamo - prestamo.getMora_pendiente();
                if (prestamo.getMora_pendiente() >= aplicadoPrestamo) {
                    menos = 0;
                }
                double masPrestamo = aplicadoPrestamo - menos;

                double menosMoraMasmasPrestamo = prestamo.getMora_pendiente() - masPrestamo;
                // Continuing with mora 100 and 30 paid earlier, 70 of mora remains; a 200 payment
                // puts 130 on the loan and 70 under mora/otros. If 150 had been paid earlier,
                // menos would be 50, none of the mora would remain, and the whole 200 would go to
                // the loan.
                double menosMasPago = pago.getMonto() - menosMoraMasmasPrestamo;
                if (menosMoraMasmasPrestamo >= pago.getMonto()) {
                    menosMasPago = 0;
                }
                double moraOtros = pago.getMonto() - menosMasPago;

                // Adds both loan-applied parts to total_pagado. With 1000 paid, 0 and 130 applied
                // and cuotas of 500, that gives 2.26 paid and 7.74 left out of 10.
                double cuotasPagadas = (prestamo.getTotal_pagado() + menos + menosMasPago) / prestamo.getValor_cuotas();
                double cuotasFaltantes = prestamo.getCuotas() - cuotasPagadas;

                // The overdue amount has the mora and both loan-applied parts removed, and the
                // rest is divided by the installment value; it is clamped at zero below.
                double cuotasAtrasadas = (prestamo.getAtraso() - prestamo.getMora_pendiente() - menos - menosMasPago) / prestamo.getValor_cuotas();
                if (cuotasFaltantes < 0) {
                    cuotasFaltantes = 0d;
                }
                if (cuotasAtrasadas < 0) {
                    cuotasAtrasadas = 0d;
                }

                texto.append("{reset}{b}CUOTAS:            {reset}" + UtilAyuda.getFormattedNumberInt(prestamo.getCuotas()) + "{br}");
                // Whole values print through the integer formatter and fractional ones through the
                // decimal formatter; the same test is used for the missing and overdue counts.
                texto.append("{reset}{b}CUOTAS PAGADAS:    {reset}" + ((cuotasPagadas % 1) == 0 ? UtilAyuda.getFormattedNumberInt((int) cuotasPagadas) : UtilAyuda.getFormattedNumber(cuotasPagadas)) + "{br}");
                texto.append("{reset}{b}CUOTAS FALTANTE:   {reset}" + ((cuotasFaltantes % 1) == 0 ? UtilAyuda.getFormattedNumberInt((int) cuotasFaltantes) : UtilAyuda.getFormattedNumber(cuotasFaltantes)) + "{br}");
                texto.append("{reset}{br}");
                texto.append("{reset}{b}CUOTAS ATRASADAS:  {reset}" + ((cuotasAtrasadas % 1) == 0 ? UtilAyuda.getFormattedNumberInt((int) cuotasAtrasadas) : UtilAyuda.getFormattedNumber(cuotasAtrasadas)) + "{br}");
                texto.append("{reset}{br}");
                texto.append("{reset}{b}MONTO PAGADO:      {reset}" + UtilAyuda.getFormattedNumber(pago.getMonto()) + "{br}");
                texto.append("{reset}{b}MORA / OTROS:      {reset}" + UtilAyuda.getFormattedNumber(moraOtros) + "{br}");
                texto.append("{reset}{b}APLICADO PRESTAMO: {reset}" + UtilAyuda.getFormattedNumber(menosMasPago) + "{br}");
                texto.append("{reset}{br}");

                double deudaAnterior = prestamo.getBalance() + prestamo.getInteres_pendiente() +
                        prestamo.getComision() +
                        prestamo.getSeguro() +
                        prestamo.getMora_pendiente() +
                        prestamo.getCargos() +
                        prestamo.getInteres_futuro();

                // Subtracts both the earlier loan-applied amount and this full payment from the
                // prior debt.
                double balanceDespuesPago = deudaAnterior - (aplicadoPrestamo + pago.getMonto());

                // When balances are hidden, a blank line keeps the rest of the receipt in place.
                if (usu.isImprimirbalance()) {
                    texto.append("{reset}{b}BALANCE ANTERIOR:  {reset}" + UtilAyuda.getFormattedNumber(deudaAnterior) + "{br}");
                    texto.append("{reset}{b}BALANCE DESP PAGO: {reset}" + UtilAyuda.getFormattedNumber(balanceDespuesPago) + "{br}");
                } else {
                    texto.append("{br}");
                }
                texto.append("{reset}{br}");

                texto.append("{reset}{br}");
                // The logged-in user's name sits above the signature line as the person who took
                // the payment.
                texto.append("{reset}{center}" + usu.getNombre() + "{br}");
                texto.append("{reset}{center}--------------------------------{br}");
                texto.append("{reset}{center}REALIZADO POR{br}");
                texto.append("{br}");
                texto.append("{br}");
                texto.append("{reset}{center}--------------------------------{br}");
                texto.append("{br}");
                texto.append("{reset}{center}REVISE Y CONSERVE SU RECIBO PARA CUALQUIER RECLAMACIÓN{br}");
                texto.append("{br}");
            }
        }

        return texto;
    }
    //endregion

    //region getGlobarVariableDatos
    private GlobarVariableDatos getGlobarVariableDatos() {
        // Casting assumes the application object is a GlobarVariableDatos; any other application
        // class throws ClassCastException.
        return (GlobarVariableDatos) context.getApplicationContext();
    }
    //endregion
}
