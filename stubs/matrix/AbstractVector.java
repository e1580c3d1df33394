// Stand-in for the matrix library's vector: a row of values with an id and a class (klass).
package matrix;

public abstract class AbstractVector
{
    public AbstractVector(float[] values, int id, float klass)
    {
        this.values = values;
        this.id = id;
        this.klass = klass;
    }

    public int getId()
    {
        return id;
    }

    public float getKlass()
    {
        return klass;
    }

    public float getValue(int index)
    {
        return values[index];
    }

    public void setValue(int index, float value)
    {
        values[index] = value;
    }

    public float[] getValues()
    {
        return values;
    }

    private float[] values;
    private int id;
    private float klass;
}
