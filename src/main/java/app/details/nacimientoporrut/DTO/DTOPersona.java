/*
 * Holds one lookup answer as plain fields with getters and setters and no checks. BLLPersona fills
 * one per element of the service's JSON array.
 */
package app.details.nacimientoporrut.DTO;

/**
 * One person as the lookup service answers it: the RUT asked for, whether it was found, and the
 * birth data. Dates are dd-MM-yyyy.
 */
public class DTOPersona {

    /**
     * Copied from the RUT that was queried, not read from the answer, so every element of one
     * answer carries the same RUT.
     */
    private String rut;
    /**
     * Read with getBoolean, so an answer element without status makes the whole lookup throw.
     */
    private boolean status;
    /**
     * This and the later text fields are read with optString, so a key the answer omits gives an
     * empty string, not null.
     */
    private String nombre;
    private String metodo;
    private String edad;
    private String fecha_nacimiento;
    private String fecha_actual;

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public String getEdad() {
        return edad;
    }

    public void setEdad(String edad) {
        this.edad = edad;
    }

    public String getFecha_nacimiento() {
        return fecha_nacimiento;
    }

    public void setFecha_nacimiento(String fecha_nacimiento) {
        this.fecha_nacimiento = fecha_nacimiento;
    }

    public String getFecha_actual() {
        return fecha_actual;
    }

    public void setFecha_actual(String fecha_actual) {
        this.fecha_actual = fecha_actual;
    }
}
