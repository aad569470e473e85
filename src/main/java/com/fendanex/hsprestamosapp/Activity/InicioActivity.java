/*
 * Main screen of a loan-collection app. It lists loans from the local database 100 rows at a time,
 * shows badges for today's notes and collections, and opens other screens for the checked loan.
 * When it receives its send-data broadcast, it checks the local outbox tables for pending
 * payments, notes or loan requests. If any exist, it asks the server for authorization, uploads
 * them, and then re-downloads the loans, installments and payments affected by the sent payments.
 * Two static flags are set just before other screens are started and are read and cleared in
 * onResume. The fields loading and loadMore gate the scroll paging.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.hsprestamosapp.AdapterRow.PrestamosAdapter;
import com.fendanex.hsprestamosapp.Ayuda.AsyncThread;
import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.RedAyuda;
import com.fendanex.hsprestamosapp.Ayuda.RequestAPIHelper;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.Cuotas_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.Pagos_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the click listener for every button registered in onCreate; onClick dispatches on the
 * view id.
 */
public class InicioActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the value is still there when this screen resumes. It is set when the
     * administration screen is opened, and onResume then reloads the list and badges and clears
     * it.
     */
    private static boolean actualizaLista = false;
    /**
     * Set after the collect screen is started for the checked loan. onResume then refreshes only
     * that loan's row and clears the flag, provided a row is still checked.
     */
    private static boolean cobroRealizado = false;
    private EditText etFiltro;
    private ListView lvPrestamos;
    ProgressBar pbCargando;
    private PrestamosAdapter prestamosAdapter;
    private BadgeView badgeNotas, badgeCuotas;
    /**
     * Footer row inflated once and re-added on every fresh search; footerView is its inner layout,
     * and its visibility shows the loading-more state.
     */
    private View footer;
    private LinearLayout footerView;
    /**
     * loading is true while a page fetch is running, so further scroll callbacks do not start a
     * second one. loadMore turns false once a page comes back empty, and every fresh search resets
     * it to true.
     */
    private boolean loading = false, loadMore = true;
    /**
     * Built after the first badge count and search are started; neither of those uses it. Only the
     * authorization, upload and download steps do.
     */
    private RequestAPIHelper requestAPIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);
        // Sets English as the process default locale, so later default-locale formatting in this
        // process ignores the device language.
        Locale.setDefault(Locale.ENGLISH);

        // Registered before the broadcast at the end of onCreate can be sent, so the auto-send
        // triggered there reaches this receiver. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fendanex.ENVIAR__DATOS");
        registerReceiver(receiver, filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);

        findViewById(R.id.btBuscar).setOnClickListener(this);
        findViewById(R.id.btCobro).setOnClickListener(this);
        findViewById(R.id.btHistorial).setOnClickListener(this);
        findViewById(R.id.btNota).setOnClickListener(this);
        findViewById(R.id.btCobrar).setOnClickListener(this);
        findViewById(R.id.btNotasHoy).setOnClickListener(this);
        findViewById(R.id.btCrearRuta).setOnClickListener(this);
        findViewById(R.id.btContactos).setOnClickListener(this);
        findViewById(R.id.btSolicitud).setOnClickListener(this);

        pbCargando = (ProgressBar) findViewById(R.id.pbCargando);
        // Inflated without a parent so it can be attached later with addFooterView.
        footer = getLayoutInflater().inflate(R.layout.footer_load_data, null);
        footerView = (LinearLayout) footer.findViewById(R.id.footer);

        badgeNotas = (BadgeView) findViewById(R.id.badgeNotas);
        // Raises each badge in its parent's drawing order so sibling views it overlaps do not hide
        // it.
        badgeNotas.bringToFront();
        badgeCuotas = (BadgeView) findViewById(R.id.badgeCuotas);
        badgeCuotas.bringToFront();

        etFiltro = (EditText) findViewById(R.id.etFiltro);

        lvPrestamos = (ListView) findViewById(R.id.lvPrestamos);

        // Starts with an empty adapter so the list is valid before the first background search
        // replaces it.
        prestamosAdapter = new PrestamosAdapter(this, new ArrayList<Prestamo>());
        lvPrestamos.setAdapter(prestamosAdapter);

        lvPrestamos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item; the footer is included in
                // totalItemCount. Example: 100 rows plus the footer gives total 101, and first=90
                // with visible=11 reaches 101, so the next page loads. firstVisibleItem != 0 stops
                // paging when the whole list fits on screen.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && firstVisibleItem != 0 && !loading && loadMore) {
                    BuscarPrestamosScroll();
                }
            }
        });
        etFiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to key release, so one Enter press starts one search instead of two.
                // Returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    BuscarPrestamos();
                    return true;
                }
                return false;
            }
        });

        BadgeCantidadDatos();
        BuscarPrestamos();

        requestAPIHelper = new RequestAPIHelper(this);

        // When the logged-in user has automatic sending enabled, sends the same action the
        // receiver listens for. This runs the whole send flow once at startup.
        if (getGlobarVariableDatos().getUsuarioIniciado().isEnviardatosauto()) {
            sendBroadcast(new Intent().setAction("com.fendanex.ENVIAR__DATOS"));
        }
    }

    private void OcultarTecaldo() {
        //Ocultar el teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the filter field's window token.
        imm.hideSoftInputFromWindow(etFiltro.getWindowToken(), 0);
    }

    /**
     * Counts today's notes and today's collections for the logged-in collector off the UI thread.
     * Both badges are hidden first and only re-shown when their count is above zero, so a zero
     * count leaves the badge hidden.
     */
    private void BadgeCantidadDatos() {
        new AsyncThread<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                badgeNotas.setVisibility(View.INVISIBLE);
                badgeCuotas.setVisibility(View.INVISIBLE);
            }

            @Override
            protected Object doInBackground(String... params) {
                // The same date is passed as both start and end, so both counts cover only today.
                String fecha = UtilAyuda.getFechaSQLITE("yyyy-MM-dd");

                NotasDataSource notas = new NotasDataSource(getApplicationContext());
                notas.open();
                int cantidadNotas = notas.getCountNotaParaHoy(fecha, fecha, "");
                notas.close();

                PrestamosDataSource prestamos = new PrestamosDataSource(getApplicationContext());
                prestamos.open();
                int cantidadCobros = prestamos.getCountCobrosHoy(fecha, fecha, getGlobarVariableDatos().getUsuarioIniciado().getCobrador());
                prestamos.close();
                // The task has a single result, so the two counts travel in one array;
                // onPostExecute unpacks it in the same order, notes first.
                return new Object[]{cantidadNotas, cantidadCobros};
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Object[] cantidades = (Object[]) o;
                int cantidadNotas = (int) cantidades[0], cantidadCobros = (int) cantidades[1];
                if (cantidadNotas > 0) {
                    badgeNotas.setText(String.valueOf(cantidadNotas));
                    badgeNotas.setVisibility(View.VISIBLE);
                }
                if (cantidadCobros > 0) {
                    badgeCuotas.setText(String.valueOf(cantidadCobros));
                    badgeCuotas.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Fresh search: loads the first page of loans matching the trimmed filter text and replaces
     * whatever the list showed.
     */
    private void BuscarPrestamos() {
        OcultarTecaldo();
        new AsyncThread<String, String, ArrayList<Prestamo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Detaches the adapter so the list is empty while the spinner shows. The footer is
                // removed and re-added so exactly one copy stays attached, hidden until scrolling
                // asks for more.
                lvPrestamos.setAdapter(null);
                pbCargando.setVisibility(View.VISIBLE);
                lvPrestamos.removeFooterView(footer);
                footerView.setVisibility(View.GONE);
                lvPrestamos.addFooterView(footer);
            }

            @Override
            protected ArrayList<Prestamo> doInBackground(String... params) {
                PrestamosDataSource prestamos = new PrestamosDataSource(getApplicationContext());
                prestamos.open();
                // Offset 0 with a limit of 100. The scroll loader continues from the adapter's
                // current count.
                ArrayList<Prestamo> prestamosList = prestamos.getPrestamos(etFiltro.getText().toString().trim(), 0, 100);
                prestamos.close();

                // The new adapter is built here and attached in onPostExecute; from then on,
                // scroll paging appends to this instance through the field.
                prestamosAdapter = new PrestamosAdapter(InicioActivity.this, prestamosList);
                return prestamosList;
            }

            @Override
            protected void onPostExecute(ArrayList<Prestamo> prestamosList) {
                super.onPostExecute(prestamosList);
                pbCargando.setVisibility(View.INVISIBLE);
                if (prestamosList != null) {
                    lvPrestamos.setAdapter(prestamosAdapter);
                    // Checks the invalid position so no row from the previous result stays
                    // checked. The selection-dependent buttons then need a new pick.
                    lvPrestamos.setItemChecked(ListView.INVALID_POSITION, true);
                    if (prestamosList.size() > 0) {
                        lvPrestamos.setSelection(0);
                    }
                }
                // Reset on every fresh search, so paging works again even if an earlier filter had
                // reached the end.
                loadMore = true;
            }
        }.execute();
    }

    /**
     * Loads the next page for the current filter and appends it to the adapter.
     */
    private void BuscarPrestamosScroll() {
        new AsyncThread<String, String, ArrayList<Prestamo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set on the UI thread before the background work starts, so the scroll callback
                // sees it immediately and does not queue another fetch.
                loading = true;
                footerView.setVisibility(View.VISIBLE);
            }

            @Override
            protected ArrayList<Prestamo> doInBackground(String... params) {
                PrestamosDataSource prestamos = new PrestamosDataSource(getApplicationContext());
                prestamos.open();
                // The offset is the number of rows already shown. Example: after the first 100
                // rows, offset 100 asks for rows 100 to 199. An empty answer turns loadMore off
                // and removes the footer, which stops further paging until the next fresh search.
                ArrayList<Prestamo> prestamosL = prestamos.getPrestamos(etFiltro.getText().toString().trim(), prestamosAdapter.getCount(), 100);
                prestamos.close();
                if (prestamosL != null) {
                    if (prestamosL.isEmpty()) {
                        loadMore = false;
                        // The footer is removed through runOnUiThread because view changes must
                        // run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvPrestamos.removeFooterView(footer);
                            }
                        });
                    }
                }
                UtilAyuda.OcultarTeclado(etFiltro);
                return prestamosL;
            }

            @Override
            protected void onPostExecute(ArrayList<Prestamo> prestamosList) {
                super.onPostExecute(prestamosList);
                loading = false;
                // Appends the page and redraws. An empty page adds nothing. INVISIBLE keeps the
                // footer's space, unlike the GONE used before a fresh search.
                prestamosAdapter.addAll(prestamosList);
                footerView.setVisibility(View.INVISIBLE);
                prestamosAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set before the administration screen was opened.
        if (actualizaLista) {
            //Refrescar la lista de prestamos
            if (prestamosAdapter.getCount() > 0) {
                BuscarPrestamos();
            }
            BadgeCantidadDatos();
            actualizaLista = false;
        }

        if (cobroRealizado) {
            try {
                // With no checked row it returns here before the flag is cleared, so
                // cobroRealizado stays set for the next resume.
                if (lvPrestamos.getCheckedItemPosition() < 0)
                    return;

                // Refreshes just the checked loan object in place and then redraws. Any exception
                // is swallowed, and the flag is still cleared afterwards.
                Prestamo prestamo = (Prestamo) lvPrestamos.getItemAtPosition(lvPrestamos.getCheckedItemPosition());
                prestamo.actualizarDatos(this);
            } catch (Exception ex) {
            }
            prestamosAdapter.notifyDataSetChanged();
            cobroRealizado = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btBuscar:
                BuscarPrestamos();
                break;
            case R.id.btHistorial:
                // History, notes, collect and contacts all need a checked loan; otherwise a
                // Snackbar anchored to the notes button asks for one.
                if (lvPrestamos.getCheckedItemPosition() < 0) {
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                Prestamo prestamo = (Prestamo) lvPrestamos.getItemAtPosition(lvPrestamos.getCheckedItemPosition());

                Intent intent = new Intent(this, HistorialActivity.class);
                // Passing the loan as an extra requires Prestamo to be Serializable or Parcelable.
                intent.putExtra("Prestamo", prestamo);
                startActivity(intent);
                break;
            case R.id.btNota:
                if (lvPrestamos.getCheckedItemPosition() < 0) {
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                Prestamo prestamo2 = (Prestamo) lvPrestamos.getItemAtPosition(lvPrestamos.getCheckedItemPosition());
                Intent intent2 = new Intent(this, NotasActivity.class);
                intent2.putExtra("Prestamo", prestamo2);
                startActivity(intent2);
                break;
            case R.id.btCobro:
                startActivity(new Intent(this, CobrosActivity.class));
                break;
            case R.id.btCobrar:
                if (lvPrestamos.getCheckedItemPosition() < 0) {
                    Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                Prestamo prestamo3 = (Prestamo) lvPrestamos.getItemAtPosition(lvPrestamos.getCheckedItemPosition());
                Intent intent3 = new Intent(this, CobrarActivity.class);
                intent3.putExtra("Prestamo", prestamo3);
                startActivity(intent3);
                // Set after the collect screen is started, so onResume on return refreshes this
                // loan's row.
                cobroRealizado = true;
                break;
            case R.id.btNotasHoy:
                startActivity(new Intent(this, NotasHoyActivity.class));
                break;
            case R.id.btCrearRuta:
                CrearRutaDialog();
                break;
            case R.id.btContactos:
                ContactosPrestamo();
                break;
            case R.id.btSolicitud:
                startActivity(new Intent(this, SolicitudPrestamoActivity.class));
                break;
        }
    }

    public GlobarVariableDatos getGlobarVariableDatos() {
        // Casts the application object, so the app's application class must be GlobarVariableDatos
        // or this throws ClassCastException.
        return (GlobarVariableDatos) getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inicio, menu);

        // The configuration item is shown only when the logged-in user is an administrator.
        menu.findItem(R.id.action_config).setVisible(getGlobarVariableDatos().getIsAmin());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_config) {
            Intent intent = new Intent(this, ConfiguracionActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_close) {
            DilogClose();
            return true;
        }

        if (id == R.id.action_admin) {
            startActivity(new Intent(this, AdministracionActivity.class));
            // Makes onResume reload the list and badges after returning from administration.
            actualizaLista = true;
            return true;
        }

        if (id == R.id.action_consulta) {
            startActivity(new Intent(this, ConsultasActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation first.
        DilogClose();
    }

    /**
     * On SI the dialog calls superMethod; NO only closes the dialog.
     */
    private void DilogClose() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("Desea salir del sistema ?");
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                superMethod();
            }
        });
        alertDialog.create().show();
    }

    private void superMethod() {
        // Runs the inherited back handling directly, bypassing the override above that would show
        // the dialog again.
        super.onBackPressed();
    }

    private void CrearRutaDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.prompt_crear_ruta, null);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("GUARDAR", null)
                .setPositiveButton("CANCELAR", null)
                .create();

        // The dialog buttons exist only once it is shown, so their listeners are replaced in
        // onShow. The negative button is labelled GUARDAR and the positive one CANCELAR. Replacing
        // a button's listener this way removes its automatic dismiss, so only CANCELAR closes the
        // dialog, through cancel().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                Button buttonGuardar = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonGuardar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                });

                Button buttonCancelar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonCancelar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });

        dialog.show();
        // Applied after show so the dialog window opens without popping up the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows the checked loan's client and guarantor with their addresses and phones. Tapping a
     * number dials it; a long press copies it.
     */
    private void ContactosPrestamo() {
        if (lvPrestamos.getCheckedItemPosition() < 0) {
            Snackbar.make(findViewById(R.id.btNota), "Debe seleccionar un prestamo.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        final Prestamo prestamo = (Prestamo) lvPrestamos.getItemAtPosition(lvPrestamos.getCheckedItemPosition());

        LayoutInflater layoutInflater = getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.prompt_contactos_prestamo, null);

        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setView(view)
                .setTitle("Contactos del Prestamo")
                .setIcon(android.R.drawable.stat_sys_phone_call)
                .setPositiveButton("OK", null)
                .create();

        TextView tvPrestamo;
        TextView tvCliente;
        TextView tvDireccionCliente;
        TextView tvTelefonosClienteCel;
        TextView tvTelefonosClienteTel;
        TextView tvGarante;
        TextView tvDireccionGarante;
        TextView tvTelefonosGaranteCel;
        TextView tvTelefonosGaranteTel;
        tvPrestamo = (TextView) view.findViewById(R.id.tvPrestamo);
        tvCliente = (TextView) view.findViewById(R.id.tvCliente);
        tvDireccionCliente = (TextView) view.findViewById(R.id.tvDireccionCliente);
        tvTelefonosClienteCel = (TextView) view.findViewById(R.id.tvTelefonosClienteCel);
        tvTelefonosClienteTel = (TextView) view.findViewById(R.id.tvTelefonosClienteTel);
        tvGarante = (TextView) view.findViewById(R.id.tvGarante);
        tvDireccionGarante = (TextView) view.findViewById(R.id.tvDireccionGarante);
        tvTelefonosGaranteCel = (TextView) view.findViewById(R.id.tvTelefonosGaranteCel);
        tvTelefonosGaranteTel = (TextView) view.findViewById(R.id.tvTelefonosGaranteTel);

        tvPrestamo.setText(prestamo.getPrestamo());
        tvCliente.setText(prestamo.getNombre());
        tvDireccionCliente.setText(prestamo.getDireccion_cliente());
        // Each phone line defaults to n/a and shows the number only when it still has characters
        // after dashes are removed and it is trimmed. Example: "---" becomes empty and shows n/a.
        String htmlString = "<html><font color='#808080'>Cel.: </font><font color='#808080'>n/a</font></html>";
        if (!prestamo.getCelular().replaceAll("-", "").trim().isEmpty()) {
            htmlString = "<html><font color='#808080'>Cel.: </font><font color='#2BB8CD'>" + prestamo.getCelular() + "</font></html>";
        }
        tvTelefonosClienteCel.setText(Html.fromHtml(htmlString));
        htmlString = "<html><font color='#808080'>Tel.: </font><font color='#808080'>n/a</font></html>";
        if (!prestamo.getTelefono().replaceAll("-", "").trim().isEmpty()) {
            htmlString = "<html><font color='#808080'>Tel.: </font><font color='#2BB8CD'>" + prestamo.getTelefono() + "</font></html>";
        }
        tvTelefonosClienteTel.setText(Html.fromHtml(htmlString));
        tvGarante.setText(prestamo.getNombre_garante());
        tvDireccionGarante.setText(prestamo.getDireccion_garante());
        htmlString = "<html><font color='#808080'>Cel.: </font><font color='#808080'>n/a</font></html>";
        if (!prestamo.getCelular_garante().replaceAll("-", "").trim().isEmpty()) {
            htmlString = "<html><font color='#808080'>Cel.: </font><font color='#2BB8CD'>" + prestamo.getCelular_garante() + "</font></html>";
        }
        tvTelefonosGaranteCel.setText(Html.fromHtml(htmlString));
        htmlString = "<html><font color='#808080'>Tel.: </font><font color='#808080'>n/a</font></html>";
        if (!prestamo.getTelefono_garante().replaceAll("-", "").trim().isEmpty()) {
            htmlString = "<html><font color='#808080'>Tel.: </font><font color='#2BB8CD'>" + prestamo.getTelefono_garante() + "</font></html>";
        }
        tvTelefonosGaranteTel.setText(Html.fromHtml(htmlString));

        // Shared by the four long-press listeners below.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Dials with ACTION_VIEW on a tel: URI built from the number without dashes; for example
        // "12-34-56" becomes tel:123456. An empty number does nothing, and any exception, such as
        // no app able to handle the intent, is swallowed.
        tvTelefonosClienteCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getCelular().replaceAll("-", "").trim().isEmpty()) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getCelular().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        // Copies the cleaned number under the label "Celular". It returns false for an empty
        // number, so the long click is not consumed and no toast appears.
        tvTelefonosClienteCel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getCelular().replaceAll("-", "").trim().isEmpty()) {
                    return false;
                }

                clipboardManager.setPrimaryClip(ClipData.newPlainText("Celular", prestamo.getCelular().replaceAll("-", "").trim()));
                Toast.makeText(getApplicationContext(), "Celular copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Same dial and copy behaviour for the client's landline.
        tvTelefonosClienteTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getTelefono().replaceAll("-", "").trim().isEmpty()) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getTelefono().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        tvTelefonosClienteTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getTelefono().replaceAll("-", "").trim().isEmpty()) {
                    return false;
                }

                clipboardManager.setPrimaryClip(ClipData.newPlainText("Telefono", prestamo.getTelefono().replaceAll("-", "").trim()));
                Toast.makeText(getApplicationContext(), "Teléfono copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The guarantor's two numbers follow the same rules as the client's.
        tvTelefonosGaranteCel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getCelular_garante().replaceAll("-", "").trim().isEmpty()) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getCelular_garante().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        tvTelefonosGaranteCel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getCelular_garante().replaceAll("-", "").trim().isEmpty()) {
                    return false;
                }

                clipboardManager.setPrimaryClip(ClipData.newPlainText("Celular", prestamo.getCelular_garante().replaceAll("-", "").trim()));
                Toast.makeText(getApplicationContext(), "Celular copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        tvTelefonosGaranteTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (prestamo.getTelefono_garante().replaceAll("-", "").trim().isEmpty()) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + prestamo.getTelefono_garante().replaceAll("-", "").trim()));
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        tvTelefonosGaranteTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (prestamo.getTelefono_garante().replaceAll("-", "").trim().isEmpty()) {
                    return false;
                }
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Telefono", prestamo.getTelefono_garante().replaceAll("-", "").trim()));
                Toast.makeText(getApplicationContext(), "Teléfono copiado.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        alertDialog.show();
    }
    //~Fin--Contactos del prestamo

    //Enviar datos
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the three outboxes: pending payments, notes and loan requests. Only if at
            // least one has rows does it go on to the authorization check, tagged with the
            // send-data button id. This runs on the main thread.
            if (("com.fendanex.ENVIAR__DATOS").equals(intent.getAction())) {
                PagosEnvioDataSource pagosEnvio = new PagosEnvioDataSource(context);
                pagosEnvio.open();
                ArrayList<Pago> pagos = pagosEnvio.getPagosForEnvio();
                pagosEnvio.close();

                NotasEnvioDataSource notasEnvio = new NotasEnvioDataSource(context);
                notasEnvio.open();
                ArrayList<Nota> notas = notasEnvio.getNotasForEnvio();
                notasEnvio.close();

                SolicitudPrestamosDataSource solicitudPrestamos = new SolicitudPrestamosDataSource(context);
                solicitudPrestamos.open();
                ArrayList<SolicitudPrestamo> solicitudes = solicitudPrestamos.getSolicitudPrestamosForEnvio();
                solicitudPrestamos.close();

                if (notas.size() > 0 || pagos.size() > 0 || solicitudes.size() > 0) {
                    Autorizacion(R.id.btEnviarDatos);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Picks the connection mode, stores it in the Config preferences, then runs the authorization.
     * With no network it returns silently and nothing is sent. Mobile data stores 1. Otherwise a
     * remote server address that is set and different from the local one is probed, and the
     * probe's callback chooses; every other case stores 0.
     */
    private void Autorizacion(final int idButton) {
        if (!RedAyuda.getHaveNetworkConnection(this)) {
            return;
        }

        final SharedPreferences preferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        if (RedAyuda.getHaveNetworkMobile(this)) {
            // The choice is saved with apply before the request starts, so it is stored first.
            editor.putInt("tipoconexionString", 1).apply();
            EjecutarAutorizacion(idButton);
        } else {
            String ip = preferences.getString("etServerRemoto", "");
            if (ip.length() > 0 && !ip.equalsIgnoreCase(preferences.getString("etServerLocal", ""))) {
                // Whichever callback fires stores its mode and continues. The returned empty
                // strings are not used here.
                RedAyuda.ValidarConexion(ip, new RedAyuda.Valida() {
                    @Override
                    public String OnConexionLocal() {
                        editor.putInt("tipoconexionString", 0).apply();
                        EjecutarAutorizacion(idButton);
                        return "";
                    }

                    @Override
                    public String OnConexionRemota() {
                        editor.putInt("tipoconexionString", 1).apply();
                        EjecutarAutorizacion(idButton);
                        return "";
                    }
                });
            } else {
                editor.putInt("tipoconexionString", 0).apply();
                EjecutarAutorizacion(idButton);
            }
        }
    }

    /**
     * Asks the server whether this device is authorized, using the app's IMEI and code. An
     * administrator is always treated as result 1 once the request returns; any exception leaves
     * the result at 0.
     */
    private void EjecutarAutorizacion(final int idButton) {

        new AsyncThread<String, String, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {
                int respuesta = 0;
                GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getApplicationContext();
                try {
                    respuesta = requestAPIHelper.requestAutorizacion(globarVariableDatos.getImei(), globarVariableDatos.getCodigo());
                    if (globarVariableDatos.getIsAmin()) {
                        respuesta = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return respuesta;
            }

            @Override
            protected void onPostExecute(Integer resp) {
                super.onPostExecute(resp);
                // 0 does nothing. 1 starts the upload, but only when called for the send-data
                // button. 2 shows a not-authorized notice. 3 deletes all local tables, and only if
                // that succeeds closes this task's activities and clears the Config preferences.
                switch (resp) {
                    case 0:
                        break;
                    case 1:
                        if (idButton == R.id.btEnviarDatos) {
                            asyncEnviarDatos.execute();
                        }
                        break;
                    case 2:
                        new AlertDialog.Builder(InicioActivity.this).setTitle("Aviso").setIcon(R.mipmap.ic_launcher)
                                .setMessage("Dispositivo no autorizado.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                        break;
                    case 3:
                        // Preferences are cleared only after a successful delete. finishAffinity
                        // closes this activity and those below it in the same task.
                        boolean delete = DataBaseSqliteSingleton.getInstance(getApplicationContext()).deleteAllTable();
                        if (delete) {
                            ActivityCompat.finishAffinity(InicioActivity.this);
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();
                        }
                        break;
                }
            }
        }.execute();
    }

    //Clase para ejecutar el proceso de enviar datos
    AsyncThread<String, Integer, String> asyncEnviarDatos = new AsyncThread<String, Integer, String>() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Reads the pending payments before uploading, because their loan ids are needed
        // afterwards for re-downloading. A non-empty string from enviarDatos is an error message
        // and ends the run before any download.
        @Override
        protected String doInBackground(String... params) {
            PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(getGlobarVariableDatos());
            pagosEnvioDataSource.open();
            ArrayList<Pago> pagosArrayList = pagosEnvioDataSource.getPagosForEnvio();
            pagosEnvioDataSource.close();

            String send = InicioActivity.this.enviarDatos();
            if (send.length() > 0) {
                return send;
            }
            // Each sent payment triggers the chain cargarPrestamos, then cargarCuotas, then
            // cargarPagos for its loan. Example: three payments mean three loan downloads and
            // three full payment downloads, even when two payments share a loan.
            if (pagosArrayList.size() > 0) {
                for (Pago pago : pagosArrayList) {
                    cargarPrestamos(pago.getPrestamo());
                }
            }
            return "Los datos se han enviado correctamente.";
        }

        @Override
        protected void onPostExecute(String mensaje) {
            super.onPostExecute(mensaje);
            // The suffix marks the toast as coming from the automatic run.
            Toast.makeText(getApplicationContext(), mensaje + " (Automático)", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Re-reads the three outboxes and uploads only if any has rows, in the order payments, notes,
     * requests. It returns an empty string on success. Any exception from a read or an upload
     * returns the error message instead.
     */
    private String enviarDatos() {
        try {
            PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(this);
            pagosEnvioDataSource.open();
            ArrayList<Pago> pagosArrayList = pagosEnvioDataSource.getPagosForEnvio();
            pagosEnvioDataSource.close();

            NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(this);
            notasEnvioDataSource.open();
            ArrayList<Nota> notasArrayList = notasEnvioDataSource.getNotasForEnvio();
            notasEnvioDataSource.close();

            SolicitudPrestamosDataSource solicitud = new SolicitudPrestamosDataSource(this);
            solicitud.open();
            ArrayList<SolicitudPrestamo> solicitudes = solicitud.getSolicitudPrestamosForEnvio();
            solicitud.close();

            if (notasArrayList.size() > 0 || pagosArrayList.size() > 0 || solicitudes.size() > 0) {
                requestAPIHelper.enviarPagos(pagosArrayList);
                requestAPIHelper.enviarNotas(notasArrayList);
                requestAPIHelper.enviarSolicitudes(solicitudes);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "Hubo un error al enviar los datos.";
        }
    }

    // Cargar datos.
    private void cargarPrestamos(String idPrestamos) {
        try {
            // Explicit garbage-collection requests bracket each download and write.
            System.gc();
            ArrayList<Prestamo> listPrestamos = requestAPIHelper.requestPrestamos(idPrestamos);
            if (listPrestamos.size() > 0 || !idPrestamos.isEmpty()) {
                PrestamosDataSource prestamosDataSource = new PrestamosDataSource(this);
                prestamosDataSource.open();
                if (idPrestamos.isEmpty()) {
                    prestamosDataSource.setPrestamos(listPrestamos);
                } else {
                    prestamosDataSource.setPrestamos(listPrestamos, idPrestamos);
                }
                prestamosDataSource.close();
                listPrestamos.clear();
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cargarCuotas(idPrestamos);
    }

    /**
     * Same pattern as loans, for installments: the id selects between a full and a single-loan
     * write. cargarPagos runs afterwards even if this step failed.
     */
    private void cargarCuotas(String idPrestamo) {
        try {
            ArrayList<Cuota_prestamo> listaCuotas = requestAPIHelper.requestCuotas_prestamos(idPrestamo);
            System.gc();
            if (listaCuotas.size() > 0 || !idPrestamo.isEmpty()) {
                Cuotas_prestamosDataSource cuotas_prestamosDataSource = new Cuotas_prestamosDataSource(this);
                cuotas_prestamosDataSource.open();
                if (idPrestamo.isEmpty()) {
                    cuotas_prestamosDataSource.setCuotas_prestamos(listaCuotas);
                } else {
                    cuotas_prestamosDataSource.setCuotas_prestamos(listaCuotas, idPrestamo);
                }
                cuotas_prestamosDataSource.close();
                listaCuotas.clear();
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cargarPagos();
    }

    /**
     * Downloads payments with no loan filter and writes them only when the result is non-null and
     * non-empty; exceptions are logged and dropped.
     */
    private void cargarPagos() {
        try {
            ArrayList<Pago_prestamo> list = requestAPIHelper.requestPagos_prestamos();
            System.gc();
            if (list != null && list.size() > 0) {
                Pagos_prestamosDataSource pagos_prestamosDataSource = new Pagos_prestamosDataSource(this);
                pagos_prestamosDataSource.open();
                pagos_prestamosDataSource.setPagos_prestamos(list);
                pagos_prestamosDataSource.close();
                list.clear();
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
