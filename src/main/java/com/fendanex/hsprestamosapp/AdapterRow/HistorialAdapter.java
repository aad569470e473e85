/*
 * Binds each Pago_prestamo to a row_historial row showing its tipo, documento, fecha,
 * intervalo_dia, sucursal, cajero, mora and monto, and reports two totals. getView reuses rows
 * through a ViewHolder kept in the row's tag. notifyDataSetChanged refreshes the list, then sums
 * monto and mora over every item for a static OnTotalesListener shared by all instances.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class HistorialAdapter extends ArrayAdapter<Pago_prestamo> {

    private class ViewHolder{
        private TextView tvTipo;
        private TextView tvRecibo;
        private TextView tvFecha;
        private TextView tvIntervalo;
        private TextView tvSucursal;
        private TextView tvCajero;
        private TextView tvMora;
        private TextView tvMonto;
    }

    public static OnTotalesListener onTotalesListener;

    public HistorialAdapter(Context context, ArrayList<Pago_prestamo> aPrestamos){
        super(context, R.layout.row_historial, aPrestamos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a new row is inflated and searched. A recycled row's tag already holds its
        // ViewHolder from the branch below.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_historial, null);

            viewHolder.tvTipo = convertView.findViewById(R.id.tvTipo);
            viewHolder.tvRecibo = convertView.findViewById(R.id.tvRecibo);
            viewHolder.tvFecha = convertView.findViewById(R.id.tvFecha);
            viewHolder.tvIntervalo = convertView.findViewById(R.id.tvIntervalo);
            viewHolder.tvSucursal = convertView.findViewById(R.id.tvSucursal);
            viewHolder.tvCajero = convertView.findViewById(R.id.tvCajero);
            viewHolder.tvMora = convertView.findViewById(R.id.tvMora);
            viewHolder.tvMonto = convertView.findViewById(R.id.tvMonto);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Pago_prestamo pago = getItem(position);

        viewHolder.tvTipo.setText(pago.getTipo());
        viewHolder.tvRecibo.setText(pago.getDocumento());
        viewHolder.tvFecha.setText(UtilAyuda.getFechaCorta(pago.getFecha()));
        // intervalo_dia goes to the integer formatter without a cast, while mora and monto use the
        // decimal formatter.
        viewHolder.tvIntervalo.setText(UtilAyuda.getFormattedNumberInt(pago.getIntervalo_dia()));
        viewHolder.tvSucursal.setText(pago.getSucursal());
        viewHolder.tvCajero.setText(pago.getCajero());
        viewHolder.tvMora.setText(UtilAyuda.getFormattedNumber(pago.getMora()));
        viewHolder.tvMonto.setText(UtilAyuda.getFormattedNumber(pago.getMonto()));

        return convertView;
    }

    /**
     * super runs first, then monto and mora are accumulated in one pass. For example, payments of
     * 100 with mora 5 and 200 with mora 0 report total 300 and totalMora 5. An empty list reports
     * 0 and 0.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        double total = 0, totalMora = 0;

        for (int i = 0; i < getCount(); i++){
            total = total + getItem(i).getMonto();
            totalMora = totalMora + getItem(i).getMora();
        }

        // With no listener registered, both sums are computed and dropped.
        if(onTotalesListener != null)
            onTotalesListener.onTotales(total, totalMora);
    }

    /**
     * Registration is static, so the last listener set receives totals from every HistorialAdapter
     * instance.
     */
    public static void setOnTotalesListener(OnTotalesListener onTotalesListener) {
        HistorialAdapter.onTotalesListener = onTotalesListener;
    }

    /**
     * Receives both sums in a single call, after the list has been told to refresh.
     */
    public interface OnTotalesListener{
        void onTotales(double total, double totalMora);
    }
}
