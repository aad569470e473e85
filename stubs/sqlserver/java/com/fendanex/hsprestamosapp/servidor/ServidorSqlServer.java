/*
 * Stand-in (stubs/) for the company's Microsoft SQL Server. It is NOT SQL Server: it speaks only as much of the TDS 7.1
 * protocol as the real jTDS 1.3.1 driver of the app needs (LOGIN7, SQL batches, sp_prepare/sp_execute/sp_executesql/
 * sp_unprepare, {call NAME(?)}, result sets, update counts and errors) and hands the SQL to an embedded H2 database
 * (MODE=MSSQLServer) that does the real work. Schema and sample data: stubs/sqlserver/resources/servidor/.
 * Start: main(port [database user password]) or ServidorSqlServer.start(...) from tests; it listens on 127.0.0.1 only.
 */
package com.fendanex.hsprestamosapp.servidor;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorSqlServer {

    public static final String BASE_DATOS = "dbmovil";
    public static final String USUARIO = "mobil";
    public static final String CLAVE = "CHANGE_ME";

    private static final AtomicInteger INSTANCIAS = new AtomicInteger();
    /** Collation LCID 0x0409, sort id 0x34: jTDS maps it to Cp1252. */
    private static final byte[] COLACION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final int TAMANO_PAQUETE = 4096;
    private static final Charset CP1252 = Charset.forName("windows-1252");
    private static final Pattern MARCADOR = Pattern.compile("@P(\\d+)");
    /**
     * SET lines match here and are answered with no effect, except SET IMPLICIT_TRANSACTIONS,
     * which control maps to H2's autocommit. SQL Server applies each SET option to the session.
     */
    private static final Pattern CONTROL = Pattern.compile(
            "(?i)SET\\s.*|IF\\s+@@TRANCOUNT\\s*>\\s*0\\s+(COMMIT|ROLLBACK)\\s+TRAN|EXEC(UTE)?\\s+sp_unprepare\\s+(\\d+)");
    /** RPC ids jTDS sends in place of the names of the system procedures. */
    private static final int SP_EXECUTESQL = 10, SP_PREPARE = 11, SP_EXECUTE = 12, SP_UNPREPARE = 15;
    private static final int TOKEN_DONE = 0xFD, TOKEN_DONEPROC = 0xFE, TOKEN_DONEINPROC = 0xFF;

    private final ServerSocket servidor;
    private final Thread hiloAceptar;
    private final String baseDatos, usuario, clave, urlH2;
    /** Keeps the in-memory H2 database alive until stop(). */
    private final Connection conexionBase;
    private final Set<Socket> clientes = ConcurrentHashMap.newKeySet();
    private volatile boolean detenido;

    public ServidorSqlServer(int puerto, String baseDatos, String usuario, String clave) throws IOException, SQLException {
        this.baseDatos = baseDatos;
        this.usuario = usuario;
        this.clave = clave;
        urlH2 = "jdbc:h2:mem:" + baseDatos + "_" + INSTANCIAS.incrementAndGet()
                + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        conexionBase = new org.h2.Driver().connect(urlH2, new java.util.Properties());
        ejecutarScript("/servidor/esquema.sql");
        ejecutarScript("/servidor/datos.sql");
        servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        hiloAceptar = new Thread(this::aceptar, "ServidorSqlServer-" + getPort());
        hiloAceptar.setDaemon(true);
        hiloAceptar.start();
    }

    public static ServidorSqlServer start(int puerto, String baseDatos, String usuario, String clave) throws IOException, SQLException {
        return new ServidorSqlServer(puerto, baseDatos, usuario, clave);
    }

    public int getPort() {
        return servidor.getLocalPort();
    }

    /** Closes the port and every open connection and drops the in-memory database. */
    public void stop() {
        detenido = true;
        cerrar(servidor);
        try {
            // The port is only released once the thread blocked in accept() has left it.
            hiloAceptar.join(1000);
        } catch (InterruptedException ignorada) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : clientes)
            cerrar(socket);
        try (Statement statement = conexionBase.createStatement()) {
            statement.execute("SHUTDOWN");
        } catch (SQLException ignorada) {
            // already closed
        }
    }

    /** Arguments: port [database user password]; the defaults are dbmovil, mobil, CHANGE_ME. */
    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 14330;
        ServidorSqlServer servidor = start(puerto, args.length > 1 ? args[1] : BASE_DATOS,
                args.length > 2 ? args[2] : USUARIO, args.length > 3 ? args[3] : CLAVE);
        System.out.println("ServidorSqlServer (stand-in de SQL Server, no es SQL Server) en 127.0.0.1:" + servidor.getPort()
                + " base de datos " + servidor.baseDatos + ", usuario " + servidor.usuario + ". Ctrl+C para detener.");
        Thread.currentThread().join();
    }

    private void ejecutarScript(String recurso) throws SQLException, IOException {
        try (Reader reader = new InputStreamReader(ServidorSqlServer.class.getResourceAsStream(recurso), StandardCharsets.UTF_8)) {
            RunScript.execute(conexionBase, reader);
        }
    }

    private void aceptar() {
        while (!detenido) {
            final Socket socket;
            try {
                socket = servidor.accept();
            } catch (IOException e) {
                return;
            }
            clientes.add(socket);
            Thread hilo = new Thread(() -> new Sesion(socket).atender(), "ServidorSqlServer-cliente");
            hilo.setDaemon(true);
            hilo.start();
        }
    }

    private static void cerrar(AutoCloseable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception ignorada) {
            // nothing left to do
        }
    }

    // ---------------------------------------------------------------- server procedures (H2 aliases, see esquema.sql)

    /** SP_INSERTAR_PAGOS(xml): one PAGOS_MOVIL row per &lt;pago&gt; of the XML of UtilAyuda.ConvertListPadosToXML. */
    public static void insertarPagos(Connection conexion, String xml) throws Exception {
        insertarFilas(conexion, xml, "pago", "PAGOS_MOVIL", "id", "prestamo", "fecha", "funcion_pago", "efectivo", "cheque",
                "usuario", "recibo_mobil", "cargo", "mora", "seguro", "comision", "interes", "capital", "hora");
    }

    /** SP_INSERTAR_REFERENCIAS(xml): one REFERENCIAS row per &lt;referencias&gt; of UtilAyuda.ConvertListRefrenciasToXML. */
    public static void insertarReferencias(Connection conexion, String xml) throws Exception {
        insertarFilas(conexion, xml, "referencias", "REFERENCIAS", "solicitud", "nombre", "sexo", "telefono", "parentesco",
                "direccion", "apodo", "trabajo");
    }

    /** Each attribute goes to the column of the same name in upper case; an empty XML inserts nothing. */
    private static void insertarFilas(Connection conexion, String xml, String elemento, String tabla, String... atributos) throws Exception {
        if (xml == null || xml.trim().isEmpty())
            return;
        NodeList filas = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(elemento);
        String[] marcas = new String[atributos.length];
        Arrays.fill(marcas, "?");
        String sql = "INSERT INTO " + tabla + " (" + String.join(", ", atributos).toUpperCase() + ") VALUES ("
                + String.join(", ", marcas) + ")";
        try (PreparedStatement statement = conexion.prepareStatement(sql)) {
            for (int i = 0; i < filas.getLength(); i++) {
                Element fila = (Element) filas.item(i);
                for (int j = 0; j < atributos.length; j++)
                    statement.setString(j + 1, fila.getAttribute(atributos[j]));
                statement.executeUpdate();
            }
        }
    }

    // ---------------------------------------------------------------- one client connection

    private final class Sesion {
        private final Socket socket;
        private DataInputStream entrada;
        private OutputStream salida;
        private int tipoMensaje;
        private Connection h2;
        private final Map<Integer, String> preparadas = new HashMap<>();
        private int siguienteHandle = 1;

        Sesion(Socket socket) {
            this.socket = socket;
        }

        void atender() {
            try {
                entrada = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                salida = new BufferedOutputStream(socket.getOutputStream());
                byte[] mensaje;
                while ((mensaje = leerMensaje()) != null && (tipoMensaje == 0x10 || h2 != null)) {
                    Respuesta respuesta = new Respuesta();
                    boolean seguir = true;
                    if (tipoMensaje == 0x10)
                        seguir = login(mensaje, respuesta);
                    else if (tipoMensaje == 0x01)
                        lote(new String(mensaje, StandardCharsets.UTF_16LE), respuesta);
                    else if (tipoMensaje == 0x03)
                        rpc(new Lector(mensaje), respuesta);
                    else if (tipoMensaje == 0x06)
                        respuesta.done(TOKEN_DONE, 0x20, 0, 0); // attention (cancel) acknowledged
                    else
                        respuesta.error(50000, "Tipo de mensaje TDS no soportado: " + tipoMensaje, 16, TOKEN_DONE);
                    enviar(respuesta);
                    if (!seguir)
                        break;
                }
            } catch (IOException | RuntimeException e) {
                // the client left or sent what this stand-in does not speak: drop the connection
            } finally {
                cerrar(h2);
                cerrar(socket);
                clientes.remove(socket);
            }
        }

        /** A whole message (its packets joined), or null when the client closed, even before a header (bare probe). */
        private byte[] leerMensaje() throws IOException {
            ByteArrayOutputStream mensaje = new ByteArrayOutputStream();
            int estado;
            do {
                int tipo = entrada.read();
                if (tipo < 0)
                    return null;
                tipoMensaje = tipo;
                estado = entrada.readUnsignedByte();
                int largo = entrada.readUnsignedShort();
                entrada.readFully(new byte[4]);
                byte[] datos = new byte[largo - 8];
                entrada.readFully(datos);
                mensaje.write(datos);
            } while ((estado & 0x01) == 0);
            return mensaje.toByteArray();
        }

        private void enviar(Respuesta respuesta) throws IOException {
            byte[] datos = respuesta.terminar();
            int posicion = 0, paquete = 1;
            do {
                int n = Math.min(TAMANO_PAQUETE - 8, datos.length - posicion);
                boolean ultimo = posicion + n >= datos.length;
                salida.write(new byte[]{0x04, (byte) (ultimo ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) paquete++, 0});
                salida.write(datos, posicion, n);
                posicion += n;
            } while (posicion < datos.length);
            salida.flush();
        }

        /** LOGIN7: checks user, password and database; on success opens this connection's H2 session. */
        private boolean login(byte[] m, Respuesta r) {
            String usuarioLogin = texto(m, 40, false), claveLogin = texto(m, 44, true), base = texto(m, 68, false);
            if (!usuario.equalsIgnoreCase(usuarioLogin) || !clave.equals(claveLogin)) {
                r.error(18456, "Login failed for user '" + usuarioLogin + "'.", 14, TOKEN_DONE);
                return false;
            }
            if (!base.isEmpty() && !base.equalsIgnoreCase(baseDatos)) {
                r.error(4060, "Cannot open database \"" + base + "\" requested by the login. The login failed.", 11, TOKEN_DONE);
                return false;
            }
            try {
                h2 = new org.h2.Driver().connect(urlH2, new java.util.Properties());
            } catch (SQLException e) {
                r.error(18456, e.getMessage(), 14, TOKEN_DONE);
                return false;
            }
            r.u8(0xE3); // ENVCHANGE database
            r.u16(3 + 2 * baseDatos.length() + 2 * 6);
            r.u8(1);
            r.bVarchar(baseDatos);
            r.bVarchar("master");
            r.u8(0xE3); // ENVCHANGE collation
            r.u16(8);
            r.u8(7);
            r.u8(5);
            for (byte b : COLACION)
                r.u8(b);
            r.u8(0);
            String producto = "ServidorSqlServer";
            r.u8(0xAD); // LOGINACK, TDS 7.1
            r.u16(10 + 2 * producto.length());
            r.u8(1);
            // This LOGINACK always reports TDS 7.1 with this stub's fixed product name and
            // version, whereas a real SQL Server reports its own.
            r.u32be(0x71000001);
            r.bVarchar(producto);
            r.u32be(0x08000000);
            r.u8(0xE3); // ENVCHANGE packet size
            r.u16(3 + 2 * 8);
            r.u8(4);
            r.bVarchar(String.valueOf(TAMANO_PAQUETE));
            r.bVarchar(String.valueOf(TAMANO_PAQUETE));
            r.done(TOKEN_DONE, 0, 0, 0);
            return true;
        }

        /** A UCS-2 string of the LOGIN7 record whose offset and length sit at {@code posicion}. */
        private String texto(byte[] m, int posicion, boolean esClave) {
            int inicio = (m[posicion] & 0xFF) | (m[posicion + 1] & 0xFF) << 8;
            int largo = 2 * ((m[posicion + 2] & 0xFF) | (m[posicion + 3] & 0xFF) << 8);
            byte[] bytes = Arrays.copyOfRange(m, inicio, inicio + largo);
            if (esClave)
                for (int i = 0; i < bytes.length; i++) {
                    int b = (bytes[i] & 0xFF) ^ 0xA5;
                    bytes[i] = (byte) ((b << 4) | (b >> 4));
                }
            return new String(bytes, StandardCharsets.UTF_16LE);
        }

        /** SQL batch: jTDS's own SET/transaction/unprepare lines are answered here, the rest goes to H2. */
        private void lote(String sql, Respuesta r) {
            String texto = sql.trim();
            if (texto.toUpperCase().startsWith("SELECT @@MAX_PRECISION")) {
                r.u8(0x81); // one tinyint column without a name, value 38
                r.u16(1);
                r.u16(0);
                r.u16(1);
                r.u8(0x26);
                r.u8(1);
                r.bVarchar("");
                r.u8(0xD1);
                r.u8(1);
                r.u8(38);
                r.done(TOKEN_DONE, 0x10, 0xC1, 1);
            } else if (!control(texto, r)) {
                ejecutar(texto, new ArrayList<>(), TOKEN_DONE, r);
            }
            if (r.sinDone())
                r.done(TOKEN_DONE, 0, 0, 0);
        }

        private boolean control(String texto, Respuesta r) {
            String[] lineas = texto.split("\\r?\\n");
            // These control lines are skipped only when the batch holds nothing else. A batch that
            // mixes them with other SQL goes to H2 whole, SET lines included.
            for (String linea : lineas)
                if (!linea.trim().isEmpty() && !CONTROL.matcher(linea.trim()).matches())
                    return false;
            try {
                for (String linea : lineas) {
                    Matcher m = CONTROL.matcher(linea.trim().toUpperCase());
                    if (!m.matches())
                        continue;
                    if (m.group(3) != null)
                        preparadas.remove(Integer.parseInt(m.group(3)));
                    else if ("COMMIT".equals(m.group(1)))
                        h2.commit();
                    else if ("ROLLBACK".equals(m.group(1)))
                        h2.rollback();
                    else if (m.group().matches("SET\\s+IMPLICIT_TRANSACTIONS\\s+(ON|OFF)"))
                        h2.setAutoCommit(m.group().endsWith("OFF"));
                }
            } catch (SQLException e) {
                // Every H2 failure becomes error 50000 with severity 16 and H2's own message,
                // whereas SQL Server raises the specific error number of the fault.
                r.error(50000, e.getMessage(), 16, TOKEN_DONE);
            }
            return true;
        }

        /** Runs one statement in H2 and writes its result sets and update counts; false after an error. */
        private boolean ejecutar(String sql, List<Object> valores, int tokenDone, Respuesta r) {
            try (PreparedStatement statement = h2.prepareStatement(sql)) {
                for (int i = 0; i < valores.size(); i++)
                    statement.setObject(i + 1, valores.get(i));
                boolean hayFilas = statement.execute();
                while (true) {
                    if (hayFilas) {
                        try (ResultSet resultSet = statement.getResultSet()) {
                            long filas = enviarFilas(resultSet, r);
                            if (filas >= 0)
                                r.done(tokenDone, 0x10, 0xC1, filas);
                        }
                    } else {
                        int cuenta = statement.getUpdateCount();
                        if (cuenta < 0)
                            break;
                        r.done(tokenDone, 0x10, 0xC3, cuenta);
                    }
                    hayFilas = statement.getMoreResults();
                }
                return true;
            } catch (SQLException e) {
                // Here too, any statement error is reported as number 50000 with severity 16, and
                // SQL Server's own error numbers never appear.
                r.error(50000, e.getMessage(), 16, tokenDone);
                return false;
            }
        }

        /** COLMETADATA and ROWs; -1 (nothing written) for the single NULL-typed column of a void procedure. */
        private long enviarFilas(ResultSet resultSet, Respuesta r) throws SQLException {
            ResultSetMetaData md = resultSet.getMetaData();
            int columnas = md.getColumnCount();
            char[] clases = new char[columnas];
            boolean vacio = true;
            for (int i = 0; i < columnas; i++) {
                int tipo = md.getColumnType(i + 1);
                vacio &= tipo == Types.NULL;
                // Columns are narrowed to five wire forms. DECIMAL and NUMERIC go out as 8-byte
                // floats, losing exact digits, while dates, times and all other types go out as
                // Unicode text. SQL Server sends each column in its own type, such as DECIMALN or
                // DATETIME.
                if (tipo == Types.TINYINT || tipo == Types.SMALLINT || tipo == Types.INTEGER)
                    clases[i] = 'I';
                else if (tipo == Types.BIGINT)
                    clases[i] = 'L';
                else if (tipo == Types.BOOLEAN || tipo == Types.BIT)
                    clases[i] = 'B';
                else if (tipo == Types.REAL || tipo == Types.FLOAT || tipo == Types.DOUBLE || tipo == Types.DECIMAL || tipo == Types.NUMERIC)
                    clases[i] = 'F';
                else
                    clases[i] = md.getPrecision(i + 1) > 4000 ? 'T' : 'S';
            }
            if (vacio)
                return -1;
            r.u8(0x81);
            r.u16(columnas);
            for (int i = 0; i < columnas; i++) {
                r.u16(0);
                // Every column is marked nullable whatever H2 reports, whereas SQL Server sends
                // each column's real nullability.
                r.u16(0x01); // nullable
                switch (clases[i]) {
                    case 'I': r.u8(0x26); r.u8(4); break;
                    case 'L': r.u8(0x26); r.u8(8); break;
                    case 'B': r.u8(0x68); r.u8(1); break;
                    case 'F': r.u8(0x6D); r.u8(8); break;
                    case 'S': r.u8(0xE7); r.u16(8000); r.bytes(COLACION); break;
                    default: r.u8(0x63); r.u32(0x7FFFFFFF); r.bytes(COLACION); r.u16(0); break;
                }
                r.bVarchar(md.getColumnLabel(i + 1));
            }
            long filas = 0;
            while (resultSet.next()) {
                filas++;
                r.u8(0xD1);
                for (int i = 0; i < columnas; i++) {
                    int c = i + 1;
                    switch (clases[i]) {
                        case 'I': { int v = resultSet.getInt(c); if (resultSet.wasNull()) r.u8(0); else { r.u8(4); r.u32(v); } break; }
                        case 'L': { long v = resultSet.getLong(c); if (resultSet.wasNull()) r.u8(0); else { r.u8(8); r.u64(v); } break; }
                        case 'B': { boolean v = resultSet.getBoolean(c); if (resultSet.wasNull()) r.u8(0); else { r.u8(1); r.u8(v ? 1 : 0); } break; }
                        case 'F': { double v = resultSet.getDouble(c); if (resultSet.wasNull()) r.u8(0); else { r.u8(8); r.u64(Double.doubleToLongBits(v)); } break; }
                        case 'S': { String v = resultSet.getString(c); if (v == null) r.u16(0xFFFF); else { r.u16(2 * v.length()); r.ucs2(v); } break; }
                        default: {
                            String v = resultSet.getString(c);
                            if (v == null) { r.u8(0); break; }
                            r.u8(16);
                            r.bytes(new byte[24]); // text pointer and timestamp
                            r.u32(2 * v.length());
                            r.ucs2(v);
                        }
                    }
                }
            }
            return filas;
        }

        /** One or more RPCs (separated by 0x80): the sp_* calls of prepared statements, or {call NAME(?)}. */
        private void rpc(Lector l, Respuesta r) throws IOException {
            while (l.quedan()) {
                int largoNombre = l.u16();
                String nombre = largoNombre == 0xFFFF ? null : l.ucs2(2 * largoNombre);
                int id = nombre == null ? l.u16() : idProcedimiento(nombre);
                l.u16(); // option flags
                List<Object> p = new ArrayList<>();
                while (l.quedan() && l.siguiente() != 0x80)
                    p.add(l.parametro());
                if (l.quedan())
                    l.u8();
                boolean bien = true;
                if (id == SP_PREPARE) { // H2 checks the SQL; on an error jTDS falls back to sp_executesql
                    String sql = (String) p.get(2);
                    // sp_prepare only checks that H2 can prepare the SQL, then keeps its text
                    // under a per-connection handle counted from 1. Each sp_execute prepares that
                    // text in H2 again, and no column metadata is returned here.
                    try (PreparedStatement prueba = h2.prepareStatement(marcadores(sql, null, null))) {
                        int handle = siguienteHandle++;
                        preparadas.put(handle, sql);
                        r.u8(0x79); // RETURNSTATUS
                        r.u32(0);
                        r.u8(0xAC); // RETURNVALUE: the handle as an output int
                        r.u16(0);
                        r.u8(0);
                        r.u8(0x01);
                        r.u32(0);
                        r.u8(0x26);
                        r.u8(4);
                        r.u8(4);
                        r.u32(handle);
                        r.done(TOKEN_DONEPROC, 0, 0, 0);
                    } catch (SQLException e) {
                        r.error(50000, e.getMessage(), 16, TOKEN_DONEPROC);
                    }
                    continue;
                } else if (id == SP_EXECUTE) {
                    String sql = preparadas.get(((Number) p.get(0)).intValue());
                    if (sql == null) {
                        r.error(8179, "Could not find prepared statement with handle " + p.get(0) + ".", 16, TOKEN_DONEPROC);
                        continue;
                    }
                    List<Object> valores = new ArrayList<>();
                    bien = ejecutar(marcadores(sql, p.subList(1, p.size()), valores), valores, TOKEN_DONEINPROC, r);
                } else if (id == SP_EXECUTESQL) {
                    List<Object> valores = new ArrayList<>();
                    bien = ejecutar(marcadores((String) p.get(0), p.subList(Math.min(2, p.size()), p.size()), valores), valores, TOKEN_DONEINPROC, r);
                } else if (id == SP_UNPREPARE) {
                    preparadas.remove(((Number) p.get(0)).intValue());
                } else if (nombre != null) { // {call NAME(?)}; an unknown sp_ name fails in H2 as a missing function
                    String[] marcas = new String[p.size()];
                    Arrays.fill(marcas, "?");
                    // A {call} runs as an H2 CALL with the parameters in order. No output
                    // parameters or RETURNVALUE tokens come back, unlike on SQL Server.
                    bien = ejecutar("CALL " + nombre + "(" + String.join(", ", marcas) + ")", p, TOKEN_DONEINPROC, r);
                } else {
                    r.error(2812, "Could not find stored procedure #" + id + ".", 16, TOKEN_DONEPROC);
                    continue;
                }
                // The return status is this stub's fixed 0, or -6 after an error, and not a value
                // set by the procedure as on SQL Server.
                r.u8(0x79);
                r.u32(bien ? 0 : -6);
                r.done(TOKEN_DONEPROC, bien ? 0 : 0x02, 0, 0);
            }
        }

        private int idProcedimiento(String nombre) {
            switch (nombre.toLowerCase()) {
                case "sp_executesql": return SP_EXECUTESQL;
                case "sp_prepare": return SP_PREPARE;
                case "sp_execute": return SP_EXECUTE;
                case "sp_unprepare": return SP_UNPREPARE;
                default: return 0;
            }
        }
    }

    /**
     * Turns jTDS's @P0, @P1... back into JDBC markers; when {@code valores} is given it fills {@code ordenados} with the
     * values in the order the markers appear.
     */
    private static String marcadores(String sql, List<Object> valores, List<Object> ordenados) {
        Matcher m = MARCADOR.matcher(sql);
        StringBuffer resultado = new StringBuffer();
        while (m.find()) {
            if (valores != null)
                ordenados.add(valores.get(Integer.parseInt(m.group(1))));
            m.appendReplacement(resultado, "?");
        }
        m.appendTail(resultado);
        return resultado.toString();
    }

    // ---------------------------------------------------------------- reading requests, writing replies

    /** Reads the little-endian fields of a request. */
    private static final class Lector {
        private final byte[] m;
        private int p;

        Lector(byte[] m) {
            this.m = m;
        }

        boolean quedan() { return p < m.length; }
        int siguiente() { return m[p] & 0xFF; }
        int u8() { return m[p++] & 0xFF; }
        int u16() { return u8() | u8() << 8; }
        int i32() { return u16() | u16() << 16; }
        long i64() { return (i32() & 0xFFFFFFFFL) | (long) i32() << 32; }
        byte[] bytes(int n) { p += n; return Arrays.copyOfRange(m, p - n, p); }
        String ucs2(int n) { return new String(bytes(n), StandardCharsets.UTF_16LE); }

        /** One RPC parameter: name, status, type info and value, as jTDS writes them. */
        Object parametro() throws IOException {
            bytes(2 * u8()); // name
            u8(); // status
            int tipo = u8();
            switch (tipo) {
                case 0x26: case 0x6D: case 0x68: case 0x6F: { // INTN, FLTN, BITN, DATETIMN
                    u8();
                    int n = u8();
                    if (n == 0)
                        return null;
                    if (tipo == 0x26)
                        return n == 8 ? (Object) i64() : n == 4 ? i32() : n == 2 ? (short) u16() : u8();
                    if (tipo == 0x6D)
                        return n == 8 ? Double.longBitsToDouble(i64()) : Float.intBitsToFloat(i32());
                    if (tipo == 0x68)
                        return u8() != 0;
                    Calendar calendario = new GregorianCalendar(1900, Calendar.JANUARY, 1);
                    calendario.add(Calendar.DAY_OF_MONTH, i32());
                    calendario.add(Calendar.MILLISECOND, (int) Math.round(i32() * 10 / 3.0));
                    return new Timestamp(calendario.getTimeInMillis());
                }
                case 0xE7: case 0xA7: case 0xA5: { // NVARCHAR, VARCHAR, VARBINARY
                    u16();
                    if (tipo != 0xA5)
                        bytes(5);
                    int n = u16();
                    if (n == 0xFFFF)
                        return null;
                    return tipo == 0xE7 ? ucs2(n) : tipo == 0xA7 ? new String(bytes(n), CP1252) : bytes(n);
                }
                case 0x63: case 0x23: { // NTEXT, TEXT
                    i32();
                    bytes(5);
                    int n = i32();
                    if (n == 0)
                        return null;
                    return tipo == 0x63 ? ucs2(n) : new String(bytes(n), CP1252);
                }
                case 0x27: { // VARCHAR(255): what jTDS sends for a null of unknown type
                    u8();
                    int n = u8();
                    return n == 0 ? null : new String(bytes(n), CP1252);
                }
                case 0x6A: case 0x6C: { // DECIMALN, NUMERICN
                    u8();
                    u8();
                    int escala = u8(), n = u8();
                    if (n == 0)
                        return null;
                    boolean positivo = u8() == 1;
                    byte[] magnitud = bytes(n - 1);
                    for (int i = 0; i < magnitud.length / 2; i++) {
                        byte b = magnitud[i];
                        magnitud[i] = magnitud[magnitud.length - 1 - i];
                        magnitud[magnitud.length - 1 - i] = b;
                    }
                    BigDecimal valor = new BigDecimal(new BigInteger(1, magnitud), escala);
                    return positivo ? valor : valor.negate();
                }
                default:
                    // For any other TDS type this throws. atender then drops the connection
                    // without sending an error token, whereas SQL Server accepts such parameters.
                    throw new IOException("Tipo de parámetro TDS no soportado: 0x" + Integer.toHexString(tipo));
            }
        }
    }

    /** The tokens of one reply; every DONE but the last gets the "more" bit when the reply is finished. */
    private static final class Respuesta {
        private byte[] b = new byte[512];
        private int n;
        private final List<Integer> dones = new ArrayList<>();

        void u8(int v) {
            if (n == b.length)
                b = Arrays.copyOf(b, 2 * n);
            b[n++] = (byte) v;
        }
        void u16(int v) { u8(v); u8(v >> 8); }
        void u32(int v) { u16(v); u16(v >>> 16); }
        void u64(long v) { u32((int) v); u32((int) (v >>> 32)); }
        void u32be(int v) { u8(v >>> 24); u8(v >>> 16); u8(v >>> 8); u8(v); }
        void bytes(byte[] bytes) { for (byte x : bytes) u8(x); }
        void ucs2(String s) { for (int i = 0; i < s.length(); i++) u16(s.charAt(i)); }
        void bVarchar(String s) { u8(s.length()); ucs2(s); }
        boolean sinDone() { return dones.isEmpty(); }

        void done(int token, int estado, int comando, long filas) {
            u8(token);
            dones.add(n);
            u16(estado);
            u16(comando);
            u32((int) filas);
        }

        /** ERROR token followed by its DONE with the error bit. */
        void error(int numero, String mensaje, int clase, int tokenDone) {
            String servidor = "ServidorSqlServer";
            if (mensaje == null)
                mensaje = "Error";
            mensaje = mensaje.substring(0, Math.min(mensaje.length(), 4000));
            u8(0xAA);
            u16(4 + 1 + 1 + 2 + 2 * mensaje.length() + 1 + 2 * servidor.length() + 1 + 2);
            u32(numero);
            u8(1);
            u8(clase);
            u16(mensaje.length());
            ucs2(mensaje);
            bVarchar(servidor);
            u8(0);
            u16(1);
            done(tokenDone, 0x02, 0, 0);
        }

        byte[] terminar() {
            for (int i = 0; i < dones.size(); i++) {
                int p = dones.get(i);
                b[p] = (byte) (i < dones.size() - 1 ? b[p] | 0x01 : b[p] & ~0x01);
            }
            return Arrays.copyOf(b, n);
        }
    }
}
