/*
 * Models one entry of a file repository, either a file or a directory, linked to its parent entry
 * so the entries form a tree. toString turns that chain into a local path by walking up to the
 * entry named ROOT. updateRepositoryFile imports the file at that path into the comp.repository
 * row with the same id. The arq fields are separate values that callers set and read; nothing here
 * fills them.
 */
package repository;

import dao.DAO;

import fileProperties.FileProperties;

import java.io.File;

import prismautils.LocalizarPastas;
import prismautils.PrismaUtils;

public class RepositoryFile {

    private Long id;
    private boolean flActive;
    private String name;
    private boolean flDirectory;
    private boolean flCreateFolder;
    /**
     * Parent id as stored in the row; RepositoryFileList uses it to fill supiriorDirectory.
     */
    private Long idSupiriorRepository;
    private RepositoryFile supiriorDirectory;
    private boolean flCheckVersion = false;
    private String version;
    private String content;
    private String originalName;
    /**
     * Only consulted when this entry is ROOT.
     */
    private String rootDir = null;
    private Long size;

    /**
     * The parent object stays null here and must be linked before toString is called on an entry
     * other than ROOT.
     */
    public RepositoryFile(
            Long id, Long size, boolean flActive, String name,
            boolean flDirectory, boolean flCreateFolder, boolean flCheckVersion,
            String version, Long idSupiriorRepository, String content, String originalName) {
        this.id = id;
        this.flActive = flActive;
        this.name = name;
        this.flDirectory = flDirectory;
        this.flCreateFolder = flCreateFolder;
        this.idSupiriorRepository = idSupiriorRepository;
        this.supiriorDirectory = null;
        this.flCheckVersion = flCheckVersion;
        this.version = version;
        this.content = content;
        this.originalName = originalName;
        this.size = size;
    }

    public String getArqVersion() {
        return arqVersion;
    }

    public void setArqVersion(String arqVersion) {
        this.arqVersion = arqVersion;
    }

    public boolean isArqExiste() {
        return arqExiste;
    }

    public void setArqExiste(boolean arqExiste) {
        this.arqExiste = arqExiste;
    }

    public Long getArqSize() {
        return arqSize;
    }

    public void setArqSize(Long arqSize) {
        this.arqSize = arqSize;
    }
    private String arqVersion = "";
    private boolean arqExiste = false;
    private Long arqSize = 0L;

    public String getArqContent() {
        return arqContent;
    }

    public void setArqContent(String arqContent) {
        this.arqContent = arqContent;
    }
    private String arqContent = "";

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public Long getIdSupiriorRepository() {
        return idSupiriorRepository;
    }

    public void setIdSupiriorRepository(Long idSupiriorRepository) {
        this.idSupiriorRepository = idSupiriorRepository;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isFlActive() {
        return flActive;
    }

    public void setFlActive(boolean flActive) {
        this.flActive = flActive;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlDirectory() {
        return flDirectory;
    }

    public void setFlDirectory(boolean flDirectory) {
        this.flDirectory = flDirectory;
    }

    public boolean isFlCreateFolder() {
        return flCreateFolder;
    }

    public void setFlCreateFolder(boolean flCreateFolder) {
        this.flCreateFolder = flCreateFolder;
    }

    public RepositoryFile getSupiriorDirectory() {
        return supiriorDirectory;
    }

    public void setSupiriorDirectory(RepositoryFile supiriorDirectory) {
        this.supiriorDirectory = supiriorDirectory;
    }

    public boolean isFlCheckVersion() {
        return flCheckVersion;
    }

    public void setFlCheckVersion(boolean flCheckVersion) {
        this.flCheckVersion = flCheckVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Metodo utilizado para atualizar o registro deste arquivo no
     * repositorio a partir do arquivo local
     * @param dao DAO usado para executar a atualizacao
     *
     */
    public void updateRepositoryFile(DAO dao) {
        // Thrown outside the try, so this error reaches the caller, unlike the errors below.
        if (flDirectory) {
            throw new RuntimeException(" O arquivo não pode ser um diretório. ");
        }
        try {
            FileProperties fp = new FileProperties(new File(this.toString()));
            // lo_import is PostgreSQL's server-side import, so the path must exist on the database
            // server's file system.
            String update = " update comp.repository set file = lo_import('%s'), version = '%s',size = %s where id = %s ";
            String versao = fp.getVersionAsStr();
            // Single quotes are doubled for the SQL literals; for example, C:\it's\a.dll becomes
            // C:\it''s\a.dll.
            update = String.format(update, this.toString().replace("'", "''"),
                    versao == null ? null : versao.replace("'", "''"),
                    fp.getFile().length(), this.id);
            // Any failure in reading the version or running the update goes to tratarException and
            // is not rethrown.
            dao.exec(update);
        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
        }
    }

    /**
     * ROOT, matched in any case, resolves to rootDir when it is set. Otherwise, if
     * PRISMA_FARMAFACIL_USERPATH is SIM, it resolves to user.home with a trailing backslash, and
     * in every other case to the install drive. Any other entry resolves to its parent's path, a
     * backslash, and its name. For example, a ROOT of D:\, a directory bin and a file app.exe give
     * D:\bin\app.exe.
     */
    public String toString() {
        //O name ROOT significa a raiz do repositorio.
        if (name.toUpperCase().equalsIgnoreCase("ROOT")) {
            //Nenhum caminho foi definido manualmente
            if (this.rootDir == null) {
                try {
                    if (PrismaUtils.isVariavelAmbienteConfigurada("PRISMA_FARMAFACIL_USERPATH")) {
                        if (PrismaUtils.getVariavelAmbiente(
                                "PRISMA_FARMAFACIL_USERPATH").equalsIgnoreCase("SIM")) {
                            String userHome = System.getProperty("user.home");
                            if (!userHome.endsWith("\\")) {
                                userHome += "\\";
                            }
                            return userHome;
                        }
                    }
                } catch (Exception ex) {
                    PrismaUtils.tratarException(ex);
                }
                // Also reached when the environment check throws.
                return LocalizarPastas.obterDriverInstalacaoFarmaFacil().getAbsolutePath();
            } else {
                return this.rootDir;
            }
        } else {
            String caminho = "";
            try {
                // With no parent linked, the exception is handled and caminho stays empty, so the
                // result is just \ followed by the name.
                caminho = this.supiriorDirectory.toString();
            } catch (Exception ex) {
                PrismaUtils.tratarException(ex);
            }
            if (!caminho.endsWith("\\")) {
                caminho += "\\";
            }
            // An empty name falls back to originalName.
            if (this.name != null && !"".equalsIgnoreCase(this.name)) {
                caminho += this.name;
            } else {
                caminho += this.originalName;
            }
            return caminho;
        }

    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

}
