/*
 * Checks that loading throws FileNotFoundException before any collection is saved. It then imports
 * a temp folder holding three bundled mp3s, one in a subfolder, plus a text file. After loading
 * the collection and building and loading the features matrix, it checks the ids, titles, labels
 * and classes of the songs and that their feature rows differ.
 */
package plsp.repositioning.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import matrix.AbstractMatrix;
import org.junit.Test;

public class MusicCollectionManagerTest
{
    @Test
    public void importsTheSongsAndTheirFeatures() throws Exception
    {
        // Deleting the saved collection file first makes the load fail whatever earlier runs left.
        new File(MusicCollectionManager.COLLECTION_FILE).delete();
        try
        {
            MusicCollectionManager.loadCollection();
            fail("no collection is saved yet");
        }
        catch (FileNotFoundException expected)
        {
        }

        File dir = Files.createTempDirectory("music").toFile();
        new File(dir, "b").mkdir();
        Files.copy(Paths.get(getClass().getResource("/songs/tone.mp3").toURI()), new File(dir, "a-tone.mp3").toPath());
        Files.copy(Paths.get(getClass().getResource("/songs/noise.mp3").toURI()), new File(dir, "b/noise.mp3").toPath());
        Files.copy(Paths.get(getClass().getResource("/songs/square.mp3").toURI()), new File(dir, "c-square.mp3").toPath());
        // notes.txt is not an mp3, and the count of 3 shows it is skipped.
        new File(dir, "notes.txt").createNewFile();

        MusicCollectionManager.importCollection(dir.getPath());
        MusicCollection collection = MusicCollectionManager.loadCollection();
        MusicCollectionManager.createFeaturesMatrix(collection);
        AbstractMatrix matrix = MusicCollectionManager.loadFeaturesMatrix();

        assertEquals(3, collection.getMusics().size());
        assertEquals(3, matrix.getRowCount());
        // Titles are file names without .mp3 or folder, so b/noise.mp3 gives noise.
        String[] titles = {"a-tone", "noise", "c-square"};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(i, collection.getMusicById(i).getId());
            assertEquals(titles[i], collection.getMusicById(i).getTitle());
            // Row i carries music id i and the same title as its label.
            assertEquals(i, matrix.getRow(i).getId());
            assertEquals(titles[i], matrix.getLabel(i));
            // The first feature of every song must exceed 0.01.
            assertTrue(matrix.getRow(i).getValue(0) > 0.01);
            for (int j = 0; j < i; j++)
            {
                // No two songs may share a whole feature row.
                assertFalse(Arrays.equals(matrix.getRow(i).getValues(), matrix.getRow(j).getValues()));
            }
        }
        // the songs of one folder share a class
        assertEquals(matrix.getRow(0).getKlass(), matrix.getRow(2).getKlass(), 0);
        assertTrue(matrix.getRow(0).getKlass() != matrix.getRow(1).getKlass());
        // noise crosses zero more often than a 440 Hz tone, and its spectrum centres higher
        assertTrue(matrix.getRow(1).getValue(2) > matrix.getRow(0).getValue(2));
        assertTrue(matrix.getRow(1).getValue(4) > matrix.getRow(0).getValue(4));
    }
}
