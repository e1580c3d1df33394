// Stand-in for the matrix library's dense matrix.
package matrix;

public class DenseMatrix extends AbstractMatrix
{
}
