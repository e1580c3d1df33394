package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import datamining.clustering.BKmeans;
import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import distance.dissimilarity.DissimilarityFactory;
import distance.dissimilarity.Euclidean;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;
import org.junit.Test;
import projection.technique.idmap.IDMAPProjection;
import projection.technique.idmap.IDMAPProjectionComp;

public class ReplacementsTest
{
    // Three blobs far apart in four dimensions; row i is in blob i % 3.
    static AbstractMatrix blobs(int nrows)
    {
        Random random = new Random(1);
        AbstractMatrix matrix = new DenseMatrix();
        for (int i = 0; i < nrows; i++)
        {
            float[] values = new float[4];
            for (int j = 0; j < 4; j++)
            {
                values[j] = 10 * (i % 3 == j ? 1 : 0) + random.nextFloat();
            }
            matrix.addRow(new DenseVector(values, 100 + i, i % 3), "row" + i);
        }
        return matrix;
    }

    @Test
    public void bisectingKmeansPartitionsTheRowsAndItsMedoidsAreMembers()
    {
        AbstractMatrix matrix = blobs(30);
        BKmeans kmeans = new BKmeans(5);
        ArrayList<ArrayList<Integer>> clusters = kmeans.execute(new Euclidean(), matrix);
        int[] medoids = kmeans.getMedoids(matrix);
        assertEquals(5, clusters.size());
        HashSet<Integer> seen = new HashSet<Integer>();
        for (int c = 0; c < clusters.size(); c++)
        {
            assertTrue(clusters.get(c).contains(medoids[c]));
            for (int row : clusters.get(c))
            {
                assertTrue(seen.add(row));
                assertEquals(row % 3, clusters.get(c).get(0) % 3);
            }
        }
        assertEquals(30, seen.size());
        assertEquals(2, new BKmeans(5).execute(new Euclidean(), blobs(2)).size());
    }

    @Test
    public void idmapKeepsIdsAndPutsNearRowsNear() throws Exception
    {
        AbstractMatrix matrix = blobs(30);
        IDMAPProjectionComp idmap = new IDMAPProjectionComp();
        idmap.setDissimilarityType(DissimilarityFactory.DissimilarityType.EUCLIDEAN);
        idmap.setFractionDelta(8.0f);
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
        idmap.setNumberIterations(50);
        idmap.input(matrix);
        idmap.execute();
        AbstractMatrix proj = idmap.output();
        assertEquals(30, proj.getRowCount());
        Euclidean diss = new Euclidean();
        for (int i = 0; i < 30; i++)
        {
            assertEquals(100 + i, proj.getRow(i).getId());
            assertEquals(i % 3, proj.getRow(i).getKlass(), 0);
            // a blob-mate lies nearer in 2D than any row of another blob
            float mate = diss.calculate(proj.getRow(i), proj.getRow((i + 3) % 30));
            assertTrue(mate < diss.calculate(proj.getRow(i), proj.getRow((i + 1) % 30)));
            assertTrue(mate < diss.calculate(proj.getRow(i), proj.getRow((i + 2) % 30)));
        }
    }

    @Test
    public void normalisedColumnsLieBetweenZeroAndOne() throws Exception
    {
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(blobs(9));
        norm.execute();
        AbstractMatrix out = norm.output();
        for (int j = 0; j < 4; j++)
        {
            float min = 1;
            float max = 0;
            for (int i = 0; i < 9; i++)
            {
                min = Math.min(min, out.getRow(i).getValue(j));
                max = Math.max(max, out.getRow(i).getValue(j));
            }
            assertEquals(0, min, 1e-6);
            assertEquals(1, max, 1e-6);
        }
        assertEquals(105, out.getRow(5).getId());
        assertEquals("row5", out.getLabel(5));
    }
}
