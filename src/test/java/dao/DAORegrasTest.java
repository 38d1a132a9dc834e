/*
 * Checks DAO helpers that need no running database: how parameter values become SQL literals, how
 * a schema id maps to a schema name, the letter and decimal checks, and how comments and setup
 * lines are removed from a PostgreSQL dump. It also checks that MySQL and SQL Server URLs get as
 * far as a refused connection. A DAO built from a URL is assumed not to connect until it is used.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import enums.DataTypeEnum;

import java.sql.SQLException;

import org.junit.Test;

/**
 * Regras do DAO que não precisam de servidor.
 */
public class DAORegrasTest {

    /**
     * The empty password is never tried here, because none of these tests run a query through this
     * DAO.
     */
    private final DAO dao = new DAO("jdbc:postgresql://localhost:5432/farmafacil", "postgres", "");

    @Test
    public void tratarValorParametro() {
        // A null value becomes the bare word null and a number stays unquoted.
        assertEquals("null", dao.tratarValorParametro(new ConsultaParam(DataTypeEnum.INTEGER, null)));
        assertEquals("10.5", dao.tratarValorParametro(new ConsultaParam(DataTypeEnum.NUMERIC, 10.5)));
        // A string is wrapped in single quotes, with the apostrophe doubled and the backslash
        // doubled: D'Ávila \ Ltda becomes 'D''Ávila \\ Ltda'. The Java literal shows each
        // backslash twice.
        assertEquals("'D''Ávila \\\\ Ltda'",
                dao.tratarValorParametro(new ConsultaParam(DataTypeEnum.VARCHAR, "D'Ávila \\ Ltda")));
        assertEquals("'2026-12-10'",
                dao.tratarValorParametro(new ConsultaParam(DataTypeEnum.DATE, "2026-12-10")));
    }

    @Test
    public void carregaODriverPelaUrl() throws Exception {
        // sem servidor MySQL ou SQL Server aqui: o driver carrega e a conexão é recusada
        for (String url : new String[]{"jdbc:mysql://localhost:3306/farmafacil",
            "jdbc:sqlserver://localhost:1433;databaseName=farmafacil"}) {
            try {
                // Refusal must come out as SQLException, and the boolean check must give false for
                // the same URL.
                DAO.verificaConexaoError(url, "sistema", "");
                fail(url);
            } catch (SQLException ex) {
                assertFalse(DAO.verificaConexaoBanco(url, "sistema", ""));
            }
        }
    }

    @Test
    public void removerComentariosDeixaSoOsComandos() {
        String dump = "--\n-- PostgreSQL database dump\n--\n"
                + "SET statement_timeout = 0;\n"
                + "CREATE SCHEMA comp;\n"
                + "GRANT ALL ON SCHEMA comp TO suporte;\n"
                + "CREATE TABLE comp.teste (\n"
                + "    id integer\n"
                + ");\n"
                + "ALTER TABLE comp.teste OWNER TO postgres;\n"
                + "CREATE FUNCTION comp.f() RETURNS integer\n"
                + "    LANGUAGE sql\n"
                + "    AS $$\n"
                + "select 1;\n"
                + "$$;\n"
                + "ALTER TABLE ONLY comp.teste\n"
                + "ADD CONSTRAINT teste_pkey PRIMARY KEY (id);\n";
        // Only the CREATE TABLE block, the closing $$; of the function and the two-line ALTER
        // TABLE ONLY ... ADD CONSTRAINT are expected to remain. The comment lines, SET, CREATE
        // SCHEMA, GRANT, OWNER TO and the rest of the function are removed.
        assertEquals("CREATE TABLE comp.teste (\n    id integer\n);\n$$;\n"
                + "ALTER TABLE ONLY comp.teste\nADD CONSTRAINT teste_pkey PRIMARY KEY (id);\n",
                dao.removerComentarios(dump));
    }

    @Test
    public void ajudantesDeValor() {
        // Schema ids 1, 2 and 3 map to comp, data and build. Any other id throws with the message
        // "SCHEMA NÃO EXISTE".
        assertEquals("comp", DAO.obterNmSchema(1));
        assertEquals("data", DAO.obterNmSchema(2));
        assertEquals("build", DAO.obterNmSchema(3));
        try {
            DAO.obterNmSchema(4);
            fail();
        } catch (RuntimeException ex) {
            assertEquals("SCHEMA NÃO EXISTE", ex.getMessage());
        }
        // Any letter makes contemLetra true. Digits with a hyphen do not.
        assertTrue(dao.contemLetra("7891a"));
        assertFalse(dao.contemLetra("7891-0"));
        // Only the double with many decimal places is expected to need formatting. The same text
        // as a String, or an Integer, does not.
        assertTrue(dao.isFormataValor(1.123456));
        assertFalse(dao.isFormataValor("1.1234"));
        assertFalse(dao.isFormataValor(10));
    }
}
