-- Tablas de PostgreSQL que lee Personal.leerPersonal().
CREATE SCHEMA IF NOT EXISTS smn_control_acceso;

CREATE TABLE IF NOT EXISTS smn_control_acceso.smn_personal (
    smn_personal_id integer PRIMARY KEY,
    psl_id_control_acceso integer,
    psl_estatus varchar(2)
);

CREATE TABLE IF NOT EXISTS smn_control_acceso.smn_asistencia (
    asi_personal_rf integer,
    asi_fecha_evento date,
    asi_estatus_permiso_rf varchar(2)
);
