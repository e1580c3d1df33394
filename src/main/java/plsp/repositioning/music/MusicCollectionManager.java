/*
 * Turns a folder of MP3 files into two files, a list of song paths and a features matrix, and
 * reads both back. importCollection writes one absolute path per line, loadCollection numbers the
 * songs from 0 in line order, and createFeaturesMatrix then decodes every song and saves one
 * six-value row per song, which loadFeaturesMatrix reloads. Each song is decoded frame by frame,
 * each frame is reduced to three measures, and the song keeps their mean and standard deviation.
 * Both file names are relative, so every call must run from the same working folder.
 */
package plsp.repositioning.music;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Stream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;

/**
 * Imports a folder of MP3 songs as the collection and builds its features matrix, both kept in
 * files in the working folder.
 */
public class MusicCollectionManager
{
    /**
     * Relative names, resolved against the working folder each time a file is opened.
     */
    public static final String COLLECTION_FILE = "music.collection";
    public static final String FEATURES_FILE = "music.features";
    /**
     * Number of samples passed to the FFT; it must be a power of two for the radix-2 transform.
     */
    private static final int FFT_SIZE = 512;

    /**
     * Saves every *.mp3 file under dir, in path order, as the collection.
     */
    public static void importCollection(String dir) throws IOException
    {
        // Files.walk visits dir and every subfolder below it. The writer is created only after
        // walk succeeds, so a missing dir throws before the old collection file is overwritten.
        // Both resources close on exit, even when an exception is thrown.
        try (Stream<Path> paths = Files.walk(Paths.get(dir));
             PrintWriter out = new PrintWriter(COLLECTION_FILE))
        {
            // sorted() orders by Path comparison, so the ids loadCollection hands out follow path
            // order rather than walk order.
            Iterator<Path> it = paths.filter(p -> p.toString().toLowerCase().endsWith(".mp3")).sorted().iterator();
            while (it.hasNext())
            {
                // Absolute paths keep each song resolvable however the working folder is later
                // set.
                out.println(it.next().toAbsolutePath());
            }
        }
    }

    /**
     * Reads the saved collection; the ids follow the order of the file. Throws
     * FileNotFoundException when no collection was saved.
     */
    public static MusicCollection loadCollection() throws IOException
    {
        MusicCollection collection = new MusicCollection();
        try (BufferedReader in = new BufferedReader(new FileReader(COLLECTION_FILE)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                // The id is the number of songs read so far, so ids run 0, 1, 2 and equal list
                // positions, which getMusicById depends on.
                collection.addMusic(new Music(collection.getMusics().size(), new File(line)));
            }
        }
        return collection;
    }

    /**
     * Saves one row per song: id = song id, klass = index of the song's folder, label = title, and
     * the mean and standard deviation over the frames of RMS energy, zero-crossing rate and
     * spectral centroid.
     */
    public static void createFeaturesMatrix(MusicCollection collection) throws IOException
    {
        AbstractMatrix matrix = new DenseMatrix();
        // Parent folders in order of first appearance; a song's klass is its folder's index. For
        // example, songs in A, A, B, A get klass 0, 0, 1, 0.
        ArrayList<String> folders = new ArrayList<String>();
        for (Music music : collection.getMusics())
        {
            String folder = music.getFile().getParent();
            if (!folders.contains(folder))
                folders.add(folder);
            // Rows follow collection order, so row i holds the song with id i.
            matrix.addRow(new DenseVector(extractFeatures(music.getFile()), music.getId(), folders.indexOf(folder)), music.getTitle());
        }
        matrix.save(FEATURES_FILE);
    }

    public static AbstractMatrix loadFeaturesMatrix() throws IOException
    {
        AbstractMatrix matrix = new DenseMatrix();
        matrix.load(FEATURES_FILE);
        return matrix;
    }

