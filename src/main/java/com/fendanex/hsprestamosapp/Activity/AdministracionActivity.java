/*
 * Screen that downloads the selected data sets from the server into local tables and sends pending
 * payments, notes and loan requests back to it. Either button first goes through Autorizacion,
 * which picks a local or remote connection mode and stores it in the "Config" preferences.
 * EjecutarAutorizacion then asks the server for a result code, and the button id is passed along
 * this chain. Code 1 starts asyncCargarDatos or asyncEnviarDatos for that id. Buttons, progress
 * bar and status text are locked or shown during each phase and restored when it ends. The
 * ejecutandoProceso flag and the tasks' busy state keep the screen open while work runs.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fendanex.hsprestamosapp.DataSource.Tipo_notasDataSource;
import com.fendanex.hsprestamosapp.DataSource.TiposRegistrosDataSource;
import com.fendanex.hsprestamosapp.DataSource.UsuariosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.SolicitudPrestamo;
import com.fendanex.hsprestamosapp.Objetos.TipoRegistro;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks for both buttons itself, so onClick dispatches on the view id.
 */
public class AdministracionActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btActualizarDatos;
    private Button btEnviarDatos;
    /**
     * Each switch selects one data set to download. The load task unchecks a switch once its set
     * is stored, so the switches also show what is still pending.
     */
    private Switch sUsuarios;
    private Switch sDatosGenerales;
    private Switch sPrestamos;
    private Switch sNotas;
    private Switch sPagos;
    private Switch sCuotas;
    private ProgressBar pbCargando;
    /**
     * One helper instance serves the authorization call and every load and send step.
     */
    private RequestAPIHelper requestAPIHelper;
    private TextView tvConexion;
    /**
     * True from the moment Autorizacion passes the network check until the authorization task
     * finishes. It covers the time before either data task is busy, so MensajeClose can refuse to
     * close the screen.
     */
    private boolean ejecutandoProceso = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administracion);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.process);
        }
        pbCargando = (ProgressBar) findViewById(R.id.pbCargando);
        btActualizarDatos = (Button) findViewById(R.id.btActualizarDatos);
        btEnviarDatos = (Button) findViewById(R.id.btEnviarDatos);
        btActualizarDatos.setOnClickListener(this);
        btEnviarDatos.setOnClickListener(this);
        sUsuarios = (Switch) findViewById(R.id.sUsuarios);
        sDatosGenerales = (Switch) findViewById(R.id.sDatosGenerales);
        sPrestamos = (Switch) findViewById(R.id.sPrestamos);
        sNotas = (Switch) findViewById(R.id.sNotas);
        sPagos = (Switch) findViewById(R.id.sPagos);
        sCuotas = (Switch) findViewById(R.id.sCuotas);
        requestAPIHelper = new RequestAPIHelper(this);
        tvConexion = (TextView) findViewById(R.id.tvConexion);
        // Progress bar and status text stay hidden until a process starts.
        pbCargando.setVisibility(View.INVISIBLE);
        tvConexion.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btActualizarDatos:
                // At least one switch must be on. Otherwise the buttons and indicators are put
                // back to idle and no request is made.
                if (sUsuarios.isChecked() ||
                        sDatosGenerales.isChecked() ||
                        sPrestamos.isChecked() ||
                        sNotas.isChecked() ||
                        sPagos.isChecked() ||
                        sCuotas.isChecked()) {
                    tvConexion.setText("Cargando configuracion...");
                    Autorizacion(R.id.btActualizarDatos);

                } else {
                    Snackbar.make(btActualizarDatos, "Debe seleccionar al menos 1 opci\u00f3n para cargar.", Snackbar.LENGTH_SHORT).show();
                    btActualizarDatos.setEnabled(true);
                    btEnviarDatos.setEnabled(true);
                    pbCargando.setVisibility(View.INVISIBLE);
                    tvConexion.setVisibility(View.INVISIBLE);

                }
                break;
            case R.id.btEnviarDatos:
                // The pending rows are read here only to decide whether sending needs
                // authorization at all; enviarDatos reads them again afterwards. Each data source
                // is closed right after its read.
                PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(this);
                pagosEnvioDataSource.open();
                ArrayList<Pago> pagos = pagosEnvioDataSource.getPagosForEnvio();
                pagosEnvioDataSource.close();

                NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(this);
                notasEnvioDataSource.open();
                ArrayList<Nota> notas = notasEnvioDataSource.getNotasForEnvio();
                notasEnvioDataSource.close();

                SolicitudPrestamosDataSource solicitudPrestamosDataSource = new SolicitudPrestamosDataSource(this);
                solicitudPrestamosDataSource.open();
                ArrayList<SolicitudPrestamo> solicitudPrestamos = solicitudPrestamosDataSource.getSolicitudPrestamosForEnvio();
                solicitudPrestamosDataSource.close();
                // One non-empty list is enough. For example, 0 notes, 2 payments and 0 requests
                // still goes on to authorization.
                if (notas.size() > 0 || pagos.size() > 0 || solicitudPrestamos.size() > 0) {
                    tvConexion.setText("Cargando configuracion...");
                    Autorizacion(R.id.btEnviarDatos);
                } else {
                    Snackbar.make(btActualizarDatos, "No hay datos para enviar.", Snackbar.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * Called only from the authorization result for code 1 with the update button's id.
     */
    private void ActualizarDatos() {
        asyncCargarDatos.execute();
    }

    private void EnviarDatos() {
        asyncEnviarDatos.execute();
    }

    /**
     * Load task: runs the selected download steps in a fixed order and returns the text that
     * onPostExecute shows in a Snackbar.
     */
    AsyncThread<String, Integer, String> asyncCargarDatos = new AsyncThread<String, Integer, String>() {

        @Override
        protected String doInBackground(String... strings) {
            // Each cargar step returns "" on success or an error message. A non-empty message ends
            // the chain at once, so later steps are not run.
            String Mensage = "";
            // Progress values 1 to 6 map to the switches in onProgressUpdate. Example: with
            // Usuarios and Prestamos on and the loans request failing, progress 1 unchecks
            // Usuarios and Prestamos stays on. The loans message is returned, so a retry downloads
            // only the loans.
            if (sUsuarios.isChecked()) {
                Mensage = cargarUsuarios();
                if (Mensage.length() > 0)
                    return Mensage;
                else
                    publishProgress(1);
            }
            if (sDatosGenerales.isChecked()) {
                Mensage = cargarDatosGenerales();
                if (Mensage.length() > 0)
                    return Mensage;
                else
                    publishProgress(2);
            }
            if (sPrestamos.isChecked()) {
                Mensage = cargarPrestamos();
                if (Mensage.length() > 0)
                    return Mensage;
                else
                    publishProgress(3);
            }
            // The Notas switch covers two downloads, notes and then note types. It is cleared only
            // when both succeed.
            if (sNotas.isChecked()) {
                Mensage = cargarNotas();
                if (Mensage.length() > 0)
                    return Mensage;
                else {
                    Mensage = cargarTipo_notas();
                    if (Mensage.length() > 0)
                        return Mensage;
                    else
                        publishProgress(4);
                }
            }
            if (sPagos.isChecked()) {
                Mensage = cargarPagos();
                if (Mensage.length() > 0)
                    return Mensage;
                else
                    publishProgress(5);
            }
            if (sCuotas.isChecked()) {
                Mensage = cargarCuotas();
                if (Mensage.length() > 0)
                    return Mensage;
                else
                    publishProgress(6);
            }
            // Reached only when every selected step returned an empty message.
            return "Los datos han cargado correctamente.";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value is read. Each value matches the order of the steps in
            // doInBackground.
            switch (values[0]) {
                case 1:
                    sUsuarios.setChecked(false);
                    break;
                case 2:
                    sDatosGenerales.setChecked(false);
                    break;
                case 3:
                    sPrestamos.setChecked(false);
                    break;
                case 4:
                    sNotas.setChecked(false);
                    break;
                case 5:
                    sPagos.setChecked(false);
                    break;
                case 6:
                    sCuotas.setChecked(false);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons are locked so no second load or send starts while this one runs.
            btActualizarDatos.setEnabled(false);
            btEnviarDatos.setEnabled(false);
            pbCargando.setVisibility(View.VISIBLE);
            tvConexion.setVisibility(View.VISIBLE);
            tvConexion.setText("Cargando los datos...");
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Whether the chain succeeded or stopped on an error, the message is shown and the
            // buttons and indicators are reset. The status text goes back to its first prompt for
            // the next run.
            super.onPostExecute(resultado);
            Snackbar.make(btActualizarDatos, resultado, Snackbar.LENGTH_LONG).show();
            btActualizarDatos.setEnabled(true);
            btEnviarDatos.setEnabled(true);
            pbCargando.setVisibility(View.INVISIBLE);
            tvConexion.setVisibility(View.INVISIBLE);
            tvConexion.setText("Cargando configuracion...");
        }
    };

    /**
     * Send task: wraps enviarDatos and turns its empty-string success into a confirmation message.
     */
    AsyncThread<String, Integer, String> asyncEnviarDatos = new AsyncThread<String, Integer, String>() {

        @Override
        protected String doInBackground(String... strings) {
            String enviardatos = enviarDatos();
            if (enviardatos.length() > 0)
                return enviardatos;
            else
                return "Los datos se han enviado correctamente.";
        }

        @Override
        protected void onPreExecute() {
            // Unlike the load task, this does not make the status text visible. It stays as
            // Autorizacion left it.
            super.onPreExecute();
            btActualizarDatos.setEnabled(false);
            btEnviarDatos.setEnabled(false);
            pbCargando.setVisibility(View.VISIBLE);
            tvConexion.setText("Enviando los datos...");
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            Snackbar.make(btActualizarDatos, resultado, Snackbar.LENGTH_LONG).show();
            btActualizarDatos.setEnabled(true);
            btEnviarDatos.setEnabled(true);
            pbCargando.setVisibility(View.INVISIBLE);
            tvConexion.setVisibility(View.INVISIBLE);
            tvConexion.setText("Cargando configuracion...");
        }
    };

    /**
     * Downloads users and writes them with setUsuarios. It then refreshes the session kept in the
     * application object for the user now logged in, matched by the stored user name and password.
     * A null or empty response skips all of this and still counts as success; any exception
     * returns the users error message.
     */
    private String cargarUsuarios() {
        try {
            System.gc();
            ArrayList<Usuario> usuarios = requestAPIHelper.requestUsuarios();
            if (usuarios != null && usuarios.size() > 0) {
                UsuariosDataSource usuariosDataSource = new UsuariosDataSource(this);
                usuariosDataSource.open();
                usuariosDataSource.setUsuarios(usuarios);
                GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getApplicationContext();
                Usuario usuario = usuariosDataSource.getUsuario(globarVariableDatos.getUsuario(), globarVariableDatos.getClave());
                // When the stored credentials match a downloaded user, the session fields and
                // branch number come from that record.
                if (usuario != null) {
                    globarVariableDatos.setCodigo(usuario.getCodigo());
                    globarVariableDatos.setUsuario(usuario.getUsuario());
                    globarVariableDatos.setNombreUsuario(usuario.getNombre());
                    globarVariableDatos.setClave(usuario.getClave());
                    globarVariableDatos.setNumsuc(this, usuario.getSucursal());
                    globarVariableDatos.setIsAdmin(usuario.isAdmin());
                    globarVariableDatos.setUsuarioIniciado(usuario);
                } else {
                    try {
                        Usuario userconfing = UtilAyuda.getUsuarioConfiguracionDefault(this, globarVariableDatos.getUsuario(), globarVariableDatos.getClave());
                        if (userconfing != null) {
                            // A second data source is opened for the configuration lookup while
                            // the first one stays open until after this branch.
                            UsuariosDataSource usuariosDataSourceConfig = new UsuariosDataSource(this);
                            usuariosDataSourceConfig.open();
                            Usuario usuarioConfig = usuariosDataSourceConfig.getUsuarioConfig();
                            usuariosDataSourceConfig.close();
                            if (usuarioConfig != null) {
                                userconfing.setEmpresa(usuarioConfig.getEmpresa());
                                userconfing.setRnc(usuarioConfig.getRnc());
                                userconfing.setDireccion(usuarioConfig.getDireccion());
                                userconfing.setTelefono(usuarioConfig.getTelefono());
                                userconfing.setImprimirnota(usuarioConfig.isImprimirnota());
                                userconfing.setImprimirbalance(usuarioConfig.isImprimirbalance());
                                userconfing.setImprimirnotamovil(usuarioConfig.isImprimirnotamovil());
                                userconfing.setEnviardatosauto(usuarioConfig.isEnviardatosauto());
                                userconfing.setFormatorecibo(usuarioConfig.getFormatorecibo());
                                userconfing.setTelefono2(usuarioConfig.getTelefono2());
                                userconfing.setImprimir_capital(usuarioConfig.isImprimir_capital());
                                userconfing.setImprimir_interes(usuarioConfig.isImprimir_interes());
                                userconfing.setImprimir_comision(usuarioConfig.isImprimir_comision());
                                userconfing.setImprimir_seguros(usuarioConfig.isImprimir_seguros());
                                userconfing.setImprimir_mora(usuarioConfig.isImprimir_mora());
                                userconfing.setImprimir_cargo(usuarioConfig.isImprimir_cargo());
                                userconfing.setImprimir_cuotas_pagadas(usuarioConfig.isImprimir_cuotas_pagadas());
                                userconfing.setImprimir_cuotas_pendiente(usuarioConfig.isImprimir_cuotas_pendiente());
                                userconfing.setImprimir_cuotas_atraso(usuarioConfig.isImprimir_cuotas_atraso());
                                userconfing.setCobrador(usuarioConfig.getCobrador());
                            }
                            // The session is set from the fallback user even when no configuration
                            // user was found. In that case only the fallback's own values are
                            // used.
                            globarVariableDatos.setCodigo(userconfing.getCodigo());
                            globarVariableDatos.setUsuario(userconfing.getUsuario());
                            globarVariableDatos.setNombreUsuario(userconfing.getNombre());
                            globarVariableDatos.setClave(userconfing.getClave());
                            globarVariableDatos.setNumsuc(this, userconfing.getSucursal());
                            globarVariableDatos.setIsAdmin(userconfing.isAdmin());
                            globarVariableDatos.setUsuarioIniciado(userconfing);
                        }
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }
                // Closed only on the non-empty path, because it is opened only there.
                usuariosDataSource.close();
                usuarios.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar los Usuarios.";
        }
        return "";
    }

    /**
     * Follows the same pattern as the other cargar steps: request the data, write it only when the
     * list is non-empty, and return "" on success or a fixed message on any exception.
     */
    private String cargarDatosGenerales() {
        try {
            System.gc();

            ArrayList<TipoRegistro> tiposRegistros = requestAPIHelper.requestTiposRegistros();
            if (tiposRegistros != null && tiposRegistros.size() > 0) {
                TiposRegistrosDataSource tiposRegistrosDataSource = new TiposRegistrosDataSource(this);
                tiposRegistrosDataSource.open();
                tiposRegistrosDataSource.setTiposRegistros(tiposRegistros);
                tiposRegistrosDataSource.close();
                tiposRegistros.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar los Tipos de Registros.";
        }
        return "";
    }

    /**
     * Downloads loans and stores them with setPrestamos. The empty string is passed as is to
     * requestPrestamos.
     */
    private String cargarPrestamos() {
        try {
            System.gc();

            ArrayList<Prestamo> prestamos = requestAPIHelper.requestPrestamos("");
            if (prestamos != null && prestamos.size() > 0) {
                PrestamosDataSource prestamosDataSource = new PrestamosDataSource(this);
                prestamosDataSource.open();
                prestamosDataSource.setPrestamos(prestamos);
                prestamosDataSource.close();
                prestamos.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar los Pr\u00e9stamos.";
        }
        return "";
    }

    /**
     * Downloads notes. Within the Notas step it runs before cargarTipo_notas, and a failure here
     * skips the note types.
     */
    private String cargarNotas() {
        try {
            ArrayList<Nota> notas = requestAPIHelper.requestNotas();
            System.gc();
            if (notas != null && notas.size() > 0) {
                NotasDataSource notasDataSource = new NotasDataSource(this);
                notasDataSource.open();
                notasDataSource.setNotas(notas);
                notasDataSource.close();
                notas.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar las Notas.";
        }
        return "";
    }

    /**
     * Second half of the Notas step. A null or empty list writes nothing and still returns
     * success.
     */
    private String cargarTipo_notas() {
        try {
            ArrayList<Tipo_nota> tipo_notas = requestAPIHelper.requestTipo_notas();
            if (tipo_notas != null && tipo_notas.size() > 0) {
                Tipo_notasDataSource tipo_notasDataSource = new Tipo_notasDataSource(this);
                tipo_notasDataSource.open();
                tipo_notasDataSource.setTipo_notas(tipo_notas);
                tipo_notasDataSource.close();
                tipo_notas.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar los tipos de notas.";
        }
        return "";
    }

    /**
     * Downloads loan payments and stores them with setPagos_prestamos; its message is returned
     * under the Pagos switch.
     */
    private String cargarPagos() {
        try {
            ArrayList<Pago_prestamo> pago_prestamos = requestAPIHelper.requestPagos_prestamos();
            System.gc();
            if (pago_prestamos != null && pago_prestamos.size() > 0) {
                Pagos_prestamosDataSource pagos_prestamosDataSource = new Pagos_prestamosDataSource(this);
                pagos_prestamosDataSource.open();
                pagos_prestamosDataSource.setPagos_prestamos(pago_prestamos);
                pagos_prestamosDataSource.close();
                pago_prestamos.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar los Pagos.";
        }
        return "";
    }

    /**
     * Downloads loan installments with an empty-string argument and stores them with
     * setCuotas_prestamos.
     */
    private String cargarCuotas() {
        try {
            ArrayList<Cuota_prestamo> cuota_prestamos = requestAPIHelper.requestCuotas_prestamos("");
            System.gc();
            if (cuota_prestamos != null && cuota_prestamos.size() > 0) {
                Cuotas_prestamosDataSource cuotas_prestamosDataSource = new Cuotas_prestamosDataSource(this);
                cuotas_prestamosDataSource.open();
                cuotas_prestamosDataSource.setCuotas_prestamos(cuota_prestamos);
                cuotas_prestamosDataSource.close();
                cuota_prestamos.clear();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return "Se ha producido un error al cargar las Cuotas.";
        }
        return "";
    }

    /**
     * Sends pending payments, notes and loan requests, in that order. It returns "" on success,
     * "No hay datos para enviar." when all three lists are empty, or a generic error message on
     * any exception.
     */
    private String enviarDatos() {
        try {
            PagosEnvioDataSource pagosEnvioDataSource = new PagosEnvioDataSource(this);
            pagosEnvioDataSource.open();
            ArrayList<Pago> pagos = pagosEnvioDataSource.getPagosForEnvio();
            pagosEnvioDataSource.close();

            NotasEnvioDataSource notasEnvioDataSource = new NotasEnvioDataSource(this);
            notasEnvioDataSource.open();
            ArrayList<Nota> notas = notasEnvioDataSource.getNotasForEnvio();
            notasEnvioDataSource.close();

            SolicitudPrestamosDataSource solicitudPrestamosDataSource = new SolicitudPrestamosDataSource(this);
            solicitudPrestamosDataSource.open();
            ArrayList<SolicitudPrestamo> solicitudPrestamos = solicitudPrestamosDataSource.getSolicitudPrestamosForEnvio();
            solicitudPrestamosDataSource.close();

            // All three send calls run whenever any list has rows, so empty lists are passed as
            // well.
            if (notas.size() > 0 || pagos.size() > 0 || solicitudPrestamos.size() > 0) {


                // An exception in any send call skips the ones after it. For example, if sending
                // payments fails, notes and requests are not sent in this run.
                requestAPIHelper.enviarPagos(pagos);

                requestAPIHelper.enviarNotas(notas);

                requestAPIHelper.enviarSolicitudes(solicitudPrestamos);
            } else {
                return "No hay datos para enviar.";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "Hubo un error al enviar los datos.";
        }
        return "";
    }

    /**
     * Starts the authorization phase for the given button id by first choosing the connection
     * mode. The key "tipoconexionString" is set to 1 alongside the remote status text and to 0
     * alongside the local one.
     */
    private void Autorizacion(final int idButton) {

        // With no network the method returns before setting ejecutandoProceso or locking the
        // buttons, so the screen stays idle.
        if (!RedAyuda.getHaveNetworkConnection(this)) {
            Snackbar.make(btActualizarDatos, "No contiene una conexi\u00f3n disponible a internet.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Set before the buttons are locked, so the back guard already holds while the connection
        // is being chosen.
        this.ejecutandoProceso = true;
        final SharedPreferences configuraciones = getSharedPreferences("Config", MODE_PRIVATE);
        final SharedPreferences.Editor editor = configuraciones.edit();
        btActualizarDatos.setEnabled(false);
        btEnviarDatos.setEnabled(false);
        pbCargando.setVisibility(View.VISIBLE);
        tvConexion.setVisibility(View.VISIBLE);
        tvConexion.setText("Estableciendo la conexi\u00f3n...");

        // A mobile data connection always uses remote mode without probing.
        if (RedAyuda.getHaveNetworkMobile(this)) {

            tvConexion.setText("Conexi\u00f3n remota...");
            editor.putInt("tipoconexionString", 1).apply();
            this.EjecutarAutorizacion(idButton);

        } else {

            // On other networks the remote server is probed only when a remote URL is set and
            // differs, ignoring case, from the local one; ValidarConexion then calls back with the
            // chosen mode. Example: an empty remote URL, or one equal to the local URL except for
            // case, goes straight to local mode 0.
            String url = configuraciones.getString("etServerRemoto", "");
            if (url.length() > 0 && !url.equalsIgnoreCase(configuraciones.getString("etServerLocal", ""))) {

                RedAyuda.ValidarConexion(url, new RedAyuda.Valida() {
                    @Override
                    public String OnConexionLocal() {
                        tvConexion.setText("Conexi\u00f3n local...");
                        // The mode is stored before EjecutarAutorizacion runs.
                        editor.putInt("tipoconexionString", 0).apply();
                        AdministracionActivity.this.EjecutarAutorizacion(idButton);

                        return "";
                    }

                    @Override
                    public String OnConexionRemota() {
                        tvConexion.setText("Conexi\u00f3n remota...");
                        editor.putInt("tipoconexionString", 1).apply();
                        AdministracionActivity.this.EjecutarAutorizacion(idButton);

                        return "";
                    }
                });

            } else {
                editor.putInt("tipoconexionString", 0).apply();
                this.EjecutarAutorizacion(idButton);
            }
        }
    }

    /**
     * The up arrow goes through the same guard as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            MensajeClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        MensajeClose();
    }

    /**
     * Closes the screen only when neither data task is busy and no authorization is running.
     * Otherwise it shows a toast and stays open.
     */
    private void MensajeClose(){
        if (!asyncCargarDatos.isBusy() && !asyncEnviarDatos.isBusy() && !this.ejecutandoProceso) {
            // Calls the superclass back handling directly, because this class's onBackPressed
            // calls this method.
            super.onBackPressed();
        }else{
            Toast.makeText(this, "Hay un proceso activo, favor esperar que finalice.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the authorization request and acts on its code: 0 is a connection error with retry, 1
     * runs the button's task, 2 means the device is not authorized, and 3 deletes all local tables
     * and clears the config.
     */
    private void EjecutarAutorizacion(final int idButton) {
        AsyncThread<String, String, Integer> autorizacion = new AsyncThread<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                GlobarVariableDatos globar = (GlobarVariableDatos) getApplicationContext();
                try {
                    // Sends the device IMEI and the session user's code.
                    int resutado = requestAPIHelper.requestAutorizacion(globar.getImei(), globar.getCodigo());
                    // An admin session turns any returned code into 1, so admins go on even on 2
                    // or 3. An exception before this point still gives 0.
                    if (globar.getIsAmin())
                        return 1;
                    return resutado;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The countdown only updates the status text; it does not stop the request.
                countAtentificacion.start();
            }

            @Override
            protected void onPostExecute(Integer aBoolean) {
                super.onPostExecute(aBoolean);
                // Cleared before the result is handled, so from here on only the data tasks' busy
                // state keeps the screen open.
                ejecutandoProceso = false;
                countAtentificacion.cancel();
                switch (aBoolean) {
                    case 0:
                        pbCargando.setVisibility(View.INVISIBLE);
                        tvConexion.setVisibility(View.INVISIBLE);
                        btActualizarDatos.setEnabled(true);
                        btEnviarDatos.setEnabled(true);
                        Snackbar.make(btActualizarDatos, "Error de conexi\u00f3n, reintentar de nuevo.", Snackbar.LENGTH_LONG)
                                .setAction("REINTENTAR", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry restarts from Autorizacion, so the network
                                        // check and the choice of connection mode run again.
                                        Autorizacion(idButton);
                                    }
                                })
                                .setActionTextColor(getResources().getColor(android.R.color.white))
                                .show();
                        break;
                    case 1:
                        // For code 1 the indicators stay as they are, because the started task's
                        // onPreExecute and onPostExecute manage them.
                        switch (idButton) {
                            case R.id.btActualizarDatos:
                                ActualizarDatos();
                                break;
                            case R.id.btEnviarDatos:
                                EnviarDatos();
                                break;
                        }
                        break;
                    case 2:
                        new AlertDialog.Builder(AdministracionActivity.this)
                                .setTitle("Aviso")
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("Dispositivo no autorizado.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                        // Indicators are reset after the dialog is shown, and the dialog's OK
                        // button only dismisses it.
                        pbCargando.setVisibility(View.INVISIBLE);
                        tvConexion.setVisibility(View.INVISIBLE);
                        btActualizarDatos.setEnabled(true);
                        btEnviarDatos.setEnabled(true);
                        break;
                    case 3:
                        // Code 3 wipes the local database through deleteAllTable. Only when that
                        // reports success are all activities of the task finished and the "Config"
                        // preferences cleared. If it does not, nothing else happens and the
                        // buttons stay locked.
                        DataBaseSqliteSingleton dataBaseSqliteSingleton = DataBaseSqliteSingleton.getInstance(getApplicationContext());
                        if (dataBaseSqliteSingleton.deleteAllTable()) {
                            ActivityCompat.finishAffinity(AdministracionActivity.this);
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Config", MODE_PRIVATE).edit();
                            editor.clear();
                            editor.apply();
                        }
                        break;
                }
            }
        };
        autorizacion.execute();
    }

    /**
     * A 40.5-second countdown that ticks once a second. Integer division shows whole seconds, so a
     * tick with about 40400 ms left shows "Autentificando 40...".
     */
    CountDownTimer countAtentificacion = new CountDownTimer(40500, 1000) {
        @Override
        public void onTick(long millisUntilfinished) {
            tvConexion.setText("Autentificando " + millisUntilfinished / 1000 + "...");
        }

        // If the countdown runs out without being cancelled, the status text keeps the last tick's
        // value.
        @Override
        public void onFinish() {

        }
    };
}
