/*
 * Tests drive a MusicBrowser through its Swing components and private fields, which they read by
 * reflection. start() fills a temp folder with 120 empty mp3 files and builds a feature matrix of
 * 20 tight groups by hand. It imports the folder through MusicCollectionManager, puts the matrix
 * on the browser, calls init with song 0 and polls until the sample view has a model. Drags are
 * sent as press, drag and release events straight to a view panel, and tabs are switched by index
 * before polling the complete view. Other tests use a bare browser with setSampleModel, or
 * playlists of a bundled tone, to check playback, M3U saving, the notes toggle and clicks made
 * before any model exists.
 */
package plsp.repositioning.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;
import org.junit.Test;
import projection.model.ProjectionInstance;
import visualizationbasics.model.AbstractInstance;

public class MusicBrowserTest
{
    /**
     * Set by start(), shownModel() or a test itself, and read by get(String), so every reflective
     * lookup targets the most recent browser.
     */
    private MusicBrowser browser;
    private MusicCollection collection;

    // 120 songs in 20 tight groups of 6 far apart (song i in group i / 6); the first song chosen.
    private MusicProjectionModel start() throws Exception
    {
        File dir = Files.createTempDirectory("songs").toFile();
        // The fixed seed gives the same centres and jitter on every run, so the same matrix is
        // built each time.
        java.util.Random random = new java.util.Random(3);
        float[][] centres = new float[20][6];
        for (float[] centre : centres)
        {
            for (int j = 0; j < 6; j++)
            {
                // Each centre coordinate is drawn from [0, 10), and a member adds at most 0.2 to
                // it.
                centre[j] = 10 * random.nextFloat();
            }
        }
        AbstractMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 120; i++)
        {
            // Three-digit padding makes name order match i, so song007 sorts before song010.
            new File(dir, String.format("song%03d.mp3", i)).createNewFile();
            float[] values = new float[6];
            for (int j = 0; j < 6; j++)
            {
                values[j] = centres[i / 6][j] + 0.2f * random.nextFloat();
            }
            // The row gets id i and class i / 6; for example, song 13 gets id 13 and class 2.
            matrix.addRow(new DenseVector(values, i, i / 6), "song" + i);
        }
        MusicCollectionManager.importCollection(dir.getPath());
        collection = MusicCollectionManager.loadCollection();
        browser = new MusicBrowser();
        browser.setSize(1600, 1200);
        // The matrix is assigned before init, so it is already in place when init runs.
        browser.matrix = matrix;
        // Song 0 is the only chosen song, passed in a mutable ArrayList.
        browser.init(collection, new ArrayList<Music>(Arrays.asList(collection.getMusicById(0))));
        return await("sampleview");
    }

    /**
     * getDeclaredField sees only fields declared in the exact class given, not inherited ones, so
     * callers name the declaring class, as mapping() does with SeedsViewPanelMusic.
     */
    private Object get(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Object get(String name) throws Exception
    {
        return get(browser, MusicBrowser.class, name);
    }

    private MusicProjectionModel await(String view) throws Exception
    {
        // Polls up to 300 times at 100 ms, about 30 s, and then returns whatever model is there,
        // possibly null. The view field itself must already be set, or the call throws.
        for (int i = 0; i < 300 && ((ViewPanelMusic) get(view)).getModel() == null; i++)
        {
            Thread.sleep(100);
        }
        return ((ViewPanelMusic) get(view)).getModel();
    }

    private void drag(ViewPanelMusic view, int x1, int y1, int x2, int y2)
    {
        // Button 1 is pressed, one drag event carries BUTTON1_DOWN_MASK, and the button is
        // released, so the panel sees a single jump from (x1, y1) to (x2, y2). dispatchEvent
        // delivers the events on the calling thread.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false));
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
    }

    private HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> mapping() throws Exception
    {
        // The unchecked cast reads the private mapping field that SeedsViewPanelMusic holds for
        // the sample view.
        return (HashMap<ProjectionInstance, ArrayList<ProjectionInstance>>) get(get("sampleview"), SeedsViewPanelMusic.class, "mapping");
    }

    // The seeds with control points mapped to them and no other song within 12 pixels, rightmost first.
    private ArrayList<ProjectionInstance> isolatedSeeds(MusicProjectionModel model) throws Exception
    {
        ArrayList<ProjectionInstance> seeds = new ArrayList<ProjectionInstance>();
        for (ProjectionInstance seed : mapping().keySet())
        {
            boolean alone = true;
            for (AbstractInstance ai : model.getInstances())
            {
                MusicProjectionInstance other = (MusicProjectionInstance) ai;
                // alone stays true only if every other visible instance lies more than 12 px away,
                // and hidden instances are ignored. One visible song 10 px off makes it false.
                alone &= other == seed || !other.isVisible() || Math.hypot(other.getX() - seed.getX(), other.getY() - seed.getY()) > 12;
            }
            if (alone)
                seeds.add(seed);
        }
        // Sorting by descending x puts the rightmost seed first, which gives the longest leftward
        // drag.
        seeds.sort((a, b) -> Float.compare(b.getX(), a.getX()));
        return seeds;
    }

    @Test
    public void sampleViewShowsTheChosenSongAndItsNeighboursAndHidesControlPoints() throws Exception
    {
        MusicProjectionModel model = start();
        // the chosen song, its 5 neighbours and the medoids of 25 clusters of the other songs
        assertEquals(31, browser.seeds.size());
        // Control points follow the seeds in the instance list, so the first 31 instances are
        // visible and the rest are hidden.
        assertEquals(31 + browser.controlpoints.size(), model.getInstances().size());
        for (int i = 0; i < model.getInstances().size(); i++)
        {
            MusicProjectionInstance instance = (MusicProjectionInstance) model.getInstances().get(i);
            assertEquals(i < 31, instance.isVisible());
            assertEquals(instance.getId(), instance.getMusic().getId());
            // Ids 0 to 5 are song 0's group, so its neighbours must be among the visible seeds.
            if (instance.getId() < 6)
                assertTrue(instance.isVisible());
        }
    }

    @Test
    public void draggingASeedMovesItsControlPoints() throws Exception
    {
        MusicProjectionModel model = start();
        SeedsViewPanelMusic view = (SeedsViewPanelMusic) get("sampleview");
        // An isolated seed ensures the press at its truncated coordinates lands on it and not on
        // another song.
        ProjectionInstance seed = isolatedSeeds(model).get(0);
        AbstractMatrix before = view.getRepositionedProjection();
        drag(view, (int) seed.getX(), (int) seed.getY(), (int) seed.getX() + 30, (int) seed.getY() + 40);
        AbstractMatrix after = view.getRepositionedProjection();
        for (int i = 0; i < after.getRowCount(); i++)
        {
            AbstractInstance instance = model.getInstances().get(i);
            boolean moved = instance == seed || mapping().get(seed).contains(instance);
            // Rows of the repositioned projection line up with model instances by index. The seed
            // and its mapped control points move by exactly (30, 40) and every other row stays
            // put, within 1e-3.
            assertEquals(moved ? 30 : 0, after.getRow(i).getValue(0) - before.getRow(i).getValue(0), 1e-3);
            assertEquals(moved ? 40 : 0, after.getRow(i).getValue(1) - before.getRow(i).getValue(1), 1e-3);
        }
    }

    @Test
    public void aRectangleMakesAPlaylistShownInTheComboAndList() throws Exception
    {
        MusicProjectionModel model = start();
        // The rectangle from (1, 1) to (800, 1199) covers the left half of the 1600 by 1200 panel.
        drag((ViewPanelMusic) get("sampleview"), 1, 1, 800, 1199);
        PlayList playlist = model.getPlaylists().get(0);
        assertEquals("Playlist 1", playlist.getName());
        for (AbstractInstance ai : model.getInstances())
        {
            MusicProjectionInstance instance = (MusicProjectionInstance) ai;
            // Membership means visible and x at most 800, so hidden control points never join.
            assertEquals(instance.isVisible() && instance.getX() <= 800, playlist.getInstances().contains(instance));
        }
        assertSame(playlist, ((JComboBox) get("playlistComboBox")).getSelectedItem());
        DefaultListModel list = (DefaultListModel) get("playlistListModel");
        assertEquals(playlist.getInstances().size(), list.size());
        // The list model holds Music objects in the playlist's order.
        assertSame(playlist.getInstances().get(0).getMusic(), list.get(0));
    }

    @Test
    public void completeViewHoldsEverySongAndCarriesThePlaylistsOver() throws Exception
    {
        MusicProjectionModel sample = start();
        drag((ViewPanelMusic) get("sampleview"), 1, 1, 800, 1199);
        ((JTabbedPane) get("viewTabbedPane")).setSelectedIndex(1);
        MusicProjectionModel complete = await("completeview");

        assertEquals(120, complete.getInstances().size());
        for (int i = 0; i < 120; i++)
        {
            // The complete view lists all songs in id order.
            assertEquals(i, ((MusicProjectionInstance) complete.getInstances().get(i)).getMusic().getId());
        }
        PlayList original = sample.getPlaylists().get(0);
        PlayList carried = complete.getPlaylists().get(0);
        // The combo box selects the carried playlist, not the sample one.
        assertSame(carried, ((JComboBox) get("playlistComboBox")).getSelectedItem());
        assertEquals(original.getName(), carried.getName());
        assertEquals(original.getColor(), carried.getColor());
        HashSet<Integer> ids = new HashSet<Integer>();
        for (MusicProjectionInstance instance : carried.getInstances())
        {
            assertTrue(complete.getInstances().contains(instance));
            ids.add(instance.getId());
        }
        for (MusicProjectionInstance instance : original.getInstances())
        {
            // Every id of the sample playlist appears in the carried one.
            assertTrue(ids.contains(instance.getId()));
        }
        // each song comes with the rest of its group
        assertTrue(ids.size() > original.getInstances().size());
    }

    @Test
    public void aSeedDraggedAcrossTheSampleTakesItsSongAcrossTheCompleteView() throws Exception
    {
        MusicProjectionModel model = start();
        ProjectionInstance seed = isolatedSeeds(model).get(0);
        // The seed is dragged to x = 2 at its own height.
        drag((ViewPanelMusic) get("sampleview"), (int) seed.getX(), (int) seed.getY(), 2, (int) seed.getY());
        ((JTabbedPane) get("viewTabbedPane")).setSelectedIndex(1);
        MusicProjectionModel complete = await("completeview");
        // The seed's id indexes the complete view, because that view holds the songs in id order.
        float x = ((ProjectionInstance) complete.getInstances().get(seed.getId())).getX();
        int left = 0;
        for (AbstractInstance instance : complete.getInstances())
        {
            left += ((ProjectionInstance) instance).getX() < x ? 1 : 0;
        }
        // Fewer than 12 of the 120 songs lie left of the seed's song, so it ended near the left
        // edge.
        assertTrue(left < 12);
    }

    private MusicProjectionModel shownModel()
    {
        // A bare browser is built without init; the model, with scalar cdata, is set straight as
        // the sample model.
        browser = new MusicBrowser();
        MusicProjectionModel model = new MusicProjectionModel();
        model.addScalar("cdata");
        browser.setSampleModel(model);
        return model;
    }

    private PlayList songs(int count) throws Exception
    {
        PlayList playlist = new PlayList("songs");
        for (int i = 0; i < count; i++)
        {
            MusicProjectionInstance instance = new MusicProjectionInstance(i, 0, 0);
            // Every song has id i and the same bundled tone.mp3 file.
            instance.setMusic(new Music(i, new File(getClass().getResource("/songs/tone.mp3").toURI())));
            playlist.addInstance(instance);
        }
        return playlist;
    }

    @Test
    public void playPlaysTheChosenPlaylistUntilStopped() throws Exception
    {
        PlayList playlist = songs(3);
        shownModel().addPlayList(playlist);
        assertSame(playlist, ((JComboBox) get("playlistComboBox")).getSelectedItem());
        // Playback is checked through the file named by SOUND_FILE. If that variable is unset, new
        // File(null) throws NullPointerException.
        File played = new File(System.getenv("SOUND_FILE"));
        AbstractButton play = (AbstractButton) get("playButton");
        play.doClick();
        Thread.sleep(800);
        // After 800 ms of playing, the file must hold over 10000 bytes.
        assertTrue(played.length() > 10000);
        play.doClick();
        Thread.sleep(300);
        // The 300 ms wait lets the stop settle, and the file must not grow in the next 700 ms.
        long length = played.length();
        Thread.sleep(700);
        assertEquals(length, played.length());
    }

    @Test
    public void savedPlaylistListsEachSongPath() throws Exception
    {
        PlayList playlist = songs(2);
        File file = File.createTempFile("playlist", ".m3u");
        playlist.saveM3U(file.getPath());
        String path = playlist.getInstances().get(0).getMusic().getFile().getAbsolutePath();
        // Both songs share one file, so the M3U holds that absolute path twice and nothing else.
        assertEquals(Arrays.asList(path, path), Files.readAllLines(file.toPath()));
    }

    @Test
    public void beforeTheSampleModelExistsTheNotesToggleAndCompleteTabDoNoHarm() throws Exception
    {
        // No init and no sample model: both clicks happen before any model exists.
        browser = new MusicBrowser();
        ((AbstractButton) get("notesToggleButton")).doClick();
        // The complete tab is selected with an empty seed list, not null.
        browser.seeds = new ArrayList<Integer>();
        ((JTabbedPane) get("viewTabbedPane")).setSelectedIndex(1);
        Thread.sleep(500);
        // No window owned by the browser may be left displayable.
        for (java.awt.Window window : browser.getOwnedWindows())
        {
            assertFalse(window.isDisplayable());
        }
    }

    @Test
    public void notesToggleSwitchesBetweenNotesAndDots() throws Exception
    {
        MusicProjectionModel model = shownModel();
        // A new model draws notes, and each click flips the setting.
        assertTrue(model.isDrawAsNote());
        ((AbstractButton) get("notesToggleButton")).doClick();
        assertFalse(model.isDrawAsNote());
        ((AbstractButton) get("notesToggleButton")).doClick();
        assertTrue(model.isDrawAsNote());
    }
}
