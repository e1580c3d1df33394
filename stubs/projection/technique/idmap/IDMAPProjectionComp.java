// Stand-in for the projection library's IDMAP component: the settings, then one projected row
// (x, y) per input row, same id and class.
package projection.technique.idmap;

import distance.dissimilarity.DissimilarityFactory;
import java.io.IOException;
import matrix.AbstractMatrix;

public class IDMAPProjectionComp
{
    public void setDissimilarityType(DissimilarityFactory.DissimilarityType type)
    {
        this.type = type;
    }

    public void setFractionDelta(float fractionDelta)
    {
        this.fractionDelta = fractionDelta;
    }

    public void setInitialization(IDMAPProjection.InitializationType initialization)
    {
        this.initialization = initialization;
    }

    public void setNumberIterations(int iterations)
    {
        this.iterations = iterations;
    }

    public void input(AbstractMatrix input)
    {
        this.input = input;
    }

    public void execute() throws IOException
    {
        output = new IDMAPProjection().project(input, DissimilarityFactory.getInstance(type), iterations, fractionDelta);
    }

    public AbstractMatrix output()
    {
        return output;
    }

    private DissimilarityFactory.DissimilarityType type;
    private float fractionDelta;
    private IDMAPProjection.InitializationType initialization;
    private int iterations;
    private AbstractMatrix input;
    private AbstractMatrix output;
}
