/*
 * Creates database connections lazily and caches each one in a static field, with one field per
 * target. The targets are PostgreSQL with and without a database name, PostgreSQL with the comp or
 * data schema, PostgreSQL at a host read from an ini file, the main Firebird file, and a Firebird
 * image database. The main Firebird DAO needs caminhoBancoFireBird set first, through
 * getDaoFireBird(String). The image DAO depends on that DAO, because its settings come from the
 * inicfg table and the user confirms the path in dialogs. The disconnect methods close connected
 * DAOs and null their fields, so the next getter builds a fresh one.
 */
package dao.conexoes;

import dao.ConsultaParam;
import dao.DAO;
import dao.DadosUsuarioBanco;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import prismautils.LocalizarPastas;
import prismautils.PrismaUtils;

public class ConnectionManager {

    /**
     * Each field stays null until its getter first runs, and becomes null again only when it is
     * disconnected or reset.
     */
    private static DAO daoPostgres;
    private static DAO daoFireBird;
    private static DAO daoPostgresSemDataBase;
    private static DAO daoPostgresComSchema;
    private static DAO daoPostgresDATA;
    private static DAO daoPostgresFromIni;

    public static DAO getDaoPostgresFromIni() throws Exception {
        if (daoPostgresFromIni == null) {
            File arquivoIni = LocalizarPastas.localizarIniFireBird();
            if (arquivoIni == null) {
                throw new Exception("Não foi encontrado o arquivo farmaFacil.ini");
            }
            String textoIni = PrismaUtils.lerArquivoTexto(arquivoIni).toString();

            String host = PrismaUtils.aplicarExpressaoRegular("HOST=(.*?)\n", textoIni)
                    .get(0).replaceAll("HOST=", "")
                    .replaceAll("\n", "");

            daoPostgresFromIni = new DAO(DadosUsuarioBanco.URL_DEFAULT_SEM_IP_POSTGRES + host,
                    DadosUsuarioBanco.USUARIO_SUPORTE, DadosUsuarioBanco.SENHA_USUARIO_SUPORTE);
        }
        return daoPostgresFromIni;
    }

    /**
     * desconectarDoBanco also closes the Firebird DAOs. The PostgreSQL fields are then nulled even
     * if they were never connected, which the disconnect step alone does not do.
     */
    public static void reiniciarDAOsPostgres() {
        desconectarDoBanco();
        daoPostgres = null;
        daoPostgresSemDataBase = null;
        daoPostgresComSchema = null;
        daoPostgresFromIni = null;
        daoPostgresDATA = null;
    }

    /**
     * Returns one row holding three inicfg values. Each max() yields a single value or null, and
     * rdb$database is Firebird's one-row system table.
     */
    private static final String SQL_CONEXAO_DB_IMAGEM = " select (select  max(valorini)"
            + "          from    inicfg"
            + "          where   chaveini = 'BANCOIMG'"
            + "        ) as BANCOIMG, "
            + "        (select  max(valorini)"
            + "          from    inicfg"
            + "          where   chaveini = 'HOSTIMG'"
            + "        ) as HOSTIMG, "
            + "        (select  max(valorini)"
            + "         from     inicfg"
            + "         where    chaveini = 'DATABASEIMG'"
            + "        ) as DATABASEIMG "
            + "from    rdb$database ";

    /**
     * Needs the main Firebird DAO to be available. BANCOIMG must equal SIM, ignoring case;
     * otherwise, or when no row comes back, a RuntimeException is thrown and nothing is cached.
     */
    public static DAO getDaoDbImagemFireBird() throws RuntimeException {
        if (daoDbImagemFireBird == null) {
            List<ConsultaParam> consultaParamList = new ArrayList<ConsultaParam>();
            ArrayList<HashMap> retornoCons = getDaoFireBird().executaConsulta(SQL_CONEXAO_DB_IMAGEM, consultaParamList);
            if (retornoCons.size() > 0) {
                HashMap dadosConexao = retornoCons.get(0);
                if (dadosConexao.get("BANCOIMG") != null && "SIM".equalsIgnoreCase(dadosConexao.get("BANCOIMG").toString())) {
                    daoDbImagemFireBird = new DAO(
                            validarURLDBImagem(dadosConexao),
                            DadosUsuarioBanco.USUARIO_FIREBIRD,
                            DadosUsuarioBanco.SENHA_FIREBIRD
                    );
                } else {
                    throw new RuntimeException("BANCOIMG = NAO ou Null!");
                }
            } else {
                throw new RuntimeException("O banco de imagem não foi configurado!");
            }
        }
        return daoDbImagemFireBird;
    }

