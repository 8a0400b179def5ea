/*
 * Tests Personal against a fresh copy of the Access template and a PostgreSQL server, redirecting
 * each connection through system properties, which conectarConPostgre reads in preference to
 * conexion.properties. usarAccess prepares and seeds Userinfo, userFlag reads one row back, and
 * vigilar wraps a connection in a dynamic proxy so a test can later check that every Statement
 * opened through it was closed. cerrar clears those properties and closes both connections after
 * each test, so no setting or open database leaks into the next one.
 */
package clases;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PersonalTest {
    private final Personal p = new Personal();
    /**
     * Filled only by proxies from vigilar; JUnit creates a new instance per test, so it starts
     * empty each time.
     */
    private final List<Statement> creados = new ArrayList<>();

    //copia bd/att2000.mdb a target/, apunta access.url a la copia y pone en Userinfo las filas {userid, UserFlag}
    private void usarAccess(String nombre, int[]... filas) throws Exception {
        Path copia = Paths.get("target", nombre + ".mdb");
        // REPLACE_EXISTING makes each run start from the unmodified template instead of failing or
        // reusing rows left by an earlier run.
        Files.copy(Paths.get("bd", "att2000.mdb"), copia, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("access.url", "jdbc:ucanaccess://" + copia);
        assertTrue(p.conectarseaBD_Access());
        PreparedStatement ps = p.getCnAccess().prepareStatement("INSERT INTO Userinfo (userid, UserFlag) VALUES (?, ?)");
        for (int[] fila : filas) {
            ps.setInt(1, fila[0]);
            ps.setInt(2, fila[1]);
            ps.executeUpdate();
        }
    }

    private int userFlag(int userid) throws Exception {
        PreparedStatement ps = p.getCnAccess().prepareStatement("SELECT UserFlag FROM Userinfo WHERE userid=?");
        ps.setInt(1, userid);
        ResultSet rs = ps.executeQuery();
        // Fails with an assertion when the userid has no row, rather than an exception from
        // getInt.
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    //devuelve la misma conexion, pero guarda en creados cada Statement que se abra con ella
    private Connection vigilar(Connection cn) {
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (o, metodo, args) -> {
            // Every call is forwarded unchanged; only results that are Statements, including
            // PreparedStatement, are recorded.
            Object r = metodo.invoke(cn, args);
            if (r instanceof Statement) {
                creados.add((Statement) r);
            }
            return r;
        });
    }

    @After
    public void cerrar() throws Exception {
        // Without clearing, the overriding URLs would redirect connections in later tests.
        System.clearProperty("access.url");
        System.clearProperty("postgre.url");
        if (p.getCnAccess() != null) {
            p.getCnAccess().close();
        }
        if (p.getCnPostgre() != null) {
            p.getCnPostgre().close();
        }
    }

    @Test
    public void cambioPersonalAccessCambiaElUserFlag() throws Exception {
        usarAccess("cambio", new int[] {7, 1});
        p.cambioPersonalAccess(7, 0);
        assertTrue(p.isEstatusTransaccion());
        assertEquals(0, userFlag(7));
    }

    @Test
    public void conexionFallidaGuardaElMotivo() throws Exception {
        System.setProperty("access.url", "jdbc:ucanaccess://target/no_existe.mdb");
        assertFalse(p.conectarseaBD_Access());
        // The error text is also the assertion message, so a failure shows the real reason.
        assertTrue(p.getErrorOcurrido(), p.getErrorOcurrido().contains("no_existe.mdb"));
        p.cambioPersonalAccess(7, 0);
        assertFalse(p.isEstatusTransaccion());

        System.setProperty("postgre.url", "jdbc:postgresql://localhost:1/postgres");
        assertFalse(p.conectarseaBD_Postgre());
        assertTrue(p.getErrorOcurrido(), p.getErrorOcurrido().contains("localhost:1"));
        p.leerPersonal();
        assertFalse(p.isEstatusTransaccion());
    }

    @Test
    public void leerPersonalSincronizaLosActivos() throws Exception {
        // Rows are {userid, UserFlag}; each PostgreSQL persona id below is stored with code 100 +
        // id, matching userids 101 to 104.
        usarAccess("sincronizar", new int[] {101, 1}, new int[] {102, 0}, new int[] {103, 0}, new int[] {104, 5});
        assertTrue(p.conectarseaBD_Postgre());
        //las filas de prueba quedan en una transaccion que se deshace al cerrar la conexion
        p.getCnPostgre().setAutoCommit(false);
        PreparedStatement persona = p.getCnPostgre().prepareStatement("INSERT INTO smn_control_acceso.smn_personal VALUES (?, ?, ?)");
        PreparedStatement asistencia = p.getCnPostgre().prepareStatement("INSERT INTO smn_control_acceso.smn_asistencia VALUES (?, ?, ?)");
        LocalDate hoy = LocalDate.now();
        //la persona 5 no esta en Userinfo y se lee antes que las demas
        Object[][] filas = {{5, "AC", hoy, "N"}, {1, "AC", hoy, "N"}, {2, "AC", hoy, "S"}, {3, "AC", hoy.minusDays(1), "N"}, {4, "IN", hoy, "N"}};
        for (Object[] fila : filas) {
            int id = (Integer) fila[0];
            persona.setInt(1, id);
            persona.setInt(2, 100 + id);
            persona.setString(3, (String) fila[1]);
            persona.executeUpdate();
            asistencia.setInt(1, id);
            asistencia.setObject(2, fila[2]);
            asistencia.setString(3, (String) fila[3]);
            asistencia.executeUpdate();
        }

        // Wrapped only after seeding, so creados holds just the statements opened during
        // leerPersonal.
        p.setCnPostgre(vigilar(p.getCnPostgre()));
        p.setCnAccess(vigilar(p.getCnAccess()));
        p.leerPersonal();
        for (Statement st : creados) {
            assertTrue(st.isClosed());
        }
        // The failure for persona 5 turns the status false, yet 101 is still updated, so
        // processing continues past it.
        assertFalse(p.isEstatusTransaccion());
        assertTrue(p.getErrorOcurrido().startsWith("No se ha podido MODIFICAR"));
        assertEquals(0, userFlag(101));
        assertEquals(1, userFlag(102));
        assertEquals(1, userFlag(103));
        assertEquals(5, userFlag(104));
    }
}
