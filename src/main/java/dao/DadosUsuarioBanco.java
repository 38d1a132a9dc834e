/*
 * Gathers the connection constants for the PostgreSQL and Firebird databases: URLs, users,
 * passwords and schema names. ConnectionManager reads them when it first builds each cached DAO.
 * The fields that are not final, such as NOME_BANCO_POSTGRES and SENHA_POSTGRES, can be reassigned
 * at run time, but a new value only reaches DAOs built after the change.
 */
package dao;

public class DadosUsuarioBanco {
	
	public static String SENHAS_POSSIVEIS[] = {"<SENHA_1>", "<SENHA_2>", "<SENHA_SISTEMA>"};
        
	public static String NOME_BANCO_POSTGRES = "farmafacil";
	public static final String USUARIO_POSTGRES = "postgres";
	public static String SENHA_POSTGRES = "<SENHA_POSTGRES>";
	/**
	 * Used alone, with no database name, by getDaoPostgresSemDataBase.
	 */
	public static final String URL_DEFAULT_POSTGRES = "jdbc:postgresql://localhost:5432/";
	/**
	 * A host read from the ini file is appended to this prefix, so that host text must carry the
	 * port and database itself.
	 */
	public static final String URL_DEFAULT_SEM_IP_POSTGRES = "jdbc:postgresql://";
        
        public static final String USUARIO_FIREBIRD = "sysdba";
        public static final String SENHA_FIREBIRD = "masterkey";
        /**
         * The file path of the database is appended after the colon, and validarURLDBImagem swaps
         * the word localhost for another host.
         */
        public static final String URL_DEFAULT_FIREBIRD = "jdbc:firebirdsql:localhost/3050:";
        
        public static final String SCHEMA_COMP = "comp";
        public static final String SCHEMA_DATA = "data";
        public static final String SCHEMA_BUILD = "build";
        
        public static final String USUARIO_SUPORTE = "suporte";
	public static final String SENHA_USUARIO_SUPORTE = "<SENHA_SUPORTE>";
	public static final String USUARIO_SISTEMA = "sistema";
	public static final String SENHA_USUARIO_SISTEMA = "<SENHA_SISTEMA>";

}
