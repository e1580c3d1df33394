/*
 * Projects 20 rows lying on a line (x = 0 to 19), split into two clusters of ten. Rows 0 and 9 of
 * the first cluster are pinned at (0, 0) and (90, 10), and row 15 of the second at (500, 500). The
 * test checks that pinned rows keep their place and the rows between 0 and 9 fall in order between
 * them. It then checks that spread with factor 2 moves each cluster without changing distances
 * within it.
 */
package plsp.technique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import distance.dissimilarity.Euclidean;
import java.util.ArrayList;
import java.util.Arrays;
import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;
import org.junit.Test;

public class PLSPProjection2DTest
{
    @Test
    public void controlPointsKeepTheirPositionsAndTheRestLieAmongThem() throws Exception
    {
        // two clusters of rows along a line in the data
        AbstractMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 20; i++)
        {
            matrix.addRow(new DenseVector(new float[] {i, 0}, i, 0));
        }
        AbstractMatrix cpproj = new DenseMatrix();
        // Each control point row carries the id of the data row it pins.
        cpproj.addRow(new DenseVector(new float[] {0, 0}, 0, 0));
        cpproj.addRow(new DenseVector(new float[] {90, 10}, 9, 0));
        cpproj.addRow(new DenseVector(new float[] {500, 500}, 15, 0));
        ArrayList<ArrayList<Integer>> clusters = new ArrayList<ArrayList<Integer>>();
        clusters.add(new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)));
        clusters.add(new ArrayList<Integer>(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18, 19)));
        ArrayList<ArrayList<Integer>> cpoints = new ArrayList<ArrayList<Integer>>();
        cpoints.add(new ArrayList<Integer>(Arrays.asList(0, 9)));
        cpoints.add(new ArrayList<Integer>(Arrays.asList(15)));

        PLSPProjection2D plsp = new PLSPProjection2D();
        plsp.setClusters(clusters);
        plsp.setControlPoints(cpoints);
        plsp.setControlPointsProjection(cpproj);
        AbstractMatrix proj = plsp.project(matrix, new Euclidean());

        assertEquals(20, proj.getRowCount());
        assertEquals(90, proj.getRow(9).getValue(0), 1e-4);
        assertEquals(10, proj.getRow(9).getValue(1), 1e-4);
        assertEquals(500, proj.getRow(15).getValue(0), 1e-4);
        // With one control point, the second cluster's row 19 takes that point's y, within 1e-2.
        assertEquals(500, proj.getRow(19).getValue(1), 1e-2);
        for (int i = 1; i < 9; i++)
        {
            assertEquals(i, proj.getRow(i).getId());
            float x = proj.getRow(i).getValue(0);
            // x must be nondecreasing from row 0 to row 8, with 1e-3 slack, and stay below row 9's
            // 90.
            assertTrue(x > proj.getRow(i - 1).getValue(0) - 1e-3 && x < 90);
        }

        // spread moves each cluster as a whole away from the centre of all rows
        float center = 0;
        for (int i = 0; i < 20; i++)
        {
            // Mean x of all 20 rows, taken before spread.
            center += proj.getRow(i).getValue(0) / 20;
        }
        float before = proj.getRow(5).getValue(0) - proj.getRow(1).getValue(0);
        plsp.spread(proj, 2f);
        // The distance from row 1 to row 5 is unchanged, so the cluster was moved, not scaled.
        assertEquals(before, proj.getRow(5).getValue(0) - proj.getRow(1).getValue(0), 1e-3);
        // Row 15 moves by its cluster's offset from the centre: if center were 270, it would go
        // from 500 to 730.
        assertEquals(500 + (500 - center), proj.getRow(15).getValue(0), 1e-2);
    }
}
