/*
 * Holds a full loan request as plain values: the applicant's fields, the loan terms, a guarantor
 * block that mirrors the applicant's, mortgage and vehicle fields, five reference text fields, a
 * sent flag and a list of Referencia objects. Apart from the getters and setters, isEmpty is the
 * one method with logic: it reads 37 text fields and 13 numeric fields and ignores the rest. Text
 * fields start null and numbers at zero, so a new object counts as empty.
 */
package com.fendanex.hsprestamosapp.Objetos;

import java.util.ArrayList;

/**
 * A loan request entered on this device (a row of the requests table) with its references.
 */
public class SolicitudPrestamo {
    /**
     * These and the other text fields start null, unlike the empty defaults of Referencia and
     * Nota; isEmpty treats null and "" alike. solicitud, fecha and usuario are not read by
     * isEmpty, so setting them alone leaves the request empty.
     */
    private String solicitud;
    private String fecha;
    private String usuario;
    /**
     * cedula is one of the 37 text fields isEmpty reads, while sexo two lines below is not.
     */
    private String cedula;
    private String nombre;
    private String sexo;
    private String pasaporte;
    private String apodo;
    private String nacimiento;
    private String estadoCivil;
    /**
     * categoria and sector are left out of isEmpty, so a value in either still lets the form count
     * as empty.
     */
    private String categoria;
    private String telefono;
    /**
     * telefono and celular are each checked on their own in isEmpty; a value in either one is
     * enough to make it return false.
     */
    private String celular;
    private String sector;
    private String direccion;
    private String empresaTrabajo;
    private String cargoTrabajo;
    /**
     * sueldoTrabajo is a double and tiempoTrabajo an int; both are compared with == 0 in isEmpty,
     * so any nonzero value, even 0.01, makes the request count as filled.
     */
    private double sueldoTrabajo;
    private int tiempoTrabajo;
    private String telefonoTrabajo;
    private String direccionTrabajo;
    /**
     * montoIngreso counts in isEmpty; origenIngreso, propiedades, vehiculos and inmuebles are text
     * fields it also reads.
     */
    private double montoIngreso;
    private String origenIngreso;
    private String propiedades;
    private String vehiculos;
    private String inmuebles;
    /**
     * formaPago, tipoPrestamo, clasePrestamo and tipoGarantia are not read by isEmpty; finalidad
     * after them is.
     */
    private String formaPago;
    private String tipoPrestamo;
    private String clasePrestamo;
    private String tipoGarantia;
    private String finalidad;
    /**
     * montoPrestamo, gastoCierre and total are stored separately; nothing here computes total from
     * the other two, and each one counts on its own in isEmpty.
     */
    private double montoPrestamo;
    private double gastoCierre;
    private double total;
    /**
     * The three rates are the only numeric fields isEmpty skips, so a preset rate does not make
     * the form count as filled.
     */
    private double tasaInteres;
    private double tasaComision;
    private double tasaSeguro;
    /**
     * Here cuotas is an int count, read by isEmpty with montoCuotas; it is not a list, as the
     * field of the same name in Pago is.
     */
    private int cuotas;
    private double montoCuotas;
    /**
     * The guarantor block mirrors the applicant's; isEmpty reads its text and amount fields but
     * not sexoGarante, categoriaGarante or cargoTrabajoGarante.
     */
    private String cedulaGarante;
    private String nombreGarante;
    private String sexoGarante;
    private String pasaporteGarante;
    private String apodoGarante;
    private String nacimientoGarante;
    private String categoriaGarante;
    private String telefonoGarante;
    private String celularGarante;
    private String empresaTrabajoGarante;
    private String cargoTrabajoGarante;
    /**
     * The guarantor's sueldo, tiempo and montoIngreso are three of the 13 amounts isEmpty compares
     * with zero.
     */
    private double sueldoTrabajoGarante;
    private int tiempoTrabajoGarante;
    private String telefonoTrabajoGarante;
    private String direccionTrabajoGarante;
    private double montoIngresoGarante;
    private String origenIngresoGarante;
    private String propiedadesGarante;
    private String vehiculosGarante;
    private String inmueblesGarante;
    /**
     * detallesHipotecario and direccionHipotecario are read by isEmpty; valorAproxHipotecario
     * below counts among its amounts.
     */
    private String detallesHipotecario;
    private String direccionHipotecario;
    private String sectorHipotecario;
    /**
     * tieneTituloHipotecario starts false and is not read by isEmpty, so setting it to true alone
     * leaves the request empty; sectorHipotecario is skipped too.
     */
    private boolean tieneTituloHipotecario;
    private double valorAproxHipotecario;
    private String marcaVehiculo;
    private String colorVehiculo;
    /**
     * anoVehiculo is text, so isEmpty checks it as a string: "0" counts as filled, unlike a
     * numeric 0.
     */
    private String anoVehiculo;
    /**
     * tipoVehiculo is not read by isEmpty; valorAproxVehiculo below is.
     */
    private String tipoVehiculo;
    private double valorAproxVehiculo;
    /**
     * The five *Referencias text fields are separate from the referencias list; nothing here keeps
     * them in step, and isEmpty reads neither.
     */
    private String nombreReferencias;
    private String sexoReferencias;
    private String telefonoReferencias;
    private String parentescoReferencias;
    private String direccionReferencias;
    /**
     * Starts false; isEmpty ignores it.
     */
    private boolean enviado;
    private String otrosDetallesVehiculo;
    /**
     * A fresh list per object, so two requests never share one unless setReferencias passes the
     * same list.
     */
    private ArrayList<Referencia> referencias = new ArrayList<>();

