/*
 * Test helpers that build loans, cuotas and users with fixed fields, and store loans, cuotas and
 * local payments through the app's own data sources, each opened for one call and closed again.
 * reiniciar clears DataBaseSqliteSingleton's static field by reflection and returns the
 * Robolectric application, which is the Context the storing helpers take, so a test calls it
 * before guardar or pagar. pagar takes its totals from the cuotas it is given, and cuota builds
 * those with a matching valor_cuota.
 */
package com.fendanex.hsprestamosapp;

import android.content.Context;

import com.fendanex.hsprestamosapp.Ayuda.DataBaseSqliteSingleton;
import com.fendanex.hsprestamosapp.DataSource.Cuotas_prestamosDataSource;
import com.fendanex.hsprestamosapp.DataSource.PagosEnvioDataSource;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;
import com.fendanex.hsprestamosapp.Objetos.Cuota_prestamo;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Prestamo;
import com.fendanex.hsprestamosapp.Objetos.Usuario;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared test data: a fresh local database and loans with their cuotas, stored as the app does. */
public final class TestDatos {

    /** Forgets DataBaseSqliteSingleton's static instance, so the database of this test is used. */
    public static Context reiniciar() {
        try {
            // The name must match the field declared in DataBaseSqliteSingleton. After a rename,
            // getDeclaredField throws NoSuchFieldException, which is rethrown below as
            // IllegalStateException.
            Field campo = DataBaseSqliteSingleton.class.getDeclaredField("singleton");
            campo.setAccessible(true);
            // The field is static, so the target object is null, and the value written is null as
            // well.
            campo.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** A loan with every text field filled (the bulk insert binds them all). */
    public static Prestamo prestamo(String id, String nombre, String cobrador, double balance, int cuotas) {
        Prestamo p = new Prestamo();
        p.setPrestamo(id);
        // The client code is derived from the id, so loan P7 gets CL-P7.
        p.setCliente("CL-" + id);
        p.setNombre(nombre);
        p.setCobrador(cobrador);
        p.setBalance(balance);
        p.setMonto(balance);
        p.setCuotas(cuotas);
        // These timestamps are fixed, and the last payment falls one month after the loan date.
        p.setFecha("2023-07-01T00:00:00.000");
        p.setUltimo_pago("2023-08-01T00:00:00.000");
        p.setTelefono(""); p.setCelular(""); p.setNombre_garante(""); p.setTelefono_garante(""); p.setForma_pago("");
        p.setGarantia(""); p.setDireccion_cliente(""); p.setDireccion_garante(""); p.setCelular_garante("");
        p.setNotaprestamo(""); p.setForma("");
        return p;
    }

    public static Cuota_prestamo cuota(String prestamo, String cuota, String fecha, double capital, double interes,
                                       double comision, double seguro, double mora) {
        Cuota_prestamo c = new Cuota_prestamo();
        c.setPrestamo(prestamo);
        c.setCuota(cuota);
        c.setFecha(fecha);
        c.setCapital_pendiente(capital); c.setInteres_pendiente(interes); c.setComision(comision);
        c.setSeguro(seguro); c.setMora(mora);
        // The cuota's value is the sum of its five parts: capital 100, interés 20, comisión 5,
        // seguro 3 and mora 2 give 130.
        c.setValor_cuota(capital + interes + comision + seguro + mora);
        return c;
    }

    /** Stores a local payment (PAGOS_ENVIO and its CUOTAS_PAGOS) whose totals are the sums of the paid parts. */
    public static Pago pagar(Context context, String prestamo, String fecha, double cargo, Cuota_prestamo... partes) {
        Pago pago = new Pago();
        pago.setPrestamo(prestamo);
        pago.setFecha(fecha);
        pago.setCargo(cargo);
        for (Cuota_prestamo parte : partes) {
            pago.getCuotas().add(parte);
            // Each part adds its pending capital, interés, comisión, seguro and mora to the
            // payment's running totals, so two parts with capital 100 and 50 give capital 150.
            pago.setCapital(pago.getCapital() + parte.getCapital_pendiente());
            pago.setInteres(pago.getInteres() + parte.getInteres_pendiente());
            pago.setComision(pago.getComision() + parte.getComision());
            pago.setSeguro(pago.getSeguro() + parte.getSeguro());
            pago.setMora(pago.getMora() + parte.getMora());
        }
        // The amount is cargo plus the five totals. Cargo 10 with one part of 100, 20, 5, 3 and 2
        // gives 140, and efectivo is then set to that whole amount.
        pago.setMonto(cargo + pago.getCapital() + pago.getInteres() + pago.getComision() + pago.getSeguro() + pago.getMora());
        pago.setEfectivo(pago.getMonto());
        PagosEnvioDataSource pagos = new PagosEnvioDataSource(context);
        pagos.open();
        // The helper returns the Pago that insertarPago gives back, not the object built above.
        Pago guardado = pagos.insertarPago(pago);
        pagos.close();
        return guardado;
    }

    /** A user with every text field filled (the bulk insert binds them all). */
    public static Usuario usuario(String codigo, String usuario, String clave) {
        Usuario u = new Usuario();
        u.setCodigo(codigo);
        u.setUsuario(usuario);
        u.setClave(clave);
        // The display name is the login in upper case, so ana becomes ANA.
        u.setNombre(usuario.toUpperCase());
        u.setSucursal("01");
        u.setCodigo_cajero(""); u.setEmpresa(""); u.setRnc(""); u.setDireccion(""); u.setTelefono("");
        u.setFormatorecibo(""); u.setTelefono2("");
        return u;
    }

    @SafeVarargs
    public static <T> ArrayList<T> lista(T... elementos) {
        return new ArrayList<>(Arrays.asList(elementos));
    }

    /** Replaces one loan and its cuotas, as the download after a payment does. */
    public static void guardar(Context context, Prestamo prestamo, Cuota_prestamo... cuotas) {
        PrestamosDataSource prestamos = new PrestamosDataSource(context);
        prestamos.open();
        prestamos.setPrestamos(lista(prestamo), prestamo.getPrestamo());
        prestamos.close();
        Cuotas_prestamosDataSource cuotasDataSource = new Cuotas_prestamosDataSource(context);
        cuotasDataSource.open();
        // Cuotas are stored after their loan, and a call with no cuotas passes an empty list.
        cuotasDataSource.setCuotas_prestamos(lista(cuotas), prestamo.getPrestamo());
        cuotasDataSource.close();
    }
}
