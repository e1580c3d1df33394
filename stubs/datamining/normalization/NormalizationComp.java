// Stand-in for the data mining library's normalization component: a new matrix whose every column
// is scaled to [0,1], ids, classes and labels kept.
package datamining.normalization;

import java.io.IOException;
import matrix.AbstractMatrix;
import matrix.DenseVector;
import matrix.MatrixFactory;

public class NormalizationComp
{
    public void setNormalizationType(NormalizationFactory.NormalizationType type)
    {
        // The type is stored but never read, so this stub always scales each column to [0,1],
        // unlike the library, where the chosen type selects the normalization.
        this.type = type;
    }

    public void input(AbstractMatrix input)
    {
        this.input = input;
    }

    public void execute() throws IOException
    {
        output = MatrixFactory.getInstance(input.getClass());
        int nrows = input.getRowCount();
        int ncols = nrows > 0 ? input.getRow(0).getValues().length : 0;
        float[] min = new float[ncols];
        float[] max = new float[ncols];
        for (int j = 0; j < ncols; j++)
        {
            min[j] = Float.POSITIVE_INFINITY;
            max[j] = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < nrows; i++)
            {
                min[j] = Math.min(min[j], input.getRow(i).getValue(j));
                max[j] = Math.max(max[j], input.getRow(i).getValue(j));
            }
        }
        for (int i = 0; i < nrows; i++)
        {
            float[] values = new float[ncols];
            for (int j = 0; j < ncols; j++)
            {
                values[j] = max[j] > min[j] ? (input.getRow(i).getValue(j) - min[j]) / (max[j] - min[j]) : 0;
            }
            output.addRow(new DenseVector(values, input.getRow(i).getId(), input.getRow(i).getKlass()), input.getLabel(i));
        }
    }

    public AbstractMatrix output()
    {
        return output;
    }

    private NormalizationFactory.NormalizationType type;
    private AbstractMatrix input;
    private AbstractMatrix output;
}
