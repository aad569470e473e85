/*
 * Holds one reference person as eight text fields, each with a getter and setter and no checks.
 */
package com.fendanex.hsprestamosapp.Objetos;

/**
 * A personal reference of a loan request. Text fields start empty because the bulk insert binds
 * all eight of them.
 */
public class Referencia {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null for a field
     * never set; a setter given null stores it, and the getter then returns null.
     */
    private String solicitud = "";
    private String nombre = "";
    private String sexo = "";
    private String telefono = "";
    private String parentesco = "";
    private String direccion = "";
    private String apodo = "";
    private String trabajo = "";

    /**
     * Builds a reference with all eight fields empty; they are filled afterwards through the
     * setters.
     */
    public Referencia() {
    }

    public String getSolicitud() {
        return solicitud;
    }

    /**
     * Nothing here ties this value to the SolicitudPrestamo whose list holds the object.
     */
    public void setSolicitud(String solicitud) {
        this.solicitud = solicitud;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getParentesco() {
        return parentesco;
    }

    public void setParentesco(String parentesco) {
        this.parentesco = parentesco;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getApodo() {
        return apodo;
    }

    public void setApodo(String apodo) {
        this.apodo = apodo;
    }

    public String getTrabajo() {
        return trabajo;
    }

    public void setTrabajo(String trabajo) {
        this.trabajo = trabajo;
    }
}
