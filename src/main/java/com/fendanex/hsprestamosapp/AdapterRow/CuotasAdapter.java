/*
 * Binds each Cuota_prestamo to a row_cuotas row listing its date and amounts, with the cuota
 * number in red when isPendiente() is true. getView inflates a row only when no recycled view is
 * offered and keeps its TextViews in a ViewHolder stored in the row's tag. Every amount is
 * formatted through UtilAyuda.getFormattedNumber.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class CuotasAdapter extends ArrayAdapter<Cuota_prestamo> {

    /**
     * Holds the nine TextViews of one row. Note that tvInteresPendiente is bound to the tvInteres
     * id.
     */
    private class ViewHolder{
        private TextView tvCuota;
        private TextView tvFecha;
        private TextView tvCapitalPendiente;
        private TextView tvInteresPendiente;
        private TextView tvComision;
        private TextView tvSeguro;
        private TextView tvMora;
        private TextView tvTotal;
        private TextView tvAcumulado;
    }

    public CuotasAdapter(Context context, ArrayList<Cuota_prestamo> aCuotas){
        super(context, R.layout.row_cuotas, aCuotas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The ViewHolder lookup happens once per inflated row; recycled rows get it back from the
        // tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_cuotas, null);
            viewHolder.tvCuota = convertView.findViewById(R.id.tvCuota);
            viewHolder.tvFecha = convertView.findViewById(R.id.tvFecha);
            viewHolder.tvCapitalPendiente = convertView.findViewById(R.id.tvCapitalPendiente);
            viewHolder.tvInteresPendiente = convertView.findViewById(R.id.tvInteres);
            viewHolder.tvComision = convertView.findViewById(R.id.tvComision);
            viewHolder.tvSeguro = convertView.findViewById(R.id.tvSeguro);
            viewHolder.tvMora = convertView.findViewById(R.id.tvMora);
            viewHolder.tvTotal = convertView.findViewById(R.id.tvTotal);
            viewHolder.tvAcumulado = convertView.findViewById(R.id.tvAcumulado);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Cuota_prestamo cuota = getItem(position);

        // A null item leaves the row's texts untouched, so a recycled row keeps what it showed for
        // its previous position.
        if(cuota != null){
            // For a pending cuota, the number is wrapped in an HTML font tag and parsed into red
            // styled text. Any other cuota gets the plain value, which also clears red styling
            // left on a recycled row.
            viewHolder.tvCuota.setText(cuota.isPendiente() ?
                    Html.fromHtml("<font color='red'>"+cuota.getCuota()+"</font>")
                    :
                    cuota.getCuota());
            // getFechaCorta is given the yyyy-MM-dd pattern here, as NotasAdapter does for its
            // reminder date. Other dates in these adapters use the one-argument form.
            viewHolder.tvFecha.setText(UtilAyuda.getFechaCorta(cuota.getFecha(),"yyyy-MM-dd"));
            viewHolder.tvCapitalPendiente.setText(UtilAyuda.getFormattedNumber(cuota.getCapital_pendiente()));
            viewHolder.tvInteresPendiente.setText(UtilAyuda.getFormattedNumber(cuota.getInteres_pendiente()));
            viewHolder.tvComision.setText(UtilAyuda.getFormattedNumber(cuota.getComision()));
            viewHolder.tvSeguro.setText(UtilAyuda.getFormattedNumber(cuota.getSeguro()));
            viewHolder.tvMora.setText(UtilAyuda.getFormattedNumber(cuota.getMora()));
            viewHolder.tvTotal.setText(UtilAyuda.getFormattedNumber(cuota.getTotal()));
            viewHolder.tvAcumulado.setText(UtilAyuda.getFormattedNumber(cuota.getAcumulado()));
        }

        return convertView;
    }
}
