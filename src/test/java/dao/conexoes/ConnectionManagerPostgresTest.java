/*
 * Checks the shared PostgreSQL DAOs kept by ConnectionManager: the same instance is reused, the
 * variants point at different schemas or databases, and disconnecting or restarting replaces them.
 * It also checks the connection read from an ini file. Each test installs the dictionary and
 * restarts the shared DAOs, so it begins with fresh connections.
 */
package dao.conexoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import dao.DAO;
import dao.Dicionario;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class ConnectionManagerPostgresTest {

    @Before
    public void reiniciar() throws Exception {
        Dicionario.instalar();
        ConnectionManager.reiniciarDAOsPostgres();
    }

    private static Object valor(DAO dao, String sql) {
        return dao.executaConsulta(sql).get(0).values().iterator().next();
    }

    @Test
    public void conexoesCompartilhadasDoPostgres() {
        // Repeated calls return the same cached DAO. The schema variants have current_schema set
        // to comp and data, and the variant without a database connects to the postgres database.
        DAO dao = ConnectionManager.getDaoPostgres();
        assertSame(dao, ConnectionManager.getDaoPostgres());
        assertEquals("farmafacil", valor(dao, "select current_database()"));
        assertEquals("comp", valor(ConnectionManager.getDaoPostgresComSchema(), "select current_schema()"));
        assertEquals("data", valor(ConnectionManager.getDaoPostgresDATA(), "select current_schema()"));
        DAO semBanco = ConnectionManager.getDaoPostgresSemDataBase();
        assertEquals("postgres", valor(semBanco, "select current_database()"));

        // desconectarDoBanco closes every shared DAO, the one without a database included, and the
        // next request builds a new one.
        ConnectionManager.desconectarDoBanco();
        assertFalse(dao.isConnected());
        assertFalse(semBanco.isConnected());
        assertNotSame(dao, ConnectionManager.getDaoPostgres());

        DAO comSchema = ConnectionManager.getDaoPostgresComSchema();
        valor(comSchema, "select 1");
        // Restarting closes the DAOs that are already open and hands out new ones.
        ConnectionManager.reiniciarDAOsPostgres();
        assertFalse(comSchema.isConnected());
        assertNotSame(comSchema, ConnectionManager.getDaoPostgresComSchema());
    }

    @Test
    public void postgresDoFarmaFacilIni() throws Exception {
        File ini = new File("farmaFacil.ini");
        try {
            // Without farmaFacil.ini in the working directory, the expected error names the
            // missing file.
            ConnectionManager.getDaoPostgresFromIni();
            fail();
        } catch (Exception ex) {
            assertEquals("Não foi encontrado o arquivo farmaFacil.ini", ex.getMessage());
        }
        // The ini is written in windows-1252 with CRLF line ends. HOST holds host, port and
        // database together, and the resulting connection is expected to log in as suporte and see
        // the comp schema.
        Files.write(ini.toPath(), "[FARMAFACIL]\r\nHOST=localhost:5432/farmafacil\r\nPORTA=3050\r\n".getBytes("windows-1252"));
        try {
            DAO dao = ConnectionManager.getDaoPostgresFromIni();
            assertEquals("suporte", valor(dao, "select current_user"));
            assertEquals(0L, valor(dao, "select count(*) from comp.version where id < 0"));
        } finally {
            ini.delete();
        }
    }
}
