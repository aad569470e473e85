/*
 * Keeps one record of strings, doubles and an int in mutable fields, and makes it Parcelable so it
 * can be passed between Android components. The 15 values are written in a fixed sequence by
 * writeToParcel and read back in the same sequence by the protected Parcel constructor, whose
 * setter calls rebuild the object. The blank-line groups in both methods line up one to one.
 * CREATOR lets the platform create single instances and arrays, while the public no-argument
 * constructor and the setters serve code that builds a record by hand.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Pago_prestamo implements Parcelable {

    /**
     * Looked up by name by the Parcelable machinery, so the public static final field called
     * CREATOR must remain.
     */
    public static final Creator<Pago_prestamo> CREATOR = new Creator<Pago_prestamo>() {
        @Override
        public Pago_prestamo createFromParcel(Parcel p) {
            return new Pago_prestamo(p);
        }

        @Override
        public Pago_prestamo[] newArray(int size) {
            return new Pago_prestamo[size];
        }
    };
    private String codigo_cliente;
    private String tipo;
    private String documento;
    private String fecha;
    private double monto;

    private String prestamo;
    private String sucursal;

    private double capital;
    private double interes;
    private double comision;
    private double seguro;
    private double mora;
    private String cajero;
    private String sucursal_prestamo;
    private int intervalo_dia;


    /**
     * Starts with null strings, 0.0 for each double and 0 for intervalo_dia.
     */
    public Pago_prestamo() {
    }

    /**
     * The read order here is the contract with writeToParcel. Adding a field means inserting its
     * read and its write at the same position in both methods, or every later value shifts.
     */
    protected Pago_prestamo(Parcel parcel) {
        setCodigo_cliente(parcel.readString());
        setTipo(parcel.readString());
        setDocumento(parcel.readString());
        setFecha(parcel.readString());
        setMonto(parcel.readDouble());
        setPrestamo(parcel.readString());
        setSucursal(parcel.readString());

        setCapital(parcel.readDouble());
        setInteres(parcel.readDouble());
        setComision(parcel.readDouble());
        setSeguro(parcel.readDouble());
        setMora(parcel.readDouble());

        setCajero(parcel.readString());
        setSucursal_prestamo(parcel.readString());
        // intervalo_dia is the only int and travels via writeInt/readInt; reading it with
        // readDouble would consume eight bytes instead of four and misalign the data.
        setIntervalo_dia(parcel.readInt());
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getCodigo_cliente());
        parcel.writeString(getTipo());
        parcel.writeString(getDocumento());
        parcel.writeString(getFecha());
        parcel.writeDouble(getMonto());
        parcel.writeString(getPrestamo());
        parcel.writeString(getSucursal());

        parcel.writeDouble(getCapital());
        parcel.writeDouble(getInteres());
        parcel.writeDouble(getComision());
        parcel.writeDouble(getSeguro());
        parcel.writeDouble(getMora());

        parcel.writeString(getCajero());
        parcel.writeString(getSucursal_prestamo());
        // This is the last value written, so it must stay the last value read in the constructor.
        parcel.writeInt(getIntervalo_dia());
    }

    public String getCodigo_cliente() {
        return codigo_cliente;
    }

    public void setCodigo_cliente(String codigo_cliente) {
        this.codigo_cliente = codigo_cliente;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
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

    public String getPrestamo() {
        return prestamo;
    }

    public void setPrestamo(String prestamo) {
        this.prestamo = prestamo;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public double getCapital() {
        return capital;
    }

    public void setCapital(double capital) {
        this.capital = capital;
    }

    public double getInteres() {
        return interes;
    }

    public void setInteres(double interes) {
        this.interes = interes;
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

    public double getMora() {
        return mora;
    }

    public void setMora(double mora) {
        this.mora = mora;
    }

    public String getCajero() {
        return cajero;
    }

    public void setCajero(String cajero) {
        this.cajero = cajero;
    }

    public String getSucursal_prestamo() {
        return sucursal_prestamo;
    }

    public void setSucursal_prestamo(String sucursal_prestamo) {
        this.sucursal_prestamo = sucursal_prestamo;
    }

    public int getIntervalo_dia() {
        return intervalo_dia;
    }

    public void setIntervalo_dia(int intervalo_dia) {
        this.intervalo_dia = intervalo_dia;
    }
}
