// Stand-in for the distance library's factory of dissimilarities.
package distance.dissimilarity;

public class DissimilarityFactory
{
    public enum DissimilarityType
    {
        EUCLIDEAN
    }

    public static AbstractDissimilarity getInstance(DissimilarityType type)
    {
        return new Euclidean();
    }
}
