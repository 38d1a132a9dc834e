--
-- Name: verify_computer_identifier(character varying, bigint); Type: FUNCTION; Schema: comp; Owner: postgres
--

CREATE OR REPLACE FUNCTION comp.verify_computer_identifier(p_name character varying, p_id bigint) RETURNS void
    LANGUAGE sql
    AS $$
insert into comp.computer_identifier (id, name)
values (p_id, p_name)
on conflict (id) do update set name = excluded.name;
$$;
