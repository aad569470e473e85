/*
 * Lists the loan's installments that still owe more than one cent, and hands the chosen one's
 * accumulated amount back to the screen that started this one. The loan arrives as the Parcelable
 * extra Prestamo and the amount to pay as the apagar extra. The installments are read once from
 * the local database when the screen is created.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.AdapterRow.CuotasAdapter;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.Cuotas_prestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

//Cuotas pendientes del préstamo; al elegir una se devuelve el acumulado hasta ella
public class CuotasPendientesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuotas_pendientes);

        Prestamo prestamo = getIntent().getParcelableExtra("Prestamo");
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Cuotas - Prestamo: " + prestamo.getPrestamo());
        }
        ((TextView) findViewById(R.id.tvApagar)).setText(UtilAyuda.getFormattedNumber(getIntent().getDoubleExtra("apagar", 0)));

        Cuotas_prestamosDataSource cuotas_prestamosDataSource = new Cuotas_prestamosDataSource(this);
        cuotas_prestamosDataSource.open();
        // The sum of pending capital, interest, commission, insurance and late charge must exceed
        // 0.01, so rounding leftovers count as paid: an installment with 0.004 still owed is left
        // out.
        final ArrayList<Cuota_prestamo> cuotas = cuotas_prestamosDataSource.getCuotas_PrestamosFromWhere("PRESTAMO = ? AND (CAPITAL_PENDIENTE + INTERES_PENDIENTE + COMISION + SEGURO + MORA) > 0.01", prestamo.getPrestamo());
        // The data source is closed before the list is shown; the adapter works only on the
        // in-memory list.
        cuotas_prestamosDataSource.close();

        ListView lvCuotas = (ListView) findViewById(R.id.lvCuotas);
        lvCuotas.setAdapter(new CuotasAdapter(this, cuotas));
        lvCuotas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped row's acumulado with RESULT_OK. Leaving by back or up never
                // sets a result, so the caller then gets RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("acumulado", cuotas.get(position).getAcumulado()));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above only closes this screen and returns no amount.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
