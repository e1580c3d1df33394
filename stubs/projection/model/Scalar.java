// Stand-in for the projection library's scalar: a named value of each instance and its range.
package projection.model;

public class Scalar
{
    public Scalar(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void store(float value)
    {
        min = Math.min(min, value);
        max = Math.max(max, value);
    }

    public float getMin()
    {
        return min;
    }

    public float getMax()
    {
        return max;
    }

    private String name;
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;
}
