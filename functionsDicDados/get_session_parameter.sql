--
-- Name: get_session_parameter(character varying); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.get_session_parameter(p_key character varying) RETURNS text
    LANGUAGE sql
    AS $$
select value
from comp.parameters_session
where session = substring(cast(inet_client_addr() as character varying) from 1 for 20)
and key = p_key;
$$;