    /**
     * Asks the user for the image database path, with DATABASEIMG as the default. Cancel or empty
     * input ends the JVM. The URL is URL_DEFAULT_FIREBIRD with localhost replaced by HOSTIMG and
     * the path appended. For example, HOSTIMG srv and path C:\img.fdb give
     * jdbc:firebirdsql:srv/3050:C:\img.fdb. The method loops until verificaConexaoBanco accepts
     * the URL.
     */
    public static String validarURLDBImagem(HashMap dadosConexao) {
        String dataBaseImg = JOptionPane.showInputDialog(null, "Insira o caminho do DBImagem",
                dadosConexao.get("DATABASEIMG").toString());
        if (dataBaseImg == null || dataBaseImg.equalsIgnoreCase("")) {
            System.exit(0);
        }
        String url = (DadosUsuarioBanco.URL_DEFAULT_FIREBIRD).replaceAll("localhost", dadosConexao.get("HOSTIMG").toString()) + dataBaseImg;
        while (!DAO.verificaConexaoBanco(url,
                DadosUsuarioBanco.USUARIO_FIREBIRD,
                DadosUsuarioBanco.SENHA_FIREBIRD)) {
            // Re-reads the settings so that a changed HOSTIMG is used in the next URL, and lists
            // every key and value in the error dialog.
            dadosConexao = getDaoFireBird().executaConsulta(SQL_CONEXAO_DB_IMAGEM).get(0);
            String dadosCStr = "";
            for (Object key : dadosConexao.keySet()) {
                dadosCStr += (key + "=" + dadosConexao.get(key) + " \n");
            }
            JOptionPane.showMessageDialog(null, "Erro ao conectar no caminho selecionado! \n URL:" + url + "\n Dados: \n" + dadosCStr);
            // The last path typed becomes the default for the next prompt.
            dataBaseImg = JOptionPane.showInputDialog(null, "Insira o caminho do DBImagem", dataBaseImg);
            if (dataBaseImg == null || dataBaseImg.equalsIgnoreCase("")) {
                System.exit(0);
            }
            url = (DadosUsuarioBanco.URL_DEFAULT_FIREBIRD).replaceAll("localhost", dadosConexao.get("HOSTIMG").toString())
                    + dataBaseImg;
        }
        return url;
    }

    /**
     * Read only when daoFireBird is null, so changing it while a DAO is cached has no effect.
     */
    public static String caminhoBancoFireBird;
    /**
     * Cache filled by getDaoDbImagemFireBird.
     */
    public static DAO daoDbImagemFireBird;

    /**
     * Same database as getDaoPostgres, opened with the comp schema.
     */
    public static DAO getDaoPostgresComSchema() {
        if (daoPostgresComSchema == null) {
            daoPostgresComSchema = new DAO((DadosUsuarioBanco.URL_DEFAULT_POSTGRES + DadosUsuarioBanco.NOME_BANCO_POSTGRES),
                    DadosUsuarioBanco.USUARIO_POSTGRES,
                    DadosUsuarioBanco.SENHA_POSTGRES,
                    DadosUsuarioBanco.SCHEMA_COMP);
        }
        return daoPostgresComSchema;
    }

    /**
     * Same database again, opened with the data schema.
     */
    public static DAO getDaoPostgresDATA() {
        if (daoPostgresDATA == null) {
            daoPostgresDATA = new DAO((DadosUsuarioBanco.URL_DEFAULT_POSTGRES + DadosUsuarioBanco.NOME_BANCO_POSTGRES),
                    DadosUsuarioBanco.USUARIO_POSTGRES,
                    DadosUsuarioBanco.SENHA_POSTGRES,
                    DadosUsuarioBanco.SCHEMA_DATA);
        }
        return daoPostgresDATA;
    }

