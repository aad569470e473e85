package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendanex.hsprestamosapp.AdapterRow.NotasAdapter;
import com.fendanex.hsprestamosapp.Ayuda.DateCustom;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.Tipo_notasDataSource;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

//Este activity nos muestra todals las notas de un prestamos seleccionado
//y nos permite establecer una nota nueva
public class NotasActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Loan whose notes are shown and to which new notes are attached. It stays null when the
     * intent carries no "Prestamo" extra.
     */
    private Prestamo prestamo;
    private NotasAdapter notasAdapter;
    private ListView lvNotas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas);

        final ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.notas_small);
        }

        //Boton establecer una nota nueva..
        findViewById(R.id.btCrearNota).setOnClickListener(this);
        lvNotas = (ListView) findViewById(R.id.lvNotas);

        //Objeto para mostrar el detalle de la nota cuando a cada nota se le haga click
        final TextView tvDespliegaNota = (TextView) findViewById(R.id.tvDespliegaNota);
        tvDespliegaNota.setMovementMethod(new ScrollingMovementMethod());

        //Recibimos el objeto prestamo con todos su datos para mostrar sus notas en la lista
        Intent intent = getIntent();
        // If the extra is missing, prestamo is null, the title line throws and the catch swallows
        // it. The bar then keeps its default title and CargarNotas loads nothing.
        try {
            prestamo = intent.getParcelableExtra("Prestamo");
            if (ab != null)
                ab.setTitle(ab.getTitle() + " - " + "Prestamo: " + prestamo.getPrestamo() + ", Cliente: " + prestamo.getNombre());
        }catch (Exception ignored){}

        //Enlazamos el objeto adaptador con la lista nota para poder mostrar las notas asignadas a este prestamo
        notasAdapter = new NotasAdapter(this, new ArrayList<Nota>());
        // The adapter starts empty. CargarNotas fills it, and saved notes are appended to it
        // directly.
        lvNotas.setAdapter(notasAdapter);

        //Cuando a cada elemento de la lista se le haga un click
        lvNotas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Line breaks become spaces so the type and description read as one running text in
            // the detail box.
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

        //Cargar las nota desde la base de datos
        CargarNotas();
    }

    //Metodo para cargar todas las notas correspondientes al objeto prestamo y mostrarla en la lista
    //Se carga las notas enviadas y las pendientes de envio
    private void CargarNotas(){
        // Without a loan there is no PRESTAMO to filter by, so the list is left as it is.
        if (prestamo == null)
            return;

        //Notas ya enviadas..
        NotasDataSource notasDataSource = new NotasDataSource(this);
        notasDataSource.open();
        // sqlEscapeString wraps the loan number in single quotes, so loan 15 gives PRESTAMO ='15'
        // and the column is compared against a text literal.
        ArrayList<Nota> notas = notasDataSource.getNotasFromWhere("PRESTAMO =" + DatabaseUtils.sqlEscapeString(String.valueOf(prestamo.getPrestamo())));
        notasDataSource.close();

        //Notas sin enviar..
        NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(this);
        notasEnvioDataSource.open();
        // This is the same filter on the pending-send table. These rows are appended after the
        // sent ones, so unsent notes always sit at the end of the list.
        ArrayList<Nota> notasEnvios = notasEnvioDataSource.getNotasFromWhere("PRESTAMO =" + DatabaseUtils.sqlEscapeString(String.valueOf(prestamo.getPrestamo())));
        notasEnvioDataSource.close();

        //Agregamos las notas sin enviar, asi el usuario tambien ve las notas que aun no se han enviado
        if (notasEnvios != null)
            notas.addAll(notasEnvios);

        //Cargamos las notas en la lista
        if (notas != null) {
            // Clearing first makes a reload replace the rows instead of repeating them.
            notasAdapter.clear();
            notasAdapter.addAll(notas);
            notasAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only btCrearNota is registered with this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        //Boton establecer una nota nueva clikeado
        //Cargamos el cuadro de dialogo para crear la nota
        if (view.getId() == R.id.btCrearNota)
            CrearNotaDialog();

    }

    //Obtener el objeto de la variable global de la aplicacion
    private GlobarVariableDatos getGlobarVariableDatos(){ return (GlobarVariableDatos) getApplicationContext();}

    //CUADRO DE INFORMACION PARA CREAR UNA NOTA
    private void CrearNotaDialog(){
        //Datos base de la nota nueva
        final Nota nota = new Nota();
        // New notes always start as unsent. They are written only to the pending-send table, which
        // is the same table CargarNotas reads for unsent notes.
        nota.setEnviada(false);
        // This requires prestamo to be non-null. It comes from the intent extra read in onCreate.
        nota.setPrestamo(prestamo.getPrestamo());
        // getGlobarVariableDatos casts the application context, so the app's Application class
        // must be GlobarVariableDatos.
        nota.setCodigo_usuario(getGlobarVariableDatos().getCodigo());
        nota.setNombre_usuario(getGlobarVariableDatos().getNombreUsuario());

        //Fecha para recordar la nota
        final DateCustom dateCustom = new DateCustom();

        //Cargamos el dialogo
        View dialogConten = LayoutInflater.from(this).inflate(R.layout.prompt_crear_nota, null);
        //Creamos el objeto AlertaDialog
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogConten)
                .setNegativeButton("GUARDAR", null)
                .setPositiveButton("CANCELAR", null)
                .create();

        //Controles del dialogo
        final TextView tvFecha      = (TextView) dialogConten.findViewById(R.id.tvFecha);
        final Spinner spTipoNota    = (Spinner) dialogConten.findViewById(R.id.spTipoNota);
        final EditText etDescripcion= (EditText) dialogConten.findViewById(R.id.etDescripcion);

        tvFecha.setText(dateCustom.getDateStringLocalFormat());
        // The reminder date is set from dateCustom's starting value before any pick, so a note
        // saved without touching the date still has one. The arguments go day, month, year.
        nota.setFecha_recordar(UtilAyuda.getFechaSqLite(dateCustom.getDay(), dateCustom.getMonth(), dateCustom.getYear()));

        //Mostramos un cuadro de dialogo para seleccionar la fecha de la nota
        tvFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen date because it reads from dateCustom, which
                // onDateSet updates.
                DatePickerDialog datePickerDialog = new DatePickerDialog(NotasActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based (0 = January). They are stored
                        // unchanged in dateCustom and read back through getMonth to reopen the
                        // picker, so DateCustom and getFechaSqLite must use the same zero-based
                        // month.
                        dateCustom.setDate(dayOfMonth, month, year);
                        tvFecha.setText(dateCustom.getDateStringLocalFormat());
                        nota.setFecha_recordar(UtilAyuda.getFechaSqLite(dayOfMonth, month, year));
                    }
                },
                        dateCustom.getYear(),
                        dateCustom.getMonth(),
                        dateCustom.getDay());
                datePickerDialog.setTitle("Fecha");
                datePickerDialog.show();
            }
        });

        //Mostramos los tipos de notas en el spinner y denjamos selecionado el tipo de nota generar
        final Tipo_notasDataSource tipo_notasDataSource = new Tipo_notasDataSource(this);
        tipo_notasDataSource.open();
        // CursorAdapter needs a column named _id, so TIPO is aliased to it. Types are listed
        // sorted by DESCRIPCION.
        final Cursor cursorTipoNotas = tipo_notasDataSource.getData(new String[]{"TIPO AS _id", "DESCRIPCION"}, null, null, "DESCRIPCION");

        SimpleCursorAdapter tipoNotasSimpleCursorAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                cursorTipoNotas,
                new String[]{"DESCRIPCION"},
                new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        spTipoNota.setAdapter(tipoNotasSimpleCursorAdapter);
        tipo_notasDataSource.close();

        //Cuando se selecione un tipo de nota en el spinner ya se guarda el dato en el objeto nota
        spTipoNota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A Spinner reports its first item once it is laid out, so a note gets a type even
                // if the user never opens the list. With no types in the table, tipo_nota is never
                // set. The cursor is moved to the chosen row, wherever binding rows left it.
                cursorTipoNotas.moveToPosition(i);
                nota.setTipo_nota(cursorTipoNotas.getString(cursorTipoNotas.getColumnIndex("DESCRIPCION")));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //La descripcion de la nota pondremos todo en mayuscula
        etDescripcion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The note keeps a trimmed, uppercased copy, while the field still shows what was
                // typed. Input of only spaces becomes empty and is rejected by the save check.
                nota.setDescripcion(editable.toString().trim().toUpperCase());
            }
        });

        //Cuando se muestre el cuadro de dialogo es cuando podemos kontrolar los botones para
        //kuando se asiendo click en uno de ellos no se cierre y hacer las revisiones necesarias
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the buttons only after show, hence onShow. Save sits in the
                // negative slot and cancel in the positive one, matching the labels given to the
                // builder, so swap both together. Replacing the click listener here keeps the
                // dialog open until the code closes it.
                Button btGuardar = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(view, nota.getFecha_recordar(), Snackbar.LENGTH_SHORT).show();

                        //Cancelamos la salvada de la nota porke no tiene descripcion
                        if (nota.getDescripcion() == null || nota.getDescripcion().length() <=0){
                            etDescripcion.requestFocus();
                            Snackbar.make(view, "Debe introducir el detalle.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        //Agregamos los datos que faltan a la nota antes de salvarla
                        nota.setHora(UtilAyuda.getHoraTime());
                        // Hour and registration date are taken at save time, not when the dialog
                        // opened.
                        nota.setFecha_regisro(UtilAyuda.getFechaSQL());
                        //Tratamos de salvar la nota en la base de datos
                        NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(getApplicationContext());
                        notasEnvioDataSource.open();
                        // A null result means the insert failed. The dialog then stays open with
                        // the entered data so the user can retry.
                        Nota newNota = notasEnvioDataSource.insertarNota(nota);
                        notasEnvioDataSource.close();

                        //Salvada correctamente
                        if (newNota != null) {
                            //Agregamos la nota al la lista nota
                            notasAdapter.add(newNota);
                            notasAdapter.notifyDataSetChanged();
                            // The new note is the last row, at index getCount() - 1, so that row
                            // is checked and scrolled into view.
                            lvNotas.setItemChecked(notasAdapter.getCount() - 1, true);
                            //Nos movemos hasta la porcion de la lista donde esta la nota agregada
                            lvNotas.setSelection(notasAdapter.getCount() - 1);
                            //Cerramos el dialogo porke todo sale bien
                            alertDialog.cancel();
                            // The message is anchored to the activity's button because the
                            // dialog's view is gone after cancel.
                            Snackbar.make(findViewById(R.id.btCrearNota), "Nota salvada correctamente.", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        Snackbar.make(view, "Ocurrió un error al salvar la nota.", Snackbar.LENGTH_SHORT).show();

                    }
                });

                Button btCancelar = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Cancelar la guardada de la nueva nota..
                        alertDialog.cancel();
                    }
                });
            }
        });

        // The types cursor is needed only while the dialog shows.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cursorTipoNotas.close();
            }
        });

        //Mostrar el cuadro de dialogo para crear una nota nueva
        alertDialog.show();
        //Evitamor que se cargue la vista teclado al mismo tiempo que el cuadro de dialog
        //porke el editetexte perCarga haz hace que se muestre el tecaldo al instante
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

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
