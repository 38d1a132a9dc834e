// Exemplo do README: instala o dicionário de dados no banco farmafacil, faz uma consulta com
// ConsultaParam e guarda e lê um parâmetro de sessão. Roda da raiz do projeto, num banco novo
// (depois de iniciarServidores.sh), porque lê as pastas tabelasDicDados e functionsDicDados.

import dao.ConsultaParam;
import dao.DAO;
import dao.conexoes.ConnectionManager;

import enums.DataTypeEnum;

import java.util.Arrays;
import java.util.HashMap;

public class Exemplo {

    public static void main(String[] args) throws Exception {
        DAO dao = ConnectionManager.getDaoPostgres();
        dao.rodarScriptsTabelasDicDados();
        dao.rodarScriptsFunctionsDicDados();

        dao.exec("insert into comp.system_table (id, name) values (1, 'PRODUTO'), (2, 'CLIENTE'), (3, 'VENDA')");
        for (HashMap linha : dao.executaConsulta(
                "select id, name from comp.system_table where name like ? order by id",
                Arrays.asList(new ConsultaParam(DataTypeEnum.VARCHAR, "%T%")))) {
            System.out.println("Tabela " + linha.get("ID") + ": " + linha.get("NAME"));
        }

        dao.putSessionParameter("usuario", "maria");
        System.out.println("Parâmetro de sessão USUARIO = " + dao.getSessionParameter("usuario"));
        ConnectionManager.desconectarDoBanco();
    }
}
