/*
 * Keeps the parent's message but is a distinct subtype, so callers can catch it apart from other
 * invalid commands.
 */
package exceptions;

public class RegistroExistenteException extends ComandoInvalidoException {

    public RegistroExistenteException(String comando, Object[] parametros,
            Exception causa) {
        super(comando, parametros, causa);
    }
}
