/*
 * Checks updating one repository entry in PostgreSQL: a file with a version block is written where
 * the tree puts it, updateRepositoryFile stores its version, size and content, and asking this of
 * a directory throws.
 */
package repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dao.DAO;
import dao.Dicionario;
import dao.conexoes.ConnectionManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class RepositoryFilePostgresTest {

    @Test
    public void atualizaArquivoDoRepositorio() throws Exception {
        Dicionario.instalar();
        DAO dao = ConnectionManager.getDaoPostgres();
        // Row 2, app.exe, is a child of the ROOT directory, row 1.
        dao.exec("insert into comp.repository (id, name, fl_directory, id_supirior_directory) values (1, 'ROOT', true, null), (2, 'app.exe', false, 1)");

        // o servidor lê o arquivo (lo_import): a pasta fica fora do /tmp privado dos testes
        File raiz = new File("target/repositorio").getAbsoluteFile();
        raiz.mkdirs();
        // Ordered by id, index 1 is app.exe, whose toString is the path written below.
        RepositoryFileList lista = new RepositoryFileList(
                dao.executaConsulta("select * from comp.repository order by id"), raiz.getPath());
        RepositoryFile arquivo = lista.getListaRepository().get(1);
        ByteBuffer dados = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        dados.position(8);
        dados.putInt(0xFEEF04BD).putInt(0x00010000).putInt((5 << 16) | 1).putInt(20);
        Files.write(new File(arquivo.toString()).toPath(), dados.array());

        arquivo.updateRepositoryFile(dao);
        HashMap linha = dao.executaConsulta(
                "select version, size, length(lo_get(file)) as tamanho from comp.repository where id = 2").get(0);
        // The size column comes back as Long 48, while the length of the stored content comes back
        // as Integer 48.
        assertEquals("5.1.0.20", linha.get("VERSION"));
        assertEquals(48L, linha.get("SIZE"));
        assertEquals(48, linha.get("TAMANHO"));

        try {
            // The ROOT entry is a directory, and updating it must throw with this exact message.
            lista.getListaRepository().get(0).updateRepositoryFile(dao);
            fail();
        } catch (RuntimeException ex) {
            assertEquals(" O arquivo não pode ser um diretório. ", ex.getMessage());
        }
    }
}
