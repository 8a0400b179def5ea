package clases;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Abre la conexion con PostgreSQL segun postgre.url, postgre.usuario y postgre.clave de
 * conexion.properties; una propiedad del sistema del mismo nombre tiene prioridad.
 */
public class conectarConPostgre {
    //prefijo de las claves en conexion.properties
    private final String prefijo;
    //aqui guardo el error de la ultima conexion fallida
    private String error;

    public conectarConPostgre() {
        this("postgre");
    }

    protected conectarConPostgre(String prefijo) {
        this.prefijo = prefijo;
    }

    //devuelve la conexion abierta, o null; en ese caso getError() dice por que
    public Connection conectar() {
        try (InputStream in = conectarConPostgre.class.getResourceAsStream("/conexion.properties")) {
            Properties config = new Properties();
            config.load(in);
            return DriverManager.getConnection(leer(config, "url"), leer(config, "usuario"), leer(config, "clave"));
        } catch (Exception e) {
            this.error = e.toString();
            return null;
        }
    }

    private String leer(Properties config, String clave) {
        String nombre = prefijo + "." + clave;
        return System.getProperty(nombre, config.getProperty(nombre));
    }

    public String getError() {
        return error;
    }
}
