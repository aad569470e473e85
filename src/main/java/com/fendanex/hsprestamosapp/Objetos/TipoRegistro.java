/*
 * Holds four strings and five doubles in a mutable bean that Android can pass between components
 * inside a Parcel. writeToParcel writes the fields in one fixed order, and
 * CREATOR.createFromParcel hands the Parcel to the protected constructor, which reads them back in
 * that same order. The plain getters and setters read and write the fields directly.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class TipoRegistro implements Parcelable {
    private String clase;
    private String codigo;
    private String nombre;
    private String defecto;
    /**
     * The five doubles default to 0.0 and the four strings to null until a setter or the Parcel
     * constructor fills them.
     */
    private double tasa_interes;
    private double tasa_comicion;
    private double tasa_seguro;
    private double monto_prestamo;
    private double gasto_cierre;

    /**
     * Needed alongside the Parcel constructor so callers can build an empty instance and fill it
     * through the setters.
     */
    public TipoRegistro() {

    }

    /**
     * Reads four strings and then five doubles, exactly mirroring writeToParcel. Parcel values
     * have no names, so reordering or adding a field on only one side shifts every later value
     * into the wrong field, for example gasto_cierre would receive the monto_prestamo value.
     */
    protected TipoRegistro(Parcel in) {
        clase = in.readString();
        codigo = in.readString();
        nombre = in.readString();
        defecto = in.readString();
        tasa_interes = in.readDouble();
        tasa_comicion = in.readDouble();
        tasa_seguro = in.readDouble();
        monto_prestamo = in.readDouble();
        gasto_cierre = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clase);
        dest.writeString(codigo);
        dest.writeString(nombre);
        dest.writeString(defecto);
        dest.writeDouble(tasa_interes);
        dest.writeDouble(tasa_comicion);
        dest.writeDouble(tasa_seguro);
        dest.writeDouble(monto_prestamo);
        dest.writeDouble(gasto_cierre);
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray returns an
     * array of the given size whose slots are all null.
     */
    public static final Creator<TipoRegistro> CREATOR = new Creator<TipoRegistro>() {
        @Override
        public TipoRegistro createFromParcel(Parcel in) {
            return new TipoRegistro(in);
        }

        @Override
        public TipoRegistro[] newArray(int size) {
            return new TipoRegistro[size];
        }
    };

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDefecto() {
        return defecto;
    }

    public void setDefecto(String defecto) {
        this.defecto = defecto;
    }

    public double getTasa_interes() {
        return tasa_interes;
    }

    public void setTasa_interes(double tasa_interes) {
        this.tasa_interes = tasa_interes;
    }

    public double getTasa_comicion() {
        return tasa_comicion;
    }

    public void setTasa_comicion(double tasa_comicion) {
        this.tasa_comicion = tasa_comicion;
    }

    public double getTasa_seguro() {
        return tasa_seguro;
    }

    public void setTasa_seguro(double tasa_seguro) {
        this.tasa_seguro = tasa_seguro;
    }

    public double getMonto_prestamo() {
        return monto_prestamo;
    }

    public void setMonto_prestamo(double monto_prestamo) {
        this.monto_prestamo = monto_prestamo;
    }

    public double getGasto_cierre() {
        return gasto_cierre;
    }

    public void setGasto_cierre(double gasto_cierre) {
        this.gasto_cierre = gasto_cierre;
    }

    /**
     * Returns 0 because only strings and doubles are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
