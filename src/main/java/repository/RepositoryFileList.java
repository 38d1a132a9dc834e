/*
 * Builds RepositoryFile objects from query rows keyed by upper-case column names, then links each
 * entry to its parent by id. Linking runs again after every add, so a child may arrive before its
 * parent.
 */
package repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepositoryFileList {

    public List<RepositoryFile> listaRepository;
    /**
     * Copied into each entry built from a row map, so it must be set before rows are added.
     */
    private String rootDir = null;//Setei caso eu queira buscar de um outro local

    public RepositoryFileList(ArrayList<HashMap> listaRepositoryFile) {
        this.listaRepository = new ArrayList<>();
        for (HashMap rFile : listaRepositoryFile) {
            this.addReposiroyFile(rFile);
        }
    }

    /**
     * rootDir is assigned before the loop so that every entry receives it.
     */
    public RepositoryFileList(ArrayList<HashMap> listaRepositoryFile, String rootDir) {
        this.listaRepository = new ArrayList<>();
        this.rootDir = rootDir;
        for (HashMap rFile : listaRepositoryFile) {
            this.addReposiroyFile(rFile);
        }
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public RepositoryFileList() {
        this.listaRepository = new ArrayList<>();
    }

    public List<RepositoryFile> getListaRepository() {
        return listaRepository;
    }

    public void setListaRepository(List<RepositoryFile> listaRepository) {
        this.listaRepository = listaRepository;
    }

    /**
     * Rows with an empty NAME are skipped unless rootDir is set. ID and NAME must be non-null, and
     * the FL_ values must be Booleans for the casts; SIZE and ID_SUPIRIOR_DIRECTORY may be null.
     */
    public void addReposiroyFile(HashMap repositoryFileMap) {
        if (this.rootDir != null || !repositoryFileMap.get("NAME").toString().equalsIgnoreCase("")) {
            RepositoryFile repositoryFile = new RepositoryFile(
                    Long.valueOf(repositoryFileMap.get("ID").toString()),
                    repositoryFileMap.get("SIZE") == null ? null
                    : Long.valueOf(repositoryFileMap.get("SIZE").toString()),
                    (boolean) repositoryFileMap.get("FL_ACTIVE"),
                    repositoryFileMap.get("NAME").toString(),
                    (boolean) repositoryFileMap.get("FL_DIRECTORY"),
                    (boolean) repositoryFileMap.get("FL_CREATE_FOLDER"),
                    (boolean) repositoryFileMap.get("FL_CHECK_VERSION"),
                    (String) repositoryFileMap.get("VERSION"),
                    repositoryFileMap.get("ID_SUPIRIOR_DIRECTORY") == null ? null
                    : Long.valueOf(repositoryFileMap.get("ID_SUPIRIOR_DIRECTORY").toString()),
                    (String) repositoryFileMap.get("CONTENT"),
                    (String) repositoryFileMap.get("ORIGINAL_NAME"));
            repositoryFile.setRootDir(this.rootDir);
            listaRepository.add(repositoryFile);
            // A full relinking pass runs after each row, so loading n rows costs about n cubed
            // comparisons.
            carregarSupiriorDirectory();
        }
    }

    /**
     * Only entries without a parent are examined. Each id is compared as text with every entry's
     * id, which must be non-null, and the last match wins.
     */
    public void carregarSupiriorDirectory() {
        for (RepositoryFile rf : listaRepository) {
            if (rf.getSupiriorDirectory() == null) {
                for (RepositoryFile rfSup : listaRepository) {
                    if (rf.getIdSupiriorRepository() != null && rf.getIdSupiriorRepository().toString().equalsIgnoreCase(rfSup.getId().toString())) {
                        rf.setSupiriorDirectory(rfSup);
                    }
                }
            }
        }
    }

    /**
     * This entry keeps its own rootDir; the list's value is not copied to it.
     */
    public void addRepositoryFile(RepositoryFile repositoryFile) {
        listaRepository.add(repositoryFile);
        carregarSupiriorDirectory();
    }

}
