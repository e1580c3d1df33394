/*
 * Makes list cells show a song's title instead of its toString; any other value reaches the
 * default renderer unchanged.
 */
package plsp.repositioning.music;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a song by its title.
 */
public class MyCellRenderer extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Object text = (value instanceof Music) ? ((Music) value).getTitle() : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
