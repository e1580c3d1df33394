package plsp.repositioning;

import datamining.clustering.BKmeans;
import distance.dissimilarity.AbstractDissimilarity;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;

/**
 * Regroups the collection after the user repositioned the sample: the sample is grouped by where
 * it now lies, and every other row joins the group of its nearest sample row in the data.
 */
public class Redistribute
{
    /**
     * Row i of projection is where the user left matrix row sample.get(i).
     */
    public void execute(AbstractMatrix projection, ArrayList<Integer> sample, AbstractMatrix matrix,
                        AbstractDissimilarity diss, int nrclusters)
    {
        BKmeans kmeans = new BKmeans(nrclusters);
        // The groups hold row positions in projection, which are also positions in sample;
        // sample.get turns them into matrix rows.
        ArrayList<ArrayList<Integer>> groups = kmeans.execute(diss, projection);

        newClusters = new ArrayList<ArrayList<Integer>>();
        newControlPoints = new ArrayList<ArrayList<Integer>>();
        newControlPointsProjection = new DenseMatrix();
        int[] groupOf = new int[matrix.getRowCount()];
        // -1 marks a row outside the sample, and only those rows are handled by the second loop.
        Arrays.fill(groupOf, -1);
        for (int g = 0; g < groups.size(); g++)
        {
            ArrayList<Integer> controlpoints = new ArrayList<Integer>();
            for (int i : groups.get(g))
            {
                int row = sample.get(i);
                controlpoints.add(row);
                groupOf[row] = g;
                // Rows are added group by group, the order PLSPProjection2D reads them in. The
                // values are cloned, so later moves in projection leave these rows as they are.
                newControlPointsProjection.addRow(new DenseVector(projection.getRow(i).getValues().clone(),
                                                                  matrix.getRow(row).getId(), matrix.getRow(row).getKlass()));
            }
            newControlPoints.add(controlpoints);
            // This is a copy, so adding the other rows to the cluster leaves newControlPoints with
            // only the sample rows.
            newClusters.add(new ArrayList<Integer>(controlpoints));
        }

        for (int row = 0; row < matrix.getRowCount(); row++)
        {
            if (groupOf[row] >= 0)
                continue;
            // The distance is measured in the data, not the projection. On a tie the earlier
            // sample row is kept, since only a strictly smaller distance replaces it.
            int nearest = sample.get(0);
            float min = Float.POSITIVE_INFINITY;
            for (int s : sample)
            {
                float dist = diss.calculate(matrix.getRow(row), matrix.getRow(s));
                if (dist < min)
                {
                    min = dist;
                    nearest = s;
                }
            }
            newClusters.get(groupOf[nearest]).add(row);
        }
    }

    /**
     * Per group, its matrix rows; every row is in exactly one group.
     */
    public ArrayList<ArrayList<Integer>> getNewClusters()
    {
        return newClusters;
    }

    /**
     * Per group, its sample rows.
     */
    public ArrayList<ArrayList<Integer>> getNewControlPoints()
    {
        return newControlPoints;
    }

    /**
     * Where the user left each control point, group by group.
     */
    public AbstractMatrix getNewControlPointsProjection()
    {
        return newControlPointsProjection;
    }

    private ArrayList<ArrayList<Integer>> newClusters;
    private ArrayList<ArrayList<Integer>> newControlPoints;
    private AbstractMatrix newControlPointsProjection;
}
