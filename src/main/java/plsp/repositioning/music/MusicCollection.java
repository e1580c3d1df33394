package plsp.repositioning.music;

import java.util.ArrayList;

/**
 * The songs of the collection in id order; a song's id is its position.
 */
public class MusicCollection
{
    public void addMusic(Music music)
    {
        musics.add(music);
    }

    public ArrayList<Music> getMusics()
    {
        return musics;
    }

    public Music getMusicById(int id)
    {
        // This works only while ids equal positions; loadCollection numbers songs that way.
        return musics.get(id);
    }

    private ArrayList<Music> musics = new ArrayList<Music>();
}
