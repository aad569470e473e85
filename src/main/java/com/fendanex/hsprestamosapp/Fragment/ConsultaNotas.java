/*
 * Shows stored notes in a list, reloading them from the database through the text filter when the
 * view is built, when the search button is pressed and when Enter is released in the filter box.
 * Deleting takes the checked row, asks for confirmation, removes stored rows with that note text
 * and then drops the item from the adapter. Each database access opens a new data source and
 * closes it right after.
 */
package com.fendanex.hsprestamosapp.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanex.hsprestamosapp.AdapterRow.NotasEnvioAdapter;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

public class ConsultaNotas extends Fragment implements View.OnClickListener {
    private Button btEliminar;
    private EditText etFiltro;
    private NotasEnvioAdapter notasEnvioAdapter;
    private Nota nota;
    private ListView lvNotas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance, so a rebuilt view reattaches the same
        // adapter and its items.
        notasEnvioAdapter = new NotasEnvioAdapter(getActivity(), new ArrayList<Nota>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notas, container, false);

        view.findViewById(R.id.btBuscar).setOnClickListener(this);
        btEliminar = (Button) view.findViewById(R.id.btEliminar);
        btEliminar.setOnClickListener(this);
        lvNotas = (ListView) view.findViewById(R.id.lvNotas);
        etFiltro = (EditText) view.findViewById(R.id.etFiltro);
        lvNotas.setAdapter(notasEnvioAdapter);
        etFiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, so one Enter press reloads once, not twice;
                // returning true consumes the key so the field does not handle it too.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    CargarDatos();
                    return true;
                }
                return false;
            }
        });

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
                EliminarNota();
                break;
        }
    }

    private void EliminarNota(){
        // getCheckedItemPosition gives INVALID_POSITION, which is -1, when no row is checked.
        if (lvNotas.getCheckedItemPosition()<0){
            Snackbar.make(btEliminar, "Debe seleccionar una nota.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The note is kept in a field because the dialog's button callback runs later and reads it
        // from there.
        nota = (Nota)lvNotas.getItemAtPosition(lvNotas.getCheckedItemPosition());
        new AlertDialog.Builder(getContext())
                .setTitle("Informacion")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("Desea eliminar la nota?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(getActivity());
                        notasEnvioDataSource.open();
                        // Single quotes doubled so the note text stays inside the SQL literal
                        notasEnvioDataSource.delete("NOTA ='" + String.valueOf(nota.getNota()).replace("'", "''") + "'");
                        notasEnvioDataSource.close();
                        // The adapter is updated in place instead of reloading from the database.
                        notasEnvioAdapter.remove(nota);
                        notasEnvioAdapter.notifyDataSetChanged();
                        // Clearing the checked state stops a later delete from using a position
                        // that now points at another row or past the end.
                        lvNotas.setItemChecked(ListView.INVALID_POSITION, true);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
    }

    private void CargarDatos()
    {
        NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(getActivity());
        notasEnvioDataSource.open();
        // The filter text is trimmed first, so surrounding spaces do not change the results.
        ArrayList<Nota> notas = notasEnvioDataSource.getNotas(etFiltro.getText().toString().trim());
        notasEnvioDataSource.close();
        // A null result leaves the current list and selection untouched.
        if(notas != null){
            // The selection is cleared before the items are replaced, since a checked position
            // would otherwise refer to a different note.
            lvNotas.setItemChecked(ListView.INVALID_POSITION, true);
            notasEnvioAdapter.clear();
            notasEnvioAdapter.addAll(notas);
            notasEnvioAdapter.notifyDataSetChanged();
        }
    }
}
