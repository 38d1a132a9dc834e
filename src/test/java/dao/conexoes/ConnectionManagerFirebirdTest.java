/*
 * Checks the Firebird side of ConnectionManager against the system and image databases. The inicfg
 * table in the system database decides whether an image database is used and where it lives. When
 * the configured path cannot be opened, a Swing dialog asks for one, and a helper thread answers
 * it like a user. ConnectionManager keeps the cached DAOs and the database path in static fields,
 * which are cleared before each test.
 */
package dao.conexoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dao.DAO;
import dao.DadosUsuarioBanco;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Test;

public class ConnectionManagerFirebirdTest {

    // bancos feitos por iniciarServidores.sh
    private static final String PASTA = "/var/lib/firebird/3.0/data/";
    /**
     * Both paths are absolute on the test machine, where iniciarServidores.sh creates the
     * databases.
     */
    private static final String BANCO_SISTEMA = PASTA + "farmafacil.fdb";
    private static final String BANCO_IMAGEM = PASTA + "dbimagem.fdb";

    @Before
    public void reiniciarFirebird() {
        // Disconnecting alone keeps the stored path, so the image DAO and the path are also nulled
        // to start each test with no cached state.
        ConnectionManager.desconectarFireBird();
        ConnectionManager.daoDbImagemFireBird = null;
        ConnectionManager.caminhoBancoFireBird = null;
    }

    /**
     * Replaces the whole inicfg table with the BANCOIMG flag, the image host and a Windows path.
     * That path does not exist here, which is what makes the dialog appear when BANCOIMG is SIM.
     */
    private static void configurarImagem(DAO sistema, String bancoImg) {
        sistema.exec("delete from inicfg");
        sistema.exec("insert into inicfg (chaveini, valorini) values ('BANCOIMG', '" + bancoImg + "')");
        sistema.exec("insert into inicfg (chaveini, valorini) values ('HOSTIMG', 'localhost')");
        sistema.exec("insert into inicfg (chaveini, valorini) values ('DATABASEIMG', 'C:\\FarmaFacil\\DBIMAGEM.FDB')");
    }

    @Test
    public void conexaoFirebird() throws Exception {
        String url = DadosUsuarioBanco.URL_DEFAULT_FIREBIRD + BANCO_SISTEMA;
        assertTrue(DAO.verificaConexaoBanco(url, "sysdba", DadosUsuarioBanco.SENHA_FIREBIRD));
        assertFalse(DAO.verificaConexaoBanco(url, "sysdba", "errada"));
        try {
            // Before any path has been given, the call without a path must throw.
            ConnectionManager.getDaoFireBird();
            fail();
        } catch (RuntimeException ex) {
            assertEquals("não foi passado o caminho para o banco firebird", ex.getMessage());
        }

        DAO dao = ConnectionManager.getDaoFireBird(BANCO_SISTEMA);
        configurarImagem(dao, "NAO");
        assertEquals("NAO", dao.executaConsulta(
                "select valorini from inicfg where chaveini = 'BANCOIMG'").get(0).get("VALORINI"));
        // The path is kept after disconnecting, so the no-argument call still works but returns a
        // new DAO.
        ConnectionManager.desconectarFireBird();
        assertFalse(dao.isConnected());
        assertNotSame(dao, ConnectionManager.getDaoFireBird());
    }

    @Test
    public void blobComoBytesOuTexto() {
        DAO dao = new DAO(DadosUsuarioBanco.URL_DEFAULT_FIREBIRD + BANCO_IMAGEM,
                DadosUsuarioBanco.USUARIO_FIREBIRD, DadosUsuarioBanco.SENHA_FIREBIRD);
        // The image is stored as bytes with spaces at both ends, and the column types are left to
        // the DAO.
        dao.exec("insert into imagem (id, conteudo) values (?, ?)", null,
                new ArrayList<>(Arrays.asList(10, " foto ".getBytes())));
        String sql = "select conteudo from imagem where id = 10";
        try {
            // By default the blob is read as text and trimmed to "foto". Once the column name is
            // in the static listaCamposBytea, the raw bytes come back with their spaces. The
            // finally block takes the name out again because the list is shared.
            assertEquals("foto", dao.executaConsulta(sql).get(0).get("CONTEUDO"));
            DAO.listaCamposBytea.add("CONTEUDO");
            assertArrayEquals(" foto ".getBytes(), (byte[]) dao.executaConsulta(sql).get(0).get("CONTEUDO"));
        } finally {
            DAO.listaCamposBytea.remove("CONTEUDO");
            dao.exec("delete from imagem where id = 10");
        }
    }

