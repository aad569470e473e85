/*
 * Android fragment that lists stored payments matching a text filter and lets the user delete one,
 * reprint its receipt, or print a summary of the payments in a date range on a Bluetooth printer.
 * Printing takes two steps: a button handler first loads the data into the fields pago and
 * prestamo, or into pagos, and then starts the system request to enable Bluetooth.
 * onActivityResult then picks the print flow by request code and reads those same fields, so they
 * must be filled before the request starts. Each flow clears its field once it ends.
 */
package com.fendanex.hsprestamosapp.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.hsprestamosapp.AdapterRow.PagosAdapter;
import com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrint;
import com.fendanex.hsprestamosapp.Ayuda.DateCustom;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.PrintCuadre;
import com.fendanex.hsprestamosapp.Ayuda.PrintPago;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;
import java.util.Date;

public class ConsultaPagos extends Fragment implements View.OnClickListener{

    private PagosAdapter pagosAdapter;
    private ListView lvPagos;
    private EditText etFiltro;
    /**
     * Selected payment shared between the button handlers and the asynchronous dialog and printer
     * callbacks. It is set to null after a receipt print closes its connection or when Bluetooth
     * is refused.
     */
    private Pago pago;
    /**
     * Loan of the selected payment, looked up in Imprimir and passed to the receipt printer along
     * with pago.
     */
    private Prestamo prestamo;
    /**
     * Request codes that tell onActivityResult which print flow to resume: 1000 for a single
     * receipt, 2000 for the summary. They must stay different, because both branches are checked
     * against the same code.
     */
    private int BLUETOOTH_REQUEST=1000;
    private int BLUETOOTH_REQUEST_CUADRE=2000;
    private Button btImprimir,btImprimirCuadre;
    /**
     * Payments for the summary print, filled by the date dialog or by ImprimirCuadre2 and consumed
     * by the 2000 branch of onActivityResult, which clears the list in place afterwards.
     */
    ArrayList<Pago> pagos=null;
    /**
     * Start and end of the summary date range. The dialog replaces both with new objects when it
     * opens and when the range is reset, and its listeners read these fields rather than local
     * copies, so they always use the current objects.
     */
    DateCustom dcFecini=new DateCustom();
    DateCustom dcFecfin=new DateCustom();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance with an empty list. onCreateView
        // attaches it to the list and CargarDatos fills it.
        pagosAdapter = new PagosAdapter(getActivity(),new ArrayList<Pago>());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_pagos, container, false);
        view.findViewById(R.id.btBuscar).setOnClickListener(this);
        btImprimir=(Button)view.findViewById(R.id.btImprimir);
        btImprimir.setOnClickListener(this);

        btImprimirCuadre=(Button)view.findViewById(R.id.btImprimirCuadre);
        btImprimirCuadre.setOnClickListener(this);

        view.findViewById(R.id.btEliminar).setOnClickListener(this);
        // The application object holds the logged-in user. Its permissions hide the reprint and
        // delete buttons. With no user, both buttons keep their layout visibility, and the summary
        // button is never hidden.
        Usuario usuario=((GlobarVariableDatos)getActivity().getApplicationContext()).getUsuarioIniciado();
        if(usuario!=null){
            btImprimir.setVisibility(usuario.isReimprimir()? View.VISIBLE : View.GONE);
            view.findViewById(R.id.btEliminar).setVisibility(usuario.isCancelar() ? View.VISIBLE : View.GONE);
        }
        lvPagos=(ListView)view.findViewById(R.id.lvPagos);
        etFiltro=(EditText)view.findViewById(R.id.etFiltro);
        lvPagos.setAdapter(pagosAdapter);
        // Reloads on the release of Enter only, so one key press triggers one query. Returning
        // true consumes the event so the EditText does not handle the Enter itself.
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
        });
        // Initial load, using whatever text the filter holds at this point.
        CargarDatos();
        return  view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btBuscar:
                CargarDatos();
                break;
            case  R.id.btImprimir:
                Imprimir();
                break;
            case R.id.btImprimirCuadre:
                ImprimirCuadre();
                break;
            case  R.id.btEliminar:
                EliminarPago();
                break;

        }
    }


    private void EliminarPago(){
        // A negative position means no row is checked. This is also the state that CargarDatos and
        // a deletion leave behind.
        if(lvPagos.getCheckedItemPosition()<0){
            Snackbar.make(btImprimir,"Debe seleccionar un Pago.",Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Kept in the field because the confirmation callback runs later and reads it from there.
        pago= (Pago) lvPagos.getItemAtPosition(lvPagos.getCheckedItemPosition());
        new AlertDialog.Builder(getContext())
               .setMessage("Desea eliminar el Pago?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PagosEnvioDataSource dataSource=new PagosEnvioDataSource(getActivity());
                        dataSource.open();
                        // Builds the WHERE clause as text with single quotes doubled, so a key O'1
                        // becomes PAGO ='O''1'. Both calls run on the same opened source before it
                        // is closed.
                        dataSource.delete("PAGO ='"+String.valueOf(pago.getPago()).replace("'", "''")+"'");
                        // Passes the deleted payment to actualizaPrestamo with true.
                        dataSource.actualizaPrestamo(pago,true);
                        dataSource.close();
                        // Removes only this row from the adapter instead of requerying, so the
                        // current filtered results stay on screen.
                        pagosAdapter.remove(pago);
                        pagosAdapter.notifyDataSetChanged();
                        // Checking INVALID_POSITION clears the selection, so
                        // getCheckedItemPosition turns negative. The next delete or print
                        // therefore asks for a new row instead of using a position that now points
                        // to a different payment.
                        lvPagos.setItemChecked(ListView.INVALID_POSITION, true);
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
     * Queries payments with the trimmed filter text. A null result leaves both the list and the
     * selection untouched. Otherwise the selection is cleared before the contents are replaced, so
     * no stale checked position survives the reload.
     */
    private void CargarDatos() {
        PagosEnvioDataSource dataSource=new PagosEnvioDataSource(getActivity());
        dataSource.open();
        ArrayList<Pago> listaPagos=dataSource.getPagos(etFiltro.getText().toString().trim());
        dataSource.close();
        if(listaPagos!=null) {
            lvPagos.setItemChecked(ListView.INVALID_POSITION, true);
            pagosAdapter.clear();
            pagosAdapter.addAll(listaPagos);
            pagosAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Resolves the selected payment and its loan into fields, then asks the system to enable
     * Bluetooth. The actual printing happens in onActivityResult under BLUETOOTH_REQUEST.
     */
    private void Imprimir() {

        if(lvPagos.getCheckedItemPosition()<0){
            Snackbar.make(btImprimir,"Debe seleccionar un Pago.",Snackbar.LENGTH_SHORT).show();
            return;
        }
        pago= (Pago) lvPagos.getItemAtPosition(lvPagos.getCheckedItemPosition());
        if(pago==null) return;


        PrestamosDataSource dataSource=new PrestamosDataSource(getActivity());
        dataSource.open();
        // The loan is found by the loan key stored on the payment. prestamo is whatever
        // getPrestamo returns, without any check here.
        prestamo=dataSource.getPrestamo(pago.getPrestamo());
        dataSource.close();


        //VERIFICAR SI EL BLUETOOTH ESTA ACTIVADO.
        Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The result comes back to this fragment's onActivityResult with request code 1000.
        startActivityForResult(intent,BLUETOOTH_REQUEST);

    }

    /**
     * Loads every payment returned by getPagosForEnvio and starts the summary print request only
     * when the list is not empty. Otherwise it shows a message and starts no request.
     */
    private void ImprimirCuadre2() {
        PagosEnvioDataSource dataSource=new PagosEnvioDataSource(getContext());
        dataSource.open();
        pagos=dataSource.getPagosForEnvio();
        dataSource.close();
        if(pagos!=null&&pagos.size()>0){
            final Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent,BLUETOOTH_REQUEST_CUADRE);
        }else{
            Snackbar.make(btImprimirCuadre,"No hay pagos realizados.",Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a date-range dialog for the summary print. The buttons are created with null listeners
     * and rewired in onShow, because AlertDialog buttons exist only once the dialog is shown.
     * Handling the click directly also stops IMPRIMIR from closing the dialog when the range has
     * no payments.
     */
    private void ImprimirCuadre() {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.prompt_imprimir_cuadre, null);
        final AlertDialog dialog= new AlertDialog.Builder(this.getActivity())
                .setView(view)
                .setTitle("Imprimir Cuadre")
                .setIcon(R.drawable.print)
                .setPositiveButton("IMPRIMIR",null)
                .setNegativeButton("CANCELAR",null)
                .setNeutralButton("RESETEAR",null)
                .create();

        final TextView tvFecIni=(TextView)view.findViewById(R.id.tvFecIni);
        final TextView tvFecFin=(TextView)view.findViewById(R.id.tvFecFin);
        // Every time the dialog opens, the range starts from fresh DateCustom objects, dropping
        // dates picked in an earlier use.
        dcFecini = new DateCustom();
        dcFecfin = new DateCustom();
        tvFecIni.setText(dcFecini.getDateStringLocalFormat());
        tvFecFin.setText(dcFecfin.getDateStringLocalFormat());
        tvFecIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based (January is 0). The month is passed
                        // unchanged to setDate, and getMonth is fed back into the picker
                        // constructor, so DateCustom must store and return months in that same
                        // zero-based form.
                        dcFecini.setDate(view.getDayOfMonth(), view.getMonth(), view.getYear());
                        tvFecIni.setText(dcFecini.getDateStringLocalFormat());
                    }
                }, dcFecini.getYear(), dcFecini.getMonth(), dcFecini.getDay()).show();
            }
        });
        tvFecFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog fechaFinDialog=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dcFecfin.setDate(view.getDayOfMonth(), view.getMonth(), view.getYear());
                        tvFecFin.setText(dcFecfin.getDateStringLocalFormat());
                    }
                }, dcFecfin.getYear(), dcFecfin.getMonth(), dcFecfin.getDay());
                // Only the end date is capped at the current moment. The start date picker has no
                // limit, and nothing checks that the start comes before the end.
                fechaFinDialog.getDatePicker().setMaxDate(new Date().getTime());
                fechaFinDialog.show();


            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The range is read from the fields when the button is clicked, so it
                        // includes any change made by the pickers or by RESETEAR.
                        String fecini = dcFecini.getDateTimeString();
                        String fecfin = dcFecfin.getDateTimeString();
                        PagosEnvioDataSource dataSource=new PagosEnvioDataSource(getContext());
                        dataSource.open();
                        pagos=dataSource.getPagosByFecha(fecini,fecfin);
                        dataSource.close();
                        // With no payments, the dialog stays open so the user can pick other
                        // dates.
                        if(pagos.isEmpty()){
                            Toast.makeText(getActivity(),"No hay datos en las fechas especificadas.",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // The request starts before the dialog is cancelled. pagos stays
                            // filled for the 2000 branch of onActivityResult.
                            final Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent,BLUETOOTH_REQUEST_CUADRE);
                            dialog.cancel();

                        }

                    }
                });
                Button negativeButton=dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                Button neutralButton=dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset replaces both objects, which sends the shared fields, and so the
                        // picker listeners, back to fresh dates, and refreshes both labels.
                        dcFecini = new DateCustom();
                        dcFecfin = new DateCustom();
                        tvFecIni.setText(dcFecini.getDateStringLocalFormat());
                        tvFecFin.setText(dcFecfin.getDateStringLocalFormat());
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * The fragment's context is its hosting activity, so this returns null while the fragment is
     * detached. The data sources and dialogs here get their context from this method.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Two independent checks on the request code. Because the codes are 1000 and 2000, at most one
     * branch runs per result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==BLUETOOTH_REQUEST){

            if(resultCode ==Activity.RESULT_OK) {
                // The paper, overheating and battery callbacks are left empty. Only the connection
                // result and the close result act.
                new ConectionWithPrint(ConsultaPagos.this.getContext()) {
                    @Override
                    public void onPaperListo(boolean listo) {
                    }

                    @Override
                    public void onSobreCalentado(boolean sobrecalentado) {
                    }

                    @Override
                    public void onBatteriaBaja(boolean bateriabaja) {
                    }

                    @Override
                    public void conexionStatus(boolean connected) {
                        if (connected){
                            Snackbar.make(btImprimir, "Conexion establecida.", Snackbar.LENGTH_SHORT).show();

                            //IMPRIMIMOS POR EL BLUETOOTH
                            PrintPago printPago = new PrintPago(ConsultaPagos.this.getContext(), printer);
                            // Prints using pago and prestamo as set by Imprimir. The confirmation
                            // dialog appears only when ImprimirPago returns true.
                            boolean status=printPago.ImprimirPago(pago, prestamo);
                            if (status){
                                android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ConsultaPagos.this.getContext());
                                builder.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setCancelable(true)
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.show();
                            }


                        // The connection is closed whether or not the print succeeded.
                        closeBlutoothConnection();


                        }else{
                            // On a failed connection pago is not cleared here. The next Imprimir
                            // overwrites it anyway.
                            Snackbar.make(btImprimir, "No se pudo, establecer conexion con la Impresora.", Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void closeConexionStatus(boolean connected) {
                        if (connected){
                            Snackbar.make(btImprimir, "Conexion cerrada.", Snackbar.LENGTH_SHORT).show();
                        }else{
                            Snackbar.make(btImprimir, "No se pudo, cerrar la conexion.", Snackbar.LENGTH_SHORT).show();
                        }
                        // Cleared on both close outcomes, so a finished print leaves no selected
                        // payment behind.
                        pago = null;
                    }
                }.establishBluetoothConnection();
            }else{
                Snackbar.make(btImprimir,"No se pudo, activar el Bluetooth.",Snackbar.LENGTH_SHORT).show();
                // Refusing Bluetooth also drops the pending payment.
                pago=null;
            }

        }

        if(requestCode==BLUETOOTH_REQUEST_CUADRE){
            if(resultCode ==Activity.RESULT_OK){
                new ConectionWithPrint(ConsultaPagos.this.getContext()) {
                    @Override
                    public void onPaperListo(boolean listo) {
                    }

                    @Override
                    public void onSobreCalentado(boolean sobrecalentado) {
                    }

                    @Override
                    public void onBatteriaBaja(boolean bateriabaja) {
                    }

                    @Override
                    public void conexionStatus(boolean connected) {
                        if (connected){
                            Snackbar.make(btImprimirCuadre, "Conexion establecida.", Snackbar.LENGTH_SHORT).show();

                            //IMPRIMIMOS POR EL BLUETOOTH
                            PrintCuadre printCuadre = new PrintCuadre(ConsultaPagos.this.getContext(), printer);
                            // Prints the whole pagos list filled before the request, either from
                            // the date range or from getPagosForEnvio.
                            boolean status=printCuadre.ImprimirCuadre(pagos);
                            if (status){
                                android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(ConsultaPagos.this.getContext());
                                builder.setTitle("Confirmacion")
                                        .setMessage("Recibo impreso con exito!")
                                        .setCancelable(true)
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.show();
                            }

                        // Closed on both print outcomes, as in the receipt flow.
                        closeBlutoothConnection();

                        }else{
                            Snackbar.make(btImprimirCuadre, "No se pudo, establecer conexion con la Impresora.", Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void closeConexionStatus(boolean connected) {
                        if (connected){
                            Snackbar.make(btImprimirCuadre, "Conexion cerrada.", Snackbar.LENGTH_SHORT).show();
                        }else{
                            Snackbar.make(btImprimirCuadre, "No se pudo, cerrar la conexion.", Snackbar.LENGTH_SHORT).show();
                        }
                        // Cleared in place, so the list object stays the same while its contents
                        // are discarded after each summary attempt.
                        pagos.clear();
                    }
                }.establishBluetoothConnection();
            }
            else{
                Snackbar.make(btImprimirCuadre,"No se pudo, activar el Bluetooth.",Snackbar.LENGTH_SHORT).show();
                // When Bluetooth is refused, the loaded payments are discarded as well.
                pagos.clear();
            }
        }
    }
}
