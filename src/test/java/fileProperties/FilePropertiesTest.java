/*
 * Checks that FileProperties reads the four-part version from a version block with the signature,
 * and returns null when there is none.
 */
package fileProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePropertiesTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void leVersaoDoBlocoVsFixedFileInfo() throws Exception {
        ByteBuffer dados = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        dados.position(21);
        dados.putInt(0xFEEF04BD).putInt(0x00010000)
                .putInt((7 << 16) | 2).putInt((310 << 16) | 45);
        File exe = pasta.newFile("app.exe");
        Files.write(exe.toPath(), dados.array());
        assertEquals("7.2.310.45", new FileProperties(exe).getVersionAsStr());

        File texto = pasta.newFile("leiame.txt");
        Files.write(texto.toPath(), "sem versão".getBytes("UTF-8"));
        // Plain text has no signature anywhere, so the search finds nothing and the result is
        // null.
        assertNull(new FileProperties(texto).getVersionAsStr());
    }
}
