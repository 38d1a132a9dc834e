--
-- Name: get_current_version(integer); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.get_current_version(p_id_database_schema integer) RETURNS numeric
    LANGUAGE sql
    AS $$
select max(id) from comp.version where id_database_schema = p_id_database_schema;
$$;
