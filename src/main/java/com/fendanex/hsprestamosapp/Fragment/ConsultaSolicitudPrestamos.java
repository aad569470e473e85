/*
 * Android fragment that lists loan requests matching a text filter, reloads them from the search
 * button or the Enter key, and deletes a selected request after the user confirms. Each load or
 * delete opens a SolicitudPrestamosDataSource, makes one call and closes it.
 */
package com.fendanex.hsprestamosapp.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanex.hsprestamosapp.AdapterRow.SolicitudPrestamosAdapter;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class ConsultaSolicitudPrestamos extends Fragment implements View.OnClickListener {

    private SolicitudPrestamosAdapter solicitudAdapter;
    private ListView lvSolicitud;
    private EditText etFiltro;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once with an empty list, before any view exists. onCreateView
        // attaches it, and CargarDatos fills it.
        solicitudAdapter=new SolicitudPrestamosAdapter(getActivity(),new ArrayList<SolicitudPrestamo>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_solicitud_prestamos, container, false);
        view.findViewById(R.id.btBuscar).setOnClickListener(this);
        view.findViewById(R.id.btEliminar).setOnClickListener(this);
        lvSolicitud=(ListView)view.findViewById(R.id.lvSolicitud);
        etFiltro=(EditText)view.findViewById(R.id.etFiltro);
        lvSolicitud.setAdapter(solicitudAdapter);
        // Reloads only when Enter is released, and consumes the event so the EditText does not
        // also handle that Enter.
        etFiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        CargarDatos();
                        return true;
                    }
                }
                return false;
            }
        }) ;

        CargarDatos();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btBuscar:
                CargarDatos();
                break;
            case R.id.btEliminar:
                EliminarSolicitud();
                break;

        }
    }
    private void EliminarSolicitud() {
        // A negative checked position means no row is selected. CargarDatos sets this state on
        // every reload.
        if(lvSolicitud.getCheckedItemPosition()<0){
            // The Snackbar is anchored to the delete button, looked up through the fragment's
            // current view.
            Snackbar.make(getView().findViewById(R.id.btEliminar),"Debe seleccionar una solicitud.",Snackbar.LENGTH_SHORT).show();
            return;
        }

        final SolicitudPrestamo solicitud= (SolicitudPrestamo) lvSolicitud.getItemAtPosition(lvSolicitud.getCheckedItemPosition());
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("¿Desea eliminar esta solicitud: "+solicitud.getSolicitud()+" ?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    SolicitudPrestamosDataSource dataSource=new SolicitudPrestamosDataSource(getActivity());
                    dataSource.open();
                    // The WHERE clause is built as text with single quotes doubled, so a value A'B
                    // is sent as SOLICITUD = 'A''B'.
                    dataSource.delete("SOLICITUD = '"+String.valueOf(solicitud.getSolicitud()).replace("'", "''")+"'");
                    dataSource.close();
                    // Removes only this row from the adapter, so the filtered list on screen is
                    // kept without requerying. The checked position is not reset here.
                    solicitudAdapter.remove(solicitud);
                     solicitudAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }
    /**
     * A null result from the query leaves the list and the selection as they were. Otherwise the
     * selection is cleared before the contents are replaced.
     */
    private void CargarDatos() {
        SolicitudPrestamosDataSource dataSource=new SolicitudPrestamosDataSource(getActivity());
        dataSource.open();
        ArrayList<SolicitudPrestamo> listaSolicitudAll=dataSource.getSolicitudPrestamos(etFiltro.getText().toString().trim());
        dataSource.close();
        if(listaSolicitudAll!=null) {
            lvSolicitud.setItemChecked(ListView.INVALID_POSITION, true);
            solicitudAdapter.clear();
            solicitudAdapter.addAll(listaSolicitudAll);
            solicitudAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Returns the hosting activity as the context, which is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
