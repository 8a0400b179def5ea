package clases;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Copies a flag for each active person from PostgreSQL into the Access table Userinfo, based on
 * whether the person has an attendance record for today.
 */
public class Personal {
    public static final Logger logger = Logger.getLogger(Personal.class);

    /**
     * Both connections are opened on first need and then reused by every later call on this
     * object.
     */
    public Connection cnAccess;
    public Connection cnPostgre;
    public boolean existeUno = false;

    //para indicar que todo el proceso fue un exito.(o no)
    public boolean estatusTransaccion;
    //aqui guardo el error que me genere alguna excepcion, para devolverlo a donde me llamo la clase
    public String errorOcurrido;

    public boolean isExisteUno() {
        return existeUno;
    }

    public Connection getCnAccess() {
        return cnAccess;
    }

    public void setCnAccess(Connection cnAccess) {
        this.cnAccess = cnAccess;
    }

    public Connection getCnPostgre() {
        return cnPostgre;
    }

    public void setCnPostgre(Connection cnPostgre) {
        this.cnPostgre = cnPostgre;
    }

    public void setExisteUno(boolean existeUno) {
        this.existeUno = existeUno;
    }

    public boolean isEstatusTransaccion() {
        return estatusTransaccion;
    }

    public void setEstatusTransaccion(boolean estatusTransaccion) {
        this.estatusTransaccion = estatusTransaccion;
    }

    public String getErrorOcurrido() {
        return errorOcurrido;
    }

    public void setErrorOcurrido(String errorOcurrido) {
        this.errorOcurrido = errorOcurrido;
    }


    // conexion a BD access
    public boolean conectarseaBD_Access() {
        // A connection already open counts as success, and no new connection is tried.
        boolean r = true;
        //verificar si ya se estableció conexión con anterioridad

        if (this.getCnAccess() == null) {
            //en caso de no estar conectado entonces realizo la conexion
            conectarConAccess cnA = new conectarConAccess();
            this.setCnAccess(cnA.conectar());
            // On failure the field stays null, so the next call tries to connect again.
            if (this.getCnAccess() == null) {
                r = false;
                this.setErrorOcurrido(cnA.getError());
                imprimirEnLog("_ *** Conexion NO establecida con ACCESS ***\n");
                imprimirEnLog(cnA.getError());
            }
        }

        return r;

    }

    // conexion a BD postgre
    public boolean conectarseaBD_Postgre() {

        boolean r = true;
        //verificar si ya se estableció conexión con anterioridad

        if (this.getCnPostgre() == null) {
            //en caso de no estar conectado entonces realizo la conexion
            conectarConPostgre cnP = new conectarConPostgre();
            this.setCnPostgre(cnP.conectar());

            if (this.getCnPostgre() == null) {
                r = false;
                this.setErrorOcurrido(cnP.getError());
                imprimirEnLog("_ *** Conexion NO establecida con POSTGRESQL ***\n");
                imprimirEnLog(cnP.getError());
            }

        }

        return r;
    }

