// Stand-in for the distance library's Euclidean distance.
package distance.dissimilarity;

import matrix.AbstractVector;

public class Euclidean extends AbstractDissimilarity
{
    public float calculate(AbstractVector v1, AbstractVector v2)
    {
        float[] a = v1.getValues();
        float[] b = v2.getValues();
        double sum = 0;
        for (int i = 0; i < a.length; i++)
        {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return (float) Math.sqrt(sum);
    }
}
