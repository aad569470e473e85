/*
 * Plain holder of six text settings for reaching the server: local host, remote host, port, user,
 * password and database name.
 */
package com.fendanex.hsprestamosapp.Objetos;

/**
 * Server settings of a built-in user, read from raw/configuracion_general and copied into the
 * "Config" preferences.
 */
public class Conexion {
    private String hostLocal;
    private String hostRemoto;
    /**
     * The port is kept as text exactly as it was set; nothing here parses it or checks its range.
     */
    private String puerto;
    private String user;
    private String password;
    private String database;

    /**
     * Every field starts as null, so any setting that is never set reads as null.
     */
    public Conexion() {
    }

    public String getHostLocal() {
        return hostLocal;
    }

    public void setHostLocal(String hostLocal) {
        this.hostLocal = hostLocal;
    }

    public String getHostRemoto() {
        return hostRemoto;
    }

    public void setHostRemoto(String hostRemoto) {
        this.hostRemoto = hostRemoto;
    }

    public String getPuerto() {
        return puerto;
    }

    public void setPuerto(String puerto) {
        this.puerto = puerto;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }
}
