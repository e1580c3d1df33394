// Stand-in for the distance library's dissimilarity between two vectors.
package distance.dissimilarity;

import matrix.AbstractVector;

public abstract class AbstractDissimilarity
{
    public abstract float calculate(AbstractVector v1, AbstractVector v2);
}
