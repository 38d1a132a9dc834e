/*
 * Checks how RepositoryFileList turns query rows into a tree of RepositoryFile objects whose
 * toString is the path on disk. Paths are joined with backslashes under the root directory passed
 * in. Without one, the ROOT entry falls back to the install drive or, when
 * PRISMA_FARMAFACIL_USERPATH is SIM, to the user's home folder.
 */
package repository;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import prismautils.LocalizarPastas;
import prismautils.PrismaUtils;

public class RepositoryFileListTest {

    // linha no formato devolvido por DAO.executaConsulta
    private static HashMap linha(long id, String name, Long idSuperior, String originalName) {
        // Keys are upper case, as executaConsulta returns them. ID_SUPIRIOR_DIRECTORY must be
        // spelled as the list reads it.
        HashMap linha = new HashMap();
        linha.put("ID", id);
        linha.put("SIZE", null);
        linha.put("FL_ACTIVE", Boolean.TRUE);
        linha.put("NAME", name);
        linha.put("FL_DIRECTORY", Boolean.FALSE);
        linha.put("FL_CREATE_FOLDER", Boolean.FALSE);
        linha.put("FL_CHECK_VERSION", Boolean.FALSE);
        linha.put("VERSION", null);
        linha.put("ID_SUPIRIOR_DIRECTORY", idSuperior);
        linha.put("CONTENT", null);
        linha.put("ORIGINAL_NAME", originalName);
        return linha;
    }

    @After
    public void limparVariavel() {
        // The variable set by one test would change the ROOT path in the others, so it is cleared
        // after each.
        PrismaUtils.setVariavelAmbiente("PRISMA_FARMAFACIL_USERPATH", null);
    }

    @Test
    public void montaArvoreComCaminhosSobORootDir() {
        // o arquivo chega antes do diretório pai
        ArrayList<HashMap> linhas = new ArrayList<>(Arrays.asList(
                linha(3, "app.exe", 2L, "app.exe"),
                linha(1, "ROOT", null, null),
                linha(2, "bin", 1L, "bin"),
                linha(4, "", 2L, "lib.dll")));
        // The files keep the rows' order, and each parent is resolved by id even when it comes
        // later in the list.
        RepositoryFileList lista = new RepositoryFileList(linhas, "/tmp/repo");

        assertEquals(4, lista.getListaRepository().size());
        assertEquals("/tmp/repo", lista.getListaRepository().get(1).toString());
        // The row with an empty NAME is kept when a root directory is given, and its path uses
        // ORIGINAL_NAME, lib.dll.
        assertEquals("/tmp/repo\\bin\\app.exe", lista.getListaRepository().get(0).toString());
        assertEquals("/tmp/repo\\bin\\lib.dll", lista.getListaRepository().get(3).toString());

        RepositoryFile novo = new RepositoryFile(5L, 10L, true, "leiame.txt", false,
                false, false, null, 1L, null, "leiame.txt");
        // A file added later is linked to its parent by id 1, so its path lands directly under the
        // root.
        lista.addRepositoryFile(novo);
        assertEquals("/tmp/repo\\leiame.txt", novo.toString());
    }

    @Test
    public void linhaSemNomeFicaForaSemRootDir() {
        RepositoryFileList lista = new RepositoryFileList(new ArrayList<>(Arrays.asList(
                linha(1, "ROOT", null, null), linha(4, "", 1L, "lib.dll"))));
        // Without a root directory, the row with an empty NAME is left out and only ROOT remains.
        assertEquals(1, lista.getListaRepository().size());
    }

    @Test
    public void rootSemRootDirUsaPastaDoUsuarioOuDriveDeInstalacao() {
        RepositoryFileList lista = new RepositoryFileList();
        lista.addReposiroyFile(linha(1, "ROOT", null, null));
        RepositoryFile root = lista.getListaRepository().get(0);

        // The path is worked out each time toString is called: the same object gives the install
        // drive first, then the home folder plus a backslash once the variable is set.
        assertEquals(LocalizarPastas.obterDriverInstalacaoFarmaFacil().getAbsolutePath(),
                root.toString());

        PrismaUtils.setVariavelAmbiente("PRISMA_FARMAFACIL_USERPATH", "SIM");
        assertEquals(System.getProperty("user.home") + "\\", root.toString());
    }
}
