// Stand-in for the data mining library's bisecting k-means: the largest cluster is split in two by
// k-means until there are nrclusters clusters or no cluster has two rows left.
package datamining.clustering;

import distance.dissimilarity.AbstractDissimilarity;
import java.util.ArrayList;
import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.DenseVector;

public class BKmeans
{
    public BKmeans(int nrclusters)
    {
        this.nrclusters = nrclusters;
    }

    public ArrayList<ArrayList<Integer>> execute(AbstractDissimilarity diss, AbstractMatrix matrix)
    {
        this.diss = diss;
        clusters = new ArrayList<ArrayList<Integer>>();
        ArrayList<Integer> all = new ArrayList<Integer>();
        for (int i = 0; i < matrix.getRowCount(); i++)
        {
            all.add(i);
        }
        if (!all.isEmpty())
            clusters.add(all);
        while (!clusters.isEmpty() && clusters.size() < nrclusters)
        {
            ArrayList<Integer> largest = clusters.get(0);
            for (ArrayList<Integer> cluster : clusters)
            {
                if (cluster.size() > largest.size())
                    largest = cluster;
            }
            if (largest.size() < 2)
                break;
            clusters.remove(largest);
            split(matrix, largest);
        }
        return clusters;
    }

    public ArrayList<ArrayList<Integer>> getClusters()
    {
        return clusters;
    }

    // Per cluster, the row of the member nearest to the cluster's centroid.
    public int[] getMedoids(AbstractMatrix matrix)
    {
        int[] medoids = new int[clusters.size()];
        for (int c = 0; c < clusters.size(); c++)
        {
            AbstractVector centroid = centroid(matrix, clusters.get(c));
            float min = Float.POSITIVE_INFINITY;
            for (int row : clusters.get(c))
            {
                float dist = diss.calculate(matrix.getRow(row), centroid);
                if (dist < min)
                {
                    min = dist;
                    medoids[c] = row;
                }
            }
        }
        return medoids;
    }

    private void split(AbstractMatrix matrix, ArrayList<Integer> cluster)
    {
        // k-means with two centres, starting from the member farthest from the centroid and the
        // member farthest from that one
        AbstractVector first = matrix.getRow(farthest(matrix, cluster, centroid(matrix, cluster)));
        AbstractVector second = matrix.getRow(farthest(matrix, cluster, first));
        ArrayList<Integer> left = null;
        ArrayList<Integer> right = null;
        for (int iteration = 0; iteration < 10; iteration++)
        {
            left = new ArrayList<Integer>();
            right = new ArrayList<Integer>();
            for (int row : cluster)
            {
                boolean nearfirst = diss.calculate(matrix.getRow(row), first) <= diss.calculate(matrix.getRow(row), second);
                (nearfirst ? left : right).add(row);
            }
            if (left.isEmpty() || right.isEmpty())
            {
                // all rows alike: halve the cluster
                left = new ArrayList<Integer>(cluster.subList(0, cluster.size() / 2));
                right = new ArrayList<Integer>(cluster.subList(cluster.size() / 2, cluster.size()));
                break;
            }
            first = centroid(matrix, left);
            second = centroid(matrix, right);
        }
        clusters.add(left);
        clusters.add(right);
    }

    private int farthest(AbstractMatrix matrix, ArrayList<Integer> cluster, AbstractVector from)
    {
        int far = cluster.get(0);
        float max = -1;
        for (int row : cluster)
        {
            float dist = diss.calculate(matrix.getRow(row), from);
            if (dist > max)
            {
                max = dist;
                far = row;
            }
        }
        return far;
    }

    private AbstractVector centroid(AbstractMatrix matrix, ArrayList<Integer> cluster)
    {
        float[] values = new float[matrix.getRow(cluster.get(0)).getValues().length];
        for (int row : cluster)
        {
            for (int i = 0; i < values.length; i++)
            {
                values[i] += matrix.getRow(row).getValue(i) / cluster.size();
            }
        }
        return new DenseVector(values, -1, 0);
    }

    private int nrclusters;
    private AbstractDissimilarity diss;
    private ArrayList<ArrayList<Integer>> clusters;
}
