/*
 * Keeps two static maps shared across the whole program: a running id counter per table name, and
 * a free-form store from key to id. getNextID advances a counter. inicializarID, reiniciarID and
 * reiniciarTodosID set or clear the counters, while put and get touch only the second map.
 */
package dao;

import java.util.HashMap;

public class IdManager {

	/*
	 * 
	 * Classe static para controlar e retorna o primeiro id apostos o ultimo
	 * linha cadastrada.
	 * 
	 * 
	 */

	private static HashMap<String, Long> mapaId = new HashMap<>();
	private static HashMap<String, Long> chavesArmazenadas = new HashMap<>();

	/**
	 * A table not seen before, or one reset to null, starts at 1; after inicializarID("t", 10L)
	 * the next call returns 11.
	 */
	public static Long getNextID(String nmTabela) {
		if (mapaId.get(nmTabela) == null) {
			mapaId.put(nmTabela, 1l);
		} else {
			mapaId.put(nmTabela, mapaId.get(nmTabela) + 1l);
		}
		return mapaId.get(nmTabela);
	}
	
	/**
	 * Returns null for a table that was never numbered or was reset.
	 */
	public static Long getIdAtual(String nmTabela) {
		return mapaId.get(nmTabela);
	}

	/**
	 * Clears only the counters; the keys stored through put remain.
	 */
	public static void reiniciarTodosID() {
		mapaId = new HashMap<>();
	}

	public static void inicializarID(String nmTabela, Long idInicial) {
		mapaId.put(nmTabela, idInicial);
	}

	/**
	 * Storing null makes the next getNextID for this table return 1 again.
	 */
	public static void reiniciarID(String nmTabela) {
		mapaId.put(nmTabela, null);
	}

	public static void put(String chave, Long id) {
		chavesArmazenadas.put(chave, id);
	}

	public static Long get(String chave) {
		return chavesArmazenadas.get(chave);
	}
}
