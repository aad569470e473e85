/*
 * Binds each Pago to a row_pagos row showing a transaction number, prestamo, date, cliente,
 * funcion_pago and the efectivo, cheque and monto amounts. getView inflates only when no recycled
 * row is offered and otherwise reuses the ViewHolder kept in the row's tag.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class PagosAdapter extends ArrayAdapter<Pago> {

    private class ViewHolder{
        private TextView tvPago;
        private TextView tvPrestamo;
        private TextView tvFecha;
        private TextView tvCliente;
        private TextView tvFuncion;
        private TextView tvEfectivo;
        private TextView tvCheque;
        private TextView tvMonto;
    }

    public PagosAdapter(Context context, ArrayList<Pago> aPagos){
        super(context, R.layout.row_pagos, aPagos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // The tag set in this branch is what the else branch casts back, so every row this adapter
        // produces carries a ViewHolder.
        if(convertView==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_pagos, null);

            viewHolder.tvPago = view.findViewById(R.id.tvPago);
            viewHolder.tvPrestamo = view.findViewById(R.id.tvPrestamo);
            viewHolder.tvFecha = view.findViewById(R.id.tvFecha);
            viewHolder.tvCliente = view.findViewById(R.id.tvCliente);
            viewHolder.tvFuncion = view.findViewById(R.id.tvFuncion);
            viewHolder.tvEfectivo = view.findViewById(R.id.tvEfectivo);
            viewHolder.tvCheque = view.findViewById(R.id.tvCheque);
            viewHolder.tvMonto = view.findViewById(R.id.tvMonto);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Pago pago = getItem(position);

        // The shown number is not the raw value of getPago(). UtilAyuda.getNumeroTransaccion
        // builds it from getPago() together with the payment date.
        viewHolder.tvPago.setText(UtilAyuda.getNumeroTransaccion(pago.getPago(), pago.getFecha()));
        viewHolder.tvPrestamo.setText(pago.getPrestamo());
        // The same fecha feeds both the transaction number above and this short date.
        viewHolder.tvFecha.setText(UtilAyuda.getFechaCorta(pago.getFecha()));
        viewHolder.tvCliente.setText(pago.getCliente());
        viewHolder.tvFuncion.setText(pago.getFuncion_pago());
        // efectivo, cheque and monto are each formatted separately; the row does not add efectivo
        // and cheque itself.
        viewHolder.tvEfectivo.setText(UtilAyuda.getFormattedNumber(pago.getEfectivo()));
        viewHolder.tvCheque.setText(UtilAyuda.getFormattedNumber(pago.getCheque()));
        viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(pago.getMonto()));

        return view;
    }
}
