package com.fendanex.hsprestamosapp.servidor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The SQL Server stand-in through the real jTDS driver, with the URL form the app builds. */
public class ServidorSqlServerTest {

    private static ServidorSqlServer servidor;

    @BeforeClass
    public static void iniciar() throws Exception {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        servidor = ServidorSqlServer.start(0, "dbmovil", "mobil", "CHANGE_ME");
    }

    @AfterClass
    public static void detener() {
        servidor.stop();
    }

    private static Connection conectar(ServidorSqlServer s, String clave) throws SQLException {
        return new net.sourceforge.jtds.jdbc.Driver().connect("jdbc:jtds:sqlserver://127.0.0.1:" + s.getPort()
                + ";databaseName=dbmovil;user=mobil;password=" + clave + ";", new java.util.Properties());
    }

    @Test
    public void loginChecksPasswordAndSurvivesBareProbeAndTwoConnections() throws Exception {
        new Socket("127.0.0.1", servidor.getPort()).close(); // what serverAvailable() does
        try {
            conectar(servidor, "otra").close();
            fail("wrong password accepted");
        } catch (SQLException e) {
            assertEquals(18456, e.getErrorCode());
        }
        try (Connection uno = conectar(servidor, "CHANGE_ME"); Connection dos = conectar(servidor, "CHANGE_ME")) {
            ResultSet usuarios = uno.createStatement().executeQuery(
                    "SELECT USUARIO, COBRADOR FROM USUARIOS WHERE CODIGO_USUARIOS = '002'");
            ResultSet cuotas = dos.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM CUOTAS_PRESTAMOS WHERE PRESTAMO = '1001'");
            assertTrue(usuarios.next() && cuotas.next());
            assertEquals("cobrador1", usuarios.getString("USUARIO"));
            assertEquals("C01", usuarios.getString("COBRADOR"));
            assertEquals(12, cuotas.getInt(1));
        }
    }

    @Test
    public void parameterisedInsertAndSelectRoundTripAndErrorsKeepTheConnection() throws Exception {
        try (Connection conexion = conectar(servidor, "CHANGE_ME")) {
            PreparedStatement insert = conexion.prepareStatement("INSERT INTO NOTAS_MOVIL (NOTA, PRESTAMO, DESCRIPCION,"
                    + " FECHA_RECORDAR, TIPO_NOTA) VALUES (?, ?, ?, ?, ?)");
            for (int nota = 7; nota <= 8; nota++) { // the second run reuses the prepared handle
                insert.setInt(1, nota);
                insert.setString(2, "1001");
                insert.setString(3, "Pagará el lunes, señor Núñez");
                insert.setString(4, "2027-01-04");
                insert.setString(5, null);
                assertEquals(1, insert.executeUpdate());
            }
            PreparedStatement select = conexion.prepareStatement(
                    "SELECT NOTA, DESCRIPCION, TIPO_NOTA FROM NOTAS_MOVIL WHERE PRESTAMO = ? AND NOTA >= ? ORDER BY NOTA");
            select.setString(1, "1001");
            select.setInt(2, 8);
            ResultSet filas = select.executeQuery();
            assertTrue(filas.next());
            assertEquals(8, filas.getInt("NOTA"));
            assertEquals("Pagará el lunes, señor Núñez", filas.getString("DESCRIPCION"));
            assertEquals(null, filas.getString("TIPO_NOTA"));
            assertFalse(filas.next());
            try {
                conexion.createStatement().executeQuery("SELECT * FROM NO_EXISTE");
                fail("missing table accepted");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("NO_EXISTE"));
            }
            ResultSet tasa = conexion.createStatement().executeQuery(
                    "SELECT TASA_INTERES FROM TIPOS_REGISTROS WHERE CLASE = 'FP' AND CODIGO = 'M'");
            assertTrue(tasa.next());
            assertEquals(5.0, tasa.getDouble(1), 0);
        }
    }

    @Test
    public void paymentsProcedureStoresEveryPagoOfTheXml() throws Exception {
        String xml = "<?xml version = \"1.0\" encoding=\"Windows-1252\" standalone=\"yes\"?><ROOT>"
                + "<pago  id=\"1\" prestamo=\"1001\" fecha=\"20261218\" funcion_pago=\"PAGO\" efectivo=\"1185.0\" cheque=\"0.0\""
                + " usuario=\"002\" recibo_mobil=\"2026121810200000001354987000000011\" cargo=\"0.0\" mora=\"50.0\""
                + " seguro=\"21.67\" comision=\"30.0\" interes=\"300.0\" capital=\"783.33\" hora=\"10:20:00 AM\"></pago>"
                + "<pago  id=\"2\" prestamo=\"1003\" fecha=\"20261218\" funcion_pago=\"PAGO\" efectivo=\"100.0\" cheque=\"0.0\""
                + " usuario=\"002\" recibo_mobil=\"2026121810300000002354987000000011\" cargo=\"0.0\" mora=\"10.0\""
                + " seguro=\"8.0\" comision=\"12.0\" interes=\"70.0\" capital=\"0.0\" hora=\"10:30:00 AM\"></pago></ROOT>";
        try (Connection conexion = conectar(servidor, "CHANGE_ME")) {
            CallableStatement call = conexion.prepareCall("{call SP_INSERTAR_PAGOS(?)}");
            call.setString(1, xml);
            call.execute();
            ResultSet filas = conexion.createStatement().executeQuery(
                    "SELECT PRESTAMO, EFECTIVO, CAPITAL, RECIBO_MOBIL, HORA FROM PAGOS_MOVIL ORDER BY ID");
            assertTrue(filas.next());
            assertEquals("1001", filas.getString("PRESTAMO"));
            assertEquals(1185.0, filas.getDouble("EFECTIVO"), 0);
            assertEquals(783.33, filas.getDouble("CAPITAL"), 0);
            assertEquals("2026121810200000001354987000000011", filas.getString("RECIBO_MOBIL"));
            assertEquals("10:20:00 AM", filas.getString("HORA"));
            assertTrue(filas.next());
            assertEquals("1003", filas.getString("PRESTAMO"));
            assertFalse(filas.next());
        }
    }

    @Test
    public void stoppedServerRefusesConnectionsAndDropsOpenOnes() throws Exception {
        ServidorSqlServer otro = ServidorSqlServer.start(0, "dbmovil", "mobil", "CHANGE_ME");
        Connection abierta = conectar(otro, "CHANGE_ME");
        otro.stop();
        try {
            abierta.createStatement().executeQuery("SELECT 1");
            fail("query answered after stop");
        } catch (SQLException esperado) {
            // connection reset
        }
        try {
            conectar(otro, "CHANGE_ME");
            fail("login answered after stop");
        } catch (SQLException esperado) {
            // connection refused
        }
    }
}
