/*
 * Tests data-layer rules that the screens rely on. These cover loan search and paging, how local
 * payments change a loan's figures for a chosen day, today's collections and their count,
 * closing-cost brackets, and login with a stored or built-in user. antes resets the context and
 * builds one PrestamosDataSource, which each test opens and closes itself.
 */
package com.fendanex.hsprestamosapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.*;
import com.fendanex.hsprestamosapp.Objetos.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.fendanex.hsprestamosapp.TestDatos.lista;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the data layer that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class DatosReglasTest {

    private Context c;
    private PrestamosDataSource prestamos;

    @Before
    public void antes() {
        c = TestDatos.reiniciar();
        prestamos = new PrestamosDataSource(c);
    }

    /**
     * Appends ';' after each name, so one string shows both the order and the count; an empty list
     * gives "".
     */
    private String nombres(ArrayList<Prestamo> lista) {
        StringBuilder texto = new StringBuilder();
        for (Prestamo p : lista) texto.append(p.getNombre()).append(';');
        return texto.toString();
    }

    @Test
    public void buscarPrestamosPorTextoYPorPaginas() {
        String[][] datos = {{"P10", "bruno Diaz"}, {"P11", "Ana Rodriguez"}, {"P12", "Carlos Rodas"}, {"P13", "Dora Peña"}, {"X99", "Elsa O'Neil"}};
        // Five loans, one of them with an apostrophe in its name.
        for (String[] d : datos) TestDatos.guardar(c, TestDatos.prestamo(d[0], d[1], "C1", 100, 1));
        prestamos.open();
        // "rod" matches inside names regardless of case, which picks out Rodriguez and Rodas only.
        assertEquals("Ana Rodriguez;Carlos Rodas;", nombres(prestamos.getPrestamos("rod", 0, 100)));
        // An apostrophe in the search text must not break the query.
        assertEquals("Elsa O'Neil;", nombres(prestamos.getPrestamos("o'ne", 0, 100)));
        // Paging walks the list sorted by name without regard to case.
        assertEquals("Ana Rodriguez;bruno Diaz;", nombres(prestamos.getPrestamos("  ", 0, 2)));
        // Blank, empty and null search text all mean no filter; offset 2 with limit 2 returns the
        // third and fourth names.
        assertEquals("Carlos Rodas;Dora Peña;", nombres(prestamos.getPrestamos("", 2, 2)));
        assertEquals("Elsa O'Neil;", nombres(prestamos.getPrestamos(null, 4, 2)));
        // A limit of 0 returns every loan from offset 0, but nothing from offset 3.
        assertEquals(5, prestamos.getPrestamos("", 0, 0).size());
        assertEquals(0, prestamos.getPrestamos("", 3, 0).size());
        prestamos.close();
    }

    @Test
    public void pagosLocalesRebajanCuotasBalanceYAtrasoSinContarseDosVeces() {
        Prestamo p = TestDatos.prestamo("P1", "Ana", "C1", 300, 3);
        // Stored figures that the local payments below must replace.
        p.setCargos(10); p.setPagado(20); p.setTotal_pagado(40);
        // Cuota 0 (not an instalment) never counts.
        TestDatos.guardar(c, p, TestDatos.cuota("P1", "0", "2024-01-01", 40, 0, 0, 0, 0),
                TestDatos.cuota("P1", "1", "2024-01-15", 100, 10, 2, 1, 5),
                TestDatos.cuota("P1", "2", "2024-02-15", 100, 8, 2, 1, 0),
                TestDatos.cuota("P1", "3", "2024-04-15", 100, 6, 2, 1, 0));
        // A payment on 2024-03-01 of 10, covering all of instalment 1 and 50 of instalment 2's
        // capital.
        TestDatos.pagar(c, "P1", "2024-03-01T10:00:00.000", 10,
                TestDatos.cuota("P1", "1", null, 100, 10, 2, 1, 5), TestDatos.cuota("P1", "2", null, 50, 0, 0, 0, 0));
        // A payment dated after the day looked at does not count yet.
        TestDatos.pagar(c, "P1", "2024-04-01T08:00:00.000", 0, TestDatos.cuota("P1", "2", null, 50, 8, 2, 1, 0));

        prestamos.open();
        Prestamo leido = prestamos.getPrestamo("P1");
        // Run twice on the same object: the second run must give identical figures, so local
        // payments are applied to the stored values each time instead of being subtracted again.
        for (int vez = 0; vez < 2; vez++) {
            prestamos.setValoresAtrasadosCuotas(leido, "2024-03-15T12:00:00.000");
            assertEquals(1, leido.getCuotas_pagadas(), 0.001);
            assertEquals(1, leido.getCantidad_atrasada(), 0.001);
            // Instalment 2's capital of 100 minus the 50 paid leaves 50.
            assertEquals(50, leido.getCapital_pendiente(), 0.001);
            assertEquals(8 + 2 + 1, leido.getInteres_pendiente() + leido.getComision() + leido.getSeguro() + leido.getMora_pendiente(), 0.001);
            // Instalment 3, due 2024-04-15 after the day looked at, counts as future interest: 6.
            assertEquals(6, leido.getInteres_futuro(), 0.001);
            assertEquals(0, leido.getCargos(), 0.001);
            // Arrears are 50 capital + 8 + 2 + 1 = 61.
            assertEquals(61, leido.getAtraso(), 0.001);
            // Balance is 300 − 100 − 50 = 150.
            assertEquals(150, leido.getBalance(), 0.001);
            // Stored 20 plus 150 of capital paid = 170.
            assertEquals(170, leido.getPagado(), 0.001);
            assertEquals(40 + 150 + 10 + 2 + 1, leido.getTotal_pagado(), 0.001);
            // The April payment falls after the day looked at, so the March one is the last.
            assertEquals("2024-03-01T10:00:00.000", leido.getUltimo_pago());
            assertEquals(c.getResources().getColor(R.color.colorAccent), leido.getEstado());
        }
        // Before any local payment the loan shows its stored figures.
        prestamos.setValoresAtrasadosCuotas(leido, "2024-02-20T00:00:00.000");
        // On 2024-02-20 no local payment counts yet; instalments 1 and 2 are both due, which gives
        // 2 in arrears.
        assertEquals(300, leido.getBalance(), 0.001);
        assertEquals(10, leido.getCargos(), 0.001);
        assertEquals(2, leido.getCantidad_atrasada(), 0.001);
        assertEquals("2023-08-01T00:00:00.000", leido.getUltimo_pago());
        // The state changes from a colour resource to a theme attribute once no local payment
        // applies.
        assertEquals(android.R.attr.activatedBackgroundIndicator, leido.getEstado());
        prestamos.close();
    }

    @Test
    public void cobrosDeHoyYSuConteoCoinciden() {
        String hoy = "2024-05-10";
        TestDatos.guardar(c, TestDatos.prestamo("A", "bruno", "C1", 100, 1), TestDatos.cuota("A", "1", hoy, 100, 0, 0, 0, 0));
        TestDatos.guardar(c, TestDatos.prestamo("B", "Ana", "C2", 100, 1), TestDatos.cuota("B", "1", hoy, 100, 0, 0, 0, 0));
        TestDatos.guardar(c, TestDatos.prestamo("C", "Carla", "C1", 100, 1), TestDatos.cuota("C", "1", hoy, 100, 0, 0, 0, 0));
        TestDatos.guardar(c, TestDatos.prestamo("D", "Dario", "C1", 100, 1), TestDatos.cuota("D", "1", "2024-05-11", 100, 0, 0, 0, 0));
        // Paying 99.995 of loan C's 100 is enough for C to drop out of today's list, so the
        // remaining 0.005 counts as settled.
        TestDatos.pagar(c, "C", "2024-05-09T09:00:00.000", 0, TestDatos.cuota("C", "1", null, 99.995, 0, 0, 0, 0));
        prestamos.open();
        // Loan D is due tomorrow and loan C is paid; the rest are sorted by name without regard to
        // case.
        assertEquals("Ana;bruno;", nombres(prestamos.getCobrosParaHoy(hoy, hoy, "")));
        // A blank collector acts as no filter for the count, just as "" does for the list.
        assertEquals(2, prestamos.getCountCobrosHoy(hoy, hoy, " "));
        assertEquals("bruno;", nombres(prestamos.getCobrosParaHoy(hoy, hoy, "C1")));
        assertEquals(1, prestamos.getCountCobrosHoy(hoy, hoy, "C1"));
        prestamos.close();
    }

    /**
     * Builds a registry type of a given class and code with a loan amount and a closing cost.
     */
    private static TipoRegistro tipo(String clase, String codigo, double montoPrestamo, double gastoCierre) {
        TipoRegistro t = new TipoRegistro();
        t.setClase(clase); t.setCodigo(codigo); t.setNombre(codigo); t.setDefecto("");
        t.setMonto_prestamo(montoPrestamo); t.setGasto_cierre(gastoCierre);
        return t;
    }

    @Test
    public void gastoDeCierrePorTramos() {
        TiposRegistrosDataSource tipos = new TiposRegistrosDataSource(c);
        tipos.open();
        // With no GC rows, the closing cost is 0 whatever the amount.
        tipos.setTiposRegistros(lista(tipo("FP", "M", 20000, 999)));
        assertEquals(0, tipos.getMontoGastoCierre(5000), 0.001);
        // GC brackets are given out of order and beside an FP row, which must be ignored.
        tipos.setTiposRegistros(lista(tipo("GC", "2", 50000, 800), tipo("GC", "1", 10000, 300), tipo("FP", "M", 20000, 999)));
        assertEquals(0, tipos.getMontoGastoCierre(0), 0.001);
        // 9999.5 is below the 10000 bracket, so it gets 300.
        assertEquals(300, tipos.getMontoGastoCierre(9999.5), 0.001);
        // A bracket applies from its own amount, so exactly 10000 gets 800.
        assertEquals(800, tipos.getMontoGastoCierre(10000), 0.001);
        // Amounts above the last bracket keep its cost.
        assertEquals(800, tipos.getMontoGastoCierre(75000), 0.001);
        tipos.close();
    }

    @Test
    public void ingresoConUsuarioLocalOConUsuarioIncorporado() throws Exception {
        Usuario u = TestDatos.usuario("15", "JPerez", "s3creta");
        UsuariosDataSource usuarios = new UsuariosDataSource(c);
        usuarios.open();
        usuarios.setUsuarios(lista(u));
        // The user name matches regardless of case, while the password must match exactly.
        assertEquals("15", usuarios.getUsuario("jperez", "s3creta").getCodigo());
        assertNull(usuarios.getUsuario("jperez", "S3CRETA"));
        // Quotes in the input must not break the query; they simply find no user.
        assertNull(usuarios.getUsuario("o'neil", "x'"));
        usuarios.close();

        SharedPreferences config = c.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // A wrong password for the built-in user returns null and writes nothing to the
        // preferences.
        assertNull(UtilAyuda.getUsuarioConfiguracionDefault(c, "admin", "ADMIN"));
        assertTrue(config.getAll().isEmpty());
        // The user name is accepted in any case; the first login writes the default connection
        // settings checked below.
        Usuario admin = UtilAyuda.getUsuarioConfiguracionDefault(c, "Admin", "admin");
        assertTrue(admin.isAdmin() && admin.isImprimir_cuotas_atraso());
        assertEquals("127.0.0.1", config.getString("etServerLocal", null));
        assertEquals("127.0.0.1", config.getString("etServerRemoto", null));
        assertEquals("1433", config.getString("etPuerto", null));
        assertEquals("dbmovil", config.getString("etBaseDatos", null));
        assertEquals("mobil", config.getString("etUsuario", null));
        assertEquals("CHANGE_ME", config.getString("etPassword", null));
        // An administrator keeps the server already configured on the phone.
        config.edit().putString("etServerLocal", "servidor-oficina").apply();
        // A later administrator login leaves the already set value in place.
        UtilAyuda.getUsuarioConfiguracionDefault(c, "admin", "admin");
        assertEquals("servidor-oficina", config.getString("etServerLocal", null));
    }
}
