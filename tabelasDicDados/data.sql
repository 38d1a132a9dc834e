--
-- PostgreSQL database dump
--

SET statement_timeout = 0;
SET client_encoding = 'UTF8';
SET standard_conforming_strings = on;

CREATE SCHEMA data;

SET search_path = data, pg_catalog;

--
-- Name: parametro; Type: TABLE; Schema: data; Owner: postgres
--

CREATE TABLE data.parametro (
    cnpjempresa character varying(18)
);

ALTER TABLE data.parametro OWNER TO postgres;

--
-- PostgreSQL database dump complete
--
