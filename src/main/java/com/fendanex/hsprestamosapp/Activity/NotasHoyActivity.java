package com.fendanex.hsprestamosapp.Activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.AdapterRow.NotasAdapter;
import com.fendanex.hsprestamosapp.Ayuda.DateCustom;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.Tipo_notasDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

//Este activity nos muestra cuales nota se registraron desde cuando y hasta cuando
//podemos filtrar las notas por el tipo de nota..
public class NotasHoyActivity extends AppCompatActivity {

    private NotasAdapter notasAdapter;
    private ListView lvNotas;

    //Controles para seleccionar el FECHA DE INICIO Y FECHA FINAL
    private TextView tvFechaDesde, tvFechaHasta;
    //Para almacenar las knuevas fechas modificadas
    private DateCustom fechaDesde, fechaHasta;

    private TextView tvCantCuotas;

    /**
     * An empty value means no type filter. It is what the TODAS entry maps to and what CargarDatos
     * passes on the first load.
     */
    private String tipoNota = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas_hoy);

        //Mostramos el boton de ayuda para volver al tras
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.notas_small);
        }

        //Objetos base
        tvFechaDesde    = (TextView) findViewById(R.id.tvFechaDesde);
        tvFechaHasta    = (TextView) findViewById(R.id.tvFechaHasta);
        tvCantCuotas    = (TextView) findViewById(R.id.tvCantCuotas);
        lvNotas         = (ListView) findViewById(R.id.lvNotas);

        //Creamos el objeto adaptador de las notas
        notasAdapter = new NotasAdapter(this, new ArrayList<Nota>());
        //Enlazamos el adaptador las notas con la list notas
        lvNotas.setAdapter(notasAdapter);

        //Primera carga de la fecha..
        fechaDesde      = new DateCustom();
        // Both ends start from the same DateCustom default, so the first range starts and ends on
        // the same date.
        fechaHasta      = new DateCustom();
        tvFechaDesde.setText(fechaDesde.getDateStringLocalFormat());
        tvFechaHasta.setText(fechaHasta.getDateStringLocalFormat());

        //Control donde se despliega la nota selecionada
        final TextView tvDespliegaNota = (TextView) findViewById(R.id.tvDespliegaNota);
        tvDespliegaNota.setMovementMethod(new ScrollingMovementMethod());

        //Cuando a cada elemento de la lista se le haga un click
        lvNotas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Tomo el objeto nota que corresponde al elemento altual de la list
                final Nota nota = notasAdapter.getItem(position);

                //Mostramos la nota con todos sus detalles
                tvDespliegaNota.setText(nota.getTipo_nota() + " - " + nota.getDescripcion().replaceAll("\n", " "));
                //Retorno el scroll al inicio para obserbar de forma correcta el contenido de la nota
                tvDespliegaNota.setScrollY(0);
            }
        });

        //SPINNER para selecionar el tipo de notas
        final Spinner spNotas = (Spinner) findViewById(R.id.spTipoNota);
        //Cargar los diferentes tipos de notas para filtrar las notas por este tipo
        Tipo_notasDataSource tipo_notasDataSource = new Tipo_notasDataSource(this);
        tipo_notasDataSource.open();
        ArrayList<Tipo_nota> tipoNotas = tipo_notasDataSource.getTipo_notas("");
        tipo_notasDataSource.close();

        //Los datos lo mostramos en cadena en el spinner
        final ArrayList<String> arrayListNotas = new ArrayList<>();
        for (Tipo_nota tipo_nota : tipoNotas){
            arrayListNotas.add(tipo_nota.getDescripcion());
        }

        // Only the descriptions are kept and the Tipo_nota list is emptied, which makes the size
        // check below always pass.
        tipoNotas.clear();
        // TODAS goes first so the default selection loads every type. The filter compares text, so
        // a stored type described as TODAS would also act as no filter.
        arrayListNotas.add(0, "TODAS");
        spNotas.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, arrayListNotas));
        //Establecemos el liste para cuando se seleciona otra criterio
        spNotas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also runs for the spinner's first item once it is laid out, so the notes
                // are loaded a second time at start-up.
                tipoNota = arrayListNotas.get(position).equals("TODAS") ? "" : arrayListNotas.get(position);
                //Cargamos las notas con el nuevo tipo de nota seleccionado
                CargarDatos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //La lista de tipos de nota ya fue limpiada, asi que aqui siempre se cargan las notas
        if (tipoNotas.size() <= 0)
            //Cargamos las notas
            CargarDatos();
    }

    //Cargamos todas las notas desde la fecha inial hasta la fecha final
    private void CargarDatos(){
        NotasDataSource notasDataSource = new NotasDataSource(this);
        notasDataSource.open();
        // The range and the type filter are read from the fields on each call, so a change to
        // either only needs a new call.
        ArrayList<Nota> notas = notasDataSource.getNotasParaHoy(fechaDesde.getDateTimeString(), fechaHasta.getDateTimeString(), tipoNota);
        notasDataSource.close();

        // A null result leaves the list and the count showing the previous load.
        if (notas != null){
            //Cantidad de notas
            tvCantCuotas.setText(UtilAyuda.getFormattedNumberInt(notas.size()));

            //Deselecionamos cualquier objeto de la lista
            lvNotas.setItemChecked(ListView.INVALID_POSITION, true);

            //Limpiamos el objeto adaptador de las notas y luego agregamos cada nota al adaptador
            notasAdapter.clear();
            // Clearing first makes each load replace the rows instead of adding to them.
            notasAdapter.addAll(notas);
            notasAdapter.notifyDataSetChanged();

            //Ponemos la vista de la lista a mirar al inicio los objetos
            if (lvNotas.getCount() > 0)
                lvNotas.setSelection(0);

        }
    }

    //Desde la fecha
    public void DesdeLaFecha(View view) {
        // If this is wired from a layout onClick attribute, the name and the public (View)
        // signature must stay as they are. The picker opens on the current start date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based and is stored as is, which matches the getMonth
                // value used to open the picker.
                fechaDesde.setDate(day, month, year);
                //Cambiamos el valor del objeto tvFechaDesde
                tvFechaDesde.setText(fechaDesde.getDateStringLocalFormat());
                // Reloads right away with the current type filter.
                CargarDatos();
            }
        }, fechaDesde.getYear(), fechaDesde.getMonth(), fechaDesde.getDay());

        datePickerDialog.setIcon(R.drawable.calendar_small);
        datePickerDialog.setTitle("DESDE");
        datePickerDialog.show();
    }

    //Hasta la fecha
    public void HastLaFecha(View view) {
        // Same as DesdeLaFecha, for the end of the range.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                fechaHasta.setDate(day, month, year);
                //Cambiamos el valor del objeto tvFechaHasta
                tvFechaHasta.setText(fechaHasta.getDateStringLocalFormat());
                CargarDatos();
            }
        }, fechaHasta.getYear(), fechaHasta.getMonth(), fechaHasta.getDay());

        datePickerDialog.setIcon(R.drawable.calendar_small);
        datePickerDialog.setTitle("HASTA");
        datePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
