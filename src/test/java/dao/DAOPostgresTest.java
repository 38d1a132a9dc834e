/*
 * Checks the DAO against the PostgreSQL database named in DadosUsuarioBanco: connecting, running
 * script folders, parameterized queries, typed inserts, process locks, session parameters, stored
 * versions and the computer identifier. Most tests go through the shared DAO that
 * ConnectionManager hands out, so rows and static settings left by one test are seen by the next.
 * The data dictionary is installed before the class runs. Tests that change shared state
 * (data.parametro rows, the lock time-out, the importacaoInicial folder, the identifier variable)
 * put it back in finally blocks.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dao.conexoes.ConnectionManager;

import enums.DataTypeEnum;

import exceptions.ComandoInvalidoException;
import exceptions.RegistroExistenteException;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

import prismautils.PrismaUtils;

public class DAOPostgresTest {

    /**
     * The JDBC URL is the default server prefix followed by the database name, and the tests that
     * build their own DAO use it.
     */
    private static final String URL = DadosUsuarioBanco.URL_DEFAULT_POSTGRES
            + DadosUsuarioBanco.NOME_BANCO_POSTGRES;

    private final DAO dao = ConnectionManager.getDaoPostgres();

    @BeforeClass
    public static void instalarDicionario() throws Exception {
        // Dicionario keeps a static flag, so the dictionary scripts run once per JVM even though
        // several test classes call this.
        Dicionario.instalar();
    }

    /**
     * Meant for queries that return one row and one column. With several columns, the HashMap's
     * iteration order decides which value comes back. An empty result fails on get(0).
     */
    private Object valor(String sql) {
        return dao.executaConsulta(sql).get(0).values().iterator().next();
    }

    @Test
    public void conectaConfereSenhaEDesconecta() throws Exception {
        assertTrue(DAO.verificaConexaoBanco(URL, "postgres", DadosUsuarioBanco.SENHA_POSTGRES));
        // The static check and the instance check are both expected to report a bad password as
        // false rather than throwing.
        assertFalse(new DAO(URL, "postgres", "errada").verificaConexaoBanco());
        try {
            // The error variant must throw instead, and its message is expected to contain the
            // user name.
            DAO.verificaConexaoError(URL, "postgres", "errada");
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage().contains("postgres"));
        }
        DAO outro = new DAO(URL, "postgres", DadosUsuarioBanco.SENHA_POSTGRES);
        assertTrue(outro.getConnection().isValid(2));
        // After desconectar the DAO reports itself as disconnected, yet the next executaConsulta
        // is expected to reconnect on its own, which is why isConnected turns true again.
        outro.desconectar();
        assertFalse(outro.isConnected());
        assertEquals(1, outro.executaConsulta("select 1 as um").size());
        assertTrue(outro.isConnected());
        outro.desconectar();
    }

    @Test
    public void instalaDicionarioERodaPastasDeScripts() throws Exception {
        // After installation the comp schema is expected to hold 7 tables and 6 routines. Adding a
        // dictionary script changes these counts.
        assertEquals(7L, valor("select count(*) from information_schema.tables where table_schema = 'comp'"));
        assertEquals(6L, valor("select count(*) from information_schema.routines where routine_schema = 'comp'"));

        // Both folders are relative paths, so the tests must run from the project root, where
        // rodarScriptsImportacaoInicial is expected to look for importacaoInicial.
        File importacao = new File("importacaoInicial");
        File scripts = new File("target/scriptsTeste");
        importacao.mkdir();
        scripts.mkdirs();
        try {
            // The script starts with a SET client_encoding line, and the file is written as UTF-8
            // to match it.
            Files.write(new File(importacao, "cnpj.sql").toPath(),
                    "SET client_encoding = 'UTF8';\ninsert into data.parametro values ('11222333000181');\n".getBytes("UTF-8"));
            Files.write(new File(scripts, "tabela.sql").toPath(),
                    "create table build.teste (id integer);\ninsert into build.teste values (1);\n".getBytes("UTF-8"));
            dao.rodarScriptsImportacaoInicial();
            dao.rodarScripts(scripts.getPath());
            assertEquals("11222333000181", valor("select cnpjempresa from data.parametro"));
            assertEquals(1, valor("select id from build.teste"));
        } finally {
            // Clearing data.parametro matters because versaoInstaladaECnpj expects the CNPJ it
            // inserts to be the only one.
            dao.exec("delete from data.parametro");
            for (File f : importacao.listFiles()) {
                f.delete();
            }
            importacao.delete();
        }
    }

    @Test
    public void consultaComParametros() throws Exception {
        // The text value has an apostrophe, a question mark, a dollar sign and spaces at both
        // ends. It checks that a '?' inside a value is not taken as a placeholder and that quoting
        // survives.
        List<ConsultaParam> params = Arrays.asList(
                new ConsultaParam(DataTypeEnum.VARCHAR, " D'Ávila? R$ 5 "),
                new ConsultaParam(DataTypeEnum.INTEGER, 3),
                new ConsultaParam(DataTypeEnum.DATE, "2026-12-10"),
                new ConsultaParam(DataTypeEnum.BOOLEAN, true));
        String sql = "select ? as nome, ? as qtd, cast(? as date) as dia, ? as ativo";

        // With the default call, result keys are the upper-cased column aliases and strings come
        // back trimmed, so " D'Ávila? R$ 5 " becomes "D'Ávila? R$ 5". The DATE parameter comes
        // back as java.sql.Date and the integer as Integer.
        HashMap linha = dao.executaConsulta(sql, params).get(0);
        assertEquals("D'Ávila? R$ 5", linha.get("NOME"));
        assertEquals(3, linha.get("QTD"));
        assertEquals(java.sql.Date.valueOf("2026-12-10"), linha.get("DIA"));
        assertEquals(true, linha.get("ATIVO"));

        // With the flags (false, true) spaces are kept and each key gets ";" plus its
        // java.sql.Types code, so QTD is read as "QTD;4" (Types.INTEGER) and NOME as "NOME;12"
        // (Types.VARCHAR).
        linha = dao.executaConsulta(sql, params, false, true).get(0);
        assertEquals(" D'Ávila? R$ 5 ", linha.get("NOME;" + Types.VARCHAR));
        assertEquals(3, linha.get("QTD;" + Types.INTEGER));

        // The flags (false, false) keep the spaces but add no type suffix, so the key is plain
        // "T".
        assertEquals(" x ", dao.executaConsulta("select ' x ' as t", false, false).get(0).get("T"));
        // A SQL null from the function is expected to appear as a null map value, not as a missing
        // row.
        assertNull(dao.executaConsulta("select comp.libera_lock_processo('NENHUM') as r").get(0).get("R"));
        try {
            // Failed statements are expected to surface as ComandoInvalidoException whose message
            // carries the SQL text.
            dao.executaConsulta("select * from comp.nao_existe");
            fail();
        } catch (ComandoInvalidoException ex) {
            assertTrue(ex.getMessage().contains("select * from comp.nao_existe"));
        }
    }

    @Test
    public void execComTiposDaTabela() throws Exception {
        // The types come back in the order of the comma-separated column list: id as BIGINT and
        // name as varchar.
        ArrayList<DadosTipo> tipos = dao.obterTipos("comp", "system_table", "id,name");
        assertEquals(Types.BIGINT, tipos.get(0).getTipo());
        assertEquals("varchar", tipos.get(1).getNmTipo());
        // A repeated lookup returns the very same list object, which shows the types are cached
        // per table and column list.
        assertSame(tipos, dao.obterTipos("comp", "system_table", "id,name"));
        HashMap registro = new HashMap();
        registro.put("id", 1);
        // The HashMap overload takes the column names from the map's keys.
        assertEquals(Types.BIGINT, dao.obterTipos("comp", "system_table", registro).get(0).getTipo());
        dao.limparTiposCamposTabela();
        // After limparTiposCamposTabela the cache is empty, so a new list is built.
        assertNotSame(tipos, dao.obterTipos("comp", "system_table", "id,name"));

        String insert = "insert into comp.system_table (id, name) values (?, ?)";
        ArrayList<Object> valores = new ArrayList<>(Arrays.asList("10", "CLIENTE"));
        // Using the column types, the string "10" is sent as a BIGINT. The returned text is the
        // statement with the values inlined, so the name shows up quoted as 'CLIENTE'.
        assertTrue(dao.exec(insert, tipos, valores).contains("'CLIENTE'"));
        dao.commit();
        assertEquals("CLIENTE", valor("select name from comp.system_table where id = 10"));
        try {
            // Inserting id 10 a second time is expected to be reported as
            // RegistroExistenteException, with the value in the message.
            dao.exec(insert, tipos, valores);
            fail();
        } catch (RegistroExistenteException ex) {
            assertTrue(ex.getMessage().contains("CLIENTE"));
        }
        try {
            // Three values for two placeholders with no type list must fail, and no row with id 11
            // may be left behind.
            dao.exec(insert, null, new ArrayList<>(Arrays.asList(11, "X", "sobrando")));
            fail();
        } catch (ComandoInvalidoException ex) {
            assertEquals(0L, valor("select count(*) from comp.system_table where id = 11"));
        }
    }

    @Test
    public void bloqueiaProcessoAteOTempoLimite() throws Exception {
        // Taking a lock for a process name adds one comp.lock row with that name.
        dao.aguardaProcesso("FECHAMENTO");
        assertEquals(1L, valor("select count(*) from comp.lock where name = 'FECHAMENTO'"));
        // TIME_OUT_MILLIS is static and shared by every DAO. Lowering it to 1.5 s makes the second
        // wait on the same name time out quickly. After the time-out, comp.lock is expected to be
        // empty. The finally block restores 20000 so later tests are not affected.
        DAO.TIME_OUT_MILLIS = 1500L;
        try {
            dao.aguardaProcesso("FECHAMENTO");
            fail();
        } catch (TimeoutException ex) {
            assertEquals(0L, valor("select count(*) from comp.lock"));
        } finally {
            DAO.TIME_OUT_MILLIS = 20000L;
        }
        dao.aguardaProcesso("ESTOQUE");
        // liberarLockSessao is expected to remove the session's locks, including the ESTOQUE one
        // just taken.
        dao.liberarLockSessao();
        assertEquals(0L, valor("select count(*) from comp.lock"));
    }

    @Test
    public void parametrosDeSessao() {
        dao.putSessionParameter("usuario", "maria");
        // A second put for the same key replaces the first value. The read uses "USUARIO", so keys
        // are expected to match regardless of case, and the apostrophe must survive quoting.
        dao.putSessionParameter("usuario", "D'Ávila");
        assertEquals("D'Ávila", dao.getSessionParameter("USUARIO"));
        dao.clearSessionParameter();
        assertEquals(0L, valor("select count(*) from comp.parameters_session"));
    }

    @Test
    public void versaoInstaladaECnpj() {
        // Versions 3.1 and 3.2 belong to schema 1 and 9 to schema 2. The instance call is expected
        // to give 3.2, the higher schema 1 value, and the static support call 9.
        dao.exec("insert into comp.version (id, id_database_schema) values (3.1, 1), (3.2, 1), (9, 2)");
        dao.exec("insert into data.parametro (cnpjempresa) values ('99888777000166')");
        try {
            assertEquals(Double.valueOf(3.2), dao.getVersaoSistema());
            assertEquals(Double.valueOf(9), DAO.obterVersaoFarmaFacilBySuporte());
            assertEquals("99888777000166", DAO.obterCNPJBySuporte());
        } finally {
            dao.exec("delete from data.parametro");
        }
    }

    @Test
    public void identificadorDoComputador() throws Exception {
        File arquivo = new File(DAO.CHAVE_VARIAVEL_INDETIFICADOR_PC);
        // Deleting the file named by the key and clearing the variable makes the identifier start
        // from nothing.
        arquivo.delete();
        PrismaUtils.setVariavelAmbiente(DAO.CHAVE_VARIAVEL_INDETIFICADOR_PC, null);
        try {
            // The first call is expected to draw the id from comp.identifier_seq and write a
            // key=value line with it into that file.
            Long id = dao.getComputerIdentifier();
            assertEquals(id, valor("select last_value from comp.identifier_seq"));
            assertEquals("PRISMA_ID=" + id, PrismaUtils.lerArquivoTexto(arquivo).toString().trim());

            // With the variable cleared again, the id must be recovered from the file and copied
            // back into the variable.
            PrismaUtils.setVariavelAmbiente(DAO.CHAVE_VARIAVEL_INDETIFICADOR_PC, null);
            assertEquals(id, dao.getComputerIdentifier());
            assertEquals(id.toString(), PrismaUtils.getVariavelAmbiente(DAO.CHAVE_VARIAVEL_INDETIFICADOR_PC));

            // Registering returns the same id and stores this computer's name in
            // comp.computer_identifier.
            assertEquals(id, dao.cadastrarComputerIdentifier());
            assertEquals(PrismaUtils.getPCName(),
                    valor("select name from comp.computer_identifier where id = " + id));
        } finally {
            arquivo.delete();
            PrismaUtils.setVariavelAmbiente(DAO.CHAVE_VARIAVEL_INDETIFICADOR_PC, null);
        }
    }

    @Test
    public void administracaoDoBanco() throws Exception {
        String limite = "select datconnlimit from pg_database where datname = '"
                + DadosUsuarioBanco.NOME_BANCO_POSTGRES + "'";
        // datconnlimit reflects the limit. The test sets it back to -1, which PostgreSQL reads as
        // no limit.
        dao.setConnectionLimit(50L);
        assertEquals(50, valor(limite));
        dao.setConnectionLimit(-1L);
        assertEquals(-1, valor(limite));

        DAO outro = new DAO(URL, "postgres", DadosUsuarioBanco.SENHA_POSTGRES);
        outro.executaConsulta("select 1");
        // Dropping the other sessions ends outro's backend, so its next query fails.
        // reiniciarDAOsPostgres then replaces the shared DAOs, whose connections may have been
        // ended too.
        dao.derrubarUsuariosBancoPostgre();
        try {
            outro.executaConsulta("select 1");
            fail();
        } catch (ComandoInvalidoException ex) {
            // a conexão foi encerrada pelo servidor
        }
        ConnectionManager.reiniciarDAOsPostgres();
    }

    @Test
    public void verificaCampoDoDicionario() {
        // The attribute is stored upper-cased but searched in lower case, so the name match is
        // expected to ignore case.
        dao.exec("insert into comp.system_table (id, name) values (20, 'PRODUTO_CONCENTRA')");
        dao.exec("insert into comp.table_attribute (id_table, name, vl_attribute_size) values (20, 'QT_CONCENTRACAO', 19)");
        assertTrue(dao.verficaCampo("qt_concentracao"));
        assertFalse(dao.verficaCampo("qt_outra"));
    }
}
