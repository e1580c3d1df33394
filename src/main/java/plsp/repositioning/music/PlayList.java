/*
 * Holds a name, which toString also returns, a colour that starts as black, and projected songs in
 * the order they were added. saveM3U writes each song's file path to disk.
 */
package plsp.repositioning.music;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A named, coloured list of projected songs.
 */
public class PlayList
{
    public PlayList(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public ArrayList<MusicProjectionInstance> getInstances()
    {
        return instances;
    }

    public void addInstance(MusicProjectionInstance instance)
    {
        // Duplicates are not checked, so a song added twice is listed twice.
        instances.add(instance);
    }

    /**
     * Writes the playlist as M3U: the path of each song, one a line.
     */
    public void saveM3U(String filename) throws IOException
    {
        // The file is created or overwritten. Each instance must have its song set, because its
        // file is read.
        try (PrintWriter out = new PrintWriter(filename))
        {
            for (MusicProjectionInstance instance : instances)
            {
                out.println(instance.getMusic().getFile().getAbsolutePath());
            }
        }
    }

    private String name;
    private Color color = Color.BLACK;
    private ArrayList<MusicProjectionInstance> instances = new ArrayList<MusicProjectionInstance>();
}
