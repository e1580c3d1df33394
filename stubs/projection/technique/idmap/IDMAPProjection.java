// Stand-in for the projection library's IDMAP technique: FastMap to 2D, then rounds of the force
// scheme, each moving a point by its distance error divided by fractionDelta.
package projection.technique.idmap;

import distance.dissimilarity.AbstractDissimilarity;
import java.io.IOException;
import matrix.AbstractMatrix;
import matrix.DenseVector;
import matrix.MatrixFactory;
import projection.util.ProjectionUtil;

public class IDMAPProjection
{
    public enum InitializationType
    {
        FASTMAP
    }

    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss, int iterations, float fractionDelta)
                          throws IOException
    {
        int n = matrix.getRowCount();
        float[][] dist = new float[n][n];
        for (int i = 0; i < n; i++)
        {
            for (int j = 0; j < i; j++)
            {
                dist[i][j] = dist[j][i] = diss.calculate(matrix.getRow(i), matrix.getRow(j));
            }
        }
        float[][] proj = new float[n][2];
        fastmap(dist, proj, 0);
        fastmap(dist, proj, 1);
        for (int iteration = 0; iteration < iterations; iteration++)
        {
            for (int i = 0; i < n; i++)
            {
                for (int j = 0; j < n; j++)
                {
                    if (j == i)
                        continue;
                    float vx = proj[j][0] - proj[i][0];
                    float vy = proj[j][1] - proj[i][1];
                    float d2 = Math.max((float) Math.sqrt(vx * vx + vy * vy), 1e-4f);
                    float delta = (dist[i][j] - d2) / fractionDelta;
                    proj[j][0] += delta * vx / d2;
                    proj[j][1] += delta * vy / d2;
                }
            }
        }
        ProjectionUtil.print("IDMAP: " + n + " rows projected");
        AbstractMatrix result = MatrixFactory.getInstance(matrix.getClass());
        for (int i = 0; i < n; i++)
        {
            result.addRow(new DenseVector(proj[i], matrix.getRow(i).getId(), matrix.getRow(i).getKlass()), matrix.getLabel(i));
        }
        return result;
    }

    // One FastMap axis: the pivots are two rows far apart in the distances left by earlier axes.
    private void fastmap(float[][] dist, float[][] proj, int axis)
    {
        int a = farthest(dist, proj, axis, 0);
        int b = farthest(dist, proj, axis, a);
        float dab = residual(dist, proj, axis, a, b);
        for (int i = 0; i < dist.length; i++)
        {
            float dai = residual(dist, proj, axis, a, i);
            float dbi = residual(dist, proj, axis, b, i);
            proj[i][axis] = dab > 0 ? (dai * dai + dab * dab - dbi * dbi) / (2 * dab) : 0;
        }
    }

    private int farthest(float[][] dist, float[][] proj, int axis, int from)
    {
        int far = from;
        for (int i = 0; i < dist.length; i++)
        {
            if (residual(dist, proj, axis, from, i) > residual(dist, proj, axis, from, far))
                far = i;
        }
        return far;
    }

    private float residual(float[][] dist, float[][] proj, int axis, int i, int j)
    {
        float d2 = dist[i][j] * dist[i][j];
        for (int k = 0; k < axis; k++)
        {
            d2 -= (proj[i][k] - proj[j][k]) * (proj[i][k] - proj[j][k]);
        }
        return (float) Math.sqrt(Math.max(d2, 0));
    }
}
