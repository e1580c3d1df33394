// Stand-in for the projection library's instance: a point at (x, y) with a value per scalar.
package projection.model;

import java.util.HashMap;
import visualizationbasics.model.AbstractInstance;

public class ProjectionInstance extends AbstractInstance
{
    public ProjectionInstance(int id, float x, float y)
    {
        super(id);
        this.x = x;
        this.y = y;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public void setScalarValue(Scalar scalar, float value)
    {
        scalars.put(scalar, value);
        scalar.store(value);
    }

    public float getScalarValue(Scalar scalar)
    {
        Float value = scalars.get(scalar);
        return value == null ? 0 : value;
    }

    private float x;
    private float y;
    private HashMap<Scalar, Float> scalars = new HashMap<Scalar, Float>();
}
