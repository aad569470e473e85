/*
 * Binds each Nota to a row whose layout depends on the hosting context. For a NotasHoyActivity it
 * uses row_notas_hoy, with the prestamo shown and the reminder date hidden; otherwise it uses
 * row_notas. Rows are reused through a ViewHolder in the tag, and the same context check decides
 * at bind time whether the prestamo text is filled.
 */
package com.fendanex.hsprestamosapp.AdapterRow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Activity.NotasHoyActivity;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class NotasAdapter extends ArrayAdapter<Nota> {

    private class ViewHolder{
        private TextView tvNota;
        private TextView tvFechaRegistro;
        private TextView tvPrestamo;
        private TextView tvFechaRecordar;
        private TextView tvDescripcion;
        private TextView tvNombreUsuario;
    }

    public NotasAdapter(Context context, ArrayList<Nota> aNotas){
        super(context, R.layout.row_notas, aNotas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // The layout choice and visibility changes happen only at inflation. This holds because
        // getContext() is fixed for the adapter's lifetime, so every row it builds is set up for
        // the same context.
        if(convertView==null){
            viewHolder = new ViewHolder();
            if(getContext() instanceof NotasHoyActivity)
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_notas_hoy, null);
            else
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_notas, null);
            viewHolder.tvNota = view.findViewById(R.id.tvNota);
            viewHolder.tvFechaRegistro = view.findViewById(R.id.tvFechaRegistro);
            viewHolder.tvPrestamo = view.findViewById(R.id.tvPrestamo);
            viewHolder.tvFechaRecordar = view.findViewById(R.id.tvFechaRecordar);
            viewHolder.tvDescripcion = view.findViewById(R.id.tvDescripcion);
            viewHolder.tvNombreUsuario = view.findViewById(R.id.tvNombreUsuario);

            view.setTag(viewHolder);

            if(getContext() instanceof NotasHoyActivity) {
                viewHolder.tvFechaRecordar.setVisibility(View.GONE);
                viewHolder.tvPrestamo.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Nota nota = getItem(position);

        viewHolder.tvNota.setText(nota.getNota());
        // The registration date uses the one-argument getFechaCorta, while the reminder date below
        // passes the yyyy-MM-dd pattern.
        viewHolder.tvFechaRegistro.setText(UtilAyuda.getFechaCorta(nota.getFecha_regisro()));
        viewHolder.tvFechaRecordar.setText(UtilAyuda.getFechaCorta(nota.getFecha_recordar(), "yyyy-MM-dd"));
        // Java string concatenation joins the two fields, so tipo A and descripcion B give "A -
        // B", and a null field appears as the text null.
        viewHolder.tvDescripcion.setText(nota.getTipo_nota()+" - "+nota.getDescripcion());
        viewHolder.tvNombreUsuario.setText(nota.getNombre_usuario());

        // tvPrestamo is written only for NotasHoyActivity, where it was made visible at inflation.
        if(getContext() instanceof NotasHoyActivity) {
            viewHolder.tvPrestamo.setText(nota.getPrestamo());
        }

        return view;
    }
}
