package tpn;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs the program opens, in the order they open, as a user would: a String
 * is typed or chosen in an option pane and confirmed, an Integer is the option pressed, and a
 * Consumer acts on any other dialog. The option panes' messages are kept.
 */
public class Dialogs {

    public final List<Object> messages = Collections.synchronizedList(new ArrayList<Object>());
    private final BlockingQueue<Object> mAnswers = new LinkedBlockingQueue<Object>();
    private final Set<Window> mSeen = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

    public Dialogs() {
        Thread thread = new Thread(this::watch, "dialog answers");
        thread.setDaemon(true);
        thread.start();
    }

    /** Forgets the messages and the answers not given. */
    public void clear() {
        messages.clear();
        mAnswers.clear();
    }

    public void answer(Object... answers) {
        Collections.addAll(mAnswers, answers);
    }

    private void watch() {
        try {
            while (true) {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isShowing() && mSeen.add(window)) {
                        Object answer = mAnswers.take();
                        // A modal dialog closed before its show() starts waiting would block it.
                        Thread.sleep(200);
                        SwingUtilities.invokeLater(() -> reply((JDialog) window, answer));
                    }
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private void reply(JDialog dialog, Object answer) {
        if (answer instanceof Consumer) {
            ((Consumer<JDialog>) answer).accept(dialog);
            return;
        }
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        messages.add(pane.getMessage());
        if (answer instanceof String) {
            pane.setInputValue(answer);
            pane.setValue(JOptionPane.OK_OPTION);
        } else {
            pane.setValue(answer);
        }
    }
}