    public static DAO getDaoPostgres() {
        if (daoPostgres == null) {
            daoPostgres = new DAO((DadosUsuarioBanco.URL_DEFAULT_POSTGRES + DadosUsuarioBanco.NOME_BANCO_POSTGRES),
                    DadosUsuarioBanco.USUARIO_POSTGRES,
                    DadosUsuarioBanco.SENHA_POSTGRES);
        }
        return daoPostgres;
    }

    public static DAO getDaoPostgresSemDataBase() {
        if (daoPostgresSemDataBase == null) {
            daoPostgresSemDataBase = new DAO(DadosUsuarioBanco.URL_DEFAULT_POSTGRES,
                    DadosUsuarioBanco.USUARIO_POSTGRES,
                    DadosUsuarioBanco.SENHA_POSTGRES);
        }
        return daoPostgresSemDataBase;
    }

    /**
     * If a Firebird DAO is already cached, it is returned as is, even for a different path.
     */
    public static DAO getDaoFireBird(String caminhoBancoFB) throws Exception {
        ConnectionManager.caminhoBancoFireBird = caminhoBancoFB;
        return getDaoFireBird();
    }

    /**
     * Throws if no path was ever given.
     */
    public static DAO getDaoFireBird() throws RuntimeException {
        if (caminhoBancoFireBird == null) {
            throw new RuntimeException("não foi passado o caminho para o banco firebird");
        }
        if (daoFireBird == null) {
            daoFireBird = new DAO((DadosUsuarioBanco.URL_DEFAULT_FIREBIRD + caminhoBancoFireBird),
                    DadosUsuarioBanco.USUARIO_FIREBIRD,
                    DadosUsuarioBanco.SENHA_FIREBIRD
            );
        }
        return daoFireBird;
    }

    public static String caminhoFBImagem = null;

    /**
     * Closes the image DAO before the main one. Only connected DAOs are closed and cleared. The
     * getters called here return the cached instance because the field is non-null. The first
     * exception skips the remaining steps.
     */
    public static void desconectarFireBird() {
        try {
            if (daoDbImagemFireBird != null && daoDbImagemFireBird.isConnected()) {
                getDaoDbImagemFireBird().desconectar();
                daoDbImagemFireBird = null;
            }
            if (daoFireBird != null && daoFireBird.isConnected()) {
                getDaoFireBird().desconectar();
                daoFireBird = null;
            }

        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
        }
    }

    /**
     * Closes every cached connection, PostgreSQL ones first, then the two Firebird ones, then the
     * ini-based one. Unconnected DAOs stay cached, and an exception stops the rest of the
     * sequence.
     */
    public static void desconectarDoBanco() {
        try {
            if (daoPostgresSemDataBase != null && daoPostgresSemDataBase.isConnected()) {
                getDaoPostgresSemDataBase().desconectar();
                daoPostgresSemDataBase = null;
            }
            if (daoPostgres != null && daoPostgres.isConnected()) {
                getDaoPostgres().desconectar();
                daoPostgres = null;
            }
            if (daoPostgresComSchema != null && daoPostgresComSchema.isConnected()) {
                getDaoPostgresComSchema().desconectar();
                daoPostgresComSchema = null;
            }
            if (daoPostgresDATA != null && daoPostgresDATA.isConnected()) {
                getDaoPostgresDATA().desconectar();
                daoPostgresDATA = null;
            }
            if (daoDbImagemFireBird != null && daoDbImagemFireBird.isConnected()) {
                getDaoDbImagemFireBird().desconectar();
                daoDbImagemFireBird = null;
            }
            if (daoFireBird != null && daoFireBird.isConnected()) {
                getDaoFireBird().desconectar();
                daoFireBird = null;
            }
            if (daoPostgresFromIni != null && daoPostgresFromIni.isConnected()) {
                getDaoPostgresFromIni().desconectar();
                daoPostgresFromIni = null;
            }

        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
        }
    }
}
