/*
 * Admin screen that downloads reference data from a remote API into local SQLite tables, and
 * uploads locally recorded payments and notes, after the device passes an authorization check.
 * Each button goes first to Autorizacion, which checks the network and picks a local or remote
 * connection type saved in the "Config" preferences. It then calls EjecutarAutorizacion, whose
 * result code starts asyncCargarDatos or asyncEnviarDatos, shows an error, or wipes the database.
 * The task fields, the ejecutandoProceso flag and the shared views are read together by
 * MensajeClose, which blocks leaving the screen while any step is running.
 */
package com.fendanex.hsprestamosapp.Activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.fendanex.hsprestamosapp.DataSource.Cuotas_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasDataSource;
import com.fendanex.hsprestamosapp.DataSource.NotasEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.Pagos_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.Tipo_notasDataSource;
import com.fendanex.hsprestamosapp.DataSource.UsuariosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Nota;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Pago_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Tipo_nota;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

import java.util.ArrayList;

/**
 * Handles clicks for both action buttons itself; onCreate registers this activity as their
 * listener, so onClick routes them by view id.
 */
public class AdministracionActivity_old extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar pbCargando;
    private Button btActualizarDatos;
    private Button btEnviarDatos;
    /**
     * One switch per data group to download; the loader reads them to choose which groups to fetch
     * and turns each one off once its group is stored.
     */
    private Switch sUsuarios, sPrestamos, sNotas, sPagos, sCuotas;
    private RequestAPIHelper requestAPIHelper;
    /**
     * True from the moment Autorizacion passes its network check until the authorization task's
     * onPostExecute, so MensajeClose can also block leaving during authorization, before either
     * data task is busy.
     */
    private boolean ejecutandoProceso=false;
    private TextView tvConexion;
    /**
     * Download task. The order of work here is users, loans, notes with note types, payments, then
     * installments, each gated by its switch. The first step that returns a non-empty message ends
     * the run with that message as the result.
     */
    AsyncThread<String, Integer, String> asyncCargarDatos = new AsyncThread<String, Integer, String>() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons stay disabled until onPostExecute, so a second load or send cannot
            // start from the UI while this one runs.
            btActualizarDatos.setEnabled(false);
            btEnviarDatos.setEnabled(false);
            pbCargando.setVisibility(View.VISIBLE);
            tvConexion.setVisibility(View.VISIBLE);
            tvConexion.setText("Cargando los datos...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Each cargar* method returns an empty string on success and a user-facing message on
            // failure, so a non-empty length means stop. Groups stored earlier in the same run
            // stay stored. Example: with Usuarios and Notas switched on and cargarNotas failing,
            // users are saved and their switch is turned off, Notas stays on, and the notes error
            // is shown.
            if (sUsuarios.isChecked()) {
                String errorMensaje = cargarUsuarios();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                publishProgress(1);
            }
            if (sPrestamos.isChecked()) {
                String errorMensaje = cargarPrestamos();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                publishProgress(2);
            }
            if (sNotas.isChecked()) {
                String errorMensaje = cargarNotas();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                // Note types are fetched only as part of the notes group, after the notes
                // themselves, and share the Notas switch and progress code 3.
                errorMensaje = cargarTipo_notas();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                publishProgress(3);
            }
            if (sPagos.isChecked()) {
                String errorMensaje = cargarPagos();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                publishProgress(4);
            }
            if (sCuotas.isChecked()) {
                String errorMensaje = cargarCuotas();
                if (errorMensaje.length()>0)
                    return errorMensaje;
                publishProgress(5);
            }
            return "Los datos han cargado correctamente.";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Maps each progress code from doInBackground back to its switch and unchecks it. A
            // retry after a failure therefore only reloads the groups that did not finish.
            switch (values[0]) {
                case 1:
                    sUsuarios.setChecked(false);
                    break;
                case 2:
                    sPrestamos.setChecked(false);
                    break;
                case 3:
                    sNotas.setChecked(false);
                    break;
                case 4:
                    sPagos.setChecked(false);
                    break;
                case 5:
                    sCuotas.setChecked(false);
                    break;
            }
        }

        @Override
        protected void onPostExecute(String mensaje) {
            super.onPostExecute(mensaje);
            Snackbar.make(btActualizarDatos, mensaje, Snackbar.LENGTH_LONG).show();
            btActualizarDatos.setEnabled(true);
            btEnviarDatos.setEnabled(true);
            pbCargando.setVisibility(View.INVISIBLE);
            tvConexion.setVisibility(View.INVISIBLE);
            // Resets the label to the text onClick sets before authorization, so the hidden label
            // is ready for the next run.
            tvConexion.setText("Cargando configuracion...");
        }
    };

    /**
     * Upload task. All of the work happens in enviarDatos, and its empty-string result means
     * success, the same convention the loader uses.
     */
    AsyncThread<String, Integer, String> asyncEnviarDatos = new AsyncThread<String, Integer, String>() {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btActualizarDatos.setEnabled(false);
            btEnviarDatos.setEnabled(false);
            pbCargando.setVisibility(View.VISIBLE);
            // Unlike the loader, this does not make tvConexion visible; it relies on Autorizacion
            // having already shown it before authorization starts.
            tvConexion.setText("Enviando los datos...");
        }

        @Override
        protected String doInBackground(String... params) {
            String errorMensaje = enviarDatos();
            if (errorMensaje.length()>0)
                return errorMensaje;

            return "Los datos se han enviado correctamente.";
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Snackbar.make(btActualizarDatos, s, Snackbar.LENGTH_LONG).show();
            btActualizarDatos.setEnabled(true);
            btEnviarDatos.setEnabled(true);
            pbCargando.setVisibility(View.INVISIBLE);
            tvConexion.setVisibility(View.INVISIBLE);
            tvConexion.setText("Cargando configuracion...");
        }
    };

    /**
     * Countdown shown while the authorization request runs: 40500 ms with a 1000 ms tick. Integer
     * division of the remaining time gives whole seconds, so the first tick shows about 40 and
     * later ticks count down. onFinish does nothing, so the last label stays until
     * EjecutarAutorizacion cancels the timer.
     */
    CountDownTimer countAtentificacion= new CountDownTimer(40500,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvConexion.setText("Autentificando "+millisUntilFinished/1000+"...");
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout being set first. The progress bar and
        // status label start hidden and are shown only while a process is running.
        setContentView(R.layout.activity_administracion);

        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.process);
        }

        pbCargando = (ProgressBar) findViewById(R.id.pbCargando);

        btActualizarDatos = (Button) findViewById(R.id.btActualizarDatos);
        btEnviarDatos = (Button) findViewById(R.id.btEnviarDatos);
        btActualizarDatos.setOnClickListener(this);
        btEnviarDatos.setOnClickListener(this);

        sUsuarios = (Switch) findViewById(R.id.sUsuarios);
        sPrestamos = (Switch) findViewById(R.id.sPrestamos);
        sNotas = (Switch) findViewById(R.id.sNotas);
        sPagos = (Switch) findViewById(R.id.sPagos);
        sCuotas = (Switch) findViewById(R.id.sCuotas);

        // One helper instance is shared by all the cargar* and enviar methods and by the
        // authorization request.
        requestAPIHelper = new RequestAPIHelper(this);

        tvConexion = (TextView) findViewById(R.id.tvConexion);

        pbCargando.setVisibility(View.INVISIBLE);
        tvConexion.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btActualizarDatos:
                // At least one switch must be on. Otherwise the run is refused before any network
                // check or authorization, and the views are put back in their idle state.
                if (!sUsuarios.isChecked() && !sPrestamos.isChecked() && !sNotas.isChecked() && !sPagos.isChecked() && !sCuotas.isChecked()) {
                    Snackbar.make(btActualizarDatos, "Debe seleccionar al menos 1 opción para cargar.", Snackbar.LENGTH_SHORT).show();
                    btActualizarDatos.setEnabled(true);
                    btEnviarDatos.setEnabled(true);
                    pbCargando.setVisibility(View.INVISIBLE);
                    tvConexion.setVisibility(View.INVISIBLE);
                    return;
                }
                tvConexion.setText("Cargando configuracion...");
                Autorizacion(R.id.btActualizarDatos);
                break;
            case R.id.btEnviarDatos:
                // Reads the pending payments and notes only to decide whether there is anything to
                // send. enviarDatos reads both lists again when the upload actually runs.
                PagosEnvioDataSource dataSourcePago = new PagosEnvioDataSource(this);
                dataSourcePago.open();
                ArrayList<Pago> pagoArrayList = dataSourcePago.getPagosForEnvio();
                dataSourcePago.close();
                NotasEnvioDataSource notasDataSource = new NotasEnvioDataSource(this);
                notasDataSource.open();
                ArrayList<Nota> notaArrayList = notasDataSource.getNotasForEnvio();
                notasDataSource.close();
                // The send is refused only when both lists are empty; a single pending payment or
                // note is enough to go on to authorization.
                if (notaArrayList.size() <= 0 && pagoArrayList.size() <= 0) {
                    Snackbar.make(btActualizarDatos, "No hay datos para enviar.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                tvConexion.setText("Cargando configuracion...");
                Autorizacion(R.id.btEnviarDatos);

                break;
        }
    }

    /**
     * Only reached from EjecutarAutorizacion after a result of 1 for the update button. Both tasks
     * are single field instances that the screen reuses for each run.
     */
    private void ActualizarDatos() {
        asyncCargarDatos.execute();
    }

    private void EnviarDatos() {
        asyncEnviarDatos.execute();
    }

    /**
     * Fetches all users and, if the response is non-null and non-empty, passes them to the users
     * data source. A null or empty response stores nothing and still counts as success. Any
     * exception is caught and turned into the users error message, which the loader shows.
     */
    private String cargarUsuarios() {
        try {
            System.gc();
            ArrayList<Usuario> usuarioRequest = requestAPIHelper.requestUsuarios();

            // Guardando en la BD
            if (usuarioRequest != null && usuarioRequest.size() > 0) {
                UsuariosDataSource dataSource = new UsuariosDataSource(this);
                dataSource.open();
                dataSource.setUsuarios(usuarioRequest);
                GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getApplicationContext();
                // Looks up the signed-in user again by the login and key held in the application
                // object, now against the freshly stored users table, so changes from the server
                // reach the session.
                Usuario user = dataSource.getUsuario(globarVariableDatos.getUsuario(), globarVariableDatos.getClave());
                if (user != null) {
                    // Si se encontro el usuario en uso, actualizar sus datos globales
                    globarVariableDatos.setCodigo(user.getCodigo());
                    globarVariableDatos.setUsuario(user.getUsuario());
                    globarVariableDatos.setNombreUsuario(user.getNombre());
                    globarVariableDatos.setClave(user.getClave());
                    // This setter also takes the activity as a context, unlike the other global
                    // setters.
                    globarVariableDatos.setNumsuc(this,user.getSucursal());
                    globarVariableDatos.setIsAdmin(user.isAdmin());
                    globarVariableDatos.setUsuarioIniciado(user);
                }
                dataSource.close();
                // Clearing the list after it is stored drops the references before the next gc
                // hint.
                usuarioRequest.clear();
            }
            System.gc();
            return "";

        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar los Usuarios.";
        }

    }

    /**
     * Same pattern as cargarUsuarios for loans, called with an empty string argument. An empty
     * response means success with nothing stored.
     */
    private String cargarPrestamos() {
        try {
            System.gc();
            ArrayList<Prestamo> prestamoRequest = requestAPIHelper.requestPrestamos("");
            if (prestamoRequest != null && prestamoRequest.size() > 0) {
                PrestamosDataSource source = new PrestamosDataSource(this);
                source.open();
                source.setPrestamos(prestamoRequest);
                source.close();
                prestamoRequest.clear();
            }
            System.gc();
            return "";

        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar los Préstamos.";
        }
    }

    /**
     * Same pattern for notes: store the list only when it is non-null and non-empty, and map any
     * exception to the notes message.
     */
    private String cargarNotas() {
        try {
            ArrayList<Nota> notaArrayList = requestAPIHelper.requestNotas();
            System.gc();
            if (notaArrayList != null && notaArrayList.size() > 0) {
                NotasDataSource dataSource= new NotasDataSource(this);
                dataSource.open();
                dataSource.setNotas(notaArrayList);
                dataSource.close();

                notaArrayList.clear();
            }
            System.gc();
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar las Notas.";
        }
    }

    /**
     * Same pattern for note types. doInBackground calls it only after cargarNotas succeeds.
     */
    private String cargarTipo_notas() {
        try {
            ArrayList<Tipo_nota> tipoNotaArrayList = requestAPIHelper.requestTipo_notas();
            if (tipoNotaArrayList != null && tipoNotaArrayList.size() > 0) {
                Tipo_notasDataSource dataSource = new Tipo_notasDataSource(this);
                dataSource.open();
                dataSource.setTipo_notas(tipoNotaArrayList);
                dataSource.close();
                tipoNotaArrayList.clear();
            }
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar los tipos de notas.";
        }
    }

    /**
     * Same pattern for payments.
     */
    private String cargarPagos() {
        try {
            ArrayList<Pago_prestamo> pagoArrayList = requestAPIHelper.requestPagos_prestamos();
            System.gc();
            if (pagoArrayList != null && pagoArrayList.size() > 0) {
                Pagos_prestamosDataSource dataSource = new Pagos_prestamosDataSource(this);
                dataSource.open();
                dataSource.setPagos_prestamos(pagoArrayList);
                dataSource.close();
                pagoArrayList.clear();
            }
            System.gc();
            return "";

        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar los Pagos.";
        }
    }

    /**
     * Same pattern for installments, also requested with an empty string argument.
     */
    private String cargarCuotas() {
        try {
            ArrayList<Cuota_prestamo> cuotaPrestamoRequest = requestAPIHelper.requestCuotas_prestamos("");
            System.gc();
            if (cuotaPrestamoRequest != null && cuotaPrestamoRequest.size() > 0) {
                Cuotas_prestamosDataSource cuotas_prestamosDataSource = new Cuotas_prestamosDataSource(this);
                cuotas_prestamosDataSource.open();
                cuotas_prestamosDataSource.setCuotas_prestamos(cuotaPrestamoRequest);
                cuotas_prestamosDataSource.close();
                cuotaPrestamoRequest.clear();
            }
            System.gc();
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "Se ha producido un error al cargar las Cuotas.";
        }
    }

    /**
     * Reads the pending payments and then the pending notes, closing each data source before the
     * next opens, and sends payments before notes. If sending payments throws, the notes are not
     * sent and the generic send error is returned.
     */
    private String enviarDatos() {
        try {
            PagosEnvioDataSource dataSourcePago = new PagosEnvioDataSource(this);
            dataSourcePago.open();
            ArrayList<Pago> pagoArrayList = dataSourcePago.getPagosForEnvio();
            dataSourcePago.close();
            NotasEnvioDataSource notasDataSource = new NotasEnvioDataSource(this);
            notasDataSource.open();
            ArrayList<Nota> notaArrayList = notasDataSource.getNotasForEnvio();
            notasDataSource.close();

            // Enviar los pagos y las notas
            requestAPIHelper.enviarPagos(pagoArrayList);
            requestAPIHelper.enviarNotas(notaArrayList);
            return "";

        } catch (Exception ex) {
            ex.printStackTrace();
            return "Hubo un error al enviar los datos.";
        }
    }

    /**
     * First stage of both buttons. Without a network connection it shows a message and returns
     * before setting ejecutandoProceso or disabling anything, so the screen stays usable.
     */
    private void Autorizacion(final int idButton) {
        if (!RedAyuda.getHaveNetworkConnection(this)) {
            Snackbar.make(btActualizarDatos, "No contiene una conexión disponible a internet.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Marca que hay un proceso de autentificacion en curso
        ejecutandoProceso = true;

        // The editor is declared final so the anonymous connection callbacks below can save the
        // connection type through it.
        final SharedPreferences sharedPreferences = getSharedPreferences("Config", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editar = sharedPreferences.edit();

        btActualizarDatos.setEnabled(false);
        btEnviarDatos.setEnabled(false);
        pbCargando.setVisibility(View.VISIBLE);
        tvConexion.setVisibility(View.VISIBLE);
        tvConexion.setText("Estableciendo la conexión...");
        // On mobile data the remote connection type (1) is saved at once and no server check is
        // made.
        if (RedAyuda.getHaveNetworkMobile(this)) {
            tvConexion.setText("Conexión remota...");
            editar.putInt("tipoconexionString", 1).apply();
            EjecutarAutorizacion(idButton);
        } else {
            String serverRemoto = sharedPreferences.getString("etServerRemoto", "");
            // On other networks the remote server is probed only when a remote address is set and
            // differs, ignoring case, from the local one. Otherwise the local connection type (0)
            // is saved directly.
            if (serverRemoto.length() > 0 && !serverRemoto.equalsIgnoreCase(sharedPreferences.getString("etServerLocal", ""))) {
                // RedAyuda decides which callback runs; each callback saves its connection type
                // and then starts authorization, so the type is stored before the request is made.
                RedAyuda.ValidarConexion(serverRemoto, new RedAyuda.Valida() {
                    @Override
                    public String OnConexionLocal() {
                        tvConexion.setText("Conexión local...");
                        editar.putInt("tipoconexionString", 0).apply();
                        EjecutarAutorizacion(idButton);
                        return "";
                    }

                    @Override
                    public String OnConexionRemota() {
                        tvConexion.setText("Conexión remota...");
                        editar.putInt("tipoconexionString", 1).apply();
                        EjecutarAutorizacion(idButton);
                        return "";
                    }
                });
            } else {
                editar.putInt("tipoconexionString", 0).apply();
                EjecutarAutorizacion(idButton);
            }
        }

    }

    /**
     * Second stage. It runs the device authorization request while the countdown is shown, then
     * acts on the integer result: 0 is error, 1 is authorized, 2 is not authorized, and 3 is wipe
     * data. idButton says which data task to start after a 1.
     */
    private void EjecutarAutorizacion(final int idButton) {
        AsyncThread<String, String, Integer> asyncEjecutarAutorizacion = new AsyncThread<String, String, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                countAtentificacion.start();
            }

            @Override
            protected Integer doInBackground(String... params) {
                GlobarVariableDatos globarVariableDatos = (GlobarVariableDatos) getApplicationContext();
                try {
                    // The request uses the device identifier and user code held in the application
                    // object. For admins a successful request is always treated as authorized (1),
                    // whatever it returned, but if the request throws, admins also get 0.
                    int resultado = requestAPIHelper.requestAutorizacion(globarVariableDatos.getImei(), globarVariableDatos.getCodigo());
                    if (globarVariableDatos.getIsAmin())
                        return 1;
                    return resultado;
                } catch (Exception ex) {
                    return 0;//Error en la autentificación
                }
            }

            @Override
            protected void onPostExecute(Integer resultado) {
                super.onPostExecute(resultado);
                // The flag is cleared and the countdown stopped before the switch, for every
                // result.
                ejecutandoProceso = false;
                countAtentificacion.cancel();
                switch (resultado) {
                    case 0: //0 Error en la autentificación
                        pbCargando.setVisibility(View.INVISIBLE);
                        tvConexion.setVisibility(View.INVISIBLE);
                        btActualizarDatos.setEnabled(true);
                        btEnviarDatos.setEnabled(true);
                        Snackbar.make(btActualizarDatos, "Error de conexión, reintentar de nuevo.", Snackbar.LENGTH_LONG)
                                .setAction("REINTENTAR", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The retry action runs the whole flow again from the
                                        // network check, with the same button id.
                                        Autorizacion(idButton);
                                    }
                                })
                                .setActionTextColor(getResources().getColor(android.R.color.white))
                                .show();
                        break;
                    case 1: //1 Autorizado
                        // Case 1 leaves the progress bar and disabled buttons as they are; the
                        // data task's onPreExecute and onPostExecute take over the views from
                        // here.
                        switch (idButton) {
                            case R.id.btActualizarDatos:
                                ActualizarDatos();
                                break;
                            case R.id.btEnviarDatos:
                                EnviarDatos();
                                break;
                        }
                        break;
                    case 2: //2 No autorizado
                        // The dialog's OK button only closes it; the views are reset right after
                        // it is shown.
                        new AlertDialog.Builder(AdministracionActivity_old.this)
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
                        pbCargando.setVisibility(View.INVISIBLE);
                        tvConexion.setVisibility(View.INVISIBLE);
                        btActualizarDatos.setEnabled(true);
                        btEnviarDatos.setEnabled(true);
                        break;
                    //3 Borrado de datos
                    case 3:
                        // Borramos todos los Datos
                        DataBaseSqliteSingleton dataBaseSqliteSingleton = DataBaseSqliteSingleton.getInstance(getApplicationContext());
                        if (dataBaseSqliteSingleton.deleteAllTable()) {
                            ActivityCompat.finishAffinity(AdministracionActivity_old.this);
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.apply();
                        }
                        break;
                }
            }
        };
        // A new authorization task is created for each call, unlike the two data tasks, which are
        // single field instances.
        asyncEjecutarAutorizacion.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar up arrow goes through the same guard as the back key.
            case android.R.id.home:
                MensajeClose();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        MensajeClose();
    }

    /**
     * Leaves only when neither data task is busy and no authorization is in progress, otherwise it
     * shows a toast. It calls super.onBackPressed directly, which skips the overridden
     * onBackPressed and so does not loop back here.
     */
    private void MensajeClose() {
        if (!asyncCargarDatos.isBusy() && !asyncEnviarDatos.isBusy() && !ejecutandoProceso)
            super.onBackPressed();
        else
            Toast.makeText(this, "Hay un proceso activo, favor esperar que finalice.", Toast.LENGTH_SHORT).show();
    }
}
