/*
 * Checks IdManager's static counters. Each key counts separately from 1, a counter can be seeded
 * or reset, and a separate key-to-id map is kept through put and get. The state is static, so the
 * test clears everything first.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IdManagerTest {

    @Test
    public void contaIdsPorTabelaEGuardaChaves() {
        IdManager.reiniciarTodosID();
        // PRODUTO goes 1, 2 while CLIENTE starts at 1 on its own. getIdAtual returns the last
        // value handed out without advancing it.
        assertEquals(Long.valueOf(1), IdManager.getNextID("PRODUTO"));
        assertEquals(Long.valueOf(2), IdManager.getNextID("PRODUTO"));
        assertEquals(Long.valueOf(1), IdManager.getNextID("CLIENTE"));
        assertEquals(Long.valueOf(2), IdManager.getIdAtual("PRODUTO"));

        // Seeding CLIENTE with 40 makes the next id 41. reiniciarID starts it again at 1.
        IdManager.inicializarID("CLIENTE", 40L);
        assertEquals(Long.valueOf(41), IdManager.getNextID("CLIENTE"));
        IdManager.reiniciarID("CLIENTE");
        assertEquals(Long.valueOf(1), IdManager.getNextID("CLIENTE"));
        IdManager.reiniciarTodosID();
        // After reiniciarTodosID a key has no current id at all, so the result is null rather than
        // 0.
        assertNull(IdManager.getIdAtual("PRODUTO"));

        // put and get store ids under any key text, unrelated to the counters. An unknown key
        // gives null.
        IdManager.put("PRODUTO:7891", 15L);
        assertEquals(Long.valueOf(15), IdManager.get("PRODUTO:7891"));
        assertNull(IdManager.get("PRODUTO:0000"));
    }
}
