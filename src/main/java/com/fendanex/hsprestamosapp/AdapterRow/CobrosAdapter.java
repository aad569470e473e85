/*
 * Binds each Prestamo to a row_cobros row with its amounts and counts, colored from getEstado(),
 * and reports the sum of getValor_cuotas to a listener. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, fills the texts through UtilAyuda formatters, then recolors
 * them. notifyDataSetChanged refreshes the list before computing the total. The OnTotalesListener
 * is static, so every instance shares one.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;
import java.util.Date;

public class CobrosAdapter extends ArrayAdapter<Prestamo> {

    private class ViewHolder{
        private TextView tvPrestamo;
        private TextView tvCliente;
        private TextView tvNombreCliente;
        private TextView tvMonto;
        private TextView tvCPE;
        private TextView tvCPA;
        private TextView tvDSP;
        private TextView tvValorCuotas;
        private TextView tvAtraso;
        private LinearLayout linearColor;
    }

    public static OnTotalesListener onTotalesListener;

    public CobrosAdapter(Context context, ArrayList<Prestamo> aPrestamo){
        super(context, R.layout.row_cobros, aPrestamo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // Only a fresh row is inflated and searched. A recycled convertView already carries the
        // ViewHolder set in its tag, so findViewById runs once per row view.
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_cobros, null);

            viewHolder.tvPrestamo = view.findViewById(R.id.tvPrestamo);
            viewHolder.tvCliente = view.findViewById(R.id.tvCliente);
            viewHolder.tvNombreCliente = view.findViewById(R.id.tvNombreCliente);
            viewHolder.tvMonto = view.findViewById(R.id.tvMonto);
            viewHolder.tvCPE = view.findViewById(R.id.tvCPE);
            viewHolder.tvCPA = view.findViewById(R.id.tvCPA);
            viewHolder.tvDSP = view.findViewById(R.id.tvDSP);
            viewHolder.tvValorCuotas = view.findViewById(R.id.tvValorCuotas);
            viewHolder.tvAtraso = view.findViewById(R.id.tvAtraso);
            viewHolder.linearColor = view.findViewById(R.id.linearColor);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Prestamo prestamo = getItem(position);

        viewHolder.tvPrestamo.setText(prestamo.getPrestamo());
        viewHolder.tvCliente.setText(prestamo.getCliente());
        viewHolder.tvNombreCliente.setText(prestamo.getNombre());
        viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(prestamo.getMonto()));

        // Whole-number counts go through the integer formatter and the rest through the decimal
        // one. For example, 3.0 passes the % 1 == 0 test and is cast to 3, while 2.5 leaves a
        // remainder of 0.5 and stays a double.
        viewHolder.tvCPE.setText(prestamo.getCantidad_atrasada() % 1 == 0 ?
                UtilAyuda.getFormattedNumberInt((int)prestamo.getCantidad_atrasada())
                :
                UtilAyuda.getFormattedNumber(prestamo.getCantidad_atrasada())
                );
        viewHolder.tvCPA.setText(prestamo.getCuotas_pagadas() % 1 == 0 ?
                UtilAyuda.getFormattedNumberInt((int)prestamo.getCuotas_pagadas())
                :
                UtilAyuda.getFormattedNumber(prestamo.getCuotas_pagadas())
        );
        // This is recomputed on every bind from the current clock and getUltimo_pago(), so the
        // shown value changes as days pass even when the data does not.
        viewHolder.tvDSP.setText(UtilAyuda.getFormattedNumberInt(
                UtilAyuda.getDiferenciasEnDias(new Date(), prestamo.getUltimo_pago())));
        viewHolder.tvValorCuotas.setText(UtilAyuda.getFormattedNumber(prestamo.getValor_cuotas()));
        viewHolder.tvAtraso.setText(UtilAyuda.getFormattedNumber(prestamo.getAtraso()));

        // estado holds either the activatedBackgroundIndicator attribute id, which selects the
        // theme's activated text color and background, or a color int that is painted directly as
        // the row background.
        if(prestamo.getEstado() == android.R.attr.activatedBackgroundIndicator){
            setColorTextGeneral(UtilAyuda.getActivatedTextColor(getContext()), viewHolder);
            viewHolder.linearColor.setBackgroundDrawable(UtilAyuda.getActivatedBackground(getContext()));
        }
        else {
            // Both branches set the text color and the background on every bind, so a recycled row
            // never keeps the colors of the item it showed before.
            setColorTextGeneral(getContext().getResources().getColor(android.R.color.white), viewHolder);
            viewHolder.linearColor.setBackgroundColor(prestamo.getEstado());
        }

        return view;
    }

    /**
     * Sets one color int on all nine text views and leaves linearColor alone. The overload below
     * does the same with a ColorStateList.
     */
    private void setColorTextGeneral(int color, CobrosAdapter.ViewHolder viewHolder){
        viewHolder.tvPrestamo.setTextColor(color);
        viewHolder.tvCliente.setTextColor(color);
        viewHolder.tvNombreCliente.setTextColor(color);
        viewHolder.tvMonto.setTextColor(color);
        viewHolder.tvCPE.setTextColor(color);
        viewHolder.tvCPA.setTextColor(color);
        viewHolder.tvDSP.setTextColor(color);
        viewHolder.tvValorCuotas.setTextColor(color);
        viewHolder.tvAtraso.setTextColor(color);
    }

    private void setColorTextGeneral(ColorStateList color, CobrosAdapter.ViewHolder viewHolder){
        viewHolder.tvPrestamo.setTextColor(color);
        viewHolder.tvCliente.setTextColor(color);
        viewHolder.tvNombreCliente.setTextColor(color);
        viewHolder.tvMonto.setTextColor(color);
        viewHolder.tvCPE.setTextColor(color);
        viewHolder.tvCPA.setTextColor(color);
        viewHolder.tvDSP.setTextColor(color);
        viewHolder.tvValorCuotas.setTextColor(color);
        viewHolder.tvAtraso.setTextColor(color);
    }

    /**
     * super runs first so the list refreshes, then getValor_cuotas is summed over all current
     * items. ArrayAdapter's add, addAll, remove and clear call this method while notify-on-change
     * is on, so the total follows those edits too.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        double total = 0;

        for (int i = 0; i < getCount(); i++){
            total = total + getItem(i).getValor_cuotas();
        }

        // An empty list reports 0. With no listener registered, the sum is computed and dropped.
        if(onTotalesListener != null)
            onTotalesListener.onTotales(total);
    }

    /**
     * Registration is static, so passing null stops reports from every CobrosAdapter instance.
     */
    public static void setOnTotalesListener(OnTotalesListener onTotalesListener) {
        CobrosAdapter.onTotalesListener = onTotalesListener;
    }

    public interface OnTotalesListener{
        void onTotales(double total);
    }
}
