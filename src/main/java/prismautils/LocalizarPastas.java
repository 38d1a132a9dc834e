/*
 * Finds farmaFacil.ini, first in the working directory and then in the FarmaFacil folder of the
 * first filesystem root that has that folder.
 */
package prismautils;

import java.io.File;

public class LocalizarPastas {

    private static final String PASTA_FARMAFACIL = "FarmaFacil";
    private static final String ARQUIVO_INI = "farmaFacil.ini";

    public static File localizarIniFireBird() {
        File ini = new File(ARQUIVO_INI);
        if (ini.exists()) {
            return ini;
        }
        ini = new File(new File(obterDriverInstalacaoFarmaFacil(), PASTA_FARMAFACIL), ARQUIVO_INI);
        // Returns null when neither location has the file.
        return ini.exists() ? ini : null;
    }

    public static File obterDriverInstalacaoFarmaFacil() {
        for (File raiz : File.listRoots()) {
            if (new File(raiz, PASTA_FARMAFACIL).isDirectory()) {
                return raiz;
            }
        }
        // When no root has the folder, falls back to the root of the working directory.
        return new File("").getAbsoluteFile().toPath().getRoot().toFile();
    }
}