    /**
     * The dialog is modal and blocks the calling thread, so the timeout keeps the test from
     * hanging if no dialog ever appears.
     */
    @Test(timeout = 60000)
    public void bancoDeImagensPeloDialogo() throws Exception {
        DAO sistema = ConnectionManager.getDaoFireBird(BANCO_SISTEMA);
        configurarImagem(sistema, "SIM");
        List<String> mensagens = Collections.synchronizedList(new ArrayList<>());
        // The answering thread must start before getDaoDbImagemFireBird, because that call blocks
        // in the dialog. Trace of the answers: the first dialog gets a path that does not exist,
        // the second only shows the connection error and is confirmed, and the third gets the real
        // image database.
        Thread usuario = responderDialogos(mensagens, "/nao/existe.fdb", null, BANCO_IMAGEM);

        DAO imagem = ConnectionManager.getDaoDbImagemFireBird();
        usuario.join();
        // Three dialogs were shown, and the second was the error. The DAO is expected to end up on
        // the third answer's path.
        assertEquals(3, mensagens.size());
        assertTrue(mensagens.get(1).startsWith("Erro ao conectar no caminho selecionado!"));
        assertEquals(DadosUsuarioBanco.URL_DEFAULT_FIREBIRD + BANCO_IMAGEM, imagem.getuRLBanco());
        assertEquals(1, imagem.executaConsulta("select count(*) as n from imagem").size());
        assertTrue(DAO.usaDBImagem());

        reiniciarFirebird();
        // With BANCOIMG set to NAO, asking for the image DAO must throw instead of opening a
        // dialog, and usaDBImagem turns false.
        configurarImagem(ConnectionManager.getDaoFireBird(BANCO_SISTEMA), "NAO");
        try {
            ConnectionManager.getDaoDbImagemFireBird();
            fail();
        } catch (RuntimeException ex) {
            assertEquals("BANCOIMG = NAO ou Null!", ex.getMessage());
        }
        assertFalse(DAO.usaDBImagem());
    }

    /**
     * Responde, como o usuário, os diálogos do JOptionPane na ordem em que aparecem:
     * digita a resposta (null: só confirma) e aperta OK, guardando a mensagem de cada um.
     */
    private static Thread responderDialogos(List<String> mensagens, String... respostas) {
        // Polls the open windows every 100 ms. If several dialogs are showing, the last one found
        // is answered.
        Thread usuario = new Thread(() -> {
            try {
                for (String resposta : respostas) {
                    JDialog dialogo = null;
                    while (dialogo == null) {
                        Thread.sleep(100);
                        for (Window janela : Window.getWindows()) {
                            if (janela instanceof JDialog && janela.isShowing()) {
                                dialogo = (JDialog) janela;
                            }
                        }
                    }
                    JDialog atual = dialogo;
                    // Reading and typing into the dialog run on the Swing event thread. The OK
                    // button is found by the look-and-feel's own label, so it is found whatever
                    // the locale.
                    SwingUtilities.invokeAndWait(() -> {
                        mensagens.add(String.valueOf(componente(atual, JOptionPane.class).getMessage()));
                        if (resposta != null) {
                            componente(atual, JTextField.class).setText(resposta);
                        }
                        for (Component botao : componentes(atual)) {
                            if (botao instanceof JButton && ((JButton) botao).getText()
                                    .equals(UIManager.getString("OptionPane.okButtonText"))) {
                                ((JButton) botao).doClick();
                            }
                        }
                    });
                    // Waiting until the dialog closes keeps the next answer from going to the same
                    // dialog.
                    while (atual.isShowing()) {
                        Thread.sleep(50);
                    }
                }
            } catch (Exception ex) {
                // An exception here ends only this thread and does not fail the test directly. The
                // test notices through the message count or its timeout.
                throw new RuntimeException(ex);
            }
        });
        usuario.start();
        return usuario;
    }

    /**
     * Returns the first match in the depth-first order built by componentes, or null when there is
     * none.
     */
    private static <T> T componente(Container container, Class<T> tipo) {
        for (Component c : componentes(container)) {
            if (tipo.isInstance(c)) {
                return tipo.cast(c);
            }
        }
        return null;
    }

    /**
     * Flattens the tree depth-first, each parent listed before its children.
     */
    private static List<Component> componentes(Container container) {
        List<Component> todos = new ArrayList<>();
        for (Component c : container.getComponents()) {
            todos.add(c);
            if (c instanceof Container) {
                todos.addAll(componentes((Container) c));
            }
        }
        return todos;
    }
}
