/*
 * Unchecked exception whose message names the failing command and, when given, its parameters.
 */
package exceptions;

import java.util.Arrays;

public class ComandoInvalidoException extends RuntimeException {

    public ComandoInvalidoException(String comando, Exception causa) {
        this(comando, null, causa);
    }

    public ComandoInvalidoException(String comando, Object[] parametros,
            Exception causa) {
        // A null array leaves out the parameter part, which the two-argument constructor relies
        // on.
        super("Comando inválido: " + comando
                + (parametros != null ? " - parâmetros: " + Arrays.toString(parametros) : ""),
                causa);
    }
}
