/*
 * Extends a projection point with a visibility flag, set once and true by default, and a song that
 * stays null until setMusic is called. ViewPanelMusic neither draws nor picks instances that are
 * not visible.
 */
package plsp.repositioning.music;

import projection.model.ProjectionInstance;

/**
 * A projected song. Control points are hidden instances.
 */
public class MusicProjectionInstance extends ProjectionInstance
{
    public MusicProjectionInstance(int id, float x, float y)
    {
        this(id, x, y, true);
    }

    public MusicProjectionInstance(int id, float x, float y, boolean visible)
    {
        super(id, x, y);
        this.visible = visible;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public Music getMusic()
    {
        return music;
    }

    public void setMusic(Music music)
    {
        this.music = music;
    }

    private boolean visible;
    private Music music;
}
