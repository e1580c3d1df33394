// Stand-in for the matrix library's dense vector.
package matrix;

public class DenseVector extends AbstractVector
{
    public DenseVector(float[] values, int id, float klass)
    {
        super(values, id, klass);
    }
}
