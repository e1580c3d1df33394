/*
 * Lets a Swing file chooser list only folders and files ending in .m3u, in any letter case, so
 * folders stay browsable.
 */
package plsp.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and M3U playlists.
 */
public class M3UFilter extends FileFilter
{
    public boolean accept(File file)
    {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".m3u");
    }

    public String getDescription()
    {
        return "M3U playlists (*.m3u)";
    }
}
