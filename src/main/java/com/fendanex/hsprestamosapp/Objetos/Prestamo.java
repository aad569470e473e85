/*
 * Carries one record of 45 mutable fields (strings, doubles, ints and a single boolean) that can
 * be flattened into an Android Parcel, cloned and refreshed through a data source. writeToParcel
 * and the protected Parcel constructor walk all 45 fields in one fixed order, so the two must be
 * edited together. actualizarDatos hands this object and a date to PrestamosDataSource between
 * open and close, so whatever that call does to the fields happens there, not in this class. clone
 * makes a field-by-field copy, letting a caller change one instance while the other stays as it
 * was.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fendanex.hsprestamosapp.Ayuda.UtilAyuda;
import com.fendanex.hsprestamosapp.DataSource.PrestamosDataSource;

public class Prestamo implements Parcelable, Cloneable{
    /**
     * Must stay public, static and named CREATOR, since the Parcelable machinery finds it by that
     * name to rebuild instances and arrays.
     */
    public static final Creator<Prestamo> CREATOR = new Creator<Prestamo>() {
        @Override
        public Prestamo createFromParcel(Parcel p) {
            return new Prestamo(p);
        }

        @Override
        public Prestamo[] newArray(int size) {
            // Allocates only; each element starts as null.
            return new Prestamo[size];
        }
    };
    private String prestamo;
    private String cliente;
    private String nombre;
    private String telefono;
    private String celular;
    private String nombre_garante;
    private String telefono_garante;
    private String fecha;
    private double monto;
    private double balance;
    /**
     * cuotas is an int while cuotas_pagadas is a double, so they use different Parcel calls
     * (writeInt versus writeDouble) and must not be swapped when reordering.
     */
    private int cuotas;
    private double valor_cuotas;
    private double tasa;
    private double pagado;
    private double interes_pagado;
    private double mora_pagada;
    private String forma_pago;
    private String garantia;
    private String ultimo_pago;
    private double cuotas_pagadas;
    private double cantidad_atrasada;
    private double capital_pendiente;
    private double interes_pendiente;
    private double cargos;
    private double mora_pendiente;
    private double atraso;
    private double comision;
    private double seguro;
    /**
     * estado is an int and goes through writeInt/readInt, unlike the doubles around it.
     */
    private int estado;
    private String direccion_cliente;
    private String direccion_garante;
    private String celular_garante;
    private String notaprestamo;
    private double interes_futuro;
    private double total_pagado;
    private String forma;
    /**
     * The *Original fields below are plain parceled values; nothing in this class sets or reads
     * them except their accessors and the two Parcel methods.
     */
    private double pagadoOriginal;
    private double balanceOriginal;
    private double total_pagadoOriginal;
    private double cargosOriginal;
    private double interes_futuroOriginal;
    private double interes_pendienteOriginal;
    private String ultimo_pagoOriginal;
    /**
     * The only boolean; it crosses the Parcel as a byte.
     */
    private boolean conCuotas;
    private String cobrador;

    /**
     * Leaves every string null, the numbers at zero and conCuotas false; callers fill it through
     * the setters.
     */
    public Prestamo() {
    }

    /**
     * Reads must mirror writeToParcel step for step because a Parcel stores bare values. One
     * missing or extra read shifts every later field; for example, skipping the fecha read would
     * make the monto read consume the bytes of that string.
     */
    protected Prestamo(Parcel parcel) {
        setPrestamo(parcel.readString());
        setCliente(parcel.readString());
        setNombre(parcel.readString());
        setTelefono(parcel.readString());
        setCelular(parcel.readString());
        setNombre_garante(parcel.readString());
        setTelefono_garante(parcel.readString());
        setFecha(parcel.readString());

        setMonto(parcel.readDouble());
        setBalance(parcel.readDouble());
        // readInt here pairs with writeInt in writeToParcel; using readDouble would consume eight
        // bytes instead of four and misalign everything after it.
        setCuotas(parcel.readInt());
        setValor_cuotas(parcel.readDouble());
        setTasa(parcel.readDouble());
        setPagado(parcel.readDouble());
        setInteres_pagado(parcel.readDouble());
        setMora_pagada(parcel.readDouble());

        setForma_pago(parcel.readString());
        setGarantia(parcel.readString());
        setUltimo_pago(parcel.readString());
        // cuotas_pagadas is read as a double, unlike cuotas above.
        setCuotas_pagadas(parcel.readDouble());
        setCantidad_atrasada(parcel.readDouble());

        setCapital_pendiente(parcel.readDouble());
        setInteres_pendiente(parcel.readDouble());
        setCargos(parcel.readDouble());
        setMora_pendiente(parcel.readDouble());
        setAtraso(parcel.readDouble());
        setComision(parcel.readDouble());
        setSeguro(parcel.readDouble());
        setEstado(parcel.readInt());

        setDireccion_cliente(parcel.readString());
        setDireccion_garante(parcel.readString());
        setCelular_garante(parcel.readString());
        setNotaprestamo(parcel.readString());
        setInteres_futuro(parcel.readDouble());
        setTotal_pagado(parcel.readDouble());

        // forma and forma_pago are separate strings at different positions, and mixing up their
        // reads would silently swap their values because both are strings.
        setForma(parcel.readString());
        setPagadoOriginal(parcel.readDouble());
        setBalanceOriginal(parcel.readDouble());
        setTotal_pagadoOriginal(parcel.readDouble());
        setCargosOriginal(parcel.readDouble());
        setInteres_futuroOriginal(parcel.readDouble());
        setInteres_pendienteOriginal(parcel.readDouble());
        setUltimo_pagoOriginal(parcel.readString());
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        setConCuotas(parcel.readByte() != 0);
        // cobrador is both the last read and the last write, so appending a new field after it in
        // both methods keeps the earlier positions intact.
        setCobrador(parcel.readString());
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are embedded in the flattened object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString gives back null, so strings left unset by the
        // no-argument constructor survive the round trip.
        parcel.writeString(getPrestamo());
        parcel.writeString(getCliente());
        parcel.writeString(getNombre());
        parcel.writeString(getTelefono());
        parcel.writeString(getCelular());
        parcel.writeString(getNombre_garante());
        parcel.writeString(getTelefono_garante());
        parcel.writeString(getFecha());

        // The first double follows eight strings; this grouping is repeated exactly in the
        // constructor.
        parcel.writeDouble(getMonto());
        parcel.writeDouble(getBalance());
        parcel.writeInt(getCuotas());
        parcel.writeDouble(getValor_cuotas());
        parcel.writeDouble(getTasa());
        parcel.writeDouble(getPagado());
        parcel.writeDouble(getInteres_pagado());
        parcel.writeDouble(getMora_pagada());

        parcel.writeString(getForma_pago());
        parcel.writeString(getGarantia());
        parcel.writeString(getUltimo_pago());
        parcel.writeDouble(getCuotas_pagadas());
        parcel.writeDouble(getCantidad_atrasada());

        // This group holds eight values: seven doubles, then estado as an int. The constructor
        // reads them in the same mix.
        parcel.writeDouble(getCapital_pendiente());
        parcel.writeDouble(getInteres_pendiente());
        parcel.writeDouble(getCargos());
        parcel.writeDouble(getMora_pendiente());
        parcel.writeDouble(getAtraso());
        parcel.writeDouble(getComision());
        parcel.writeDouble(getSeguro());
        parcel.writeInt(getEstado());

        parcel.writeString(getDireccion_cliente());
        parcel.writeString(getDireccion_garante());
        parcel.writeString(getCelular_garante());
        parcel.writeString(getNotaprestamo());
        parcel.writeDouble(getInteres_futuro());
        parcel.writeDouble(getTotal_pagado());
        parcel.writeString(getForma());
        // The six *Original doubles and ultimo_pagoOriginal follow in the same order the setters
        // run in the constructor.
        parcel.writeDouble(getPagadoOriginal());
        parcel.writeDouble(getBalanceOriginal());
        parcel.writeDouble(getTotal_pagadoOriginal());
        parcel.writeDouble(getCargosOriginal());
        parcel.writeDouble(getInteres_futuroOriginal());
        parcel.writeDouble(getInteres_pendienteOriginal());
        parcel.writeString(getUltimo_pagoOriginal());
        // Encodes conCuotas as 1 or 0 so the constructor's != 0 check restores it.
        parcel.writeByte(isConCuotas() ? (byte)1 : (byte)0);
        parcel.writeString(getCobrador());
    }

    public String getPrestamo() {
        return prestamo;
    }

    public void setPrestamo(String prestamo){
        this.prestamo = prestamo;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getNombre_garante() {
        return nombre_garante;
    }

    public void setNombre_garante(String nombre_garante) {
        this.nombre_garante = nombre_garante;
    }

    public String getTelefono_garante() {
        return telefono_garante;
    }

    public void setTelefono_garante(String telefono_garante) {
        this.telefono_garante = telefono_garante;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getCuotas() {
        return cuotas;
    }

    public void setCuotas(int cuotas) {
        this.cuotas = cuotas;
    }

    public double getValor_cuotas() {
        return valor_cuotas;
    }

    public void setValor_cuotas(double valor_cuotas) {
        this.valor_cuotas = valor_cuotas;
    }

    public double getTasa() {
        return tasa;
    }

    public void setTasa(double tasa) {
        this.tasa = tasa;
    }

    public double getPagado() {
        return pagado;
    }

    public void setPagado(double pagado) {
        this.pagado = pagado;
    }

    public double getInteres_pagado() {
        return interes_pagado;
    }

    public void setInteres_pagado(double interes_pagado) {
        this.interes_pagado = interes_pagado;
    }

    public double getMora_pagada() {
        return mora_pagada;
    }

    public void setMora_pagada(double mora_pagada) {
        this.mora_pagada = mora_pagada;
    }

    public String getForma_pago() {
        return forma_pago;
    }

    public void setForma_pago(String forma_pago) {
        this.forma_pago = forma_pago;
    }

    public String getGarantia() {
        return garantia;
    }

    public void setGarantia(String garantia) {
        this.garantia = garantia;
    }

    public String getUltimo_pago() {
        return ultimo_pago;
    }

    public void setUltimo_pago(String ultimo_pago) {
        this.ultimo_pago = ultimo_pago;
    }

    public double getCuotas_pagadas() {
        return cuotas_pagadas;
    }

    public void setCuotas_pagadas(double cuotas_pagadas) {
        this.cuotas_pagadas = cuotas_pagadas;
    }

    public double getCantidad_atrasada() {
        return cantidad_atrasada;
    }

    public void setCantidad_atrasada(double cantidad_atrasada) {
        this.cantidad_atrasada = cantidad_atrasada;
    }

    public double getCapital_pendiente() {
        return capital_pendiente;
    }

    public void setCapital_pendiente(double capital_pendiente) {
        this.capital_pendiente = capital_pendiente;
    }

    public double getInteres_pendiente() {
        return interes_pendiente;
    }

    public void setInteres_pendiente(double interes_pendiente) {
        this.interes_pendiente = interes_pendiente;
    }

    public double getCargos() {
        return cargos;
    }

    public void setCargos(double cargos) {
        this.cargos = cargos;
    }

    public double getMora_pendiente() {
        return mora_pendiente;
    }

    public void setMora_pendiente(double mora_pendiente) {
        this.mora_pendiente = mora_pendiente;
    }

    public double getAtraso() {
        return atraso;
    }

    public void setAtraso(double atraso) {
        this.atraso = atraso;
    }

    public double getComision() {
        return comision;
    }

    public void setComision(double comision) {
        this.comision = comision;
    }

    public double getSeguro() {
        return seguro;
    }

    public void setSeguro(double seguro) {
        this.seguro = seguro;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getDireccion_cliente() {
        return direccion_cliente;
    }

    public void setDireccion_cliente(String direccion_cliente) {
        this.direccion_cliente = direccion_cliente;
    }

    public String getDireccion_garante() {
        return direccion_garante;
    }

    public void setDireccion_garante(String direccion_garante) {
        this.direccion_garante = direccion_garante;
    }

    public String getCelular_garante() {
        return celular_garante;
    }

    public void setCelular_garante(String celular_garante) {
        this.celular_garante = celular_garante;
    }

    public String getNotaprestamo() {
        return notaprestamo;
    }

    public void setNotaprestamo(String notaprestamo) {
        this.notaprestamo = notaprestamo;
    }

    public double getInteres_futuro() {
        return interes_futuro;
    }

    public void setInteres_futuro(double interes_futuro) {
        this.interes_futuro = interes_futuro;
    }

    public double getTotal_pagado() {
        return total_pagado;
    }

    public void setTotal_pagado(double total_pagado) {
        this.total_pagado = total_pagado;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public double getPagadoOriginal() {
        return pagadoOriginal;
    }

    public void setPagadoOriginal(double pagadoOriginal) {
        this.pagadoOriginal = pagadoOriginal;
    }

    public double getBalanceOriginal() {
        return balanceOriginal;
    }

    public void setBalanceOriginal(double balanceOriginal) {
        this.balanceOriginal = balanceOriginal;
    }

    public double getTotal_pagadoOriginal() {
        return total_pagadoOriginal;
    }

    public void setTotal_pagadoOriginal(double total_pagadoOriginal) {
        this.total_pagadoOriginal = total_pagadoOriginal;
    }

    public double getCargosOriginal() {
        return cargosOriginal;
    }

    public void setCargosOriginal(double cargosOriginal) {
        this.cargosOriginal = cargosOriginal;
    }

    public double getInteres_futuroOriginal() {
        return interes_futuroOriginal;
    }

    public void setInteres_futuroOriginal(double interes_futuroOriginal) {
        this.interes_futuroOriginal = interes_futuroOriginal;
    }

    public double getInteres_pendienteOriginal() {
        return interes_pendienteOriginal;
    }

    public void setInteres_pendienteOriginal(double interes_pendienteOriginal) {
        this.interes_pendienteOriginal = interes_pendienteOriginal;
    }

    public String getUltimo_pagoOriginal() {
        return ultimo_pagoOriginal;
    }

    public void setUltimo_pagoOriginal(String ultimo_pagoOriginal) {
        this.ultimo_pagoOriginal = ultimo_pagoOriginal;
    }

    public boolean isConCuotas() {
        return conCuotas;
    }

    public void setConCuotas(boolean conCuotas) {
        this.conCuotas = conCuotas;
    }

    public String getCobrador() {
        return cobrador;
    }

    public void setCobrador(String cobrador) {
        this.cobrador = cobrador;
    }

    /**
     * Overload that passes the value returned by UtilAyuda.getFechaSQLITE() as the date, taken at
     * call time.
     */
    public void actualizarDatos(Context c){
        actualizarDatos(c, UtilAyuda.getFechaSQLITE());
    }

    /**
     * Builds a fresh PrestamosDataSource on each call and opens it before
     * setValoresAtrasadosCuotas receives this object and the given date. close runs right after,
     * so no data source is held between calls.
     */
    public void actualizarDatos(Context c, String fecha) {
        PrestamosDataSource prestamoDS = new PrestamosDataSource(c);
        prestamoDS.open();
        // The object itself is passed, not a copy, so whatever the data source does to it is
        // visible to every holder of this reference.
        prestamoDS.setValoresAtrasadosCuotas(this, fecha);
        // Closing directly after the single call keeps the open/close pair balanced on the normal
        // path.
        prestamoDS.close();
    }

    @Override
    public Object clone() {
        Object obj=null;
        // The catch is required because CloneNotSupportedException is a checked exception. Since
        // the class implements Cloneable, Object.clone will not throw it here, so null is not
        // returned on this path.
        try{
            obj=super.clone();
        }catch(CloneNotSupportedException ex){
                return null;
        }

        // Returns Object, so callers must cast the result back to Prestamo.
        return obj;
    }
}
