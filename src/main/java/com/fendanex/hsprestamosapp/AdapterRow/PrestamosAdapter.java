/*
 * Binds each Prestamo in a list to a reused row view, filling eight text fields with formatted
 * values and colouring the row by the loan's estado. getView inflates the row layout only when no
 * recycled view is offered. It caches the looked-up child views in a ViewHolder stored as the
 * view's tag, so binding later positions skips the lookups. One special estado value selects the
 * theme's activated text colour and background; any other value is painted directly as the
 * background, with white text.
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

public class PrestamosAdapter extends ArrayAdapter<Prestamo> {
    public PrestamosAdapter(Context context, ArrayList<Prestamo> items){
        super(context, R.layout.row_prestamos, items);
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder{
        private TextView tvPrestamo;
        private TextView tvCliente;
        private TextView tvNombreCliente;
        private TextView tvMonto;
        private TextView tvValorCuotas;
        private TextView tvDSP;
        private TextView tvBalance;
        private TextView tvAtraso;
        private LinearLayout linearColor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached as the tag. A recycled view already carries the holder set here, which
        // is why the else branch can cast getTag directly.
        if(convertView == null){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_prestamos,  null);

            holder.tvPrestamo = (TextView) convertView.findViewById(R.id.tvPrestamo);
            holder.tvCliente = (TextView) convertView.findViewById(R.id.tvCliente);
            holder.tvNombreCliente = (TextView) convertView.findViewById(R.id.tvNombreCliente);
            holder.tvMonto = (TextView) convertView.findViewById(R.id.tvMonto);
            holder.tvValorCuotas = (TextView) convertView.findViewById(R.id.tvValorCuotas);
            holder.tvDSP = (TextView) convertView.findViewById(R.id.tvDSP);
            holder.tvBalance = (TextView) convertView.findViewById(R.id.tvBalance);
            holder.tvAtraso = (TextView) convertView.findViewById(R.id.tvAtraso);
            holder.linearColor = (LinearLayout) convertView.findViewById(R.id.linearColor);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Prestamo p = getItem(position);

        holder.tvPrestamo.setText(p.getPrestamo());
        holder.tvCliente.setText(p.getCliente());
        holder.tvNombreCliente.setText(p.getNombre());
        holder.tvMonto.setText(UtilAyuda.getFormattedNumber(p.getMonto()));
        holder.tvValorCuotas.setText(UtilAyuda.getFormattedNumber(p.getValor_cuotas()));
        holder.tvDSP.setText((p.getCantidad_atrasada() % 1 == 0) ?
            UtilAyuda.getFormattedNumberInt((int)p.getCantidad_atrasada()) :
            UtilAyuda.getFormattedNumber(p.getCantidad_atrasada()));
        holder.tvBalance.setText(UtilAyuda.getFormattedNumber(p.getBalance()));
        holder.tvAtraso.setText(UtilAyuda.getFormattedNumber(p.getAtraso()));

        // getEstado is compared against the activatedBackgroundIndicator attribute id, and a match
        // means the row takes the theme's activated colours. Both branches set text colour and
        // background, so a recycled row never keeps the previous item's colours.
        if(p.getEstado() == android.R.attr.activatedBackgroundIndicator){
            setColorTextGeneral(UtilAyuda.getActivatedTextColor(getContext()), holder);
            holder.linearColor.setBackgroundDrawable(UtilAyuda.getActivatedBackground(getContext()));
        }else{
            setColorTextGeneral(getContext().getResources().getColor(android.R.color.white), holder);
            // Any other estado value is treated as a colour int and painted as is.
            holder.linearColor.setBackgroundColor(p.getEstado());
        }

        return convertView;
    }

    /**
     * Applies one plain colour to all eight text views; the background of linearColor is left to
     * the caller.
     */
    private  void setColorTextGeneral(int color, ViewHolder holder) {
        holder.tvPrestamo.setTextColor(color);
        holder.tvCliente.setTextColor(color);
        holder.tvNombreCliente.setTextColor(color);
        holder.tvMonto.setTextColor(color);
        holder.tvValorCuotas.setTextColor(color);
        holder.tvDSP.setTextColor(color);
        holder.tvBalance.setTextColor(color);
        holder.tvAtraso.setTextColor(color);
    }

    /**
     * Same as the int overload but takes a ColorStateList, so the text colour can follow view
     * state such as activated.
     */
    private  void setColorTextGeneral(ColorStateList color, ViewHolder holder) {
        holder.tvPrestamo.setTextColor(color);
        holder.tvCliente.setTextColor(color);
        holder.tvNombreCliente.setTextColor(color);
        holder.tvMonto.setTextColor(color);
        holder.tvValorCuotas.setTextColor(color);
        holder.tvDSP.setTextColor(color);
        holder.tvBalance.setTextColor(color);
        holder.tvAtraso.setTextColor(color);
    }

}
