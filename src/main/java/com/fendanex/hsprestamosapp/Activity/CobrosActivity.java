/*
 * Lists the loans that PrestamosDataSource.getCobrosParaHoy returns for a date range and a
 * collector, and lets the user act on the selected loan. The collector spinner, the two date
 * pickers and onResume all lead to CargarDatos. CargarDatos reads the shared fields fechaDesde,
 * fechaHasta and cobradorFiltro, queries the data source and refills the adapter, the count label
 * and the total label. A second query counts today's notes for the badge on the notes button.
 * Opening the collect screen or the administration screen sets actualizarDatos, so the list and
 * the badge reload once when this screen resumes.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.hsprestamosapp.AdapterRow.CobrosAdapter;
import com.fendanex.hsprestamosapp.Ayuda.AsyncThread;
import com.fendanex.hsprestamosapp.Ayuda.DateCustom;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.UsuariosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.viewbadger.BadgeView;

import java.util.ArrayList;

/**
 * Every action that needs a loan reads it from the ListView's checked position, so the list's
 * checked state acts as the current selection.
 */
public class CobrosActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView lvCobros;
    private TextView tvCantCuotas;
    private TextView tvValorCuotasMonto;

    /**
     * These two dates bound every load. They change only through the date pickers, and each change
     * triggers a reload.
     */
    private DateCustom fechaDesde;
    private DateCustom fechaHasta;

    private TextView tvFechaDesde;
    private TextView tvFechaHasta;
    private CobrosAdapter cobrosAdapter;
    private ProgressBar pbCargando;
    private String cobradorFiltro = "";
    /**
     * This badge is shown only when today's note count is above zero.
     */
    private BadgeView badgeNotas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobros);

        // The action bar may be absent, for example under a theme without one, so the icon is set
        // only when it exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.cobro_small);
        }


        tvFechaDesde = (TextView) findViewById(R.id.tvFechaDesde);
        tvFechaHasta = (TextView) findViewById(R.id.tvFechaHasta);
        tvValorCuotasMonto = (TextView) findViewById(R.id.tvValorCuotasMonto);
        tvCantCuotas = (TextView) findViewById(R.id.tvCantCuotas);
        lvCobros =(ListView)findViewById(R.id.lvCuotas);
        pbCargando = (ProgressBar)findViewById(R.id.pbCargando);

        findViewById(R.id.btHistorial).setOnClickListener(this);
        findViewById(R.id.btNota).setOnClickListener(this);
        findViewById(R.id.btCobrar).setOnClickListener(this);
        findViewById(R.id.btNotasHoy).setOnClickListener(this);
        findViewById(R.id.btContactos).setOnClickListener(this);

        badgeNotas = (BadgeView) findViewById(R.id.badgeNotas);
        // bringToFront draws the badge above the sibling views it overlaps in the layout.
        badgeNotas.bringToFront();

        // The adapter starts empty. Rows arrive only through CargarDatos.
        cobrosAdapter = new CobrosAdapter(this, new ArrayList<Prestamo>());
        lvCobros.setAdapter(cobrosAdapter);

        fechaDesde = new DateCustom();
        fechaHasta = new DateCustom();
        // Both dates start from DateCustom's default value, and the labels show it in local format
        // before the user picks anything.
        tvFechaDesde.setText(fechaDesde.getDateStringLocalFormat());
        tvFechaHasta.setText(fechaHasta.getDateStringLocalFormat());

        lvCobros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


        // The data source is opened, read and closed before the loop, so the spinner listener
        // later uses the in-memory list, not the database.
        UsuariosDataSource dataSource = new UsuariosDataSource(this);
        dataSource.open();
        final ArrayList<Usuario> usuarios = dataSource.getUsuarios(getGlobarVariableDatos().getUsuarioIniciado().getSucursal());
        dataSource.close();
        ArrayList<String> cobradores = new ArrayList<>();
        cobradores.add("TODOS");
        int index_usuarioActual= 0;
        for ( Usuario usuario : usuarios) {
            cobradores.add(usuario.getNombre());
            if (usuario.getCodigo().equalsIgnoreCase(getGlobarVariableDatos().getUsuarioIniciado().getCodigo())){
                index_usuarioActual = usuarios.indexOf(usuario)+1;
            }
        }

        Spinner spUsuarios = (Spinner)findViewById(R.id.spUsuarios);
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                cobradores);
        spUsuarios.setAdapter(spAdapter);
        spUsuarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cobradorFiltro = "";

                if (position == 0) {
                    CargarDatos();
                    return;
                }

                cobradorFiltro = usuarios.get(position-1).getCobrador();
                CargarDatos();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The spinner's listener fires for this initial selection as well. That is what performs
        // the first list load, since onCreate calls CargarDatos nowhere else.
        spUsuarios.setSelection(index_usuarioActual);

        BadgeCantidadDatos();
    }

    /**
     * This refreshes the note badge. It is called once from onCreate and again from onResume when
     * actualizarDatos is set.
     */
    private void BadgeCantidadDatos(){
         AsyncThread<String, String, Integer> asyncThread = new AsyncThread<String, String, Integer>() {
             @Override
             protected Integer doInBackground(String... arg) {
                 // Today's date, formatted as yyyy-MM-dd, is used as both the start and the end of
                 // the range, so only notes for today are counted. The third argument is passed
                 // empty.
                 String fechaHoy = UtilAyuda.getFechaSQLITE("yyyy-MM-dd");
                 NotasDataSource notasDataSource = new NotasDataSource(getApplicationContext());
                 notasDataSource.open();
                 int cantidadNotas = notasDataSource.getCountNotaParaHoy(fechaHoy, fechaHoy, "");
                 notasDataSource.close();
                 return cantidadNotas;
             }

             @Override
             protected void onPreExecute() {
                 super.onPreExecute();
                 // The badge is hidden before counting, so a stale number is never left on screen
                 // while the count runs.
                 badgeNotas.setVisibility(View.INVISIBLE);
             }

             @Override
             protected void onPostExecute(Integer resultado) {
                 super.onPostExecute(resultado);
                 // A count of zero leaves the badge hidden, as onPreExecute left it.
                 if (resultado > 0) {
                     badgeNotas.setText(String.valueOf(resultado));
                     badgeNotas.setVisibility(View.VISIBLE);
                 }
             }
         };
        asyncThread.execute();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btCobrar:
                // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is
                // checked. In that case a Snackbar is shown and nothing is opened.
                if (lvCobros.getCheckedItemPosition() < 0) {
                    // The Snackbar is anchored to the notes button's view for each of the
                    // selection checks.
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Prestamo prestamo = (Prestamo) lvCobros.getItemAtPosition(lvCobros.getCheckedItemPosition());
                Intent intent = new Intent(this, CobrarActivity.class);
                // The selected Prestamo travels to the next screen as an Intent extra under the
                // key "Prestamo". The notes and history cases use the same key.
                intent.putExtra("Prestamo",prestamo);
                startActivity(intent);
                // Of the buttons, only collect sets this flag, so returning from history, notes or
                // today's notes does not reload the list.
                actualizarDatos = true;
                break;

            case R.id.btContactos:
                ContactosPrestamo();
                break;

            case R.id.btHistorial:
                if (lvCobros.getCheckedItemPosition() < 0) {
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                Prestamo prestamoH = (Prestamo) lvCobros.getItemAtPosition(lvCobros.getCheckedItemPosition());
                Intent i = new Intent(this, HistorialActivity.class);
                i.putExtra("Prestamo",prestamoH);
                startActivity(i);
                break;

            case R.id.btNota:
                if (lvCobros.getCheckedItemPosition() < 0) {
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Prestamo prestamoN = (Prestamo) lvCobros.getItemAtPosition(lvCobros.getCheckedItemPosition());
                Intent in = new Intent(this, NotasActivity.class);
                in.putExtra("Prestamo",prestamoN);
                startActivity(in);
                break;

            case R.id.btNotasHoy:
                Intent notasHoy = new Intent(this, NotasHoyActivity.class);
                startActivity(notasHoy);

                break;
        }
    }


    /**
     * This flag is consumed once by onResume. It starts false, so the first resume after onCreate
     * does not load twice.
     */
    boolean actualizarDatos = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (actualizarDatos) {
            CargarDatos();
            BadgeCantidadDatos();
            // The flag is cleared after reloading, so later resumes do not repeat the query.
            actualizarDatos = false;
        }
    }

    /**
     * This reloads the list for the current fechaDesde, fechaHasta and cobradorFiltro. The fields
     * are read inside doInBackground, so the load uses whatever values they hold when that method
     * runs.
     */
    private void CargarDatos(){
        AsyncThread<String, String, ArrayList<Prestamo>> asyncThread = new AsyncThread<String, String, ArrayList<Prestamo>>() {
            @Override
            protected ArrayList<Prestamo> doInBackground(String... params) {
                PrestamosDataSource dataSource = new PrestamosDataSource(getApplicationContext());
                dataSource.open();
                ArrayList<Prestamo> prestamos = dataSource.getCobrosParaHoy(fechaDesde.getDateTimeString(), fechaHasta.getDateTimeString(), cobradorFiltro);
                dataSource.close();
                return prestamos;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The rows are cleared and the progress bar is shown before the query, so the old
                // rows disappear while the load runs.
                cobrosAdapter.clear();
                pbCargando.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onPostExecute(ArrayList<Prestamo> resultado) {
                super.onPostExecute(resultado);
                // The progress bar is hidden even when the result is null. In that case the list
                // stays empty and the count and total labels keep their previous text.
                pbCargando.setVisibility(View.INVISIBLE);
                if (resultado != null) {
                    tvCantCuotas.setText(UtilAyuda.getFormattedNumberInt(resultado.size()));
                    // Checking INVALID_POSITION clears the checked row. Without this, the old
                    // checked position would point at a different loan in the new rows.
                    lvCobros.setItemChecked(ListView.INVALID_POSITION, true);

                    // Cleared again, since a load that overlapped this one may already have
                    // added its rows.
                    cobrosAdapter.clear();
                    cobrosAdapter.addAll(resultado);

                    // The totals listener is set on the CobrosAdapter class, not on the instance.
                    // It is registered again on each load, and it writes the amount it receives
                    // into the total label.
                    CobrosAdapter.setOnTotalesListener(new CobrosAdapter.OnTotalesListener() {
                        @Override
                        public void onTotales(double monto) {
                            tvValorCuotasMonto.setText(UtilAyuda.getFormattedNumber(monto));
                        }
                    } );
                    // notifyDataSetChanged makes the ListView redraw with the rows just added.
                    cobrosAdapter.notifyDataSetChanged();

                }

            }
        };
        asyncThread.execute();
    }

    /**
     * This opens a date picker preset to the current start date. Choosing a date updates
     * fechaDesde and its label, then reloads the list.
     */
    public void DesdeLaFecha(View view) {
        DatePickerDialog classDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DateCustom.setDate takes the day first, then the month, then the year, the
                // reverse of the order onDateSet receives them. The month is passed exactly as the
                // DatePicker gives it.
                fechaDesde.setDate(dayOfMonth, monthOfYear, year);
                tvFechaDesde.setText(fechaDesde.getDateStringLocalFormat());
                CargarDatos();
            }
        }, fechaDesde.getYear(), fechaDesde.getMonth(), fechaDesde.getDay());

        classDatePickerDialog.setIcon(R.drawable.calendar_small);
        classDatePickerDialog.setTitle("DESDE");
        classDatePickerDialog.show();
    }
    /**
     * This works like DesdeLaFecha but sets the end date, fechaHasta.
     */
    public void HastLaFecha(View view) {
        DatePickerDialog classDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fechaHasta.setDate(dayOfMonth, monthOfYear, year);
                tvFechaHasta.setText(fechaHasta.getDateStringLocalFormat());

                CargarDatos();
            }
        }, fechaHasta.getYear(), fechaHasta.getMonth(), fechaHasta.getDay());

        classDatePickerDialog.setIcon(R.drawable.calendar_small);
        classDatePickerDialog.setTitle("HASTA");
        classDatePickerDialog.show();
    }

    /**
     * This casts the application context to GlobarVariableDatos, so the application class must be
     * that type. onCreate reads the logged-in user's branch and code through it.
     */
    public GlobarVariableDatos getGlobarVariableDatos(){
        return ((GlobarVariableDatos)getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cobros, menu);

        menu.findItem(R.id.action_config);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning from administration reloads the list and the badge through actualizarDatos.
        // Returning from queries does not.
        if (id == R.id.action_admin) {

            Intent intent = new Intent(this, AdministracionActivity.class);
            startActivity(intent);
            actualizarDatos = true;

            return true;
        }
        else if (id == R.id.action_consulta) {
            Intent intent = new Intent(this,ConsultasActivity.class);
            startActivity(intent);
            return true;
        }

        // Any other menu id is handed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This shows the selected loan's client and guarantor with their addresses and phone numbers
     * in a dialog. It needs a checked row, the same as the buttons handled in onClick.
     */
    private void ContactosPrestamo(){
        if (lvCobros.getCheckedItemPosition() < 0) {
            Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        final Prestamo prestamo = (Prestamo) lvCobros.getItemAtPosition(lvCobros.getCheckedItemPosition());
        LayoutInflater layoutInflater = getLayoutInflater();
        // The layout is inflated with a null parent because the AlertDialog supplies the container
        // through setView.
        View view = layoutInflater.inflate(R.layout.prompt_contactos_prestamo,null);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle("Contactos del Prestamo")
                .setIcon(android.R.drawable.stat_sys_phone_call)
                .setPositiveButton("OK",null)
                .create();

        TextView tvPrestamo = (TextView) view.findViewById(R.id.tvPrestamo);
        TextView tvCliente = (TextView) view.findViewById(R.id.tvCliente);
        TextView tvDireccionCliente = (TextView) view.findViewById(R.id.tvDireccionCliente);
        TextView tvTelefonosClienteCel = (TextView) view.findViewById(R.id.tvTelefonosClienteCel);
        TextView tvTelefonosClienteTel = (TextView) view.findViewById(R.id.tvTelefonosClienteTel);
        TextView tvGarante = (TextView) view.findViewById(R.id.tvGarante);
        TextView tvDireccionGarante = (TextView) view.findViewById(R.id.tvDireccionGarante);
        TextView tvTelefonosGaranteCel = (TextView) view.findViewById(R.id.tvTelefonosGaranteCel);
        TextView tvTelefonosGaranteTel = (TextView) view.findViewById(R.id.tvTelefonosGaranteTel);

        tvPrestamo.setText(prestamo.getPrestamo());
        tvCliente.setText(prestamo.getNombre());
        tvDireccionCliente.setText(prestamo.getDireccion_cliente());

        // These grey "n/a" versions are used when a number is blank once its dashes are removed
        // and it is trimmed.
        String htmlCelNoDisponible = "<html><font color='#808080'>Cel.: </font><font color='#808080'>n/a</font></html>";
        String htmlTelNoDisponible = "<html><font color='#808080'>Tel.: </font><font color='#808080'>n/a</font></html>";
        // A number counts as present only if something remains after removing dashes and trimming.
        // For example, " - " becomes "" and shows "n/a", while "809-555-1234" is shown with its
        // dashes in the highlight colour.
        String htmlTelefonoCel = !prestamo.getCelular().replaceAll("-","").trim().isEmpty() ? "<html><font color='#808080'>Cel.: </font><font color='#2BB8CD'>" +prestamo.getCelular()+ "</font></html>" : htmlCelNoDisponible;
        String htmlTelefonoTel =  !prestamo.getTelefono().replaceAll("-","").trim().isEmpty() ? "<html><font color='#808080'>Tel.: </font><font color='#2BB8CD'>" +prestamo.getTelefono()+ "</font></html>" : htmlTelNoDisponible;

        tvTelefonosClienteCel.setText(Html.fromHtml(htmlTelefonoCel));
        tvTelefonosClienteTel.setText(Html.fromHtml(htmlTelefonoTel));

        tvGarante.setText(prestamo.getNombre_garante());
        tvDireccionGarante.setText(prestamo.getDireccion_garante());
        String txt_cel = !prestamo.getCelular_garante().replaceAll("-","").trim().isEmpty() ? "<html><font color='#808080'>Cel.: </font><font color='#2BB8CD'>" + prestamo.getCelular_garante() + "</font></html>" : htmlCelNoDisponible;
        String txt_tel = !prestamo.getTelefono_garante().replaceAll("-","").trim().isEmpty() ? "<html><font color='#808080'>Tel.: </font><font color='#2BB8CD'>" + prestamo.getTelefono_garante() + "</font></html>" : htmlTelNoDisponible;
        tvTelefonosGaranteCel.setText(Html.fromHtml(txt_cel));
        tvTelefonosGaranteTel.setText(Html.fromHtml(txt_tel));

        // One clipboard manager is captured by all four long-press handlers below.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Tapping a number opens the dial action with the dashes removed, so "809-555-1234"
        // becomes "tel:8095551234". Blank numbers do nothing. Any exception, such as no app
        // handling the intent, is ignored, so the dialog stays open.
        tvTelefonosClienteCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getCelular().replaceAll("-", "").trim().isEmpty()) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getCelular().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        // A long press copies the number without dashes. On a blank number it returns false, so
        // the long press is not consumed.
        tvTelefonosClienteCel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getCelular().replaceAll("-", "").trim().isEmpty()) return false;
                ClipData clipData = ClipData.newPlainText("Celular", prestamo.getCelular().replaceAll("-", "").trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), "Celular copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // This is the same tap and long-press pattern for the client's landline number.
        tvTelefonosClienteTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getTelefono().replaceAll("-", "").trim().isEmpty()) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getTelefono().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        tvTelefonosClienteTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getTelefono().replaceAll("-", "").trim().isEmpty()) return false;
                ClipData clipData = ClipData.newPlainText("Telefono", prestamo.getTelefono().replaceAll("-", "").trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), "Teléfono copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // This is the same pattern for the guarantor's mobile number.
        tvTelefonosGaranteCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getCelular_garante().replaceAll("-", "").trim().isEmpty()) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getCelular_garante().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        tvTelefonosGaranteCel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getCelular_garante().replaceAll("-", "").trim().isEmpty()) return false;
                ClipData clipData = ClipData.newPlainText("Celular", prestamo.getCelular_garante().replaceAll("-", "").trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), "Celular copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // This is the same pattern for the guarantor's landline number.
        tvTelefonosGaranteTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getTelefono_garante().replaceAll("-", "").trim().isEmpty()) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getTelefono_garante().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        tvTelefonosGaranteTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getTelefono_garante().replaceAll("-", "").trim().isEmpty()) return false;
                ClipData clipData = ClipData.newPlainText("Telefono", prestamo.getTelefono_garante().replaceAll("-", "").trim());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), "Teléfono copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The dialog is shown only after all text and listeners are set, so it opens already
        // filled in.
        alertDialog.show();
    }
}
