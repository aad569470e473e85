/*
 * Runs a loan-request form: one long scrolling screen of collapsible panels for the applicant,
 * work, guarantor, mortgage, vehicle and loan terms, whose input is copied field by field into the
 * single SolicitudPrestamo kept in solicitudPrestamo. Typed text reaches that object through the
 * activity's own afterTextChanged, which picks the target property by the focused view;
 * keyboard-less fields are edited through viewDatosDialog or a date picker, spinner choices arrive
 * through onItemSelected, and references are collected in a separate dialog into referencias. Any
 * text the code itself writes into a watched field is written with the watcher detached, so it is
 * not read back as typing. Saving expands the personal, loan and work panels, waits for the work
 * panel to report it opened, validates with isErrorCampo, inserts through
 * SolicitudPrestamosDataSource and resets the screen with nuevo.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListener;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.fendanex.hsprestamosapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.SolicitudPrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.TiposRegistrosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Referencia;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.R;
import com.fendanex.hsprestamosapp.View.SlidingTabLayotPager.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click, item-selection and text listener, so each handler is one switch
 * over view ids; adding a field means adding its id to the matching switch, and to campos in
 * isErrorCampo if it is required.
 */
public class SolicitudPrestamoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * The request being filled in. Every handler writes into this object, and nuevo replaces it
     * after a successful save, so a reference to it must not be kept across a save.
     */
    private SolicitudPrestamo solicitudPrestamo;
    private Spinner sSexo, sSexoGarante, sSector, sSectorHipotecario, sCargo, sCargoGarante, sFormaPago, sTipoPrestamo, sClasePrestamo, sTipoGarantia, sTipoVehiculo;
    private Spinner sCategoria, sCategoriaGarante;
    /**
     * Shows how many references referencias holds; it is refreshed only when the references dialog
     * is cancelled, and nuevo hides it and resets it to "0".
     */
    private BadgeView badgeReferencias;
    /**
     * Filled from the references dialog. The dialog's ArrayAdapter wraps this very list, so its
     * add and remove change it in place; salvar hands it to the request and nuevo swaps in a new
     * empty list.
     */
    private ArrayList<Referencia> referencias = new ArrayList<Referencia>();
    /**
     * Shared text for every required field or spinner found empty, in the form, in the references
     * dialog and in isErrorCampo.
     */
    String msgError = "Este campo es obligatorio.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitud_prestamo);
        // Changes the default locale for the whole process, not just this screen, so any later
        // default-locale formatting or parsing in the app follows English rules.
        Locale.setDefault(Locale.ENGLISH);
        // setEnviado(false) marks the new request as not yet sent; nuevo repeats these same two
        // steps.
        solicitudPrestamo = new SolicitudPrestamo();
        solicitudPrestamo.setEnviado(false);
        // Each section header button is handled in onClick, where it toggles its own panel and
        // flips its arrow icon.
        findViewById(R.id.btDatosPersonales).setOnClickListener(this);
        findViewById(R.id.btDatosTrabajo).setOnClickListener(this);
        findViewById(R.id.btDatosOtrosIngresos).setOnClickListener(this);
        findViewById(R.id.btDatosPropiedades).setOnClickListener(this);
        findViewById(R.id.btDatosPrestamo).setOnClickListener(this);
        findViewById(R.id.btDatosGarante).setOnClickListener(this);
        findViewById(R.id.btDatosTrabajoGarante).setOnClickListener(this);
        findViewById(R.id.btDatosOtrosIngresosGarante).setOnClickListener(this);
        findViewById(R.id.btDatosPropiedadesGarante).setOnClickListener(this);
        findViewById(R.id.btDatosHipotecario).setOnClickListener(this);
        findViewById(R.id.btDatosVehiculo).setOnClickListener(this);
        findViewById(R.id.btDatosReferencias).setOnClickListener(this);
        // The three guarantor sub-section buttons start hidden and are shown only while the
        // guarantor panel is open; the btDatosGarante case in onClick keeps them in step with it.
        findViewById(R.id.btDatosTrabajoGarante).setVisibility(View.GONE);
        findViewById(R.id.btDatosOtrosIngresosGarante).setVisibility(View.GONE);
        findViewById(R.id.btDatosPropiedadesGarante).setVisibility(View.GONE);
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresos)).setExpanded(false);
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedades)).setExpanded(false);
        findViewById(R.id.btSalir).setOnClickListener(this);
        findViewById(R.id.btSalvar).setOnClickListener(this);
        // Runs before the TYPE_NULL changes below, so the upper-case test in
        // asignarEventosEditText sees each field's input type from the layout; fields inside
        // collapsed panels are wired too.
        asignarEventosEditText((ViewGroup) findViewById(R.id.svSolicitud));
        // The spinners are cached in fields because nuevo reloads the same ones after a save.
        sSexo = (Spinner) findViewById(R.id.sSexo);
        sSexoGarante = (Spinner) findViewById(R.id.sSexoGarante);
        sSector = (Spinner) findViewById(R.id.sSector);
        sCargo = (Spinner) findViewById(R.id.sCargo);
        sCargoGarante = (Spinner) findViewById(R.id.sCargoGarante);
        sFormaPago = (Spinner) findViewById(R.id.sFormaPago);
        sTipoPrestamo = (Spinner) findViewById(R.id.sTipoPrestamo);
        sClasePrestamo = (Spinner) findViewById(R.id.sClasePrestamo);
        sTipoGarantia = (Spinner) findViewById(R.id.sTipoGarantia);
        sSectorHipotecario = (Spinner) findViewById(R.id.sSectorHipotecario);
        sTipoVehiculo = (Spinner) findViewById(R.id.sTipoVehiculo);
        sCategoria = (Spinner) findViewById(R.id.sCategoria);
        sCategoriaGarante = (Spinner) findViewById(R.id.sCategoriaGarante);
        // The badge is brought in front of neighbouring views and stays invisible until the
        // references dialog is cancelled with at least one reference.
        badgeReferencias = (BadgeView) findViewById(R.id.badgeReferencias);
        badgeReferencias.bringToFront();
        badgeReferencias.setVisibility(View.INVISIBLE);
        // Each spinner is filled from TiposRegistrosDataSource rows of one CLASE ordered by ORDEN,
        // with CODIGO and NOMBRE as the column arguments; the applicant and guarantor sex lists
        // share a class, as do the two position lists and the two category lists. nuevo repeats
        // these thirteen calls to reset them.
        UtilAyuda.CargarSpinner(sSexo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sSexoGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sSector, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SECTOR' ORDER BY ORDEN", "*", "DEFECTO");
        // Unlike the other twelve calls, the mortgage sector spinner gets an empty last argument
        // instead of "DEFECTO".
        UtilAyuda.CargarSpinner(sSectorHipotecario, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SECTOR' ORDER BY ORDEN", "*", "");
        UtilAyuda.CargarSpinner(sFormaPago, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'FP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoPrestamo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'TP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sClasePrestamo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoGarantia, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'GP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCargo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CT' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCargoGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CT' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoVehiculo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'TV' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCategoria, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CATEGORIA' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCategoriaGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CATEGORIA' ORDER BY ORDEN", "*", "DEFECTO");
        ((EditText) findViewById(R.id.etPropiedades)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etPropiedadesGarante)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etVehiculos)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etVehiculosGarante)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etDetalles)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etInmuebles)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etInmueblesGarante)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etDireccion)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etDireccionHipotecario)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etDireccionTrabajo)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etDireccionTrabajoGarante)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etNacimiento)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etNacimientoGarante)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etOtrosDetallesVehiculo)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etTotal)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etMontoCuota)).setInputType(InputType.TYPE_NULL);
        ((EditText) findViewById(R.id.etTasaInteres)).setInputType(InputType.TYPE_NULL);
        // The fields made TYPE_NULL above show no keyboard, so a click is how they are edited:
        // address and description fields open viewDatosDialog and the two birth-date fields open a
        // date picker. etTotal, etMontoCuota and etTasaInteres also lose their keyboard but get no
        // click handler, as the code fills them.
        findViewById(R.id.etPropiedades).setOnClickListener(this);
        findViewById(R.id.etPropiedadesGarante).setOnClickListener(this);
        findViewById(R.id.etVehiculos).setOnClickListener(this);
        findViewById(R.id.etVehiculosGarante).setOnClickListener(this);
        findViewById(R.id.etDetalles).setOnClickListener(this);
        findViewById(R.id.etInmuebles).setOnClickListener(this);
        findViewById(R.id.etInmueblesGarante).setOnClickListener(this);
        findViewById(R.id.etDireccion).setOnClickListener(this);
        findViewById(R.id.etDireccionHipotecario).setOnClickListener(this);
        findViewById(R.id.etDireccionTrabajo).setOnClickListener(this);
        findViewById(R.id.etDireccionTrabajoGarante).setOnClickListener(this);
        findViewById(R.id.etNacimiento).setOnClickListener(this);
        findViewById(R.id.etNacimientoGarante).setOnClickListener(this);
        findViewById(R.id.etOtrosDetallesVehiculo).setOnClickListener(this);
    }

    /**
     * Recursively visits every descendant of view. Each EditText gets this activity as
     * TextWatcher, and an AllCaps filter unless its input type equals TYPE_CLASS_NUMBER exactly; a
     * number field with extra flags, such as TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, fails
     * that equality and gets the filter too. setFilters replaces whatever filters the field
     * already had.
     */
    private void asignarEventosEditText(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof EditText) {
                EditText et = (EditText) v;
                et.addTextChangedListener(this);
                if (et.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                    et.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                }
            } else if (v instanceof ViewGroup)
                asignarEventosEditText((ViewGroup) v);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the same switch serves the save and exit buttons,
        // every panel header and the click-only fields.
        switch (v.getId()) {
            // Saving does not validate at once: expandirPanelRequeridos opens the personal, loan
            // and work panels and runs this callback only from the work panel's onOpened, so the
            // required fields in those panels are open when isErrorCampo marks them and scrolls to
            // the first one.
            case R.id.btSalvar:
                expandirPanelRequeridos(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        salvar();
                        // The returned value is discarded by expandirPanelRequeridos.
                        return false;
                    }
                });
                break;
            case R.id.btSalir:
                dialogClose();
                break;
            // Panel header: toggle the panel, then read isExpanded right after the toggle; false
            // gives the up arrow and true the down arrow at the button's right end. The other
            // panel header cases repeat this pattern.
            case R.id.btDatosPersonales:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosPersonales)).toggle();
                boolean expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosPersonales)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosTrabajo:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajo)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajo)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosOtrosIngresos:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresos)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresos)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosPropiedades:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedades)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedades)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosPrestamo:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosPrestamo)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosPrestamo)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            // The references header opens the references dialog instead of toggling a panel.
            case R.id.btDatosReferencias:
                agregarReferencias();
                break;
            // The guarantor header also drives its three sub-sections from the same expanded
            // value: read as false, the sub-section buttons appear and the work sub-panel opens;
            // read as true, the buttons hide and the work sub-panel closes. The other-income and
            // properties sub-panels are closed in both cases.
            case R.id.btDatosGarante:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosGarante)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosGarante)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                findViewById(R.id.btDatosTrabajoGarante).setVisibility(expanded ? View.GONE : View.VISIBLE);
                findViewById(R.id.btDatosOtrosIngresosGarante).setVisibility(expanded ? View.GONE : View.VISIBLE);
                findViewById(R.id.btDatosPropiedadesGarante).setVisibility(expanded ? View.GONE : View.VISIBLE);
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajoGarante)).setExpanded(!expanded);
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresosGarante)).setExpanded(false);
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedadesGarante)).setExpanded(false);
                break;
            case R.id.btDatosTrabajoGarante:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajoGarante)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajoGarante)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosOtrosIngresosGarante:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresosGarante)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosOtrosIngresosGarante)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosPropiedadesGarante:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedadesGarante)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosPropiedadesGarante)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosHipotecario:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosHipotecario)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosHipotecario)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            case R.id.btDatosVehiculo:
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosVehiculo)).toggle();
                expanded = ((ExpandableRelativeLayout) findViewById(R.id.eDatosVehiculo)).isExpanded();
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, !expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
                break;
            // Click-only text fields, all edited through the shared text dialog, which writes back
            // into the clicked field.
            case R.id.etPropiedades:
            case R.id.etPropiedadesGarante:
            case R.id.etVehiculos:
            case R.id.etVehiculosGarante:
            case R.id.etDetalles:
            case R.id.etInmuebles:
            case R.id.etInmueblesGarante:
            case R.id.etDireccion:
            case R.id.etDireccionHipotecario:
            case R.id.etDireccionTrabajo:
            case R.id.etDireccionTrabajoGarante:
            case R.id.etOtrosDetallesVehiculo:
                viewDatosDialog((EditText) v);
                break;
            // Birth dates are picked rather than typed. The picker opens on the date already in
            // the field, parsed with the dd/MM/yyyy pattern, or on today when the field is empty.
            case R.id.etNacimiento:
            case R.id.etNacimientoGarante:
                final EditText editText = (EditText) v;
                Date date = UtilAyuda.getDateToFormatSqlite(editText.getText().toString().isEmpty() ? new Date() : UtilAyuda.getStringToDate(editText.getText().toString(), "dd/MM/yyyy"));
                // calendar is final so the callback can reuse it: only year, month and day of
                // month are replaced, the rest of the starting time stays.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, as Calendar.MONTH is, so monthOfYear
                        // is stored without adjustment.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String fecha = UtilAyuda.getDateToString(calendar.getTime());
                        // The watcher is detached around setText so the focus-routed
                        // afterTextChanged does not also handle this write; the switch below
                        // stores the date in the request directly instead.
                        editText.removeTextChangedListener(SolicitudPrestamoActivity.this);
                        editText.setText(UtilAyuda.getFechaCorta(fecha));
                        editText.setError(null);
                        editText.addTextChangedListener(SolicitudPrestamoActivity.this);
                        switch (editText.getId()) {
                            case R.id.etNacimiento:
                                // The request keeps the date reformatted by getFechaSqliteFormat
                                // with the yyyyMMdd pattern, while the field shows the short form
                                // from getFechaCorta.
                                solicitudPrestamo.setNacimiento(UtilAyuda.getFechaSqliteFormat(fecha, "yyyyMMdd"));
                                break;
                            case R.id.etNacimientoGarante:
                                solicitudPrestamo.setNacimientoGarante(UtilAyuda.getFechaSqliteFormat(fecha, "yyyyMMdd"));
                                break;
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    /**
     * Opens the references dialog. Its list shows referencias through an ArrayAdapter, so added
     * and removed rows change the activity's list in place; the badge reads that list only when
     * the dialog is cancelled, which is also what the dialog's exit button does.
     */
    private void agregarReferencias() {
        LayoutInflater li = getLayoutInflater();
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.prompt_referencias, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // Two-line rows: the first line shows the reference's name and the second its getSolicitud
        // value, which btAgregar fills with the chosen relationship's NOMBRE. Row background and
        // both text colours come from UtilAyuda's activated-state helpers.
        final ArrayAdapter adapterReferencias = new ArrayAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, referencias) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundDrawable(UtilAyuda.getActivatedBackground(getContext(), android.R.attr.activatedBackgroundIndicator));
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                text1.setTextColor(UtilAyuda.getActivatedTextColor(getContext()));
                text2.setTextColor(UtilAyuda.getActivatedTextColor(getContext()));

                Referencia objeto = (Referencia) getItem(position);
                // With a null item the row's two texts are left as the reused view had them.
                if (objeto != null) {
                    text1.setText(objeto.getNombre());
                    text2.setText(objeto.getSolicitud());
                }

                return view;
            }
        };
        final EditText etNombreReferencias = (EditText) view.findViewById(R.id.etNombreReferencias);
        final EditText etApodoReferencias = (EditText) view.findViewById(R.id.etApodoReferencias);
        final EditText etTrabajoReferencias = (EditText) view.findViewById(R.id.etTrabajoReferencias);
        final EditText etTelefonoReferencias = (EditText) view.findViewById(R.id.etTelefonoReferencias);
        final EditText etDireccionReferencias = (EditText) view.findViewById(R.id.etDireccionReferencias);
        final Spinner spSexo = (Spinner) view.findViewById(R.id.sSexoReferecias);
        final Spinner spParentesco = (Spinner) view.findViewById(R.id.sParentesco);
        // Every reference text field, the phone included, gets only an AllCaps filter, which
        // replaces any filters it had from the layout.
        etNombreReferencias.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etApodoReferencias.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etTrabajoReferencias.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etTelefonoReferencias.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etDireccionReferencias.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The address is long text, so a click opens the shared text dialog; viewDatosDialog
        // copies its text back into this field and, for this id, stores nothing in the request.
        etDireccionReferencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDatosDialog(etDireccionReferencias);
            }
        });
        // Both reference spinners are loaded when the dialog opens and again after each added
        // reference.
        UtilAyuda.CargarSpinner(spSexo, this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(spParentesco, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'RP' ORDER BY ORDEN", "*", "DEFECTO");
        final ListView lvReferencias = (ListView) view.findViewById(R.id.lvReferencias);
        lvReferencias.setAdapter(adapterReferencias);
        // On every change the trimmed phone text is handed, with the field, to
        // UtilAyuda.formatTelefono.
        etTelefonoReferencias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                UtilAyuda.formatTelefono(etTelefonoReferencias, editable.toString().trim());
            }
        });
        view.findViewById(R.id.btAgregar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 or 1 leaves nothing past position 0, which the checks below treat
                // as no choice, so no reference could pass; the user is told to update the data in
                // administration instead.
                if (spSexo.getCount() == 0 || spSexo.getCount() == 1) {
                    Snackbar.make(etDireccionReferencias, "Debe actualizar los datos en Administración.", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Every check runs even after a failure, so all missing fields are marked in
                    // one tap.
                    boolean error = false;
                    if (etNombreReferencias.getText().toString().trim().isEmpty()) {
                        etNombreReferencias.setError(msgError);
                        error = true;
                    }
                    if (etApodoReferencias.getText().toString().trim().isEmpty()) {
                        etApodoReferencias.setError(msgError);
                        error = true;
                    }
                    if (etTrabajoReferencias.getText().toString().trim().isEmpty()) {
                        etTrabajoReferencias.setError(msgError);
                        error = true;
                    }
                    if (etTelefonoReferencias.getText().toString().trim().isEmpty()) {
                        etTelefonoReferencias.setError(msgError);
                        error = true;
                    }
                    if (etDireccionReferencias.getText().toString().trim().isEmpty()) {
                        etDireccionReferencias.setError(msgError);
                        error = true;
                    }
                    // Position 0 of a spinner counts as not chosen. The error is shown by writing
                    // the message in red into the selected row's view, which is cast to TextView.
                    if (spSexo.getSelectedItemPosition() == 0) {
                        TextView errorText = (TextView) spSexo.getSelectedView();
                        errorText.setError(msgError);
                        errorText.setTextColor(Color.RED);
                        errorText.setText(msgError);
                        error = true;
                    }
                    if (spParentesco.getSelectedItemPosition() == 0) {
                        TextView errorText = (TextView) spParentesco.getSelectedView();
                        errorText.setError(msgError);
                        errorText.setTextColor(Color.RED);
                        errorText.setText(msgError);
                        error = true;
                    }
                    // The keyboard is hidden whether or not the checks passed.
                    UtilAyuda.OcultarTeclado(etDireccionReferencias);
                    if (!error) {
                        Referencia referencia = new Referencia();
                        referencia.setNombre(etNombreReferencias.getText().toString().trim());
                        referencia.setApodo(etApodoReferencias.getText().toString().trim());
                        referencia.setTrabajo(etTrabajoReferencias.getText().toString().trim());
                        referencia.setTelefono(etTelefonoReferencias.getText().toString().trim());
                        referencia.setDireccion(etDireccionReferencias.getText().toString().trim());
                        // A cursor-backed spinner's selected item is its cursor moved to the
                        // chosen row, so _id is read from that row and stored as the code.
                        Cursor cursor = (Cursor) spSexo.getSelectedItem();
                        referencia.setSexo(cursor.getString(cursor.getColumnIndex("_id")));
                        // The cursor variable is reused for the relationship spinner, whose row
                        // supplies both the code and the NOMBRE text shown on the list's second
                        // line.
                        cursor = (Cursor) spParentesco.getSelectedItem();
                        referencia.setParentesco(cursor.getString(cursor.getColumnIndex("_id")));
                        referencia.setSolicitud(cursor.getString(cursor.getColumnIndex("NOMBRE")));
                        // add writes into referencias because the adapter wraps that list.
                        adapterReferencias.add(referencia);
                        adapterReferencias.notifyDataSetChanged();
                        // Reloading both spinners and blanking the five text fields readies the
                        // dialog for the next reference; the list keeps the rows already added.
                        UtilAyuda.CargarSpinner(spSexo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
                        UtilAyuda.CargarSpinner(spParentesco, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'RP' ORDER BY ORDEN", "*", "DEFECTO");
                        etNombreReferencias.setText("");
                        etApodoReferencias.setText("");
                        etTrabajoReferencias.setText("");
                        etTelefonoReferencias.setText("");
                        etDireccionReferencias.setText("");
                    }
                }
            }
        });
        // Removes the checked row. getCheckedItemPosition returns INVALID_POSITION, -1, when no
        // row is checked, and then a hint is shown instead.
        view.findViewById(R.id.btEliminar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvReferencias.getCheckedItemPosition() >= 0) {
                    Referencia referencia = (Referencia) adapterReferencias.getItem(lvReferencias.getCheckedItemPosition());
                    adapterReferencias.remove(referencia);
                    adapterReferencias.notifyDataSetChanged();
                    // Clears the check after removing, since later rows have moved up one position
                    // and the old index would point at a different reference.
                    lvReferencias.setItemChecked(ListView.INVALID_POSITION, false);
                } else {
                    Snackbar.make(v, "Debe seleccionar una de las referencias.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Runs on any cancel of the dialog, its exit button included: an empty list hides the
        // badge, otherwise it shows the count, so two references give "2".
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                badgeReferencias.setVisibility(referencias.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                badgeReferencias.setText(String.valueOf(referencias.size()));
            }
        });
        dialog.show();
    }

    /**
     * Edits a click-only field in a pop-up multi-line box. The target's text and hint are copied
     * in with the cursor placed at the end, and each change in the box is trimmed and written back
     * into the target and, for form fields, into the matching request property. The form watcher
     * is detached from the target for the dialog's lifetime so those writes are not routed a
     * second time, and reattached on cancel.
     */
    private void viewDatosDialog(final EditText editText) {
        editText.removeTextChangedListener(this);
        LayoutInflater li = getLayoutInflater();
        @SuppressLint("InflateParams") View view = li.inflate(R.layout.prompt_view_datos, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        ((EditText) view.findViewById(R.id.etDetalle)).setText(editText.getText());
        ((EditText) view.findViewById(R.id.etDetalle)).setHint(editText.getHint());
        ((EditText) view.findViewById(R.id.etDetalle)).setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((EditText) view.findViewById(R.id.etDetalle)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ((EditText) view.findViewById(R.id.etDetalle)).setSelection(((EditText) view.findViewById(R.id.etDetalle)).getText().length());
        ((EditText) view.findViewById(R.id.etDetalle)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears an error that isErrorCampo may have left on the target.
                editText.setError(null);
                // Maps the target's id to its request property; the same ids also appear in
                // afterTextChanged, which handles them only when their text changes while they
                // have focus and the watcher is attached.
                switch (editText.getId()) {
                    case R.id.etDetalles:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setDetallesHipotecario(editable.toString().trim());
                        break;
                    case R.id.etInmuebles:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setInmuebles(editable.toString().trim());
                        break;
                    case R.id.etInmueblesGarante:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setInmueblesGarante(editable.toString().trim());
                        break;
                    case R.id.etVehiculos:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setVehiculos(editable.toString().trim());
                        break;
                    case R.id.etVehiculosGarante:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setVehiculosGarante(editable.toString().trim());
                        break;
                    case R.id.etPropiedades:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setPropiedades(editable.toString().trim());
                        break;
                    case R.id.etPropiedadesGarante:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setPropiedadesGarante(editable.toString().trim());
                        break;
                    case R.id.etDireccion:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setDireccion(editable.toString().trim());
                        break;
                    case R.id.etDireccionHipotecario:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setDireccionHipotecario(editable.toString().trim());
                        break;
                    case R.id.etDireccionTrabajo:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setDireccionTrabajo(editable.toString().trim());
                        break;
                    case R.id.etDireccionTrabajoGarante:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setDireccionTrabajoGarante(editable.toString().trim());
                        break;
                    case R.id.etOtrosDetallesVehiculo:
                        editText.setText(editable.toString().trim());
                        solicitudPrestamo.setOtrosDetallesVehiculo(editable.toString().trim());
                        break;
                    // Reference addresses go to the field only; btAgregar reads them from there.
                    case R.id.etDireccionReferencias:
                        editText.setText(editable.toString().trim());
                        break;
                }
            }
        });
        // The exit button cancels the dialog, which runs the cancel listener below.
        view.findViewById(R.id.btSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The cancel listener is where the form watcher comes back; both the exit button and the
        // back key cancel the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (editText.getId() != R.id.etDireccionReferencias) // a reference field never had the form's watcher
                    editText.addTextChangedListener(SolicitudPrestamoActivity.this);
            }
        });
        // getWindow can return null, hence the check; when present, the keyboard is asked to show
        // as soon as the dialog opens.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Copies the chosen spinner row into the request, by spinner id; spinners not listed change
     * nothing. Every case except the payment form stores only the row's _id code.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        Cursor cursor;
        // Each case reads the current row of its adapter's cursor. CursorAdapter.getItem moves it
        // to the chosen row, wherever binding rows left it.
        adapterView.getItemAtPosition(position);
        switch (adapterView.getId()) {
            // The payment form also carries three rates, read from the TASA_INTERES, TASA_COMICION
            // and TASA_SEGURO columns. They are shown in the three rate fields with the watcher
            // detached, the interest field's error is cleared, and the installment is recalculated
            // from the new rates.
            case R.id.sFormaPago:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setFormaPago(cursor.getString(cursor.getColumnIndex("_id")));
                solicitudPrestamo.setTasaInteres(cursor.getDouble(cursor.getColumnIndex("TASA_INTERES")));
                solicitudPrestamo.setTasaComision(cursor.getDouble(cursor.getColumnIndex("TASA_COMICION")));
                solicitudPrestamo.setTasaSeguro(cursor.getDouble(cursor.getColumnIndex("TASA_SEGURO")));
                ((EditText) findViewById(R.id.etTasaInteres)).removeTextChangedListener(this);
                ((EditText) findViewById(R.id.etTasaInteres)).setText(String.valueOf(solicitudPrestamo.getTasaInteres()));
                ((EditText) findViewById(R.id.etTasaInteres)).addTextChangedListener(this);
                ((EditText) findViewById(R.id.etTasaInteres)).setError(null);
                ((EditText) findViewById(R.id.etTasaComision)).removeTextChangedListener(this);
                ((EditText) findViewById(R.id.etTasaComision)).setText(String.valueOf(solicitudPrestamo.getTasaComision()));
                ((EditText) findViewById(R.id.etTasaComision)).addTextChangedListener(this);
                ((EditText) findViewById(R.id.etTasaSeguro)).removeTextChangedListener(this);
                ((EditText) findViewById(R.id.etTasaSeguro)).setText(String.valueOf(solicitudPrestamo.getTasaSeguro()));
                ((EditText) findViewById(R.id.etTasaSeguro)).addTextChangedListener(this);
                calculoMontoCuota();
                break;
            case R.id.sSector:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setSector(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sSectorHipotecario:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setSectorHipotecario(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sClasePrestamo:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setClasePrestamo(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sTipoPrestamo:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setTipoPrestamo(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sTipoGarantia:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setTipoGarantia(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sCargo:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setCargoTrabajo(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sCargoGarante:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setCargoTrabajoGarante(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sSexo:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setSexo(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sSexoGarante:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setSexoGarante(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sTipoVehiculo:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setTipoVehiculo(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sCategoria:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setCategoria(cursor.getString(cursor.getColumnIndex("_id")));
                break;
            case R.id.sCategoriaGarante:
                cursor = ((SimpleCursorAdapter) adapterView.getAdapter()).getCursor();
                solicitudPrestamo.setCategoriaGarante(cursor.getString(cursor.getColumnIndex("_id")));
                break;
        }
    }

    /**
     * Nothing is stored when a spinner loses its selection; the request keeps the last code.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Back goes through the same confirmation as the exit button.
     */
    @Override
    public void onBackPressed() {
        dialogClose();
    }

    /**
     * Leaves at once when the request reports itself empty; otherwise asks before discarding it.
     * Leaving calls the inherited onBackPressed, and nothing is saved on either path.
     */
    private void dialogClose() {
        if (solicitudPrestamo.isEmpty()) {
            System.gc();
            super.onBackPressed();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("¿Desea cancelar la solicitud?")
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // SolicitudPrestamoActivity.super reaches the inherited onBackPressed
                            // from inside the anonymous listener; the overridden one would only
                            // call dialogClose and show this dialog again.
                            SolicitudPrestamoActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        // NO only lets the dialog close, keeping the form and the request as they
                        // are.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Of the three TextWatcher methods, only afterTextChanged does work for the form; this one and
     * onTextChanged are required by the interface and left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each case trims the text and stores it in the matching request property; the amount,
     * closing-cost, rate and installment-count cases also refresh derived fields.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Text changes are routed by the focused view, not by the Editable, because an Editable
        // does not say which field it belongs to. A setText on a field that does not have focus is
        // ignored here, and a setText on the focused field is handled as if the user typed it.
        // This is why programmatic writes elsewhere detach the watcher first.
        // A decimal point alone, the first key of ".5", has no value yet and is not stored.
        if (editable.toString().trim().equals(".")) return;
        // Only an EditText holding focus is routed, so a change while a spinner, button or nothing
        // has focus reaches no property.
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            switch (getCurrentFocus().getId()) {
                case R.id.etNombre:
                    solicitudPrestamo.setNombre(editable.toString().trim());
                    break;
                case R.id.etApodo:
                    solicitudPrestamo.setApodo(editable.toString().trim());
                    break;
                // Identity and phone fields go, with the field, through the UtilAyuda formatters,
                // and the request stores what the formatter returns rather than the raw text.
                case R.id.etCedula:
                    solicitudPrestamo.setCedula(UtilAyuda.formatCedula((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etCelular:
                    solicitudPrestamo.setCelular(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etTelefono:
                    solicitudPrestamo.setTelefono(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etPasaporte:
                    solicitudPrestamo.setPasaporte(editable.toString().trim());
                    break;
                case R.id.etEstadoCivil:
                    solicitudPrestamo.setEstadoCivil(editable.toString().trim());
                    break;

                case R.id.etEmpresa:
                    solicitudPrestamo.setEmpresaTrabajo(editable.toString().trim());
                    break;
                case R.id.etTelefonoTrabajo:
                    solicitudPrestamo.setTelefonoTrabajo(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                // Integer fields use Integer.parseInt and money fields Double.parseDouble, with
                // empty text read as "0"; clearing a salary field, for example, sets the salary to
                // 0 rather than keeping the old value.
                case R.id.etTiempo:
                    solicitudPrestamo.setTiempoTrabajo(Integer.parseInt(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etMontoIngreso:
                    solicitudPrestamo.setMontoIngreso(Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etOrigen:
                    solicitudPrestamo.setOrigenIngreso(editable.toString().trim());
                    break;
                case R.id.etSueldo:
                    solicitudPrestamo.setSueldoTrabajo(Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etDireccionTrabajo:
                    solicitudPrestamo.setDireccionTrabajo(editable.toString().trim());
                    break;

                // A new loan amount drives a chain: the closing cost is looked up for that amount
                // through TiposRegistrosDataSource, opened with the application object, and shown
                // in etGastoCierre with the watcher detached; then total = amount + closing cost
                // is shown in etTotal and the installment recalculated. For example 10000 with a
                // looked-up cost of 500 gives a total of 10500.
                case R.id.etMontoPrestamo:
                    double montoPrestamo = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setMontoPrestamo(montoPrestamo);
                    TiposRegistrosDataSource dataSource = new TiposRegistrosDataSource(getGlobarVariableDatos());
                    dataSource.open();
                    solicitudPrestamo.setGastoCierre(dataSource.getMontoGastoCierre(montoPrestamo));
                    ((EditText) findViewById(R.id.etGastoCierre)).removeTextChangedListener(this);
                    ((EditText) findViewById(R.id.etGastoCierre)).setText(String.valueOf(solicitudPrestamo.getGastoCierre()));
                    ((EditText) findViewById(R.id.etGastoCierre)).setError(null);
                    ((EditText) findViewById(R.id.etGastoCierre)).addTextChangedListener(this);
                    dataSource.close();
                    solicitudPrestamo.setTotal(solicitudPrestamo.getMontoPrestamo() + solicitudPrestamo.getGastoCierre());
                    ((EditText) findViewById(R.id.etTotal)).removeTextChangedListener(this);
                    ((EditText) findViewById(R.id.etTotal)).setText(UtilAyuda.getFormattedNumber(solicitudPrestamo.getMontoPrestamo() + solicitudPrestamo.getGastoCierre()));
                    ((EditText) findViewById(R.id.etTotal)).addTextChangedListener(this);
                    calculoMontoCuota();
                    break;
                // A typed closing cost replaces the looked-up one until the amount changes again;
                // the total and installment follow it the same way.
                case R.id.etGastoCierre:
                    double gastoCierre = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setGastoCierre(gastoCierre);
                    solicitudPrestamo.setTotal(solicitudPrestamo.getMontoPrestamo() + solicitudPrestamo.getGastoCierre());
                    ((EditText) findViewById(R.id.etTotal)).removeTextChangedListener(this);
                    ((EditText) findViewById(R.id.etTotal)).setText(UtilAyuda.getFormattedNumber(solicitudPrestamo.getMontoPrestamo() + solicitudPrestamo.getGastoCierre()));
                    ((EditText) findViewById(R.id.etTotal)).addTextChangedListener(this);
                    calculoMontoCuota();
                    break;
                // Each rate change recalculates the installment, which uses the sum of all three
                // rates.
                case R.id.etTasaInteres:
                    double tasaInteres = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setTasaInteres(tasaInteres);
                    calculoMontoCuota();
                    break;
                case R.id.etTasaComision:
                    double tasaComision = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setTasaComision(tasaComision);
                    calculoMontoCuota();
                    break;
                case R.id.etTasaSeguro:
                    double tasaSeguro = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setTasaSeguro(tasaSeguro);
                    calculoMontoCuota();
                    break;
                case R.id.etFinalidad:
                    solicitudPrestamo.setFinalidad(editable.toString().trim());
                    break;
                // etTotal has no keyboard. The amount and closing cost cases above set the total
                // and write it with the watcher detached, so this case runs only when the user
                // types into it while it has focus.
                case R.id.etTotal:
                    double total = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setTotal(total);
                    break;

                // The installment count is parsed as an integer; a count of 0 makes
                // calculoMontoCuota show 0.
                case R.id.etCuotas:
                    int cuotas = Integer.parseInt(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setCuotas(cuotas);
                    calculoMontoCuota();
                    break;
                // A typed installment amount is stored as is, and is overwritten the next time
                // calculoMontoCuota runs.
                case R.id.etMontoCuota:
                    double montoCuota = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setMontoCuotas(montoCuota);
                    break;
                // Cases for click-only fields; they are reached only when such a field has focus
                // while its text changes with the watcher attached, for example when nuevo blanks
                // the form.
                case R.id.etPropiedades:
                    solicitudPrestamo.setPropiedades(editable.toString().trim());
                    break;
                case R.id.etVehiculos:
                    solicitudPrestamo.setVehiculos(editable.toString().trim());
                    break;
                case R.id.etDetalles:
                    solicitudPrestamo.setDetallesHipotecario(editable.toString().trim());
                    break;
                case R.id.etDireccion:
                    solicitudPrestamo.setDireccion(editable.toString().trim());
                    break;
                case R.id.etInmuebles:
                    solicitudPrestamo.setInmuebles(editable.toString().trim());
                    break;

                case R.id.etNombreGarante:
                    solicitudPrestamo.setNombreGarante(editable.toString().trim());
                    break;
                case R.id.etApodoGarante:
                    solicitudPrestamo.setApodoGarante(editable.toString().trim());
                    break;
                case R.id.etCedulaGarante:
                    solicitudPrestamo.setCedulaGarante(UtilAyuda.formatCedula((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etCelularGarante:
                    solicitudPrestamo.setCelularGarante(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etTelefonoGarante:
                    solicitudPrestamo.setTelefonoGarante(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etPasaporteGarante:
                    solicitudPrestamo.setPasaporteGarante(editable.toString().trim());
                    break;
                case R.id.etEmpresaGarante:
                    solicitudPrestamo.setEmpresaTrabajoGarante(editable.toString().trim());
                    break;
                case R.id.etTelefonoTrabajoGarante:
                    solicitudPrestamo.setTelefonoTrabajoGarante(UtilAyuda.formatTelefono((EditText) getCurrentFocus(), editable.toString().trim()));
                    break;
                case R.id.etTiempoGarante:
                    solicitudPrestamo.setTiempoTrabajoGarante(Integer.parseInt(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etMontoIngresoGarante:
                    solicitudPrestamo.setMontoIngresoGarante(Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etOrigenGarante:
                    solicitudPrestamo.setOrigenIngresoGarante(editable.toString().trim());
                    break;
                case R.id.etSueldoGarante:
                    solicitudPrestamo.setSueldoTrabajoGarante(Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0"));
                    break;
                case R.id.etPropiedadesGarante:
                    solicitudPrestamo.setPropiedadesGarante(editable.toString().trim());
                    break;
                case R.id.etVehiculosGarante:
                    solicitudPrestamo.setVehiculosGarante(editable.toString().trim());
                    break;
                case R.id.etInmueblesGarante:
                    solicitudPrestamo.setInmueblesGarante(editable.toString().trim());
                    break;
                case R.id.etDireccionTrabajoGarante:
                    solicitudPrestamo.setDireccionTrabajoGarante(editable.toString().trim());
                    break;

                // Both approximate values are stored as doubles, empty text as 0.
                case R.id.etValorAproximado:
                    double valor = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setValorAproxHipotecario(valor);
                    break;
                case R.id.etValorAproximadoVehiculo:
                    valor = Double.parseDouble(!editable.toString().trim().isEmpty() ? editable.toString().trim() : "0");
                    solicitudPrestamo.setValorAproxVehiculo(valor);
                    break;
                case R.id.etMarca:
                    solicitudPrestamo.setMarcaVehiculo(editable.toString().trim());
                    break;
                case R.id.etColor:
                    solicitudPrestamo.setColorVehiculo(editable.toString().trim());
                    break;
                // The vehicle year is stored as text, not parsed.
                case R.id.etAno:
                    solicitudPrestamo.setAnoVehiculo(editable.toString().trim());
                    break;
                case R.id.etDireccionHipotecario:
                    solicitudPrestamo.setDireccionHipotecario(editable.toString().trim());
                    break;
            }
        }
    }

    /**
     * Checks the fields of campos in order, marks each failure on the field itself and returns
     * true if any failed. Every field is checked even after a failure. Guarantor, mortgage and
     * vehicle fields are required only while their panel is expanded; when collapsed their earlier
     * marks are cleared instead.
     */
    private boolean isErrorCampo() {
        getWindow().getDecorView().requestFocus();
        // Each id names either an EditText or a Spinner; a view that is neither would be passed
        // over without a check.
        int[] campos = new int[]{
                R.id.etCedula, R.id.etNombre, R.id.sSexo, R.id.etNacimiento, R.id.etEstadoCivil, R.id.sCategoria,
                R.id.etTelefono, R.id.etCelular, R.id.sSector, R.id.etDireccion,
                R.id.sFormaPago, R.id.sTipoPrestamo, R.id.sClasePrestamo, R.id.sTipoGarantia, R.id.etFinalidad, R.id.etMontoPrestamo,
                R.id.etGastoCierre, R.id.etTasaInteres, R.id.etCuotas, R.id.etEmpresa,
                R.id.etCedulaGarante, R.id.etNombreGarante, R.id.sSexoGarante, R.id.etNacimientoGarante, R.id.sCategoriaGarante, R.id.etTelefonoGarante,
                R.id.etEmpresaGarante, R.id.etDetalles, R.id.etDireccionHipotecario, R.id.sSectorHipotecario, R.id.etValorAproximado,
                R.id.etMarca, R.id.etColor, R.id.etAno, R.id.sTipoVehiculo
        };
        boolean error = false;
        View focus = null;
        for (int id : campos) {
            View campo = findViewById(id);
            if (campo instanceof EditText) {
                EditText editText = (EditText) campo;
                switch (editText.getId()) {
                    case R.id.etMontoPrestamo:
                    case R.id.etGastoCierre:
                    case R.id.etCuotas:
                        // etCuotas is parsed as a double here as well, so for all three fields
                        // only a value greater than 0 passes. The leading "0" reads an empty field
                        // or a decimal point alone as 0.
                        double valor = Double.parseDouble("0" + editText.getText().toString().trim());
                        if (valor <= 0) {
                            editText.setError(msgError);
                            error = true;
                        }
                        break;
                    // Optional section: while the vehicle panel is collapsed the field's old error
                    // is cleared and it is not checked; the guarantor and mortgage cases below
                    // follow the same rule with their own panels.
                    case R.id.etMarca:
                    case R.id.etColor:
                    case R.id.etAno:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosVehiculo)).isExpanded()) {
                            editText.setError(null);
                            break;
                        }
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        }
                        break;
                    case R.id.etNombreGarante:
                    case R.id.etNacimientoGarante:
                    case R.id.etTelefonoGarante:
                    case R.id.etEmpresaGarante:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosGarante)).isExpanded()) {
                            editText.setError(null);
                            break;
                        }
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        }
                        break;
                    case R.id.etDetalles:
                    case R.id.etDireccionHipotecario:
                    case R.id.etValorAproximado:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosHipotecario)).isExpanded()) {
                            editText.setError(null);
                            break;
                        }
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        }
                        break;
                    // A non-empty cédula must be at least 13 characters after trimming; shorter
                    // text gets its own message instead of the shared one.
                    case R.id.etCedula:
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        } else if (editText.getText().toString().trim().length() < 13) {
                            editText.setError("La cédula está incompleta.");
                            error = true;
                        }
                        break;
                    case R.id.etCedulaGarante:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosGarante)).isExpanded()) {
                            editText.setError(null);
                            break;
                        }
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        } else if (editText.getText().toString().trim().length() < 13) {
                            editText.setError("La cédula está incompleta.");
                            error = true;
                        }
                        break;
                    case R.id.etTasaInteres:
                        // The interest rate must be greater than 0 and at most 100. As above, the
                        // leading "0" reads an empty field or a decimal point alone as 0.
                        valor = Double.parseDouble("0" + editText.getText().toString().trim());
                        if (valor <= 0) {
                            editText.setError(msgError);
                            error = true;
                        } else if (valor > 100) {
                            editText.setError("No puede ser mayor al 100%.");
                            error = true;
                        }
                        break;
                    // Any other listed EditText, such as etNombre or etFinalidad, only has to be
                    // non-blank.
                    default:
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(msgError);
                            error = true;
                        }
                        break;
                }
            } else if (campo instanceof Spinner) {
                Spinner spinner = (Spinner) campo;
                switch (spinner.getId()) {
                    // Spinners in a collapsed section have their selected row reset to black
                    // "Seleccionar" text with no error, undoing a red mark from an earlier save;
                    // the null check covers a spinner with no selected view.
                    case R.id.sSexoGarante:
                    case R.id.sCategoriaGarante:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosGarante)).isExpanded()) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            if (errorText != null) {
                                errorText.setError(null);
                                errorText.setTextColor(Color.BLACK);
                                errorText.setText("Seleccionar");
                            }
                            break;
                        }
                        if (spinner.getSelectedItemPosition() == 0) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            errorText.setError(msgError);
                            errorText.setTextColor(Color.RED);
                            errorText.setText(msgError);
                            error = true;
                        }
                        break;
                    case R.id.sTipoVehiculo:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosVehiculo)).isExpanded()) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            if (errorText != null) {
                                errorText.setError(null);
                                errorText.setTextColor(Color.BLACK);
                                errorText.setText("Seleccionar");
                            }
                            break;
                        }
                        if (spinner.getSelectedItemPosition() == 0) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            errorText.setError(msgError);
                            errorText.setTextColor(Color.RED);
                            errorText.setText(msgError);
                            error = true;
                        }
                        break;
                    case R.id.sSectorHipotecario:
                        if (!((ExpandableLayout) findViewById(R.id.eDatosHipotecario)).isExpanded()) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            if (errorText != null) {
                                errorText.setError(null);
                                errorText.setTextColor(Color.BLACK);
                                errorText.setText("Seleccionar");
                            }
                            break;
                        }
                        if (spinner.getSelectedItemPosition() == 0) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            errorText.setError(msgError);
                            errorText.setTextColor(Color.RED);
                            errorText.setText(msgError);
                            error = true;
                        }
                        break;
                    // Always-required spinners fail while at position 0.
                    default:
                        if (spinner.getSelectedItemPosition() == 0) {
                            TextView errorText = (TextView) spinner.getSelectedView();
                            errorText.setError(msgError);
                            errorText.setTextColor(Color.RED);
                            errorText.setText(msgError);
                            error = true;
                        }
                        break;
                }
            }
            // error only ever turns true, so focus is the first field at which it did and never
            // changes afterwards; if etNombre and sCategoria both fail, the scroll goes to
            // etNombre.
            if (focus == null && error)
                focus = campo;
        }
        // Scrolls the form to the first failing field with UtilAyuda.setScrollToView, passing 1000
        // as its last argument.
        if (focus != null)
            UtilAyuda.setScrollToView((ViewGroup) findViewById(R.id.svSolicitud), focus, 1000);
        return error;
    }

    // Cuota fija: monto * i * (1 + i)^n / ((1 + i)^n - 1)
    private void calculoMontoCuota() {
        // The rate i is the sum of the three rates as a fraction: interest 1.5, commission 0.3 and
        // insurance 0.2 give (1.5 + 0.3 + 0.2) / 100 = 0.02.
        double tasaInteresMensual = (solicitudPrestamo.getTasaInteres()
                + solicitudPrestamo.getTasaComision()
                + solicitudPrestamo.getTasaSeguro()) / 100;
        // The financed base is loan amount plus closing cost taken from the request, not the text
        // of etTotal; 10000 * 0.02 gives 200.
        double montoInteres = (solicitudPrestamo.getMontoPrestamo() + solicitudPrestamo.getGastoCierre()) * tasaInteresMensual;
        // With 12 installments, 1.02^12 is about 1.26824, so the installment is 200 * 1.26824 /
        // 0.26824, about 945.60.
        double montoCuota = montoInteres * (Math.pow(1 + tasaInteresMensual, solicitudPrestamo.getCuotas())) / (Math.pow(1 + tasaInteresMensual, solicitudPrestamo.getCuotas()) - 1);
        // Zero installments make the denominator 0 and the result infinite, and a zero rate gives
        // 0 / 0, NaN; both are shown as 0.
        montoCuota = Double.isInfinite(montoCuota) || Double.isNaN(montoCuota) ? 0 : montoCuota;
        // Rounds to whole units with %.0f, which rounds half up, so 945.60 becomes 946; the
        // English locale keeps the text in a form Double.parseDouble reads back.
        montoCuota = Double.parseDouble(String.format(Locale.ENGLISH, "%.0f", montoCuota));
        // Stores the rounded value, then shows it formatted in etMontoCuota with the watcher
        // detached so the display does not come back through afterTextChanged.
        solicitudPrestamo.setMontoCuotas(montoCuota);
        ((EditText) findViewById(R.id.etMontoCuota)).removeTextChangedListener(this);
        ((EditText) findViewById(R.id.etMontoCuota)).setText(UtilAyuda.getFormattedNumber(montoCuota));
        ((EditText) findViewById(R.id.etMontoCuota)).addTextChangedListener(this);
    }

    /**
     * Runs once the required panels are open. An empty sex spinner stops the save with a message
     * pointing to the administration data; a failed validation stops without a message, leaving
     * the marks and scroll from isErrorCampo.
     */
    private void salvar() {
        if (((Spinner) findViewById(R.id.sSexo)).getCount() == 0) {
            Snackbar.make(findViewById(R.id.btSalvar), "Debe actualizar los datos en administración.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (isErrorCampo())
            return;
        // Just before insert the request is stamped with the code from the application's
        // GlobarVariableDatos, the date from UtilAyuda.getFechaSQLITE, the title switch state and
        // the current references list.
        solicitudPrestamo.setUsuario(getGlobarVariableDatos().getCodigo());
        solicitudPrestamo.setFecha(UtilAyuda.getFechaSQLITE());
        solicitudPrestamo.setTieneTituloHipotecario(((Switch) findViewById(R.id.sTieneTitulo)).isChecked());
        solicitudPrestamo.setReferencias(referencias);
        // The data source is opened only around the insert and closed right after, whatever the
        // result.
        SolicitudPrestamosDataSource dataSource = new SolicitudPrestamosDataSource(this);
        dataSource.open();
        // The field is what gets inserted, and a null result means the insert failed.
        SolicitudPrestamo solicitudGuardada = dataSource.insertarSolicitudPrestamo(solicitudPrestamo);
        dataSource.close();
        // On failure the form and request stay as they are; on success nuevo clears both for a new
        // request.
        if (solicitudGuardada == null) {
            Snackbar.make(findViewById(R.id.btSalvar), "Error realizando la solicitud.", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(findViewById(R.id.btSalvar), "Solicitud realizada con éxito.", Snackbar.LENGTH_SHORT).show();
            nuevo();
        }
    }

    /**
     * Sets a listener on the work panel, then expands the personal, loan and work panels;
     * callOpenFinish runs later from the work panel's onOpened, not from this method, and only
     * that panel's opening triggers it.
     */
    private void expandirPanelRequeridos(final Handler.Callback callOpenFinish) {
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajo)).setListener(new ExpandableLayoutListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {

            }

            @Override
            public void onPreOpen() {

            }

            @Override
            public void onPreClose() {

            }

            // The listener is removed before the callback runs, so it fires once per save tap.
            @Override
            public void onOpened() {
                // Heard once: opening the panel later with its own button does not save again.
                ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajo)).setListener(null);
                // The callback receives no message; salvar needs none.
                callOpenFinish.handleMessage(null);
            }

            @Override
            public void onClosed() {

            }
        });
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosPersonales)).expand();
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosPrestamo)).expand();
        ((ExpandableRelativeLayout) findViewById(R.id.eDatosTrabajo)).expand();
    }

    /**
     * Recursively blanks every EditText under view. Watchers stay attached, so a field holding
     * focus passes its empty text through afterTextChanged, which stores empty text or 0 in the
     * request.
     */
    private void asignarEmptyEditText(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof EditText) {
                ((EditText) v).setText("");
            } else if (v instanceof ViewGroup)
                asignarEmptyEditText((ViewGroup) v);
        }
    }

    /**
     * Starts a fresh request after a successful save: the spinners are reloaded, every field
     * blanked, the title switch turned off, the badge reset and the form scrolled to the top over
     * 1000 as UtilAyuda.setScrollToY's last argument.
     */
    private void nuevo() {
        // The request and the reference list are replaced first, so any value routed through
        // afterTextChanged while the fields are blanked lands in the new request, and the next
        // references dialog wraps the new empty list.
        solicitudPrestamo = new SolicitudPrestamo();
        solicitudPrestamo.setEnviado(false);
        referencias = new ArrayList<Referencia>();
        UtilAyuda.CargarSpinner(sSexo, this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sSexoGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SEXO' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sSector, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SECTOR' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sSectorHipotecario, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'SECTOR' ORDER BY ORDEN", "*", "");
        UtilAyuda.CargarSpinner(sFormaPago, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'FP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoPrestamo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'TP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sClasePrestamo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoGarantia, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'GP' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCargo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CT' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCargoGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CT' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sTipoVehiculo, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'TV' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCategoria, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CATEGORIA' ORDER BY ORDEN", "*", "DEFECTO");
        UtilAyuda.CargarSpinner(sCategoriaGarante, SolicitudPrestamoActivity.this, new TiposRegistrosDataSource(SolicitudPrestamoActivity.this), "CODIGO", "NOMBRE", "CLASE = 'CATEGORIA' ORDER BY ORDEN", "*", "DEFECTO");
        // Blanking happens after the spinners reload, so every field and list is empty when the
        // scroll starts.
        asignarEmptyEditText((ViewGroup) findViewById(R.id.svSolicitud));
        ((Switch) findViewById(R.id.sTieneTitulo)).setChecked(false);
        badgeReferencias.setVisibility(View.INVISIBLE);
        badgeReferencias.setText("0");
        UtilAyuda.setScrollToY((ViewGroup) findViewById(R.id.svSolicitud), 0, 1000);
        System.gc();
    }

    /**
     * Casts the application context, so the app's Application class must be GlobarVariableDatos;
     * salvar and the closing-cost lookup in afterTextChanged both rely on this.
     */
    public GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) getApplicationContext();
    }
}
