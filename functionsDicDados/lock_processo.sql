--
-- Name: lock_processo(character varying); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.lock_processo(p_name character varying) RETURNS void
    LANGUAGE sql
    AS $$
-- falha pela chave primária enquanto o processo estiver bloqueado
insert into comp.lock (name, session)
values (p_name, substring(cast(inet_client_addr() as character varying) from 1 for 20));
$$;
