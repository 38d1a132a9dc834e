/*
 * Static helpers for text files, regex matching, the host name and environment variables. Files
 * are read and written as windows-1252 unless UTF-8 is asked for when reading. Environment lookups
 * check an in-process map filled by setVariavelAmbiente before System.getenv, so a value set here
 * overrides the real one for this process only.
 */
package prismautils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrismaUtils {

    // charset dos arquivos do sistema no Windows (farmaFacil.ini, PRISMA_ID)
    private static final Charset CHARSET_WINDOWS = Charset.forName("windows-1252");

    /*
     * O Java não altera o ambiente do próprio processo: os valores definidos
     * aqui são lidos antes de System.getenv
     */
    private static final HashMap<String, String> variaveisDefinidas = new HashMap<>();

    /**
     * Only prints the stack trace and does not rethrow, so the caller carries on.
     */
    public static void tratarException(Exception ex) {
        ex.printStackTrace();
    }

    /**
     * Replaces every occurrence literally, not as a regex.
     */
    public static String substituirTodos(String texto, String de, String para) {
        return texto.replace(de, para);
    }

    public static StringBuilder lerArquivoTexto(File arquivo) {
        return lerArquivoTexto(arquivo, false);
    }

    public static StringBuilder lerArquivoTexto(File arquivo, boolean utf8) {
        StringBuilder texto = new StringBuilder();
        try {
            for (String linha : Files.readAllLines(arquivo.toPath(),
                    utf8 ? StandardCharsets.UTF_8 : CHARSET_WINDOWS)) {
                // Line endings become \n and every line, the last included, ends with one; an
                // empty file gives an empty builder.
                texto.append(linha).append("\n");
            }
        } catch (IOException ex) {
            // Rethrows I/O failures unchecked, so the method declares no exception.
            throw new UncheckedIOException(ex);
        }
        return texto;
    }

    public static List<String> aplicarExpressaoRegular(String regex, String texto) {
        List<String> retorno = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(texto);
        // Collects every non-overlapping match in order; for example, regex \d+ on "a12b3" gives
        // [12, 3].
        while (matcher.find()) {
            retorno.add(matcher.group());
        }
        return retorno;
    }

    public static String getPCName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public static String getVariavelAmbiente(String nome) {
        if (variaveisDefinidas.containsKey(nome)) {
            return variaveisDefinidas.get(nome);
        }
        return System.getenv(nome);
    }

    public static void setVariavelAmbiente(String nome, String valor) {
        variaveisDefinidas.put(nome, valor);
    }

    public static boolean isVariavelAmbienteConfigurada(String nome) {
        String valor = getVariavelAmbiente(nome);
        // A value made only of whitespace counts as not configured.
        return valor != null && !valor.trim().equals("");
    }

    public static void escreverArquivo(String texto, File arquivo) throws IOException {
        // Overwrites the file; characters that windows-1252 cannot encode are replaced during
        // encoding.
        Files.write(arquivo.toPath(), texto.getBytes(CHARSET_WINDOWS));
    }
}
