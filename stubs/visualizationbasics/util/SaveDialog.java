// Stand-in for the visualization library's save dialog: a JFileChooser that starts in the last
// folder used, kept in the properties.
package visualizationbasics.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SaveDialog
{
    public static int showSaveDialog(PropertiesManager properties, FileFilter filter, Component parent, String filename)
                      throws IOException
    {
        String folder = properties.getProperty("SAVE.DIR");
        JFileChooser chooser = new JFileChooser(folder);
        chooser.setFileFilter(filter);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
        int result = chooser.showSaveDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            SaveDialog.filename = chooser.getSelectedFile().getPath();
            properties.setProperty("SAVE.DIR", chooser.getSelectedFile().getParent());
        }
        return result;
    }

    public static String getFilename()
    {
        return filename;
    }

    private static String filename;
}
