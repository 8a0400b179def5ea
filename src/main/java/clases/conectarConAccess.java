package clases;

/**
 * Abre la conexion con la base de datos Access (un archivo .mdb, por el driver UCanAccess) segun
 * access.url, access.usuario y access.clave, del mismo modo que conectarConPostgre.
 */
public class conectarConAccess extends conectarConPostgre {

    public conectarConAccess() {
        super("access");
    }
}
