/*
 * Places every row of a data matrix in 2D, one cluster at a time. Callers set the clusters, each
 * cluster's control points and those points' positions, all in matching order, before calling
 * project. For each cluster, project finds every member's nearest neighbours in the data, then
 * solves a sparse least-squares system separately for x and y with the control points held in
 * place. The results are written out in matrix order. spread can then push whole clusters apart
 * around their common centroid, using the same clusters.
 */
package plsp.technique;

import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import matrix.AbstractMatrix;
import matrix.DenseVector;
import matrix.MatrixFactory;

/**
 * Piecewise least-squares projection: in each cluster, every row lies at the mean of its nearest
 * neighbours in the cluster, while the control points keep their given positions.
 */
public class PLSPProjection2D
{
    /**
     * Neighbours per member; smaller clusters use all their other members.
     */
    private static final int NEIGHBOURS = 8;

    public void setClusters(ArrayList<ArrayList<Integer>> clusters)
    {
        this.clusters = clusters;
    }

    public void setControlPoints(ArrayList<ArrayList<Integer>> controlPoints)
    {
        this.controlPoints = controlPoints;
    }

    /**
     * One row per control point, cluster by cluster.
     */
    public void setControlPointsProjection(AbstractMatrix controlPointsProjection)
    {
        this.controlPointsProjection = controlPointsProjection;
    }

    /**
     * One row (x, y) per matrix row, in matrix order.
     */
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException
    {
        float[][] positions = new float[matrix.getRowCount()][2];
        // next steps through controlPointsProjection in cluster order and control-point order, so
        // its rows must come in that same order.
        int next = 0;
        for (int c = 0; c < clusters.size(); c++)
        {
            ArrayList<Integer> cluster = clusters.get(c);
            boolean[] fixed = new boolean[cluster.size()];
            double[][] x = new double[2][cluster.size()];
            for (int row : controlPoints.get(c))
            {
                // Each control point must belong to its cluster; otherwise indexOf returns -1 and
                // the array access throws.
                int i = cluster.indexOf(row);
                fixed[i] = true;
                x[0][i] = controlPointsProjection.getRow(next).getValue(0);
                x[1][i] = controlPointsProjection.getRow(next++).getValue(1);
            }
            // Neighbours depend only on the data, so they are found once and used for both axes.
            int[][] neighbours = neighbours(matrix, diss, cluster);
            for (int d = 0; d < 2; d++)
            {
                solve(neighbours, fixed, x[d]);
                for (int i = 0; i < cluster.size(); i++)
                {
                    positions[cluster.get(i)][d] = (float) x[d][i];
                }
            }
        }

        // The result uses the input's matrix class, and each row keeps the input row's id, klass
        // and label; a row in no cluster stays at (0, 0).
        AbstractMatrix projection = MatrixFactory.getInstance(matrix.getClass());
        for (int row = 0; row < matrix.getRowCount(); row++)
        {
            projection.addRow(new DenseVector(positions[row], matrix.getRow(row).getId(), matrix.getRow(row).getKlass()),
                              matrix.getLabel(row));
        }
        return projection;
    }

    /**
     * Moves each cluster as a whole, so that its centroid lies factor times as far from the
     * centroid of all rows.
     */
    public void spread(AbstractMatrix projection, float factor)
    {
        ArrayList<Integer> all = new ArrayList<Integer>();
        for (int row = 0; row < projection.getRowCount(); row++)
        {
            all.add(row);
        }
        // The overall centre is computed once, before any cluster moves, so earlier moves don't
        // change later shifts.
        float[] center = centroid(projection, all);
        for (ArrayList<Integer> cluster : clusters)
        {
            float[] centroid = centroid(projection, cluster);
            for (int row : cluster)
            {
                for (int d = 0; d < 2; d++)
                {
                    // Each member shifts by (factor − 1) × (cluster centroid − centre). With
                    // factor 2, a centroid at (3, 0) and the centre at (1, 0), every member moves
                    // by (2, 0), putting the centroid at (5, 0), twice as far from the centre.
                    projection.getRow(row).setValue(d, projection.getRow(row).getValue(d) + (factor - 1) * (centroid[d] - center[d]));
                }
            }
        }
    }

    private float[] centroid(AbstractMatrix projection, ArrayList<Integer> rows)
    {
        float[] centroid = new float[2];
        for (int row : rows)
        {
            for (int d = 0; d < 2; d++)
            {
                // Dividing each term by the count sums to the mean; an empty list leaves (0, 0).
                centroid[d] += projection.getRow(row).getValue(d) / rows.size();
            }
        }
        return centroid;
    }

