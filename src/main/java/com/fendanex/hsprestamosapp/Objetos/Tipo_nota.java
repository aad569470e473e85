/*
 * Carries the two strings tipo and descripcion and can be sent through a Parcel. writeToParcel
 * writes them in that order, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Tipo_nota implements Parcelable {
    private String tipo;
    private String descripcion;

    public Tipo_nota(){

    }


    /**
     * Unlike the other beans here, this constructor fills the fields through the setters, so any
     * logic later added to setTipo or setDescripcion also runs while unparceling.
     */
    protected Tipo_nota(Parcel in) {
        setTipo(in.readString());
        setDescripcion(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTipo());
        dest.writeString(getDescripcion());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray returns a null-filled
     * array.
     */
    public static final Creator<Tipo_nota> CREATOR = new Creator<Tipo_nota>() {
        @Override
        public Tipo_nota createFromParcel(Parcel in) {
            return new Tipo_nota(in);
        }

        @Override
        public Tipo_nota[] newArray(int size) {
            return new Tipo_nota[size];
        }
    };

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
