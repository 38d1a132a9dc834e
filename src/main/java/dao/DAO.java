/*
 * Manages one lazily opened JDBC connection and runs SQL through it. Queries come back as lists of
 * HashMaps keyed by uppercase column label, and updates go through prepared statements with
 * optionally typed parameters. Query overloads with a parameter list do not bind values: they
 * write each value into the SQL text as a literal. Session parameters, process locks, versions and
 * the computer identifier are read and written through functions and tables in the comp schema.
 * The script runners read every file in a directory and execute each file whole, line by line, or
 * split at semicolons after filtering lines.
 */
package dao;

import dao.conexoes.ConnectionManager;

import enums.DataTypeEnum;

import exceptions.ComandoInvalidoException;
import exceptions.RegistroExistenteException;

import java.io.File;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.postgresql.util.PGobject;
import org.postgresql.util.PSQLException;

import prismautils.PrismaUtils;

public class DAO {

    /**
     * Shared by every instance method; getConnection opens it on first use and replaces it
     * whenever it is found closed, and desconectar closes it.
     */
    private Connection connection;
    private final String uRLBanco;
    private final String usuario;
    private final String senha;
    private final String schema;
    /**
     * Metadata cache filled by obterTipos, keyed by table name, a dash, and the comma-separated
     * field list. The schema is not part of the key, so the same table and fields in two schemas
     * share one entry. Created on first use and emptied by limparTiposCamposTabela.
     */
    private HashMap<String, ArrayList<DadosTipo>> tiposCamposTabelas;
    /**
     * Static and shared by all instances: column labels whose LONGVARBINARY values executaConsulta
     * returns as byte arrays instead of trimmed strings, matched case-insensitively against the
     * trimmed label.
     */
    public static List<String> listaCamposBytea = new ArrayList<>();
    /**
     * The 26 ASCII letters consulted by isLetra; because the comparison ignores case, lowercase
     * input matches too, while accented letters never do.
     */
    private static final String LETRAS[] = new String[]{"A", "B", "C", "D", "E",
        "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
        "T", "U", "V", "X", "W", "Y", "Z"};
    /**
     * When left null, getConnection sends windows-1252 as the charSet property.
     */
    private String charset = null;
    public static final String CHAVE_VARIAVEL_INDETIFICADOR_PC = "PRISMA_ID";
    /**
     * Public and mutable; aguardaProcesso reads it again on every loop pass, so a change applies
     * to waits already in progress.
     */
    public static Long TIME_OUT_MILLIS = 20000L;

    /**
     * Stores credentials only; no connection is opened until getConnection, and a null schema
     * means no currentSchema property is sent.
     */
    public DAO(String uRLBanco, String usuario, String senha) {
        this.uRLBanco = uRLBanco;
        this.usuario = usuario;
        this.senha = senha;
        this.schema = null;

    }

    /**
     * The session key is the client address as text, cut to 20 characters, so every connection
     * from the same client address loses its rows together.
     */
    public void clearSessionParameter() {
        this.exec("  delete \n"
                + " from\tcomp.parameters_session \n"
                + " where\tsession = substring(cast(inet_client_addr() as character varying) from 1 for 20) ");
    }

    public DAO(String uRLBanco, String usuario, String senha, String schema) {
        this.uRLBanco = uRLBanco;
        this.usuario = usuario;
        this.senha = senha;
        this.schema = schema;

    }

    public DAO(String uRLBanco, String usuario, String senha, String schema,
            String charset) {
        this.uRLBanco = uRLBanco;
        this.usuario = usuario;
        this.senha = senha;
        this.schema = schema;
        this.charset = charset;

    }

