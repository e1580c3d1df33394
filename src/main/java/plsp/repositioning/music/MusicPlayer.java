/*
 * Keeps one shared player that plays a playlist song after song on a background thread, while play
 * and stop, called from other threads, replace or end the run. The thread field marks the current
 * run. stop clears it and closes the playing Player, and when the background thread asks next for
 * its following song, it gets null once it is no longer the current run, so it ends. play, stop
 * and next synchronize on the same object, so these checks and swaps never interleave.
 */
package plsp.repositioning.music;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/**
 * Plays a playlist's songs in order on a thread of its own, to the default sound device.
 */
public class MusicPlayer
{
    private MusicPlayer()
    {
    }

    public static MusicPlayer getInstance()
    {
        return instance;
    }

    /**
     * Stops what is playing and starts the playlist. Throws when its first song can't be opened.
     */
    public synchronized void play(PlayList playlist) throws JavaLayerException
    {
        stop();
        // Copied so that later edits to the playlist leave the run in progress unchanged.
        final ArrayList<MusicProjectionInstance> songs = new ArrayList<MusicProjectionInstance>(playlist.getInstances());
        if (songs.isEmpty())
            return;
        // The first song is opened on the caller's thread, so an unreadable first file throws to
        // the caller; failures on later songs are only logged.
        player = open(songs.get(0).getMusic());
        // The run keeps its own first Player, because the field is replaced by the next run.
        final Player first = player;
        thread = new Thread()
        {
            public void run()
            {
                try
                {
                    Player current = first;
                    for (int i = 0; current != null; i++)
                    {
                        // Player.play blocks until the song ends or the player is closed.
                        current.play();
                        current = (i + 1 < songs.size()) ? next(songs.get(i + 1).getMusic()) : null;
                    }
                }
                catch (JavaLayerException ex)
                {
                    Logger.getLogger(MusicPlayer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        thread.start();
    }

    public synchronized void stop()
    {
        if (thread != null)
        {
            // Clearing thread makes next return null to the old run, and closing the player
            // releases its blocked play call.
            thread = null;
            player.close();
        }
    }

    // The next player, unless playback was stopped meanwhile.
    private synchronized Player next(Music music) throws JavaLayerException
    {
        // A thread from an earlier run no longer matches the current one, so it gets null and
        // stops.
        if (Thread.currentThread() != thread)
            return null;
        player = open(music);
        return player;
    }

    private Player open(Music music) throws JavaLayerException
    {
        try
        {
            return new Player(new BufferedInputStream(new FileInputStream(music.getFile())));
        }
        catch (IOException ex)
        {
            throw new JavaLayerException(music.getFile().getPath(), ex);
        }
    }

    private static final MusicPlayer instance = new MusicPlayer();
    private Thread thread;
    private Player player;
}
