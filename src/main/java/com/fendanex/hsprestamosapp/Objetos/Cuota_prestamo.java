/*
 * Holds one record of three leading strings, eight doubles, a trailing string and a boolean in
 * mutable fields, and lets Android pass it between components by flattening it into a Parcel.
 * writeToParcel emits the fields in a fixed order, and the protected Parcel constructor reads them
 * back in that same order through the setters, so the two lists form one contract. CREATOR is how
 * the platform rebuilds single instances and arrays. The no-argument constructor plus the setters
 * is the path for building a record in code.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Cuota_prestamo implements Parcelable {

    /**
     * The Parcelable mechanism finds this field by its exact name, so it must stay public, static
     * and named CREATOR; createFromParcel delegates to the Parcel constructor below.
     */
    public static final Creator<Cuota_prestamo> CREATOR = new Creator<Cuota_prestamo>() {
        @Override
        public Cuota_prestamo createFromParcel(Parcel p) {
            return new Cuota_prestamo(p);
        }

        @Override
        public Cuota_prestamo[] newArray(int size) {
            // Only allocates; every slot starts as null.
            return new Cuota_prestamo[size];
        }
    };
    private String cuota;
    private String prestamo;
    private String fecha;
    private double valor_cuota;
    private double capital_pendiente;
    private double interes_pendiente;
    private double comision;
    private double seguro;
    private double mora;
    private double total;
    private double acumulado;
    private String pago;
    private boolean pendiente;

    /**
     * Leaves the strings null, the doubles at 0.0 and pendiente false until setters are called.
     */
    public Cuota_prestamo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel stores no field names.
     * Swapping two double reads, such as seguro and mora, would silently exchange their values,
     * and a missing read shifts every later field.
     */
    protected Cuota_prestamo(Parcel parcel) {
        setCuota(parcel.readString());
        setPrestamo(parcel.readString());
        setFecha(parcel.readString());
        setValor_cuota(parcel.readDouble());
        setCapital_pendiente(parcel.readDouble());
        setInteres_pendiente(parcel.readDouble());
        setComision(parcel.readDouble());
        setSeguro(parcel.readDouble());
        setMora(parcel.readDouble());
        setTotal(parcel.readDouble());
        setAcumulado(parcel.readDouble());
        setPago(parcel.readString());
        // Booleans travel as one byte; any nonzero byte, not only 1, reads back as true.
        setPendiente(parcel.readByte() != 0);
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are embedded in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString gives back null, so strings left unset survive
        // the round trip.
        parcel.writeString(getCuota());
        parcel.writeString(getPrestamo());
        parcel.writeString(getFecha());
        parcel.writeDouble(getValor_cuota());
        parcel.writeDouble(getCapital_pendiente());
        parcel.writeDouble(getInteres_pendiente());
        parcel.writeDouble(getComision());
        parcel.writeDouble(getSeguro());
        parcel.writeDouble(getMora());
        parcel.writeDouble(getTotal());
        parcel.writeDouble(getAcumulado());
        parcel.writeString(getPago());
        // Writes 1 for true and 0 for false, matching the != 0 test in the Parcel constructor.
        parcel.writeByte( isPendiente() ? (byte)1 : (byte)0);
    }

    public String getCuota() {
        return cuota;
    }

    public void setCuota(String cuota) {
        this.cuota = cuota;
    }

    public String getPrestamo() {
        return prestamo;
    }

    public void setPrestamo(String prestamo) {
        this.prestamo = prestamo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public double getValor_cuota() {
        return valor_cuota;
    }

    public void setValor_cuota(double valor_cuota) {
        this.valor_cuota = valor_cuota;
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

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getAcumulado() {
        return acumulado;
    }

    public void setAcumulado(double acumulado) {
        this.acumulado = acumulado;
    }

    public String getPago() {
        return pago;
    }

    public void setPago(String pago) {
        this.pago = pago;
    }

    public boolean isPendiente() {
        return pendiente;
    }

    public void setPendiente(boolean pendiente) {
        this.pendiente = pendiente;
    }
}
