// Stand-in for the projection library's model: projected instances, their scalars, the selected
// scalar and the colour scale the views paint it with.
package projection.model;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import visualizationbasics.color.ColorScaleFactory;
import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.AbstractModel;

public class ProjectionModel extends AbstractModel
{
    public Scalar addScalar(String name)
    {
        Scalar scalar = new Scalar(name);
        scalars.add(scalar);
        return scalar;
    }

    public ArrayList<Scalar> getScalars()
    {
        return scalars;
    }

    public void setSelectedScalar(Scalar scalar)
    {
        selected = scalar;
    }

    public void changeColorScaleType(ColorScaleFactory.ColorScaleType type)
    {
        colorScaleType = type;
    }

    // The colour of an instance's value of the selected scalar.
    public Color getColor(ProjectionInstance instance)
    {
        return ColorScaleFactory.getColor(colorScaleType, selected == null ? 0 : instance.getScalarValue(selected));
    }

    // Scales the coordinates, keeping their proportions, into a box of that size with a margin.
    public void fitToSize(Dimension size)
    {
        float minx = Float.POSITIVE_INFINITY, miny = Float.POSITIVE_INFINITY;
        float maxx = Float.NEGATIVE_INFINITY, maxy = Float.NEGATIVE_INFINITY;
        for (AbstractInstance ins : getInstances())
        {
            ProjectionInstance pi = (ProjectionInstance) ins;
            minx = Math.min(minx, pi.getX());
            maxx = Math.max(maxx, pi.getX());
            miny = Math.min(miny, pi.getY());
            maxy = Math.max(maxy, pi.getY());
        }
        float margin = 20;
        float scale = Math.min((size.width - 2 * margin) / Math.max(maxx - minx, 1e-6f),
                               (size.height - 2 * margin) / Math.max(maxy - miny, 1e-6f));
        for (AbstractInstance ins : getInstances())
        {
            ProjectionInstance pi = (ProjectionInstance) ins;
            pi.setX(margin + (pi.getX() - minx) * scale);
            pi.setY(margin + (pi.getY() - miny) * scale);
        }
    }

    private ArrayList<Scalar> scalars = new ArrayList<Scalar>();
    private Scalar selected;
    private ColorScaleFactory.ColorScaleType colorScaleType = ColorScaleFactory.ColorScaleType.CATEGORY_SCALE;
}
