/*
 * Shows the payment history of the loan passed as the Prestamo extra, read from the local payments
 * table, with the amount and late-charge totals above the list. The totals come back through a
 * listener registered on HistorialAdapter, which writes them into two text views.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.AdapterRow.HistorialAdapter;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.Pagos_prestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

//Historial de pagos del préstamo recibido con sus totales de monto y mora
public class HistorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        Prestamo prestamo = getIntent().getParcelableExtra("Prestamo");
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Historial - Prestamo: " + prestamo.getPrestamo());
        }

        final TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
        final TextView tvTotalMora = (TextView) findViewById(R.id.tvTotalMora);
        // The listener is registered through a static method on the class, not on this adapter
        // instance. It is set before the adapter is built and attached, so it is in place whenever
        // the adapter reports totals.
        HistorialAdapter.setOnTotalesListener(new HistorialAdapter.OnTotalesListener() {
            @Override
            public void onTotales(double total, double totalMora) {
                tvTotal.setText(UtilAyuda.getFormattedNumber(total));
                tvTotalMora.setText(UtilAyuda.getFormattedNumber(totalMora));
            }
        });

        Pagos_prestamosDataSource pagos_prestamosDataSource = new Pagos_prestamosDataSource(this);
        pagos_prestamosDataSource.open();
        // Every payment row of this loan, in the order the data source returns them; the source is
        // closed right after the read.
        ArrayList<Pago_prestamo> pagos = pagos_prestamosDataSource.getPago_prestamosFromWhere("PRESTAMO = ?", prestamo.getPrestamo());
        pagos_prestamosDataSource.close();

        HistorialAdapter historialAdapter = new HistorialAdapter(this, pagos);
        ((ListView) findViewById(R.id.lvHistorial)).setAdapter(historialAdapter);
        historialAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
