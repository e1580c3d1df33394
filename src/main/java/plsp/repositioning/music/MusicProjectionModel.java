/*
 * Adds playlists and a drawing style to the projection model. addPlayList notifies observers at
 * once. setDrawAsNote only marks the model changed, so observers learn of the change at the next
 * notifyObservers call.
 */
package plsp.repositioning.music;

import java.util.ArrayList;

import projection.model.ProjectionModel;

/**
 * A projection of songs with its playlists, drawn as notes or as dots.
 */
public class MusicProjectionModel extends ProjectionModel
{
    public ArrayList<PlayList> getPlaylists()
    {
        return playlists;
    }

    public void addPlayList(PlayList playlist)
    {
        playlists.add(playlist);
        setChanged();
        notifyObservers();
    }

    public boolean isDrawAsNote()
    {
        return drawAsNote;
    }

    public void setDrawAsNote(boolean drawAsNote)
    {
        this.drawAsNote = drawAsNote;
        setChanged();
    }

    private ArrayList<PlayList> playlists = new ArrayList<PlayList>();
    private boolean drawAsNote = true;
}
