/*
 * Holds a user record made of 13 strings and 16 boolean flags, and can be passed between Android
 * components through a Parcel. writeToParcel writes every field in declaration order, and the
 * protected constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order, so the two methods must always list the fields identically. Booleans travel as single
 * bytes because the writer encodes each one as 1 or 0. Apart from the Parcel code, the class is
 * plain getters and setters with no checks on values.
 */
package com.fendanex.hsprestamosapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Usuario implements Parcelable {

    private String codigo;
    private String usuario;
    private String nombre;
    private String clave;
    private String codigo_cajero;
    private String sucursal;
    private String empresa;
    private String rnc;
    private String direccion;
    private String telefono;
    /**
     * Every boolean flag defaults to false on a new instance and is set through its setter or
     * restored from a byte in the Parcel.
     */
    private boolean admin;
    private boolean reimprimir;
    private boolean cancelar;
    private boolean imprimirnota;
    private boolean imprimirbalance;
    private boolean imprimirnotamovil;
    private boolean enviardatosauto;
    private String formatorecibo;
    private String telefono2;
    private boolean imprimir_capital;
    private boolean imprimir_interes;
    private boolean imprimir_comision;
    private boolean imprimir_seguros;
    private boolean imprimir_mora;
    private boolean imprimir_cargo;
    private boolean imprimir_cuotas_pagadas;
    private boolean imprimir_cuotas_pendiente;
    private boolean imprimir_cuotas_atraso;
    /**
     * Of all the strings, only this one starts as "" on a new instance instead of null. Reading a
     * Parcel in which a null cobrador was written replaces the "" with null.
     */
    private String cobrador="";


    /**
     * Leaves every string except cobrador null and every flag false until the setters run.
     */
    public Usuario(){

    }


    /**
     * The read order is ten strings, seven flag bytes, two strings (formatorecibo, telefono2),
     * nine flag bytes and finally cobrador. Because the strings sit between two groups of flags, a
     * field added on only one side shifts every later value. For example, one extra byte would be
     * read as the length of formatorecibo.
     */
    protected Usuario(Parcel in) {
        codigo = in.readString();
        usuario = in.readString();
        nombre = in.readString();
        clave = in.readString();
        codigo_cajero = in.readString();
        sucursal = in.readString();
        empresa = in.readString();
        rnc = in.readString();
        direccion = in.readString();
        telefono = in.readString();
        // Any nonzero byte counts as true. The writer only ever produces 1 or 0, so true is
        // written as 1 and read back as true, and false is written as 0 and read back as false.
        admin = in.readByte() != 0;
        reimprimir = in.readByte() != 0;
        cancelar = in.readByte() != 0;
        imprimirnota = in.readByte() != 0;
        imprimirbalance = in.readByte() != 0;
        imprimirnotamovil = in.readByte() != 0;
        enviardatosauto = in.readByte() != 0;
        // These two strings sit between the two flag groups, so their position must match the
        // writer exactly.
        formatorecibo = in.readString();
        telefono2 = in.readString();
        // The second group of nine flags begins here, in the same order as in writeToParcel.
        imprimir_capital = in.readByte() != 0;
        imprimir_interes = in.readByte() != 0;
        imprimir_comision = in.readByte() != 0;
        imprimir_seguros = in.readByte() != 0;
        imprimir_mora = in.readByte() != 0;
        imprimir_cargo = in.readByte() != 0;
        imprimir_cuotas_pagadas = in.readByte() != 0;
        imprimir_cuotas_pendiente = in.readByte() != 0;
        imprimir_cuotas_atraso = in.readByte() != 0;
        // Read last because writeToParcel writes it last.
        cobrador = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(usuario);
        dest.writeString(nombre);
        dest.writeString(clave);
        dest.writeString(codigo_cajero);
        dest.writeString(sucursal);
        dest.writeString(empresa);
        dest.writeString(rnc);
        dest.writeString(direccion);
        dest.writeString(telefono);
        // A boolean is encoded as byte 1 for true and 0 for false, which the constructor turns
        // back into a boolean with a nonzero test.
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (reimprimir ? 1 : 0));
        dest.writeByte((byte) (cancelar ? 1 : 0));
        dest.writeByte((byte) (imprimirnota ? 1 : 0));
        dest.writeByte((byte) (imprimirbalance ? 1 : 0));
        dest.writeByte((byte) (imprimirnotamovil ? 1 : 0));
        dest.writeByte((byte) (enviardatosauto ? 1 : 0));
        // Written after the first seven flags and before the remaining nine, matching the
        // constructor's read sequence.
        dest.writeString(formatorecibo);
        dest.writeString(telefono2);
        dest.writeByte((byte) (imprimir_capital ? 1 : 0));
        dest.writeByte((byte) (imprimir_interes ? 1 : 0));
        dest.writeByte((byte) (imprimir_comision ? 1 : 0));
        dest.writeByte((byte) (imprimir_seguros ? 1 : 0));
        dest.writeByte((byte) (imprimir_mora ? 1 : 0));
        dest.writeByte((byte) (imprimir_cargo ? 1 : 0));
        dest.writeByte((byte) (imprimir_cuotas_pagadas ? 1 : 0));
        dest.writeByte((byte) (imprimir_cuotas_pendiente ? 1 : 0));
        dest.writeByte((byte) (imprimir_cuotas_atraso ? 1 : 0));
        // Written last. A null value is written as null and read back as null.
        dest.writeString(cobrador);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object writes only strings and bytes, with no file descriptors.
        return 0;
    }

    /**
     * Android locates this public static field by name when rebuilding a Usuario from a Parcel.
     * newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<Usuario> CREATOR = new Creator<Usuario>() {
        @Override
        public Usuario createFromParcel(Parcel in) {
            return new Usuario(in);
        }

        @Override
        public Usuario[] newArray(int size) {
            return new Usuario[size];
        }
    };

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getCodigo_cajero() {
        return codigo_cajero;
    }

    public void setCodigo_cajero(String codigo_cajero) {
        this.codigo_cajero = codigo_cajero;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getRnc() {
        return rnc;
    }

    public void setRnc(String rnc) {
        this.rnc = rnc;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * The boolean accessors use the is prefix. None of the setters validate or copy anything; each
     * assigns the value as given.
     */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isReimprimir() {
        return reimprimir;
    }

    public void setReimprimir(boolean reimprimir) {
        this.reimprimir = reimprimir;
    }

    public boolean isCancelar() {
        return cancelar;
    }

    public void setCancelar(boolean cancelar) {
        this.cancelar = cancelar;
    }

    public boolean isImprimirnota() {
        return imprimirnota;
    }

    public void setImprimirnota(boolean imprimirnota) {
        this.imprimirnota = imprimirnota;
    }

    public boolean isImprimirbalance() {
        return imprimirbalance;
    }

    public void setImprimirbalance(boolean imprimirbalance) {
        this.imprimirbalance = imprimirbalance;
    }

    public boolean isImprimirnotamovil() {
        return imprimirnotamovil;
    }

    public void setImprimirnotamovil(boolean imprimirnotamovil) {
        this.imprimirnotamovil = imprimirnotamovil;
    }

    public boolean isEnviardatosauto() {
        return enviardatosauto;
    }

    public void setEnviardatosauto(boolean enviardatosauto) {
        this.enviardatosauto = enviardatosauto;
    }

    public String getFormatorecibo() {
        return formatorecibo;
    }

    public void setFormatorecibo(String formatorecibo) {
        this.formatorecibo = formatorecibo;
    }

    public String getTelefono2() {
        return telefono2;
    }

    public void setTelefono2(String telefono2) {
        this.telefono2 = telefono2;
    }

    public boolean isImprimir_capital() {
        return imprimir_capital;
    }

    public void setImprimir_capital(boolean imprimir_capital) {
        this.imprimir_capital = imprimir_capital;
    }

    public boolean isImprimir_interes() {
        return imprimir_interes;
    }

    public void setImprimir_interes(boolean imprimir_interes) {
        this.imprimir_interes = imprimir_interes;
    }

    public boolean isImprimir_comision() {
        return imprimir_comision;
    }

    public void setImprimir_comision(boolean imprimir_comision) {
        this.imprimir_comision = imprimir_comision;
    }

    public boolean isImprimir_seguros() {
        return imprimir_seguros;
    }

    public void setImprimir_seguros(boolean imprimir_seguros) {
        this.imprimir_seguros = imprimir_seguros;
    }

    public boolean isImprimir_mora() {
        return imprimir_mora;
    }

    public void setImprimir_mora(boolean imprimir_mora) {
        this.imprimir_mora = imprimir_mora;
    }

    public boolean isImprimir_cargo() {
        return imprimir_cargo;
    }

    public void setImprimir_cargo(boolean imprimir_cargo) {
        this.imprimir_cargo = imprimir_cargo;
    }

    public boolean isImprimir_cuotas_pagadas() {
        return imprimir_cuotas_pagadas;
    }

    public void setImprimir_cuotas_pagadas(boolean imprimir_cuotas_pagadas) {
        this.imprimir_cuotas_pagadas = imprimir_cuotas_pagadas;
    }

    public boolean isImprimir_cuotas_pendiente() {
        return imprimir_cuotas_pendiente;
    }

    public void setImprimir_cuotas_pendiente(boolean imprimir_cuotas_pendiente) {
        this.imprimir_cuotas_pendiente = imprimir_cuotas_pendiente;
    }

    public boolean isImprimir_cuotas_atraso() {
        return imprimir_cuotas_atraso;
    }

    public void setImprimir_cuotas_atraso(boolean imprimir_cuotas_atraso) {
        this.imprimir_cuotas_atraso = imprimir_cuotas_atraso;
    }

    /**
     * Can return null after setCobrador(null) or after reading a Parcel that held a null. Only a
     * freshly constructed instance is certain to give "".
     */
    public String getCobrador() {
        return cobrador;
    }

    public void setCobrador(String cobrador) {
        this.cobrador = cobrador;
    }
}
