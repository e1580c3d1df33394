// Stand-in for the visualization library's message dialog: a non-modal dialog with a message,
// shown while a worker thread runs and closed by it.
package visualizationbasics.view;

import java.awt.Frame;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class MessageDialog extends JDialog
{
    private MessageDialog(Frame parent, String text)
    {
        super(parent, false);
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(label);
        pack();
        setLocationRelativeTo(parent);
    }

    public static MessageDialog show(Frame parent, String text)
    {
        MessageDialog dialog = new MessageDialog(parent, text);
        dialog.setVisible(true);
        return dialog;
    }

    public void close()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dispose();
            }
        });
    }
}