    // The nearest neighbours of each member of the cluster, as positions in the cluster.
    private int[][] neighbours(AbstractMatrix matrix, AbstractDissimilarity diss, ArrayList<Integer> cluster)
    {
        int size = cluster.size();
        // Capping at size − 1 keeps neighbours among the other members, so a one-member cluster
        // gets none.
        int[][] neighbours = new int[size][Math.min(NEIGHBOURS, size - 1)];
        for (int i = 0; i < size; i++)
        {
            final float[] dist = new float[size];
            Integer[] order = new Integer[size];
            for (int j = 0; j < size; j++)
            {
                // Giving itself infinity sorts a member last, so it is never its own neighbour.
                dist[j] = (j == i) ? Float.POSITIVE_INFINITY : diss.calculate(matrix.getRow(cluster.get(i)), matrix.getRow(cluster.get(j)));
                order[j] = j;
            }
            // Indices sorted by distance; ties keep index order, because object sorting is stable.
            Arrays.sort(order, (a, b) -> Float.compare(dist[a], dist[b]));
            for (int j = 0; j < neighbours[i].length; j++)
            {
                neighbours[i][j] = order[j];
            }
        }
        return neighbours;
    }

    // Least squares of "each member at the mean of its neighbours" over the free members, the
    // fixed ones kept: conjugate gradient on the normal equations, from the fixed members' mean.
    private void solve(int[][] neighbours, boolean[] fixed, double[] x)
    {
        double start = 0;
        int nrfixed = 0;
        for (int i = 0; i < x.length; i++)
        {
            start += fixed[i] ? x[i] : 0;
            nrfixed += fixed[i] ? 1 : 0;
        }
        for (int i = 0; i < x.length; i++)
        {
            // Free members start at the mean of the fixed ones; with none fixed, start stays 0 and
            // the divisor 1 leaves them at 0.
            x[i] = fixed[i] ? x[i] : start / Math.max(nrfixed, 1);
        }
        // r = −L x is the residual of L x = 0 at the starting point.
        double[] r = laplacian(neighbours, x, false);
        for (int i = 0; i < r.length; i++)
        {
            r[i] = -r[i];
        }
        // s = Lᵀ r with fixed entries zeroed is the descent direction of ‖L x‖², restricted to
        // free members.
        double[] s = free(laplacian(neighbours, r, true), fixed);
        double[] p = s.clone();
        double gamma = dot(s, s);
        // Stops after 2n + 20 steps, or once the masked gradient's squared norm falls below 1e-12.
        for (int iteration = 0; iteration < 2 * x.length + 20 && gamma > 1e-12; iteration++)
        {
            double[] q = laplacian(neighbours, p, false);
            // Step length that minimises ‖r‖ along p, since r changes by −alpha q.
            double alpha = gamma / dot(q, q);
            for (int i = 0; i < x.length; i++)
            {
                x[i] += alpha * p[i];
                r[i] -= alpha * q[i];
            }
            s = free(laplacian(neighbours, r, true), fixed);
            double next = dot(s, s);
            for (int i = 0; i < x.length; i++)
            {
                // Conjugate-gradient update: the new masked gradient plus next/gamma times the old
                // direction. p stays zero at fixed entries, so fixed values never move.
                p[i] = s[i] + next / gamma * p[i];
            }
            gamma = next;
        }
    }

    // (L v)_i = v_i - the mean of v over the neighbours of i; or the transpose of L applied to v.
    private double[] laplacian(int[][] neighbours, double[] v, boolean transpose)
    {
        // Starting from v supplies the identity term, and each neighbour subtracts its 1/k share.
        // The transpose scatters member i's share to its neighbours instead of gathering from
        // them. For example, v_i = 5 with neighbours 4 and 6 gives 5 − 2 − 3 = 0.
        double[] out = v.clone();
        for (int i = 0; i < v.length; i++)
        {
            for (int j : neighbours[i])
            {
                if (transpose)
                    out[j] -= v[i] / neighbours[i].length;
                else
                    out[i] -= v[j] / neighbours[i].length;
            }
        }
        return out;
    }

    /**
     * Zeroes the fixed entries in place and returns the same array.
     */
    private double[] free(double[] v, boolean[] fixed)
    {
        for (int i = 0; i < v.length; i++)
        {
            v[i] = fixed[i] ? 0 : v[i];
        }
        return v;
    }

    private double dot(double[] a, double[] b)
    {
        double sum = 0;
        for (int i = 0; i < a.length; i++)
        {
            sum += a[i] * b[i];
        }
        return sum;
    }

    private ArrayList<ArrayList<Integer>> clusters;
    private ArrayList<ArrayList<Integer>> controlPoints;
    private AbstractMatrix controlPointsProjection;
}
