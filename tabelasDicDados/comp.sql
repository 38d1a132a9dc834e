--
-- PostgreSQL database dump
--

SET statement_timeout = 0;
SET lock_timeout = 0;
SET client_encoding = 'UTF8';
SET standard_conforming_strings = on;
SET check_function_bodies = false;
SET client_min_messages = warning;

--
-- Name: comp; Type: SCHEMA; Schema: -; Owner: postgres
--

CREATE SCHEMA comp;

ALTER SCHEMA comp OWNER TO postgres;

SET search_path = comp, pg_catalog;

SET default_tablespace = '';

SET default_with_oids = false;

--
-- Name: lock; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.lock (
    name character varying(100) NOT NULL,
    session character varying(20)
);

ALTER TABLE comp.lock OWNER TO postgres;

--
-- Name: parameters_session; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.parameters_session (
    session character varying(20) NOT NULL,
    key character varying(100) NOT NULL,
    value text
);

ALTER TABLE comp.parameters_session OWNER TO postgres;

--
-- Name: version; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.version (
    id numeric(10,2) NOT NULL,
    id_database_schema integer NOT NULL
);

ALTER TABLE comp.version OWNER TO postgres;

--
-- Name: identifier_seq; Type: SEQUENCE; Schema: comp; Owner: postgres
--

CREATE SEQUENCE comp.identifier_seq
    START WITH 1
    INCREMENT BY 1
    NO MINVALUE
    NO MAXVALUE
    CACHE 1;

ALTER TABLE comp.identifier_seq OWNER TO postgres;

--
-- Name: computer_identifier; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.computer_identifier (
    id bigint NOT NULL,
    name character varying(100)
);

ALTER TABLE comp.computer_identifier OWNER TO postgres;

--
-- Name: system_table; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.system_table (
    id bigint NOT NULL,
    name character varying(100) NOT NULL
);

ALTER TABLE comp.system_table OWNER TO postgres;

--
-- Name: table_attribute; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.table_attribute (
    id_table bigint NOT NULL,
    name character varying(100) NOT NULL,
    vl_attribute_size integer
);

ALTER TABLE comp.table_attribute OWNER TO postgres;

--
-- Name: repository; Type: TABLE; Schema: comp; Owner: postgres
--

CREATE TABLE comp.repository (
    id bigint NOT NULL,
    name character varying(255),
    original_name character varying(255),
    fl_active boolean DEFAULT true NOT NULL,
    fl_directory boolean DEFAULT false NOT NULL,
    fl_create_folder boolean DEFAULT false NOT NULL,
    fl_check_version boolean DEFAULT false NOT NULL,
    version character varying(30),
    id_supirior_directory bigint,
    content text,
    size bigint,
    file oid
);

ALTER TABLE comp.repository OWNER TO postgres;

--
-- Name: lock_pkey; Type: CONSTRAINT; Schema: comp; Owner: postgres
--

ALTER TABLE ONLY comp.lock
    ADD CONSTRAINT lock_pkey PRIMARY KEY (name);

ALTER TABLE ONLY comp.parameters_session
    ADD CONSTRAINT parameters_session_pkey PRIMARY KEY (session, key);

ALTER TABLE ONLY comp.version
    ADD CONSTRAINT version_pkey PRIMARY KEY (id, id_database_schema);

ALTER TABLE ONLY comp.computer_identifier
    ADD CONSTRAINT computer_identifier_pkey PRIMARY KEY (id);

ALTER TABLE ONLY comp.system_table
    ADD CONSTRAINT system_table_pkey PRIMARY KEY (id);

ALTER TABLE ONLY comp.table_attribute
    ADD CONSTRAINT table_attribute_pkey PRIMARY KEY (id_table, name);

ALTER TABLE ONLY comp.repository
    ADD CONSTRAINT repository_pkey PRIMARY KEY (id);

--
-- PostgreSQL database dump complete
--
