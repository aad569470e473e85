/*
 * Runs the screen for collecting a payment on one loan. It shows the loan's arrears and balance,
 * reads cash and cheque amounts, checks them against what is owed and splits the sum over charges
 * and then over each unpaid installment. It then stores the payment and prints a receipt over
 * Bluetooth. The field pago is filled across spinner changes and SalvarPago. It stays in use until
 * the Bluetooth flow in onActivityResult ends in finalizaSalavado, which creates a new one and
 * enables Save again. The order is SalvarPago, then Imprimir, then the enable request, then
 * conexionStatus, then closeConexionStatus, then finalizaSalavado.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.Ayuda.ConectionWithPrint;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.PrintPago;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.Cuotas_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Date;

public class CobrarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loan taken from the launching intent and read by the display, the save, the installment
     * screen and the receipt printer.
     */
    private Prestamo prestamo;
    private BadgeView badgeCuotasP;
    private EditText etEfectivo, etCheque;
    private Button btSalvar;
    /**
     * The payment being built; the spinner writes its funcion_pago before Save fills the amounts,
     * and it is replaced by insertarPago's result and later by finalizaSalavado.
     */
    private Pago pago;
    /**
     * Distinct request codes let onActivityResult tell which started activity is answering.
     */
    private final int COSULTA_CUOTAS_REQUEST = 2000;
    private final int BLUETOOTH_REQUEST = 1000;
    private final int COSULTA_REQUEST = 3000;
    /**
     * Chooses the funcion_pago value stored on each payment; finalizaSalavado reads its current
     * selection again for every new Pago.
     */
    Spinner spFuncion;

    public CobrarActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobrar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.pagar_small);
        }

        badgeCuotasP = (BadgeView) findViewById(R.id.badgeCuotasP);
        badgeCuotasP.bringToFront();
        etEfectivo=(EditText)findViewById(R.id.etEfectivo);
        etCheque=(EditText)findViewById(R.id.etCheque);
        btSalvar=(Button)findViewById(R.id.btSalvar);
        btSalvar.setOnClickListener(this);
        findViewById(R.id.btVerCuotas).setOnClickListener(this);

        TextView tvNombreCliente=(TextView)findViewById(R.id.tvNombreCliente);
        TextView tvPrestamo=(TextView)findViewById(R.id.tvPrestamo);
        TextView tvCuotas=(TextView)findViewById(R.id.tvCuotas);
        spFuncion=(Spinner)findViewById(R.id.spFuncion);
        final String[] funcion=new String[]{"A","B","C"};
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, funcion );
        spFuncion.setAdapter(adp);

        Intent intent = getIntent();
        pago=new Pago();
        pago.setEnviado(false);
        // Each selection change writes the chosen letter straight into the current pago, so it
        // must already exist here.
        spFuncion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                pago.setFuncion_pago(funcion[pos]);
            }
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        try {
            // If the extra is missing, reading its fields throws and is caught below, so the
            // labels stay empty; btVerCuotas checks for a null prestamo before using it.
            prestamo=intent.getParcelableExtra("Prestamo");

            tvNombreCliente.setText(prestamo.getNombre());
            tvPrestamo.setText(prestamo.getPrestamo());
            tvCuotas.setText(UtilAyuda.getFormattedNumberInt(prestamo.getCuotas()));
            BadgeCantidadDatos();

        } catch (Exception ex) {

        }
        // Focus goes to the name label so no amount field takes focus as the screen opens.
        tvNombreCliente.setFocusable(true);
        tvNombreCliente.requestFocus();
    }

    /**
     * Returns installments of this loan dated on or before today whose pending capital, interest,
     * commission, insurance and late fee add up to more than 0.01. The loan code and date are
     * escaped before being put into the SQL text.
     */
    private ArrayList<Cuota_prestamo> getCantCuotasPendientes() {

        Cuotas_prestamosDataSource source = new Cuotas_prestamosDataSource(this);
        source.open();
        ArrayList<Cuota_prestamo> lista = source.getCuotas_PrestamosFromWhere("PRESTAMO = " + DatabaseUtils.sqlEscapeString(prestamo.getPrestamo()) + " AND date(FECHA) <= "+ DatabaseUtils.sqlEscapeString(UtilAyuda.getFechaSQLITE("yyyy-MM-dd"))+"  AND (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01");
        // Close the database
        source.close();

        return lista;
    }

    /**
     * Fills the badge and every summary label from prestamo. It runs when the screen opens, after
     * each saved payment and when the consult screen returns.
     */
    private void BadgeCantidadDatos() {

        badgeCuotasP.setVisibility(View.INVISIBLE);
        // Runs before any getter below is read, so every figure on screen comes after this
        // refresh.
        prestamo.actualizarDatos(getContext());

        // cuotas atrasadas, redondeando hacia arriba
        double cuotasAtrasadas = prestamo.getCantidad_atrasada();
        // Rounds a fractional arrears count up, for example 2.3 gives 2 + 1 = 3 and 2.0 stays 2.
        cuotasAtrasadas = (int) cuotasAtrasadas + ((cuotasAtrasadas % 1 == 0) ? 0 : 1);
        badgeCuotasP.setText(UtilAyuda.getFormattedNumberInt((int) cuotasAtrasadas));
        badgeCuotasP.setVisibility(View.VISIBLE);

        TextView tvCantdias;

        tvCantdias = (TextView) findViewById(R.id.tvCantdias);
        TextView tvCapitalEnAtraso = (TextView) findViewById(R.id.tvCapitalEnAtraso);
        TextView tvInteres = (TextView) findViewById(R.id.tvInteres);
        TextView tvComision = (TextView) findViewById(R.id.tvComision);
        TextView tvSeguro = (TextView) findViewById(R.id.tvSeguro);
        TextView tvMora = (TextView) findViewById(R.id.tvMora);
        TextView tvCargos = (TextView) findViewById(R.id.tvCargos);
        TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        TextView tvMonto = (TextView) findViewById(R.id.tvMonto);
        TextView tvTotalSaldado = (TextView) findViewById(R.id.tvTotalSaldado);
        TextView tvBalanceP = (TextView) findViewById(R.id.tvBalanceP);
        TextView tvCuotasPendientes = (TextView) findViewById(R.id.tvCuotasPendientes);

        // Negative pending amounts are shown as 0; charges, total, paid and balance below are
        // shown as they are.
        tvCapitalEnAtraso.setText(UtilAyuda.getFormattedNumber(prestamo.getCapital_pendiente() > 0 ? prestamo.getCapital_pendiente() : 0));
        tvInteres.setText(UtilAyuda.getFormattedNumber(prestamo.getInteres_pendiente() > 0 ? prestamo.getInteres_pendiente() : 0));
        tvComision.setText(UtilAyuda.getFormattedNumber(prestamo.getComision() > 0 ? prestamo.getComision() : 0));
        tvSeguro.setText(UtilAyuda.getFormattedNumber(prestamo.getSeguro() > 0 ? prestamo.getSeguro() : 0));
        tvMora.setText(UtilAyuda.getFormattedNumber(prestamo.getMora_pendiente() > 0 ? prestamo.getMora_pendiente() : 0));
        tvCargos.setText(UtilAyuda.getFormattedNumber(prestamo.getCargos()));
        tvTotal.setText(UtilAyuda.getFormattedNumber(prestamo.getAtraso()));
        tvTotalSaldado.setText(UtilAyuda.getFormattedNumber(prestamo.getPagado()));
        tvBalanceP.setText(UtilAyuda.getFormattedNumber(prestamo.getBalance()));


        // Days between today and the loan's last payment date.
        tvCantdias.setText(UtilAyuda.getFormattedNumberInt(UtilAyuda.getDiferenciasEnDias(new Date(), prestamo.getUltimo_pago())));
        // Remaining installments are shown without decimals when whole, for example 12 - 8 = 4
        // shows as "4" while 12 - 4.5 = 7.5 keeps its decimals.
        tvCuotasPendientes.setText((UtilAyuda.Round(prestamo.getCuotas() - prestamo.getCuotas_pagadas(), 2) % 1 == 0) ? UtilAyuda.getFormattedNumberInt((int) UtilAyuda.Round(prestamo.getCuotas() - prestamo.getCuotas_pagadas(), 2)) : UtilAyuda.getFormattedNumber(UtilAyuda.Round(prestamo.getCuotas() - prestamo.getCuotas_pagadas(), 2)));

        // The same sum SalvarPago uses as the most a payment may be, so this label shows the
        // largest amount Save will accept.
        tvMonto.setText(UtilAyuda.getFormattedNumber(prestamo.getBalance() + prestamo.getInteres_pendiente()+prestamo.getComision()+prestamo.getSeguro()+prestamo.getMora_pendiente()+prestamo.getCargos()+prestamo.getInteres_futuro()));


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btSalvar:
                SalvarPago();
                break;
            case R.id.btVerCuotas:
                // Guards against a loan that failed to load in onCreate.
                if (prestamo==null)return;
                Intent intent = new Intent(CobrarActivity.this, CuotasPendientesActivity.class);
                intent.putExtra("Prestamo",prestamo);

                // Send the amount typed so far, cash plus cheque, with empty fields counted as 0.
                // Text that cannot be read, such as "." alone, sends 0.
                double apagar;
                try {
                    apagar=Double.parseDouble( (etEfectivo.getText().toString().length() >0) ? etEfectivo.getText().toString() : "0")
                        + Double.parseDouble( (etCheque.getText().toString().length() >0) ? etCheque.getText().toString() : "0");
                } catch (NumberFormatException e) {
                    apagar=0;
                }
                intent.putExtra("apagar", apagar);
                // The installment screen answers with an "acumulado" amount, which
                // onActivityResult puts into the cash field.
                startActivityForResult(intent, COSULTA_CUOTAS_REQUEST);

        }
    }

    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) getApplicationContext();
    }
    /**
     * Validates the typed amounts, builds pago from them and the loan, splits it over charges and
     * pending installments, stores it, refreshes the summary and starts receipt printing.
     */
    private void SalvarPago(){

        // An empty field counts as 0. Text that Double.parseDouble cannot read, such as "." alone,
        // is refused like an empty amount.
        double efectivo, cheque;
        try {
            efectivo=Double.parseDouble( (etEfectivo.getText().toString().length() >0) ? etEfectivo.getText().toString() : "0");
            cheque=Double.parseDouble( (etCheque.getText().toString().length() >0) ? etCheque.getText().toString() : "0");
        } catch (NumberFormatException e) {
            Snackbar.make(btSalvar, "Debe introducir el valor a pagar.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // A payment needs at least one non-zero amount; two empty fields both parse as 0 and stop
        // here.
        if (efectivo==0 && cheque==0){
            Snackbar.make(btSalvar, "Debe introducir el valor a pagar.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        double monto=efectivo+cheque;
        // Everything still owed, including future interest; it matches the tvMonto label.
        double cantidadAdeuda=prestamo.getBalance()+ prestamo.getInteres_pendiente()+prestamo.getComision()+prestamo.getSeguro()+prestamo.getMora_pendiente()+prestamo.getCargos()+ prestamo.getInteres_futuro();

        //verifico que el monto no sea mayor al monto de la deuda
        PagosEnvioDataSource pagoEnvioDB=new PagosEnvioDataSource(this);
        pagoEnvioDB.open(); double cobrado =0;

         pagoEnvioDB.close();

        // Both sides are rounded to cents first, for example 100.004 against 100.00 passes because
        // both round to 100.00.
        if (UtilAyuda.Round(monto,2)>UtilAyuda.Round(cantidadAdeuda-cobrado,2)) {
            Snackbar.make(btSalvar, "El valor a pagar será inferior o igual al monto adeudado.", Snackbar.LENGTH_SHORT).show();
            return;
        }



        //preparar el pago
        pago.setCheque(cheque);
        pago.setEfectivo(efectivo);
        pago.setMonto(monto);
        // The collector code comes from the application-wide state object.
        pago.setCodigo_usuario(getGlobarVariableDatos().getCodigo());
        pago.setPrestamo(prestamo.getPrestamo());
        pago.setCliente(prestamo.getNombre());
        pago.setFecha(UtilAyuda.getFechaSQLITE());

        //obtener desde la base de datos las cuotas pendientes para realizar el pago
        Cuotas_prestamosDataSource cuotasDataSource = new Cuotas_prestamosDataSource(this);
        cuotasDataSource.open();
        // Unlike getCantCuotasPendientes, this query has no date limit, so a payment can also
        // reach installments that are not due yet.
        ArrayList<Cuota_prestamo> cuotas = cuotasDataSource.getCuotas_PrestamosFromWhere("PRESTAMO = " + DatabaseUtils.sqlEscapeString(prestamo.getPrestamo()) + " AND (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01");
        cuotasDataSource.close();
        // With nothing pending there is nothing to split the payment over, so nothing is stored.
        if (cuotas.isEmpty()){
            Snackbar.make(btSalvar, "Este préstamo no posee cuotas para cobrar.", Snackbar.LENGTH_SHORT).show();

            return;
        }


        //repartir el pago por los diferentes conceptos
        double restante=0,cargoc=0;

        // Charges are paid first, for example 150 against charges of 20 gives cargoc 20 and
        // restante 130, while 15 against 20 gives cargoc 15 and restante 0, so no installment is
        // touched.
        if (pago.getMonto()>prestamo.getCargos()){
            cargoc= prestamo.getCargos();
            restante=pago.getMonto()- prestamo.getCargos();
        }else{
            cargoc= pago.getMonto();
        }
        pago.setCargo(cargoc);

        if (UtilAyuda.Round(restante,2)>0) {
            // For each installment in the order the data source returns them, the remainder goes
            // to late fee, insurance, commission, interest and capital, in that order. For example
            // 130 against fee 10, insurance 5, commission 0, interest 30 and capital 100 leaves
            // 120, 115, 115 and 85, and then pays 85 of the capital.
            for(Cuota_prestamo c: cuotas) {

                // Every installment visited gets its own record in pago, even if the money runs
                // out on its late fee.
                Cuota_prestamo cuotapago=new Cuota_prestamo();
                cuotapago.setCuota(c.getCuota());
                cuotapago.setPrestamo(c.getPrestamo());
                pago.getCuotas().add(cuotapago);
                // When the remainder does not exceed a concept it all goes there and becomes 0;
                // the cent-rounded checks that follow then end the loop.
                if (restante>c.getMora()) {
                    restante-=c.getMora();
                    pago.setMora(pago.getMora()+c.getMora());
                    cuotapago.setMora(c.getMora());
                }else{
                    pago.setMora(pago.getMora()+restante);
                    cuotapago.setMora(restante);
                    restante=0;
                }
                // Leftovers under half a cent round to 0 and stop the split, so sub-cent amounts
                // are not spread further.
                if (UtilAyuda.Round(restante,2)>0) {
                    if (restante > c.getSeguro()) {
                        restante -= c.getSeguro();
                        pago.setSeguro(pago.getSeguro() + c.getSeguro());
                        cuotapago.setSeguro(c.getSeguro());
                    } else {
                        pago.setSeguro(pago.getSeguro() + restante);
                        cuotapago.setSeguro(restante);
                        restante = 0;
                    }
                    if (UtilAyuda.Round(restante,2)>0) {
                        if (restante > c.getComision()) {
                            restante -= c.getComision();
                            pago.setComision(pago.getComision() + c.getComision());
                            cuotapago.setComision(c.getComision());
                        } else {
                            pago.setComision(pago.getComision() + restante);
                            cuotapago.setComision(restante);
                            restante = 0;
                        }
                        if (UtilAyuda.Round(restante,2)>0) {
                            if (restante > c.getInteres_pendiente()) {
                                restante -= c.getInteres_pendiente();
                                pago.setInteres(pago.getInteres() + c.getInteres_pendiente());
                                cuotapago.setInteres_pendiente(c.getInteres_pendiente());
                            } else {
                                pago.setInteres(pago.getInteres() + restante);
                                cuotapago.setInteres_pendiente(restante);
                                restante = 0;
                            }
                            if (UtilAyuda.Round(restante,2)>0) {
                                if (restante > c.getCapital_pendiente()) {
                                    restante -= c.getCapital_pendiente();
                                    pago.setCapital(pago.getCapital() + c.getCapital_pendiente());
                                    cuotapago.setCapital_pendiente(c.getCapital_pendiente());
                                } else {
                                    pago.setCapital(pago.getCapital() + restante);
                                    cuotapago.setCapital_pendiente(restante);
                                    restante = 0;
                                }

                            }else{
                                break;
                            }
                        }else{
                            break;
                        }
                        // Capital is the last concept, so the loop continues to the next
                        // installment only while money remains after it.
                        if (UtilAyuda.Round(restante,2)<=0) {
                            break;
                        }
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
        }

        //guardar el pago en la base de datos
        PagosEnvioDataSource pagoEnvioSource = new PagosEnvioDataSource(this);
        // The data source is opened just for this insert and closed right after.
        pagoEnvioSource.open();
        // pago is replaced by whatever insertarPago returns. A null return means the save failed,
        // and the payment is neither shown as done nor printed; a fresh Pago takes its place.
        pago=pagoEnvioSource.insertarPago(pago);
        pagoEnvioSource.close();

        // Resetting here enables Save again and gives the next payment a fresh Pago.
        if (pago==null ){
            finalizaSalavado();
            Snackbar.make(btSalvar, "Error realizando el pago.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The loan figures are reloaded so the summary reflects the payment just stored.
        BadgeCantidadDatos();
        etEfectivo.setText("");
        etCheque.setText("");
        Snackbar.make(btSalvar, "Pago realizado con éxito.", Snackbar.LENGTH_SHORT).show();
        // Printing goes through the Bluetooth enable request. pago is reset later in
        // onActivityResult through finalizaSalavado, not here, so Save waits until then.
        btSalvar.setEnabled(false);
        Imprimir();

    }

    /**
     * Ends a save cycle: enables Save, starts a new unsent Pago and, if the logged-in user has
     * automatic sending on, broadcasts the send-data action.
     */
    private void finalizaSalavado() {
        btSalvar.setEnabled(true);
        pago=new Pago();
        pago.setEnviado(false);
        // A new Pago has no funcion_pago, and the spinner listener only runs on a change, so the
        // current selection is copied in here.
        if(spFuncion.getSelectedItemPosition() >= 0)pago.setFuncion_pago((String)spFuncion.getItemAtPosition(spFuncion.getSelectedItemPosition()));
        if (getGlobarVariableDatos().getUsuarioIniciado().isEnviardatosauto()) {

            sendBroadcast(new Intent().setAction("com.fendanex.ENVIAR__DATOS"));
        }
    }

    /**
     * Asks the system to turn Bluetooth on; the answer arrives in onActivityResult under
     * BLUETOOTH_REQUEST.
     */
    private void Imprimir() {
        if (pago==null)return;
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, BLUETOOTH_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case BLUETOOTH_REQUEST:
                // Only an accepted enable request goes on to the printer connection; a refusal
                // still calls finalizaSalavado so Save comes back.
                if (resultCode == RESULT_OK) {

                    // The callbacks below answer the connection attempt, and every branch that
                    // ends the cycle leads to finalizaSalavado.
                    ConectionWithPrint blueTooth = new ConectionWithPrint(this) {

                        @Override
                        public void conexionStatus(boolean result) {

                            if (result) {
                                Snackbar.make(btSalvar, "Conexión establecida.", Snackbar.LENGTH_SHORT).show();
                                PrintPago printPago = new PrintPago(CobrarActivity.this.getContext(),printer);
                                // Prints the stored pago with its split amounts alongside the
                                // loan; the dialog appears only when ImprimirPago reports success.
                                boolean print = printPago.ImprimirPago(pago, prestamo);
                                if (print) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CobrarActivity.this.getContext());
                                    builder.setTitle("Confirmacion").setMessage("Recibo impreso con éxito!")
                                            .setCancelable(true)
                                            .setIcon(R.mipmap.ic_launcher)
                                            .setPositiveButton(("Ok"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.show();
                                }
                                // Closing reports back through closeConexionStatus, and that
                                // is where finalizaSalavado runs, whether the print worked or not.
                                closeBlutoothConnection();
                            } else {
                                // A failed connection never reaches closeConexionStatus, so the
                                // cycle is ended here.
                                finalizaSalavado();
                                Snackbar.make(btSalvar, "No se pudo establecer la conexión a la impresora.", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void closeConexionStatus(boolean result) {
                            if (result) {
                                Snackbar.make(btSalvar, "Conexión cerrada.", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(btSalvar, "No se pudo cerrar la conexión.", Snackbar.LENGTH_SHORT).show();
                            }
                            // Runs whether closing worked or not, so Save is always enabled again
                            // after a print attempt.
                            finalizaSalavado();

                        }

                        @Override
                        public void onBatteriaBaja(boolean baja) {


                        }

                        @Override
                        public void onSobreCalentado(boolean calentada) {


                        }

                        @Override
                        public void onPaperListo(boolean listo) {


                        }
                    };

                    // Its outcome comes back through conexionStatus.
                    blueTooth.establishBluetoothConnection();
                } else {
                    Snackbar.make(btSalvar, "No se pudo activar el Bluetooth.", Snackbar.LENGTH_SHORT).show();
                    finalizaSalavado();
                }
                break;

            case COSULTA_CUOTAS_REQUEST:
                if (resultCode == RESULT_OK) {

                    // The amount picked on the installment screen replaces the cash field, rounded
                    // to cents; the cheque field keeps its value.
                    double acumulado=data.getDoubleExtra("acumulado",0);
                    etEfectivo.setText(""+UtilAyuda.Round(acumulado,2));

                }
                break;
            case COSULTA_REQUEST:
                // Runs whatever the result code, so the summary is reloaded after every consult.
                BadgeCantidadDatos();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cobrar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                finish();
                return true;

            // The consult screen is started for a result so that returning from it refreshes the
            // loan figures.
            case R.id.action_consulta:
                Intent intent = new Intent(CobrarActivity.this, ConsultasActivity.class);
                startActivityForResult(intent,COSULTA_REQUEST);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the anonymous callbacks and helpers this activity as their Context.
     */
    public Context getContext() {
        return this;
    }
}
