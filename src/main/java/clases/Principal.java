package clases;

import java.sql.SQLException;

//inicia la sincronizacion del personal de PostgreSQL con Access
public class Principal {

    public static void main(String[] args) throws SQLException {
        Personal personal = new Personal();
        personal.leerPersonal();
        System.exit(personal.isEstatusTransaccion() ? 0 : 1);
    }
}