    /**
     * Makes a request with every text null, every number zero, both flags false and an empty
     * references list, for which isEmpty returns true.
     */
    public SolicitudPrestamo() {
    }

    /**
     * True while nothing has been typed or picked from a date in the form. The spinners fill codes
     * and rates on their own when the screen opens, so those fields do not count.
     */
    public boolean isEmpty() {
        // Gathers the 37 text fields into one array so a single loop can check them; a field added
        // to the class must be added here to affect the result.
        String[] textos = {
                nombre, apodo, cedula, celular, telefono, pasaporte, estadoCivil, nacimiento,
                empresaTrabajo, telefonoTrabajo, direccionTrabajo, origenIngreso, direccion,
                propiedades, vehiculos, inmuebles, finalidad, nombreGarante, apodoGarante,
                cedulaGarante, celularGarante, telefonoGarante, pasaporteGarante,
                nacimientoGarante, empresaTrabajoGarante, telefonoTrabajoGarante,
                direccionTrabajoGarante, origenIngresoGarante, propiedadesGarante,
                vehiculosGarante, inmueblesGarante, detallesHipotecario, direccionHipotecario,
                marcaVehiculo, colorVehiculo, anoVehiculo, otrosDetallesVehiculo};
        for (String texto : textos) {
            // Returns false at the first text with at least one character. null and "" both pass;
            // a string of spaces counts as filled because String.isEmpty does not trim. Example:
            // nombre = " " gives false without reaching the amounts.
            if (texto != null && !texto.isEmpty()) return false;
        }
        // Reached only when every listed text is null or empty; then all 13 amounts must equal
        // zero. Example: all texts null and montoPrestamo = 5000 gives false. -0.0 == 0 is true,
        // so it counts as zero; NaN never equals 0, so it counts as filled.
        return sueldoTrabajo == 0 && tiempoTrabajo == 0 && montoIngreso == 0 && montoPrestamo == 0
                && gastoCierre == 0 && total == 0 && cuotas == 0 && montoCuotas == 0
                && sueldoTrabajoGarante == 0 && tiempoTrabajoGarante == 0 && montoIngresoGarante == 0
                && valorAproxHipotecario == 0 && valorAproxVehiculo == 0;
    }

    /**
     * The getters and setters below store and return values unchanged; a setter can change what
     * isEmpty returns only when its field is in one of the two lists above.
     */
    public String getSolicitud() {
        return solicitud;
    }

