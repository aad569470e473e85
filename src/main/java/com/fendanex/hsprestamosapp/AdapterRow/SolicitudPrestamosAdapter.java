/*
 * Binds each SolicitudPrestamo to a row showing a transaction number built from its solicitud and
 * fecha, a short date, the client name and the formatted loan amount. The layout is inflated only
 * when no recycled view is given, and the four text views are cached in a ViewHolder kept as the
 * view's tag.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class SolicitudPrestamosAdapter extends ArrayAdapter<SolicitudPrestamo> {
    public SolicitudPrestamosAdapter(Context context, ArrayList<SolicitudPrestamo> items){
        super(context, R.layout.row_solicitud_prestamos, items);
    }

    private class ViewHolder{
        private TextView tvSolicitud;
        private TextView tvFecha;
        private TextView tvCliente;
        private TextView tvMonto;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The holder is created only with a freshly inflated row; recycled rows reuse the holder
        // stored in their tag.
        if(convertView == null){
            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_solicitud_prestamos,  null);

            holder.tvSolicitud = (TextView) convertView.findViewById(R.id.tvSolicitud);
            holder.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            holder.tvCliente = (TextView) convertView.findViewById(R.id.tvCliente);
            holder.tvMonto = (TextView) convertView.findViewById(R.id.tvMonto);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        SolicitudPrestamo sp = getItem(position);

        // A null item leaves the views untouched, so a recycled row keeps showing the text of the
        // item it last displayed.
        if(sp != null) {
            // The shown number is derived from both the solicitud and its fecha by
            // UtilAyuda.getNumeroTransaccion.
            holder.tvSolicitud.setText(UtilAyuda.getNumeroTransaccion(sp.getSolicitud(), sp.getFecha()));
            holder.tvFecha.setText(UtilAyuda.getFechaCorta(sp.getFecha()));
            holder.tvCliente.setText(sp.getNombre());
            holder.tvMonto.setText(UtilAyuda.getFormattedNumber(sp.getMontoPrestamo()));
        }

        return convertView;
    }
}
