--
-- Name: libera_lock_processo(character varying); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.libera_lock_processo(p_name character varying) RETURNS void
    LANGUAGE sql
    AS $$
delete from comp.lock where name = p_name;
$$;