    public void setSolicitud(String solicitud) {
        this.solicitud = solicitud;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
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

    public String getPasaporte() {
        return pasaporte;
    }

    public void setPasaporte(String pasaporte) {
        this.pasaporte = pasaporte;
    }

    public String getApodo() {
        return apodo;
    }

    public void setApodo(String apodo) {
        this.apodo = apodo;
    }

    public String getNacimiento() {
        return nacimiento;
    }

    public void setNacimiento(String nacimiento) {
        this.nacimiento = nacimiento;
    }

    public String getEstadoCivil() {
        return estadoCivil;
    }

    public void setEstadoCivil(String estadoCivil) {
        this.estadoCivil = estadoCivil;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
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

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getEmpresaTrabajo() {
        return empresaTrabajo;
    }

    public void setEmpresaTrabajo(String empresaTrabajo) {
        this.empresaTrabajo = empresaTrabajo;
    }

    public String getCargoTrabajo() {
        return cargoTrabajo;
    }

    public void setCargoTrabajo(String cargoTrabajo) {
        this.cargoTrabajo = cargoTrabajo;
    }

    public double getSueldoTrabajo() {
        return sueldoTrabajo;
    }

    public void setSueldoTrabajo(double sueldoTrabajo) {
        this.sueldoTrabajo = sueldoTrabajo;
    }

    public int getTiempoTrabajo() {
        return tiempoTrabajo;
    }

    public void setTiempoTrabajo(int tiempoTrabajo) {
        this.tiempoTrabajo = tiempoTrabajo;
    }

    public String getTelefonoTrabajo() {
        return telefonoTrabajo;
    }

    public void setTelefonoTrabajo(String telefonoTrabajo) {
        this.telefonoTrabajo = telefonoTrabajo;
    }

    public String getDireccionTrabajo() {
        return direccionTrabajo;
    }

    public void setDireccionTrabajo(String direccionTrabajo) {
        this.direccionTrabajo = direccionTrabajo;
    }

    public double getMontoIngreso() {
        return montoIngreso;
    }

    /**
     * A negative income set here also counts as filled, since isEmpty only tests for exactly zero.
     */
    public void setMontoIngreso(double montoIngreso) {
        this.montoIngreso = montoIngreso;
    }

    public String getOrigenIngreso() {
        return origenIngreso;
    }

    public void setOrigenIngreso(String origenIngreso) {
        this.origenIngreso = origenIngreso;
    }

    public String getPropiedades() {
        return propiedades;
    }

    public void setPropiedades(String propiedades) {
        this.propiedades = propiedades;
    }

    public String getVehiculos() {
        return vehiculos;
    }

    public void setVehiculos(String vehiculos) {
        this.vehiculos = vehiculos;
    }

    public String getInmuebles() {
        return inmuebles;
    }

    public void setInmuebles(String inmuebles) {
        this.inmuebles = inmuebles;
    }

    public String getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(String formaPago) {
        this.formaPago = formaPago;
    }

    public String getTipoPrestamo() {
        return tipoPrestamo;
    }

    public void setTipoPrestamo(String tipoPrestamo) {
        this.tipoPrestamo = tipoPrestamo;
    }

    public String getClasePrestamo() {
        return clasePrestamo;
    }

    public void setClasePrestamo(String clasePrestamo) {
        this.clasePrestamo = clasePrestamo;
    }

    public String getTipoGarantia() {
        return tipoGarantia;
    }

    public void setTipoGarantia(String tipoGarantia) {
        this.tipoGarantia = tipoGarantia;
    }

    public String getFinalidad() {
        return finalidad;
    }

    public void setFinalidad(String finalidad) {
        this.finalidad = finalidad;
    }

    public double getMontoPrestamo() {
        return montoPrestamo;
    }

    /**
     * Any nonzero amount set here makes isEmpty return false.
     */
    public void setMontoPrestamo(double montoPrestamo) {
        this.montoPrestamo = montoPrestamo;
    }

    public double getGastoCierre() {
        return gastoCierre;
    }

    public void setGastoCierre(double gastoCierre) {
        this.gastoCierre = gastoCierre;
    }

    public double getTotal() {
        return total;
    }

    /**
     * total is stored as given; a later change to montoPrestamo or gastoCierre does not update it.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public double getTasaInteres() {
        return tasaInteres;
    }

    /**
     * The rate setters change nothing isEmpty reads.
     */
    public void setTasaInteres(double tasaInteres) {
        this.tasaInteres = tasaInteres;
    }

    public double getTasaComision() {
        return tasaComision;
    }

    public void setTasaComision(double tasaComision) {
        this.tasaComision = tasaComision;
    }

    public double getTasaSeguro() {
        return tasaSeguro;
    }

    public void setTasaSeguro(double tasaSeguro) {
        this.tasaSeguro = tasaSeguro;
    }

    public int getCuotas() {
        return cuotas;
    }

    /**
     * Setting 0 here keeps the count out of isEmpty's way; any other int, negative included, makes
     * it return false.
     */
    public void setCuotas(int cuotas) {
        this.cuotas = cuotas;
    }

    public double getMontoCuotas() {
        return montoCuotas;
    }

    public void setMontoCuotas(double montoCuotas) {
        this.montoCuotas = montoCuotas;
    }

    public String getCedulaGarante() {
        return cedulaGarante;
    }

    public void setCedulaGarante(String cedulaGarante) {
        this.cedulaGarante = cedulaGarante;
    }

    public String getNombreGarante() {
        return nombreGarante;
    }

    public void setNombreGarante(String nombreGarante) {
        this.nombreGarante = nombreGarante;
    }

    public String getSexoGarante() {
        return sexoGarante;
    }

    public void setSexoGarante(String sexoGarante) {
        this.sexoGarante = sexoGarante;
    }

    public String getPasaporteGarante() {
        return pasaporteGarante;
    }

    public void setPasaporteGarante(String pasaporteGarante) {
        this.pasaporteGarante = pasaporteGarante;
    }

    public String getApodoGarante() {
        return apodoGarante;
    }

    public void setApodoGarante(String apodoGarante) {
        this.apodoGarante = apodoGarante;
    }

    public String getNacimientoGarante() {
        return nacimientoGarante;
    }

    public void setNacimientoGarante(String nacimientoGarante) {
        this.nacimientoGarante = nacimientoGarante;
    }

    public String getCategoriaGarante() {
        return categoriaGarante;
    }

    public void setCategoriaGarante(String categoriaGarante) {
        this.categoriaGarante = categoriaGarante;
    }

    public String getTelefonoGarante() {
        return telefonoGarante;
    }

    public void setTelefonoGarante(String telefonoGarante) {
        this.telefonoGarante = telefonoGarante;
    }

    public String getCelularGarante() {
        return celularGarante;
    }

    public void setCelularGarante(String celularGarante) {
        this.celularGarante = celularGarante;
    }

    public String getEmpresaTrabajoGarante() {
        return empresaTrabajoGarante;
    }

    public void setEmpresaTrabajoGarante(String empresaTrabajoGarante) {
        this.empresaTrabajoGarante = empresaTrabajoGarante;
    }

    public String getCargoTrabajoGarante() {
        return cargoTrabajoGarante;
    }

    public void setCargoTrabajoGarante(String cargoTrabajoGarante) {
        this.cargoTrabajoGarante = cargoTrabajoGarante;
    }

    public double getSueldoTrabajoGarante() {
        return sueldoTrabajoGarante;
    }

    public void setSueldoTrabajoGarante(double sueldoTrabajoGarante) {
        this.sueldoTrabajoGarante = sueldoTrabajoGarante;
    }

    public int getTiempoTrabajoGarante() {
        return tiempoTrabajoGarante;
    }

    /**
     * tiempoTrabajoGarante is an int like tiempoTrabajo; any nonzero value makes isEmpty return
     * false.
     */
    public void setTiempoTrabajoGarante(int tiempoTrabajoGarante) {
        this.tiempoTrabajoGarante = tiempoTrabajoGarante;
    }

    public String getTelefonoTrabajoGarante() {
        return telefonoTrabajoGarante;
    }

    public void setTelefonoTrabajoGarante(String telefonoTrabajoGarante) {
        this.telefonoTrabajoGarante = telefonoTrabajoGarante;
    }

    public String getDireccionTrabajoGarante() {
        return direccionTrabajoGarante;
    }

    public void setDireccionTrabajoGarante(String direccionTrabajoGarante) {
        this.direccionTrabajoGarante = direccionTrabajoGarante;
    }

    public double getMontoIngresoGarante() {
        return montoIngresoGarante;
    }

    public void setMontoIngresoGarante(double montoIngresoGarante) {
        this.montoIngresoGarante = montoIngresoGarante;
    }

    public String getOrigenIngresoGarante() {
        return origenIngresoGarante;
    }

    public void setOrigenIngresoGarante(String origenIngresoGarante) {
        this.origenIngresoGarante = origenIngresoGarante;
    }

    public String getPropiedadesGarante() {
        return propiedadesGarante;
    }

    public void setPropiedadesGarante(String propiedadesGarante) {
        this.propiedadesGarante = propiedadesGarante;
    }

    public String getVehiculosGarante() {
        return vehiculosGarante;
    }

    public void setVehiculosGarante(String vehiculosGarante) {
        this.vehiculosGarante = vehiculosGarante;
    }

    public String getInmueblesGarante() {
        return inmueblesGarante;
    }

    public void setInmueblesGarante(String inmueblesGarante) {
        this.inmueblesGarante = inmueblesGarante;
    }

    public String getDetallesHipotecario() {
        return detallesHipotecario;
    }

    public void setDetallesHipotecario(String detallesHipotecario) {
        this.detallesHipotecario = detallesHipotecario;
    }

    public String getDireccionHipotecario() {
        return direccionHipotecario;
    }

    public void setDireccionHipotecario(String direccionHipotecario) {
        this.direccionHipotecario = direccionHipotecario;
    }

    public String getSectorHipotecario() {
        return sectorHipotecario;
    }

    public void setSectorHipotecario(String sectorHipotecario) {
        this.sectorHipotecario = sectorHipotecario;
    }

    public boolean isTieneTituloHipotecario() {
        return tieneTituloHipotecario;
    }

    /**
     * Setting true does not change isEmpty.
     */
    public void setTieneTituloHipotecario(boolean tieneTituloHipotecario) {
        this.tieneTituloHipotecario = tieneTituloHipotecario;
    }

    public double getValorAproxHipotecario() {
        return valorAproxHipotecario;
    }

    public void setValorAproxHipotecario(double valorAproxHipotecario) {
        this.valorAproxHipotecario = valorAproxHipotecario;
    }

    public String getMarcaVehiculo() {
        return marcaVehiculo;
    }

    public void setMarcaVehiculo(String marcaVehiculo) {
        this.marcaVehiculo = marcaVehiculo;
    }

    public String getColorVehiculo() {
        return colorVehiculo;
    }

    public void setColorVehiculo(String colorVehiculo) {
        this.colorVehiculo = colorVehiculo;
    }

    public String getAnoVehiculo() {
        return anoVehiculo;
    }

    /**
     * Any non-empty text here, even "0", makes isEmpty return false.
     */
    public void setAnoVehiculo(String anoVehiculo) {
        this.anoVehiculo = anoVehiculo;
    }

    public String getTipoVehiculo() {
        return tipoVehiculo;
    }

    public void setTipoVehiculo(String tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }

    public double getValorAproxVehiculo() {
        return valorAproxVehiculo;
    }

    /**
     * valorAproxVehiculo is the last amount isEmpty compares with zero.
     */
    public void setValorAproxVehiculo(double valorAproxVehiculo) {
        this.valorAproxVehiculo = valorAproxVehiculo;
    }

    public String getNombreReferencias() {
        return nombreReferencias;
    }

    /**
     * None of the five *Referencias setters affects isEmpty.
     */
    public void setNombreReferencias(String nombreReferencias) {
        this.nombreReferencias = nombreReferencias;
    }

    public String getSexoReferencias() {
        return sexoReferencias;
    }

    public void setSexoReferencias(String sexoReferencias) {
        this.sexoReferencias = sexoReferencias;
    }

    public String getTelefonoReferencias() {
        return telefonoReferencias;
    }

    public void setTelefonoReferencias(String telefonoReferencias) {
        this.telefonoReferencias = telefonoReferencias;
    }

    public String getParentescoReferencias() {
        return parentescoReferencias;
    }

    public void setParentescoReferencias(String parentescoReferencias) {
        this.parentescoReferencias = parentescoReferencias;
    }

    public String getDireccionReferencias() {
        return direccionReferencias;
    }

    public void setDireccionReferencias(String direccionReferencias) {
        this.direccionReferencias = direccionReferencias;
    }

    public boolean isEnviado() {
        return enviado;
    }

    /**
     * Marks the request as sent; isEmpty returns the same with either value.
     */
    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getOtrosDetallesVehiculo() {
        return otrosDetallesVehiculo;
    }

    /**
     * otrosDetallesVehiculo is the last text isEmpty reads.
     */
    public void setOtrosDetallesVehiculo(String otrosDetallesVehiculo) {
        this.otrosDetallesVehiculo = otrosDetallesVehiculo;
    }

    /**
     * Returns the held list itself; adding references to it changes this object but not isEmpty.
     */
    public ArrayList<Referencia> getReferencias() {
        return referencias;
    }

    /**
     * Keeps the given list, not a copy, so the caller and this object share it; passing null makes
     * getReferencias return null.
     */
    public void setReferencias(ArrayList<Referencia> referencias) {
        this.referencias = referencias;
    }
}
