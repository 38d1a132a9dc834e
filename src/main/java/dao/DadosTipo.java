/*
 * Holds four values set once through the constructor and read back through getters; with no
 * setters, an instance keeps the same values for its whole life.
 */
package dao;

public class DadosTipo {
    private String nmTipo;
    private int tipo;
    private int size;
    private String nomeCampo;

    public DadosTipo(String nmTipo, int tipo, int size, String nomeCampo) {
        this.nmTipo = nmTipo;
        this.tipo = tipo;
        this.size = size;
        this.nomeCampo = nomeCampo;
    }

    public String getNmTipo() {
        return nmTipo;
    }

    public int getTipo() {
        return tipo;
    }

    public int getSize() {
        return size;
    }

    public String getNomeCampo() {
        return nomeCampo;
    }
    
    
}
