package dao;

import dao.conexoes.ConnectionManager;

/**
 * Instala o dicionário de dados (tabelasDicDados e functionsDicDados) uma vez por
 * execução dos testes, pelos métodos do próprio DAO, a partir da raiz do projeto.
 */
public class Dicionario {

    /**
     * A static flag, so the scripts run once per JVM even when several test classes call instalar.
     * The method is synchronized so concurrent callers cannot both run them.
     */
    private static boolean instalado = false;

    public static synchronized void instalar() throws Exception {
        if (!instalado) {
            DAO dao = ConnectionManager.getDaoPostgres();
            dao.rodarScriptsTabelasDicDados();
            dao.rodarScriptsFunctionsDicDados();
            instalado = true;
        }
    }
}
