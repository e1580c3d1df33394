// Stand-in for the data mining library's normalization factory: only the kind of normalization.
package datamining.normalization;

public class NormalizationFactory
{
    public enum NormalizationType
    {
        NORMALIZE_COLUMNS
    }
}
