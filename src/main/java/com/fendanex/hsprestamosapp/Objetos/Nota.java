/*
 * Holds one note record as ten text fields and a sent flag, each read and written through its own
 * getter and setter. Nothing here checks or converts a value; a setter stores exactly what it is
 * given.
 */
package com.fendanex.hsprestamosapp.Objetos;

/**
 * A note on a loan, read from NOTAS (downloaded) or NOTAS_ENVIO (written here, enviada tells
 * whether it was sent). Text fields start empty because the NOTAS bulk insert binds every one of
 * them. The accessors of fecha_regisro keep that spelling.
 */
public class Nota {
    /**
     * Each text field starts as an empty string rather than null, so a getter returns "" until its
     * setter runs. A setter also accepts null, and the getter then returns null, so the empty
     * start only holds for fields never set to null.
     */
    private String nota = "";
    private String prestamo = "";
    private String fecha_regisro = "";
    private String descripcion = "";
    private String codigo_usuario = "";
    private String nombre_usuario = "";
    private String hora = "";
    private String fecha_recordar = "";
    private String tipo_nota = "";
    private String sucursal = "";
    /**
     * Starts false, as every boolean field does, so a new Nota reads as not sent until
     * setEnviada(true) is called.
     */
    private boolean enviada;

    /**
     * Builds an object with the defaults above; every value comes in afterwards through the
     * setters.
     */
    public Nota() {
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getPrestamo() {
        return prestamo;
    }

    public void setPrestamo(String prestamo) {
        this.prestamo = prestamo;
    }

    public String getFecha_regisro() {
        return fecha_regisro;
    }

    public void setFecha_regisro(String fecha_regisro) {
        this.fecha_regisro = fecha_regisro;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCodigo_usuario() {
        return codigo_usuario;
    }

    public void setCodigo_usuario(String codigo_usuario) {
        this.codigo_usuario = codigo_usuario;
    }

    public String getNombre_usuario() {
        return nombre_usuario;
    }

    public void setNombre_usuario(String nombre_usuario) {
        this.nombre_usuario = nombre_usuario;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getFecha_recordar() {
        return fecha_recordar;
    }

    public void setFecha_recordar(String fecha_recordar) {
        this.fecha_recordar = fecha_recordar;
    }

    public String getTipo_nota() {
        return tipo_nota;
    }

    public void setTipo_nota(String tipo_nota) {
        this.tipo_nota = tipo_nota;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public boolean isEnviada() {
        return enviada;
    }

    public void setEnviada(boolean enviada) {
        this.enviada = enviada;
    }
}