    public void leerPersonal() throws SQLException {
        //Declaro una variable bandera que me indique que el proceso de cambiar esta OK (o no)
        setEstatusTransaccion(true);

        //con eso me aseguro de donde se produce el error (y donde no, para comunicar al llamado)
        setErrorOcurrido("");
        imprimirEnLog("--------- INICIA leerPersonal() ---------\n");

        //aqui se acumulan los mensajes a escribir en el log con los datos del proceso
        String msj = "";
        // Today's date in the local time zone, zero-padded, compared as text against
        // asi_fecha_evento.
        String fechaActual = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // If the connection fails, the reason is already logged and stored in errorOcurrido, and
        // estatusTransaccion turns false.
        if (conectarseaBD_Postgre()) {
            Statement sql = null;
            ResultSet rs = null;
            ResultSet rs2 = null;


            System.out.println("INICIA leerPersonal()");
            try {
                String sqlS = "SELECT * FROM smn_control_acceso.smn_personal where psl_estatus='AC';";
                sql = getCnPostgre().createStatement();
                rs = sql.executeQuery(sqlS);
                // Counts active rows read, whether or not the Access update for that row
                // succeeded.
                int c = 0;
                int correctos = 0;
                String errores = "";
                while (rs.next()) {
                    Integer id_control_acceso = rs.getInt("psl_id_control_acceso");
                    Integer personal_id = rs.getInt("smn_personal_id");
                    c++;
                    // Only records with asi_estatus_permiso_rf='N' count, so a day covered only by
                    // another permit status still gives status 1.
                    String sqlA = "SELECT * FROM smn_control_acceso.smn_asistencia where asi_personal_rf=" + personal_id + " and asi_fecha_evento='" + fechaActual + "'" + " and asi_estatus_permiso_rf='N';";

                    System.out.println("sqlA = " + sqlA);

                    Statement sql2 = getCnPostgre().createStatement();
                    rs2 = sql2.executeQuery(sqlA);

                    Integer status;
                    //discrimino y le cambio el estatus: 1 si no hay asistencia registrada hoy
                    if (!rs2.next()) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                    sql2.close();
                    // This call resets estatusTransaccion and errorOcurrido each time, so each
                    // person's outcome is gathered here and the whole run's is set after the loop.
                    cambioPersonalAccess(id_control_acceso, status);
                    if (isEstatusTransaccion()) {
                        correctos++;
                    } else {
                        errores += getErrorOcurrido() + "\n";
                    }
                }
                setEstatusTransaccion(correctos == c);
                setErrorOcurrido(errores);
                msj += "\n\n_ Cantida de elementos leidos: " + c + " registros\n";
                msj += "_ Cantida de elementos procesados correctamente: (" + correctos + ")\n";


                System.out.println("FIN leerPersonal()");
            } catch (Exception e) {
                // Any failure ends the loop; Access rows already updated for earlier people keep
                // their new flag.
                String m = "_Ha ocurrido un error al leer los datos \t Error:  " + e;
                msj += m;
                setErrorOcurrido(m);
                setEstatusTransaccion(false);
            } finally {
                if (sql != null) {
                    sql.close();
                }
            }

        } else {
            setEstatusTransaccion(false);
            System.out.print("No se conecto a Postgres desde la clase Personal");
        }
        imprimirEnLog(msj);
        imprimirEnLog("--------- FINALIZA leerPersonal() ---------");
    }


    /**
     * Connects to Access lazily, then sets Userinfo.UserFlag for the given userid. The outcome is
     * left in estatusTransaccion and errorOcurrido.
     */
    public void cambioPersonalAccess(Integer id_control_acceso, Integer status) throws SQLException {
        //Declaro una variable bandera que me indique que el proceso de cambiar esta OK (o no)
        setEstatusTransaccion(true);
        //con eso me aseguro de donde se produce el error (y donde no, para comunicar al llamado)
        setErrorOcurrido("");
        //aqui se acumulan los mensajes a escribir en el log con los datos del proceso
        String msj = "";
        if (conectarseaBD_Access()) {
            String m = "";
            try (Statement st = getCnAccess().createStatement()) {
                String SQL = "UPDATE Userinfo SET UserFlag=" + status + " WHERE userid="+id_control_acceso;
                System.out.println("update a la tabla access SQL = " + SQL);

                int i = st.executeUpdate(SQL);
                // Zero means no Userinfo row has that userid. That case is reported as a failure,
                // not an exception.
                if (i > 0) {  //si se logro actualizar...
                    setEstatusTransaccion(true);
                } else {
                    m += "No se ha podido MODIFICAR en  la tabla 'Userinfo' \t Error: NO executeUpdate()  ";
                    setErrorOcurrido(m);
                    setEstatusTransaccion(false);
                }
            } catch (SQLException e) {
                m = "_ No se ha podido MODIFICAR la tabla 'Userinfo' \t Error:  " + e;
                msj += m;
                setErrorOcurrido(m);
                setEstatusTransaccion(false);
            }

        } else {
            setEstatusTransaccion(false);
            System.out.print("No se conecto a ACCESS desde la clase Personal");
            msj += "_ No se conecto a ACCESS desde la clase Personal\n";
        }
        // The zero-rows case adds nothing to msj, so only exceptions and connection failures are
        // logged here.
        if (!msj.equals("")) {
            imprimirEnLog(msj);
        }
    }

    //funcion para escribir en el log4j
    public void imprimirEnLog(String mensaje) {
        logger.info(mensaje);
    }

}//fin de la clase