    private static float[] extractFeatures(File file) throws IOException
    {
        ArrayList<float[]> frames = new ArrayList<float[]>();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
        {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            Header header;
            // readFrame returns null at the end of the stream, and closeFrame must end each frame
            // before the next one is read.
            while ((header = bitstream.readFrame()) != null)
            {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                // Each frame is reduced to its three measures right away, so the decoded samples
                // are not kept.
                frames.add(frameFeatures(output));
                bitstream.closeFrame();
            }
        }
        catch (JavaLayerException ex)
        {
            // A decoding error names the file and propagates out of createFeaturesMatrix, so one
            // bad song stops the run before anything is saved.
            throw new IOException(file + ": " + ex.getMessage(), ex);
        }

        // Layout: mean and standard deviation of RMS energy, then of zero-crossing rate, then of
        // spectral centroid.
        float[] features = new float[6];
        for (int f = 0; f < 3; f++)
        {
            double sum = 0;
            double squares = 0;
            for (float[] frame : frames)
            {
                sum += frame[f];
                squares += frame[f] * frame[f];
            }
            // A song with no frames gets n = 1 over sums of 0, so all six features are 0 rather
            // than NaN.
            int n = Math.max(frames.size(), 1);
            features[2 * f] = (float) (sum / n);
            // The variance is E[x²] − E[x]², clamped at 0 because rounding can push it slightly
            // negative. For example, frames of 1 and 3 give mean 2, E[x²] = 5, variance 1 and
            // deviation 1.
            features[2 * f + 1] = (float) Math.sqrt(Math.max(squares / n - (sum / n) * (sum / n), 0));
        }
        return features;
    }

    // RMS energy, zero-crossing rate and spectral centroid (Hz) of one decoded frame, channels mixed.
    private static float[] frameFeatures(SampleBuffer output)
    {
        int channels = output.getChannelCount();
        // The buffer interleaves channels, so n counts samples per channel.
        int n = output.getBufferLength() / channels;
        double[] re = new double[FFT_SIZE];
        double[] im = new double[FFT_SIZE];
        double energy = 0;
        int crossings = 0;
        double previous = 0;
        for (int i = 0; i < n; i++)
        {
            double sample = 0;
            for (int c = 0; c < channels; c++)
            {
                sample += output.getBuffer()[i * channels + c];
            }
            // Summing the channels and dividing by channels × 32768 averages them and scales
            // 16-bit values into [-1, 1).
            sample /= channels * 32768.0;
            energy += sample * sample;
            // A crossing is a sign change between consecutive samples, with 0 counted as positive.
            if (i > 0 && (sample >= 0) != (previous >= 0))
                crossings++;
            previous = sample;
            // Only the first FFT_SIZE samples reach the FFT; a shorter frame leaves the rest at
            // zero.
            if (i < FFT_SIZE)
                re[i] = sample;
        }
        fft(re, im);
        double weighted = 0;
        double total = 0;
        // Only bins below FFT_SIZE / 2, up to half the sample rate, are used. Bin k stands for k ×
        // rate / FFT_SIZE Hz; for example, k = 10 at 44100 Hz is about 861 Hz.
        for (int k = 0; k < FFT_SIZE / 2; k++)
        {
            double magnitude = Math.hypot(re[k], im[k]);
            weighted += magnitude * k * output.getSampleFrequency() / FFT_SIZE;
            total += magnitude;
        }
        // RMS and crossing rate are averaged over the frame's samples; a silent spectrum has total
        // 0 and gets centroid 0.
        return new float[] {(float) Math.sqrt(energy / Math.max(n, 1)), (float) crossings / Math.max(n, 1),
                            total > 0 ? (float) (weighted / total) : 0};
    }

    // In-place radix-2 fast Fourier transform.
    private static void fft(double[] re, double[] im)
    {
        // n must be a power of two, and re and im must have the same length.
        int n = re.length;
        // Bit-reversal permutation: j follows i with its bits reversed, advanced by carrying from
        // the top bit down. For n = 8, i = 1 gives j = 4 and i = 3 gives j = 6.
        for (int i = 1, j = 0; i < n; i++)
        {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1)
            {
                j ^= bit;
            }
            j ^= bit;
            // Swapping only when i < j exchanges each pair once rather than twice.
            if (i < j)
            {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        // Butterfly stages of doubling length; each twiddle e^(−2πik/len) is computed once per k
        // and reused across every block of the stage.
        for (int len = 2; len <= n; len <<= 1)
        {
            for (int k = 0; k < len / 2; k++)
            {
                double wr = Math.cos(-2 * Math.PI * k / len);
                double wi = Math.sin(-2 * Math.PI * k / len);
                for (int i = 0; i < n; i += len)
                {
                    int a = i + k;
                    int b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }
}
