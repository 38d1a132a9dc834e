--
-- Name: put_session_parameter(character varying, text); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.put_session_parameter(p_key character varying, p_value text) RETURNS void
    LANGUAGE sql
    AS $$
insert into comp.parameters_session (session, key, value)
values (substring(cast(inet_client_addr() as character varying) from 1 for 20), p_key, p_value)
on conflict (session, key) do update set value = excluded.value;
$$;
