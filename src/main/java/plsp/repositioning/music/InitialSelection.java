/*
 * Builds a modal dialog that lists every song of a collection by title and lets the user select
 * several at once. display blocks until OK, Cancel or closing the window hides the dialog, then
 * reports which one closed it. getSelectedMusics afterwards reads the list's current selection.
 * Each getInstance call makes a fresh dialog.
 */
package plsp.repositioning.music;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A modal dialog listing every song of the collection, from which the user chooses a few.
 */
public class InitialSelection extends JDialog
{
    private InitialSelection(Frame parent, MusicCollection collection)
    {
        // The true makes the dialog modal, which is what lets display wait inside setVisible until
        // a button hides it.
        super(parent, "Choose some songs", true);
        list = new JList<Music>(collection.getMusics().toArray(new Music[0]));
        list.setCellRenderer(new MyCellRenderer());
        add(new JScrollPane(list), BorderLayout.CENTER);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only OK sets 1; Cancel and closing the window leave the 0 that display stored.
                result = 1;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setVisible(false);
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
        setSize(400, 500);
        setLocationRelativeTo(parent);
    }

    public static InitialSelection getInstance(Frame parent, MusicCollection collection)
    {
        return new InitialSelection(parent, collection);
    }

    /**
     * Shows the dialog until it is closed: 1 on OK, else 0.
     */
    public int display()
    {
        // Reset on each call, so showing the dialog again never reports an earlier OK.
        result = 0;
        setVisible(true);
        return result;
    }

    public ArrayList<Music> getSelectedMusics()
    {
        // The list is copied and is empty when nothing is selected; a selection survives Cancel,
        // so callers check display's result first.
        return new ArrayList<Music>(list.getSelectedValuesList());
    }

    private JList<Music> list;
    private int result;
}
