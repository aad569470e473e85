/*
 * Carries one payment as plain values: text identifiers, the amount with its cash and cheque
 * parts, six amount parts, a sent flag and a list of installments. There is no logic; callers fill
 * it through the setters and read it through the getters.
 */
package com.fendanex.hsprestamosapp.Objetos;

import java.util.ArrayList;

/**
 * One payment taken on this device (a PAGOS_ENVIO row) with its split into cargo, mora, seguro,
 * comision, interes and capital, and the installments it covers. A new Pago starts with zero
 * amounts and an empty list of cuotas that the payment screen fills.
 */
public class Pago {
    /**
     * The text fields start null, unlike the empty strings of the other record classes here, so
     * callers reading them must allow for null until a setter has run.
     */
    private String pago;
    private String prestamo;
    private String fecha;
    /**
     * Amounts start at 0.0. Nothing here ties monto to efectivo plus cheque or to the sum of
     * cargo, mora, seguro, comision, interes and capital; each setter stores its value on its own.
     */
    private double monto;
    private String funcion_pago;
    private double efectivo;
    private double cheque;
    private String codigo_usuario;
    private boolean enviado;
    private String cliente;
    private double cargo;
    private double mora;
    private double seguro;
    private double comision;
    private double interes;
    private double capital;
    /**
     * A new list is made for each Pago, so two payments never share one unless setCuotas passes
     * the same list to both.
     */
    private ArrayList<Cuota_prestamo> cuotas = new ArrayList<>();

    public Pago() {
    }

    public String getPago() {
        return pago;
    }

    public void setPago(String pago) {
        this.pago = pago;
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

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public String getFuncion_pago() {
        return funcion_pago;
    }

    public void setFuncion_pago(String funcion_pago) {
        this.funcion_pago = funcion_pago;
    }

    public double getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(double efectivo) {
        this.efectivo = efectivo;
    }

    public double getCheque() {
        return cheque;
    }

    public void setCheque(double cheque) {
        this.cheque = cheque;
    }

    public String getCodigo_usuario() {
        return codigo_usuario;
    }

    public void setCodigo_usuario(String codigo_usuario) {
        this.codigo_usuario = codigo_usuario;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public double getCargo() {
        return cargo;
    }

    public void setCargo(double cargo) {
        this.cargo = cargo;
    }

    public double getMora() {
        return mora;
    }

    public void setMora(double mora) {
        this.mora = mora;
    }

    public double getSeguro() {
        return seguro;
    }

    public void setSeguro(double seguro) {
        this.seguro = seguro;
    }

    public double getComision() {
        return comision;
    }

    public void setComision(double comision) {
        this.comision = comision;
    }

    public double getInteres() {
        return interes;
    }

    public void setInteres(double interes) {
        this.interes = interes;
    }

    public double getCapital() {
        return capital;
    }

    public void setCapital(double capital) {
        this.capital = capital;
    }

    /**
     * Returns the held list itself, so adding to or clearing the result changes this Pago.
     */
    public ArrayList<Cuota_prestamo> getCuotas() {
        return cuotas;
    }

    /**
     * Keeps the caller's list as given, so later changes the caller makes to it show up here;
     * passing null makes getCuotas return null.
     */
    public void setCuotas(ArrayList<Cuota_prestamo> cuotas) {
        this.cuotas = cuotas;
    }
}