    /**
     * Repeatedly calls comp.lock_processo and treats any exception from it as "still in use",
     * sleeping one second between attempts. The elapsed time is checked before each attempt. Once
     * more than TIME_OUT_MILLIS has passed (20000 by default, so roughly twenty tries), it calls
     * liberaProcesso and then throws TimeoutException.
     */
    public void aguardaProcesso(String nmProcesso) throws TimeoutException {
        boolean processoEmUso = true;
        Long inicio = System.currentTimeMillis();
        boolean timeOut = false;

        while (processoEmUso) {
            try {
                if ((System.currentTimeMillis() - inicio) > TIME_OUT_MILLIS) {
                    // If this release itself throws, the catch below puts the loop back into
                    // waiting, and the release is attempted again each second until it succeeds.
                    this.liberaProcesso(nmProcesso);
                    processoEmUso = false;
                    timeOut = true;

                } else {
                    this.executaConsulta("select comp.lock_processo('"
                            + nmProcesso + "')");
                    processoEmUso = false;
                }

            } catch (Exception ex) {
                // Errors of every kind land here, including ComandoInvalidoException wrapping a
                // database error and failures to connect, so none of them stops the wait.
                processoEmUso = true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex1) {
                    // An interrupt is only logged; the loop keeps retrying and the thread's
                    // interrupt status is not restored.
                    PrismaUtils.tratarException(ex1);
                }
            }
        }
        if (timeOut) {
            throw new TimeoutException("Time out no aguardo do processo "
                    + nmProcesso);
        }
    }

    /**
     * Uses the same 20-character client-address session key as clearSessionParameter, so all lock
     * rows from this client address are removed.
     */
    public void liberarLockSessao () {
        this.exec( "delete\n"
                + "from\tcomp.lock \n"
                + "where\tsession = substring(cast(inet_client_addr() as character varying) from 1 for 20)");
    }

    public void liberaProcesso(String nmProcesso) {
        this.executaConsulta("select comp.libera_lock_processo('"
                + nmProcesso + "')");
    }

    /**
     * Shorthand with string trimming on and without the type suffix on column keys.
     */
    public ArrayList<HashMap> executaConsulta(String sql)
            throws ComandoInvalidoException {
        return this.executaConsulta(sql, true, false);
    }

    /**
     * The key is uppercased and written into the SQL text, while the value is bound as the single
     * parameter. The result set is closed right away because only the function's side effect
     * matters. Any failure is rethrown as ComandoInvalidoException carrying the value.
     */
    public void putSessionParameter(String key, String parameter) {
        String sql = "select comp.PUT_SESSION_PARAMETER('"
                + key.toUpperCase() + "',?)";
        try (PreparedStatement statement = this.getConnection().prepareStatement(sql)) {
            statement.setString(1, parameter);
            statement.executeQuery().close();
        } catch (Exception ex) {
            throw new ComandoInvalidoException(sql, new Object[]{parameter}, ex);
        }
    }

    /**
     * Reads the PARAM column of the first row; when the function returns null, toString throws
     * NullPointerException.
     */
    public String getSessionParameter(String key) {
        return this
                .executaConsulta(
                        "select comp.GET_SESSION_PARAMETER('"
                        + key.toUpperCase() + "') as param").get(0)
                .get("PARAM").toString();
    }

    /**
     * Maps 1, 2 and 3 to the comp, data and build schema name constants; any other id throws
     * RuntimeException.
     */
    public static String obterNmSchema(int idDatabaseSchema) {
        switch (idDatabaseSchema) {
            case 1:
                return DadosUsuarioBanco.SCHEMA_COMP;
            case 2:
                return DadosUsuarioBanco.SCHEMA_DATA;
            case 3:
                return DadosUsuarioBanco.SCHEMA_BUILD;
            default:
                throw new RuntimeException("SCHEMA NÃO EXISTE");
        }
    }

    public ArrayList<HashMap> executaConsulta(String sql, boolean tratarString,
            boolean concatenarTipo) throws ComandoInvalidoException {
        return this.executaConsulta(sql, null, tratarString, concatenarTipo);
    }

    /**
     * Produces the SQL literal that executaConsulta writes in place of a question mark. Null
     * becomes the bare word null, whatever the type. For date, VARCHAR and TEXT values,
     * backslashes are doubled before the text is quoted: a\b becomes 'a\\b' and O'Brien becomes
     * 'O''Brien'. Every other type is inserted as its toString, unquoted, so an INTEGER 5 becomes
     * 5.
     */
    public String tratarValorParametro(ConsultaParam param) {
        if (param.getValue() == null) {
            return "null";
        }
        if (DataTypeEnum.isDate(param.getType())
                || param.getType().equals(DataTypeEnum.VARCHAR)
                || param.getType().equals(DataTypeEnum.TEXT)) {
            // aspas simples duplicadas para não encerrar o literal
            return "'" + PrismaUtils.substituirTodos(
                    PrismaUtils.substituirTodos(param.getValue().toString(), "\\", "\\\\"), "'", "''")
                    + "'";
        } else {
            return param.getValue().toString();
        }
    }

    /**
     * Opens a separate DAO with the support user on the default URL and database name, rather than
     * this instance's connection. It returns the first row's ID parsed as a Double, or 0 when the
     * query returns no rows. The temporary connection is closed in finally even when the query
     * throws, and errors from closing are only logged.
     */
    public static Double obterVersaoFarmaFacilBySuporte() {

        DAO dao = null;
        try {

            dao = new DAO(DadosUsuarioBanco.URL_DEFAULT_POSTGRES + DadosUsuarioBanco.NOME_BANCO_POSTGRES, DadosUsuarioBanco.USUARIO_SUPORTE, "suporte");

            ArrayList<HashMap> consulta = dao.executaConsulta(" select max(id) as id from comp.version ");

            if (consulta.size() > 0) {
                return Double.valueOf(consulta.get(0).get("ID").toString());
            }

        } finally {
            if (dao != null) {
                try {
                    dao.desconectar();
                } catch (Exception ex) {
                    PrismaUtils.tratarException(ex);
                }
            }
        }

        return 0D;
    }

     /**
      * Same pattern as the version lookup, using a temporary support-user DAO. coalesce turns a
      * null CNPJ into '0', and an empty parametro table also yields "0".
      */
     public static String obterCNPJBySuporte() {

        DAO dao = null;
        try {

            dao = new DAO(DadosUsuarioBanco.URL_DEFAULT_POSTGRES + DadosUsuarioBanco.NOME_BANCO_POSTGRES, DadosUsuarioBanco.USUARIO_SUPORTE, "suporte");

            ArrayList<HashMap> consulta = dao.executaConsulta(" select coalesce(cnpjempresa,'0') as cnpjempresa from data.parametro ");

            if (consulta.size() > 0) {
                return (String)consulta.get(0).get("CNPJEMPRESA");
            }

        } finally {
            if (dao != null) {
                try {
                    dao.desconectar();
                } catch (Exception ex) {
                    PrismaUtils.tratarException(ex);
                }
            }
        }

        return "0"; 
    }

    /**
     * Binds nothing: the parameters are inlined as literals by the four-argument overload, with
     * trimming on and no type suffix.
     */
    public ArrayList<HashMap> executaConsulta(String sql,
            List<ConsultaParam> parameters) throws ComandoInvalidoException {
        return this.executaConsulta(sql, parameters, true, false);
    }

    /**
     * Runs the SQL on a plain Statement and turns each row into a HashMap keyed by
     * obterDescricaoColuna. OTHER-typed PGobject values keep their text, except the void type,
     * which becomes null. LONGVARBINARY becomes bytes or trimmed text, depending on
     * listaCamposBytea. Strings are trimmed when tratarString is set, and everything else is
     * stored as the driver returns it. Any failure is rethrown as ComandoInvalidoException
     * carrying the final SQL text.
     */
    public ArrayList<HashMap> executaConsulta(String sql,
            List<ConsultaParam> parameters, boolean tratarString,
            boolean concatenarTipo) throws ComandoInvalidoException {
        String sqlParans = sql;
        try (Statement statement = this.getConnection().createStatement()) {
            ArrayList<HashMap> retorno = new ArrayList<HashMap>();

            if (parameters != null) {
                // cada valor ocupa a próxima interrogação depois do valor anterior
                Matcher marcador = Pattern.compile("\\?").matcher(sqlParans);
                StringBuffer sqlMontado = new StringBuffer();
                for (ConsultaParam param : parameters) {
                    if (marcador.find()) {
                        // quoteReplacement keeps any $ or \ inside the literal from being read as
                        // a group reference by appendReplacement.
                        marcador.appendReplacement(sqlMontado, Matcher.quoteReplacement(this.tratarValorParametro(param)));
                    }
                }
                marcador.appendTail(sqlMontado);
                sqlParans = sqlMontado.toString();
            }

            // The result set is closed along with the statement when the try-with-resources block
            // ends.
            ResultSet rs = statement.executeQuery(sqlParans);
            while (rs.next()) {
                HashMap registro = new HashMap(rs.getMetaData().getColumnCount());
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object valor = null;
                    // A column that the driver fails to read is stored as null instead of aborting
                    // the row or the query.
                    try {
                        valor = rs.getObject(i);
                    } catch (Exception ex) {
                        valor = null;
                    }
                    if (valor != null) {
                        // For OTHER columns only PGobject values keep their text form. The void
                        // type, as returned by a function declared void, and any non-PGobject
                        // value are both stored as null.
                        if (rs.getMetaData().getColumnType(i) == Types.OTHER) {
                            if (valor instanceof PGobject) {
                                PGobject valorPg = (PGobject) valor;
                                if (!valorPg.getType().equalsIgnoreCase("void")) {
                                    registro.put(this.obterDescricaoColuna(i,
                                            rs.getMetaData(), concatenarTipo),
                                            valorPg.getValue());
                                } else {
                                    registro.put(this.obterDescricaoColuna(i,
                                            rs.getMetaData(), concatenarTipo),
                                            null);
                                }
                            } else {
                                registro.put(this.obterDescricaoColuna(i,
                                        rs.getMetaData(), concatenarTipo), null);
                            }
                        } else if (rs.getMetaData().getColumnType(i) == Types.LONGVARBINARY) {
                            // The value is read again as a Blob. getBytes is 1-based, and the int
                            // cast limits a single value to Integer.MAX_VALUE bytes.
                            Blob b = rs.getBlob(i);
                            if (b != null) {
                                if (this.isCampoBytea(rs.getMetaData().getColumnLabel(
                                        i))) {
                                    registro.put(this.obterDescricaoColuna(i,
                                            rs.getMetaData(), concatenarTipo),
                                            b.getBytes(1, (int) b.length()));
                                } else {
                                    // Labels not in listaCamposBytea are decoded with the platform
                                    // default charset and trimmed.
                                    registro.put(this.obterDescricaoColuna(i,
                                            rs.getMetaData(), concatenarTipo),
                                            new String(b.getBytes(1,
                                                            (int) b.length()))
                                            .trim());

                                }
                            } else {
                                registro.put(this.obterDescricaoColuna(i,
                                        rs.getMetaData(), concatenarTipo), null);
                            }
                        } else if (tratarString && valor instanceof String) {
                            // Trimming drops the padding of fixed-width character columns, so "ABC
                            // " is stored as "ABC".
                            registro.put(this.obterDescricaoColuna(i,
                                    rs.getMetaData(), concatenarTipo),
                                    valor.toString().trim());
                        } else {
                            registro.put(this.obterDescricaoColuna(i,
                                    rs.getMetaData(), concatenarTipo), valor);
                        }
                    } else {
                        registro.put(this.obterDescricaoColuna(i,
                                rs.getMetaData(), concatenarTipo), null);
                    }
                }
                retorno.add(registro);
            }
            return retorno;
        } catch (Exception ex) {
            // The message carries sqlParans, so it shows the SQL with the literals already
            // inlined.
            throw new ComandoInvalidoException(sqlParans,ex);

        }
    }

    public ArrayList<DadosTipo> obterTipos(String schema, String nomeTabela,
            HashMap registro) throws Exception {
        return this.obterTipos(schema, nomeTabela, registro, null);
    }

    public ArrayList<DadosTipo> obterTipos(String schema, String nomeTabela,
            String camposTabela) throws Exception {
        return this.obterTipos(schema, nomeTabela, null, camposTabela);
    }

    /**
     * Returns the column types of a field list, used to type parameters in exec. The list comes
     * from camposTabela, or else from the registro keys in the map's iteration order. With no keys
     * and no camposTabela, campos stays null and the query text reads "select null from ...". Only
     * metadata is read; the limit 1 row is never fetched.
     */
    public ArrayList<DadosTipo> obterTipos(String schema, String nomeTabela,
            HashMap registro, String camposTabela) throws Exception {
        if (this.tiposCamposTabelas == null) {
            this.tiposCamposTabelas = new HashMap<String, ArrayList<DadosTipo>>();
        }

        String campos = null;
        if (camposTabela == null) {
            for (Object key : registro.keySet()) {
                if (campos == null) {
                    campos = key.toString();
                } else {
                    campos += "," + key;
                }
            }
        } else {
            campos = camposTabela;
        }
        // Example key: table produto with fields id,nome is cached as "produto-id,nome"; the same
        // fields in a different order are cached separately.
        if (this.tiposCamposTabelas.get(nomeTabela + "-" + campos) == null) {
            ArrayList<DadosTipo> retorno = new ArrayList<DadosTipo>();
            Statement statement = this.getConnection().createStatement();
            ResultSet rs = statement.executeQuery("select " + campos
                    + " from " + schema + "." + nomeTabela + " limit 1");

            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Each entry keeps the type name, the java.sql.Types code, the display size and
                // the label, in select-list order, which matches the parameter order exec expects.
                retorno.add(new DadosTipo(rs.getMetaData().getColumnTypeName(i), rs.getMetaData().getColumnType(i), rs.getMetaData().getColumnDisplaySize(i), rs.getMetaData().getColumnLabel(i)));
            }
            this.tiposCamposTabelas.put(nomeTabela + "-" + campos, retorno);
        }
        return this.tiposCamposTabelas.get(nomeTabela + "-" + campos);
    }

    public void limparTiposCamposTabela() {
        if (this.tiposCamposTabelas != null) {
            this.tiposCamposTabelas.clear();
        }
    }

    /**
     * Builds the row-map key: the column label, trimmed and uppercased, plus ";" and the
     * java.sql.Types code when concatenarTipo is set. Example: a VARCHAR column nome gives "NOME"
     * or "NOME;12".
     */
    public String obterDescricaoColuna(int column, ResultSetMetaData rsmd,
            boolean concatenarTipo) throws SQLException {
        if (concatenarTipo) {
            return rsmd.getColumnLabel(column).toUpperCase().trim() + ";"
                    + rsmd.getColumnType(column);
        } else {
            return rsmd.getColumnLabel(column).toUpperCase().trim();
        }
    }

    /**
     * Returns false when no connection was ever opened, when it is closed, or when isClosed
     * throws.
     */
    public boolean isConnected() {
        try {
            return this.connection != null && !this.connection.isClosed();
        } catch (SQLException ex) {
            PrismaUtils.tratarException(ex);
            return false;
        }
    }

    /**
     * Reopens on demand, so callers may use the returned connection after an earlier close. The
     * driver class is picked by the first substring that matches, in the order below. Any URL
     * beginning with "jdbc:" contains "dbc", so a URL that names none of the earlier products
     * loads the ODBC bridge class rather than reaching the last branch.
     */
    public Connection getConnection() throws Exception {
        if (this.connection == null || this.connection.isClosed()) {
            if (this.uRLBanco.contains("postgres")) {
                Class.forName("org.postgresql.Driver").newInstance();
            } else if (this.uRLBanco.contains("firebird")) {
                Class.forName("org.firebirdsql.jdbc.FBDriver").newInstance();
            } else if (this.uRLBanco.contains("mysql")) {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
            } else if (this.uRLBanco.contains("sqlserver")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            } else if (this.uRLBanco.contains("dbc")) {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
            } else {
                Class.forName("org.postgresql.Driver").newInstance();
            }

            // charSet defaults to windows-1252 unless a charset was given; currentSchema is sent
            // only when a schema was set.
            Properties props = new Properties();
            if (this.charset == null) {
                props.put("charSet", "windows-1252");
            } else {
                props.put("charSet", this.charset);
            }
            props.setProperty("user", this.usuario);
            props.setProperty("password", this.senha);
            if (this.schema != null) {
                props.setProperty("currentSchema", this.schema);
            }
            this.connection = DriverManager.getConnection(this.uRLBanco, props);
        }
        return this.connection;
    }

    /**
     * Goes through getConnection, so on an instance without an open connection this first opens
     * one and then closes it. A failure to open is swallowed, and only close errors propagate.
     */
    public void desconectar() throws Exception {
        Connection con = null;
        try {
            con = this.getConnection();
        } catch (Exception ex) {
            con = null;
        }
        if (con != null) {
            con.close();
        }
    }

    public String exec(String command) throws ComandoInvalidoException {
        return this.exec(command, null, null);
    }

    /**
     * Executes an update on a prepared statement. When both lists are given they must be the same
     * size and are bound by position, with typed binding where a DadosTipo has a real type. When
     * only parans is given, the values are bound untyped. When parans is null nothing is bound,
     * and tipos is ignored. Returns the statement's toString taken before execution.
     */
    public String exec(String command, ArrayList<DadosTipo> tipos, ArrayList<Object> parans)
            throws ComandoInvalidoException {

        PreparedStatement statement = null;
        Exception erroParametros = null;
        try {
            statement = this.getConnection().prepareStatement(command);
            Object valor = null;
            DadosTipo dadoTipo;

            if (tipos != null && parans != null) {

                // A size mismatch is caught below and reported as ComandoInvalidoException before
                // anything runs.
                if (tipos.size() != parans.size()) {
                    throw new Exception(
                            "Lista de tipo e parametros com tamanhos diferentes! para o comando "
                            + command);
                }

                for (int i = 1; i <= parans.size(); i++) {
                    dadoTipo = tipos.get(i - 1);
                    valor = parans.get(i - 1);
                    // A missing DadosTipo, or one whose type is Types.NULL, falls back to untyped
                    // binding, with null values bound as Types.NULL.
                    if (dadoTipo != null && dadoTipo.getTipo() != Types.NULL) {

                        int tipo = dadoTipo.getTipo();

                        try {
                            statement.setObject(i, valor, tipo);

                        } catch (Exception ex) {
                            // The message records the value, the type name and code, the 1-based
                            // index and the command, to locate the parameter that failed.
                            throw new Exception(
                                    "Erro ao setar valor e tipo do parâmetro! (valor: "
                                    + (valor == null ? "null" : valor) + " - "
                                            + "tipo: "
                                            + dadoTipo.getNmTipo() + "/"
                                            + dadoTipo.getTipo()
                                            + " - param index: "
                                            + i
                                            + "\n"
                                            + command);
                        }
                    } else {
                        try {
                            if (valor != null) {
                                statement.setObject(i, valor);
                            } else {
                                statement.setObject(i, valor, Types.NULL);
                            }
                        } catch (Exception ex) {
                            throw new Exception(
                                    "Erro ao setar valor sem tipo do parâmetro!");
                        }

                    }
                }
            } else if (tipos == null && parans != null) {

                for (int i = 1; i <= parans.size(); i++) {
                    valor = parans.get(i - 1);
                    try {
                        statement.setObject(i, valor);
                    } catch (Exception ex) {
                        throw new Exception(
                                "Erro ao setar valor do parâmetro!");
                    }
                }
            }

        } catch (Exception ex) {
            // Binding errors, including a failure to connect that leaves statement null, are held
            // here and rethrown inside the try-with-resources below so the statement is closed
            // either way.
            erroParametros = ex;
        }
        String commandAux = "";
        // A null resource is allowed here; Java skips closing it, and erroParametros is then
        // always set.
        try (PreparedStatement statementAberto = statement) {
            if (erroParametros != null) {
                throw new ComandoInvalidoException(command,
                        parans != null ? parans.toArray() : null, erroParametros);
            }
            commandAux = statement.toString();
            statement.executeUpdate();

            return commandAux;
        } catch (PSQLException ex) {

            throw new RegistroExistenteException(commandAux,
                    parans != null ? parans.toArray() : null, ex);

        } catch (SQLException sqle) {
            throw new ComandoInvalidoException(commandAux, parans != null ? parans.toArray() : null, sqle);
        }
    }

    /**
     * True when the text has a dot and more than four characters follow the first dot. For
     * example, 1.23456 gives true (five digits) and 1.2345 gives false. A null value throws
     * NullPointerException.
     */
    public boolean isFormataValor(Object valor) {
        return valor.toString().contains(".")
                && valor.toString()
                .substring(valor.toString().indexOf(".") + 1,
                        valor.toString().length()).length() > 4;
    }

    /**
     * Sends commit as an ordinary update through exec, so its errors are wrapped the same way as
     * any other command.
     */
    public void commit() throws ComandoInvalidoException,
            RegistroExistenteException {
        exec(" commit; ");

    }

    public String getuRLBanco() {
        return uRLBanco;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSenha() {
        return senha;
    }

    /**
     * True when the PRODUTO_CONCENTRA table has an attribute with this name, uppercased before the
     * lookup, and a size of 19 in the comp catalog tables.
     */
    public boolean verficaCampo(String nmCampo) throws ComandoInvalidoException {
        ArrayList retorno = this
                .executaConsulta(
                        "select \tta.name  "
                        + " from\tcomp.system_table t  "
                        + "join \tcomp.table_attribute ta on t.id = ta.id_table  "
                        + "where\tt.name = 'PRODUTO_CONCENTRA'  "
                        + "and\tta.vl_attribute_size = 19  "
                        + "and\tta.name = '"
                        + nmCampo.toUpperCase()
                        + "'");
        return retorno.size() > 0;
    }

    /**
     * Tests with a fresh connection on the same credentials; this instance's own connection is
     * neither used nor opened.
     */
    public boolean verificaConexaoBanco() {
        return verificaConexaoBanco(this.uRLBanco, this.usuario, this.senha);
    }

    /**
     * Any exception, including one from obtaining the DAO, counts as not using the image database.
     */
    public static boolean usaDBImagem() {
        try {
            return ConnectionManager.getDaoDbImagemFireBird().verificaConexaoBanco();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Ends every server process listed in pg_stat_activity except this connection's own backend.
     */
    public void derrubarUsuariosBancoPostgre() {
        this.executaConsulta("SELECT pg_terminate_backend(pid) "
                + "   FROM   pg_stat_activity "
                + "   WHERE  pid <> pg_backend_pid() ");
    }

    /**
     * The limit is written into the text, so a null limit produces the word null in the command.
     */
    public void setConnectionLimit(Long limit) {
        this.exec("ALTER DATABASE " + DadosUsuarioBanco.NOME_BANCO_POSTGRES
                + " with CONNECTION LIMIT " + limit);
    }

    /**
     * Loads a driver with the same substring order as getConnection, opens a throwaway connection
     * and returns whether that worked. An empty password is sent as null. A null password throws
     * inside the try and yields false. finally closes the connection even after the early return,
     * ignoring close errors, including the one raised when con is null.
     */
    public static boolean verificaConexaoBanco(String uRLBanco,
            String nomeUsuario, String senha) {
        Connection con = null;
        boolean conectado;
        try {
            if (uRLBanco.contains("postgres")) {
                Class.forName("org.postgresql.Driver").newInstance();
            } else if (uRLBanco.contains("firebird")) {
                Class.forName("org.firebirdsql.jdbc.FBDriver").newInstance();
            } else if (uRLBanco.contains("mysql")) {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
            } else if (uRLBanco.contains("sqlserver")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            } else if (uRLBanco.contains("dbc")) {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
            } else {
                Class.forName("org.postgresql.Driver").newInstance();
            }

            /*
             * Se a senha do banco estiver em branco sera definida como NULL
             */
            if (senha.equalsIgnoreCase("")) {
                senha = null;
            }

            con = DriverManager.getConnection(uRLBanco, nomeUsuario, senha);

            conectado = true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                con.close();
            } catch (Exception ex) {
            }
            con = null;
        }

        return conectado;
    }

    /**
     * Same driver choice and empty-password rule as verificaConexaoBanco, but failures propagate
     * as exceptions instead of becoming false.
     */
    public static void verificaConexaoError(String uRLBanco,
            String nomeUsuario, String senha) throws Exception {
        Connection con = null;

        if (uRLBanco.contains("postgres")) {
            Class.forName("org.postgresql.Driver").newInstance();
        } else if (uRLBanco.contains("firebird")) {
            Class.forName("org.firebirdsql.jdbc.FBDriver").newInstance();
        } else if (uRLBanco.contains("mysql")) {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } else if (uRLBanco.contains("sqlserver")) {
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        } else if (uRLBanco.contains("dbc")) {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver").newInstance();
        } else {
            Class.forName("org.postgresql.Driver").newInstance();
        }

        /*
         * Se a senha do banco estiver em branco sera definida como NULL
         */
        if (senha.equalsIgnoreCase("")) {
            senha = null;
        }

        con = DriverManager.getConnection(uRLBanco, nomeUsuario, senha);

    }

    /**
     * True as soon as any single character is an ASCII letter. For example, "123a" gives true,
     * "123" and "" give false, and null throws.
     */
    public boolean contemLetra(String valor) {
        for (int i = 0; i < valor.length(); i++) {
            if (isLetra(valor.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }

    public boolean isLetra(String letraComparar) {
        for (String letra : LETRAS) {
            if (letra.equalsIgnoreCase(letraComparar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the uppercased, trimmed label to each entry of listaCamposBytea, ignoring case.
     */
    public boolean isCampoBytea(String dsCampo) {
        for (String campoOID : listaCamposBytea) {
            if (campoOID.equalsIgnoreCase(dsCampo.toUpperCase().trim())) {
                return true;
            }

        }
        return false;
    }

    public void rodarScriptsTabelasDicDados() throws Exception {
        // Semicolon mode, so each file is filtered by removerComentarios and run statement by
        // statement; the directory is resolved against the working directory.
        rodarScripts("tabelasDicDados", true);
    }

    public void rodarScriptsFunctionsDicDados() throws Exception {
        // The types directory runs before functionsDicDados, and both run whole-file, so function
        // bodies reach the server unsplit.
        rodarScripts("types");
        rodarScripts("functionsDicDados");
    }

    public void rodarScripts(String path) throws Exception {
        rodarScripts(path, false);
    }

    /**
     * Executes each line of each file in the importacaoInicial directory as a separate command,
     * skipping the listed SET lines. A failed line is logged and the next line still runs.
     * listFiles gives no guaranteed order, and a missing directory makes it return null, which
     * throws here.
     */
    public void rodarScriptsImportacaoInicial() {
        File fileScript = new File("importacaoInicial");

        String txtArquivo;

        for (File f : fileScript.listFiles()) {

            txtArquivo = PrismaUtils.lerArquivoTexto(f, true).toString();

            for (String comando : txtArquivo.split("\n")) {
                if (!comando.toUpperCase().startsWith("SET STATEMENT_TIMEOUT")
                        && !comando.toUpperCase()
                                .startsWith("SET CLIENT_ENCODING")
                        && !comando
                                .toUpperCase()
                                .startsWith("SET STANDARD_CONFORMING_STRINGS")
                        && !comando.toUpperCase().startsWith(
                                "SET CHECK_FUNCTION_BODIES")
                        && !comando.toUpperCase().startsWith(
                                "SET CLIENT_MIN_MESSAGES")
                        && !comando.toUpperCase().startsWith("SET SEARCH_PATH")) {

                    try {
                        exec(comando);
                    } catch (Exception ex) {
                        PrismaUtils.tratarException(ex);
                    }

                }
            }
        }
    }

    /**
     * In whole-file mode each file goes to exec as one command. In semicolon mode the text is
     * first passed through removerComentarios and then cut after every semicolon. For example,
     * "create table a(x int); insert into a values(1);" runs as two commands, and any text after
     * the last semicolon never runs. A failed command is logged and the next one still runs.
     */
    public void rodarScripts(String path, boolean executarPontoEVirgula)
            throws Exception {

        StringBuilder txtArquivo;
        String execSTR = "";

        File fileScript = new File(path);
        try {
            for (File f : fileScript.listFiles()) {
                txtArquivo = new StringBuilder();
                if (!executarPontoEVirgula) {
                    txtArquivo.append(PrismaUtils.lerArquivoTexto(f, true));
                } else {
                    txtArquivo.append(this.removerComentarios(PrismaUtils.lerArquivoTexto(f, true).toString()));
                }
                if (!executarPontoEVirgula) {
                    try {
                        exec(txtArquivo.toString());
                    } catch (Exception ex) {
                        PrismaUtils.tratarException(ex);
                    }
                } else {
                    int inicio = 0;
                    for (int i = 0; i < txtArquivo.length(); i++) {
                        // Splitting is per character, so a semicolon inside a string literal also
                        // ends a command.
                        if (";".equalsIgnoreCase(txtArquivo
                                .substring(i, i + 1))) {
                            execSTR = txtArquivo.substring(inicio, i + 1).trim();

                            try {
                                // These pieces are the closing delimiter lines that
                                // removerComentarios keeps after it drops a function body.
                                if (execSTR.trim().equalsIgnoreCase("$_$")
                                        || execSTR.trim().equalsIgnoreCase(
                                                "$_$;")
                                        || execSTR.trim().equalsIgnoreCase(
                                                "$$")
                                        || execSTR.trim().equalsIgnoreCase(
                                                "$$;")) {
                                    // delimitadores de corpo de função não são executados
                                } else {
                                    exec(execSTR);
                                }
                            } catch (Exception ex) {

                                PrismaUtils.tratarException(ex);
                            }
                            inicio = i + 1;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Reached when listing or reading fails, for example a missing directory; it prints
            // the path and the last command attempted, then logs.
            System.out.println(fileScript.getAbsolutePath() + " - "
                    + execSTR);
            PrismaUtils.tratarException(ex);
        }

    }

    /**
     * Works in two passes. The first pass drops lines whose trimmed, uppercased text starts with
     * "--" or with one of the listed statements. ALTER TABLE lines are dropped only when they also
     * contain OWNER TO POSTGRES. The second pass drops function definitions, and the cleaned text
     * is returned.
     */
    public String removerComentarios(String txtArquivo) {

        String retorno = "";

        for (String linha : txtArquivo.split("\n")) {
            if (!linha.trim().startsWith("--")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET STATEMENT_TIMEOUT")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET LOCK_TIMEOUT")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET CLIENT_ENCODING")
                    && !linha
                            .trim()
                            .toUpperCase()
                            .startsWith("SET STANDARD_CONFORMING_STRINGS")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET CHECK_FUNCTION_BODIES")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET CLIENT_MIN_MESSAGES")
                    && !linha.trim().toUpperCase()
                            .startsWith("CREATE SCHEMA")
                    && !linha.trim().toUpperCase().startsWith("ALTER SCHEMA")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET SEARCH_PATH")
                    && !linha.trim().toUpperCase()
                            .startsWith("ALTER FUNCTION")
                    && !linha.trim().toUpperCase()
                            .startsWith("CREATE TRIGGER")
                    && !linha.trim().toUpperCase().startsWith("REVOKE")
                    && !linha.trim().toUpperCase().startsWith("GRANT")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET DEFAULT_TABLESPACE")
                    && !linha.trim().toUpperCase()
                            .startsWith("SET DEFAULT_WITH_OIDS")
                    && ((!linha.trim().toUpperCase().startsWith("ALTER TABLE")) || 
                        (!linha .trim() .toUpperCase().contains("OWNER TO POSTGRES")))) {

                retorno += linha + "\n";
            }
        }
        
        // Example: the lines "CREATE FUNCTION f() ... AS $_$", "begin ... end;" and "$_$;" leave
        // only "$_$;". The first line starts the function and raises the delimiter flag, and the
        // body is skipped. The closing line resets both flags before the keep check, so it
        // survives. Only lines starting with exactly CREATE FUNCTION open a skip.
        boolean comecouFunction = false;
        
        String txt = "";
        
        boolean primeiroDelimitadorEncontrado = false;
        
        for (String linha : retorno.split("\n")) {
            
            if (linha.trim().toUpperCase().startsWith("CREATE FUNCTION")) {
                comecouFunction = true;
            }
        
            // Each line toggles the flag at most once, even when it contains two delimiters, and
            // delimiters outside a function also toggle it.
            if (linha.trim().toUpperCase().contains("$_$") ||
                    linha.trim().toUpperCase().contains("$$")) {
                
                if (!primeiroDelimitadorEncontrado) {
                    primeiroDelimitadorEncontrado = true;
                } else {
                    primeiroDelimitadorEncontrado = false;
                    comecouFunction = false;
                }
            }
            
            if (!comecouFunction) {
                txt += linha + "\n";
            }
            
        }
        
        return txt;
    }

    /**
     * Null from comp.get_current_version(1) gives 0.
     */
    public Double getVersaoSistema() {
        Object idVersao = this.executaConsulta(
                " select comp.get_current_version(1) versao ").get(0).get(
                "VERSAO");
        if (idVersao != null) {
            return Double.valueOf(idVersao.toString());
        }
        return Double.valueOf("0");
    }

    /**
     * Each call takes the next value of COMP.IDENTIFIER_SEQ, so repeated calls never return the
     * same number.
     */
    public Long getNewComputerIdentifier() throws Exception {
        return (Long.valueOf(this
                .executaConsulta(
                        "select NEXTVAL('COMP.IDENTIFIER_SEQ') as identifier ")
                .get(0).get("IDENTIFIER").toString()));
    }
    
    /**
     * Returns null when the identifier cannot be obtained or when comp.verify_computer_identifier
     * fails. On success it returns the identifier after registering it with this computer's name.
     */
    public Long cadastrarComputerIdentifier() {
        Long computerIdentifier = null;
        
        try {
            computerIdentifier = this.getComputerIdentifier();
        } catch (Exception ex) {
            computerIdentifier = null;
        }
        
        if (computerIdentifier != null) {
            try {
                this.executaConsulta(" select comp.verify_computer_identifier('"
                        + PrismaUtils.getPCName() + "'," + computerIdentifier
                        + ") ");

                return computerIdentifier;
            } catch (Exception ex) {
                return null;
            }
        }
        
        return null;
    }

    /**
     * Resolves the identifier from a file named after CHAVE_VARIAVEL_INDETIFICADOR_PC in the
     * working directory and from the environment variable of the same name, then syncs the two. If
     * only the sequence can supply it, a new value is drawn from the database. A non-numeric value
     * throws NumberFormatException.
     */
    public Long getComputerIdentifier() throws Exception {

        File arquivoIdentificador = new File(CHAVE_VARIAVEL_INDETIFICADOR_PC);
        Long newComputerIdentifier = null;
        // With the file present, a non-empty environment value wins and overwrites the file.
        // Otherwise the file value is used, for example 42 from content holding the key, "=" and
        // 42, and copied into the environment. When both are empty, RuntimeException is thrown.
        if (arquivoIdentificador.exists()) {

            String valorVariavel = PrismaUtils.getVariavelAmbiente(CHAVE_VARIAVEL_INDETIFICADOR_PC);
            String valorArquivo = PrismaUtils.lerArquivoTexto(arquivoIdentificador)
                    .toString().trim().replace("PRISMA_ID=", "").trim();

            if (valorVariavel == null
                    || valorVariavel.trim().equalsIgnoreCase("")) {
                if (valorArquivo == null
                        || valorArquivo.trim().equalsIgnoreCase("")) {
                    throw new RuntimeException(
                            "Não foi possível obter/definir a chave identificadora do computador");

                } else {
                    newComputerIdentifier = Long.valueOf(valorArquivo);
                    PrismaUtils.setVariavelAmbiente(CHAVE_VARIAVEL_INDETIFICADOR_PC, newComputerIdentifier.toString());
                }
            } else {
                newComputerIdentifier = Long.valueOf(valorVariavel);
                PrismaUtils.escreverArquivo("PRISMA_ID=" + newComputerIdentifier, arquivoIdentificador);
            }

            return newComputerIdentifier;

        } else {

            // Without the file, the environment value is used if present, otherwise a new sequence
            // value. Either way the result is written to both the environment and a new file.
            String valorVariavel = PrismaUtils.getVariavelAmbiente(CHAVE_VARIAVEL_INDETIFICADOR_PC);

            if (valorVariavel == null
                    || valorVariavel.trim().equalsIgnoreCase("")) {
                newComputerIdentifier = this.getNewComputerIdentifier();

            } else {
                newComputerIdentifier = Long.valueOf(valorVariavel);
            }

            PrismaUtils.setVariavelAmbiente(CHAVE_VARIAVEL_INDETIFICADOR_PC,
                    newComputerIdentifier.toString());
            PrismaUtils.escreverArquivo("PRISMA_ID=" + newComputerIdentifier,
                    arquivoIdentificador);
            return newComputerIdentifier;
        }
    }
    
}
