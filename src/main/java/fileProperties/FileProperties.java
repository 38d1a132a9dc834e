package fileProperties;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class FileProperties {

    // assinatura da estrutura VS_FIXEDFILEINFO dos executáveis e DLLs do Windows
    private static final int ASSINATURA_VERSAO = 0xFEEF04BD;

    private final File file;

    public FileProperties(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Versão do arquivo (major.minor.build.revision) lida do VS_FIXEDFILEINFO:
     * assinatura, versão da estrutura, dwFileVersionMS e dwFileVersionLS.
     * @return null quando o arquivo não tem versão
     */
    public String getVersionAsStr() throws IOException {
        ByteBuffer dados = ByteBuffer.wrap(Files.readAllBytes(file.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 16 <= dados.limit(); i++) {
            if (dados.getInt(i) == ASSINATURA_VERSAO) {
                int versaoMS = dados.getInt(i + 8);
                int versaoLS = dados.getInt(i + 12);
                return (versaoMS >>> 16) + "." + (versaoMS & 0xFFFF) + "."
                        + (versaoLS >>> 16) + "." + (versaoLS & 0xFFFF);
            }
        }
        return null;
    }
}
