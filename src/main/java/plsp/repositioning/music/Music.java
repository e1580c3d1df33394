package plsp.repositioning.music;

import java.io.File;

/**
 * A song of the collection: its id, its file and its title, the file name without ".mp3".
 */
public class Music
{
    public Music(int id, File file)
    {
        this.id = id;
        this.file = file;
    }

    public int getId()
    {
        return id;
    }

    public File getFile()
    {
        return file;
    }

    public String getTitle()
    {
        // Only a trailing ".mp3" is cut, in any case; "a.mp3.bak" stays whole.
        return file.getName().replaceFirst("(?i)\\.mp3$", "");
    }

    private int id;
    private File file;
}
