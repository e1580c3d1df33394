package plsp.repositioning.music;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.AbstractMatrix;
import matrix.DenseMatrix;
import matrix.DenseVector;

import projection.model.ProjectionInstance;
import visualizationbasics.model.AbstractInstance;

/**
 * The sample view. A song dragged takes the control points mapped to it along.
 */
public class SeedsViewPanelMusic extends ViewPanelMusic
{
    public SeedsViewPanelMusic(MusicBrowser browser)
    {
        super(browser);
    }

    public void setMapping(HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> mapping)
    {
        this.mapping = mapping;
    }

    protected void moveInstance(ProjectionInstance instance, float dx, float dy)
    {
        // The song itself moves first.
        super.moveInstance(instance, dx, dy);
        // Without a mapping, or for an unmapped song, only the song moves.
        if ((mapping != null) && mapping.containsKey(instance))
        {
            for (ProjectionInstance controlpoint : mapping.get(instance))
            {
                // Moved through super, so a control point that is itself a key doesn't drag its
                // own mapping along.
                super.moveInstance(controlpoint, dx, dy);
            }
        }
    }

    /**
     * Every instance of the model, in model order, where it now lies: id, x and y.
     */
    public AbstractMatrix getRepositionedProjection()
    {
        AbstractMatrix projection = new DenseMatrix();
        for (AbstractInstance ai : getModel().getInstances())
        {
            ProjectionInstance instance = (ProjectionInstance) ai;
            // Rows follow model order, hidden control points included, and keep the instance id.
            // The class is always 0.
            projection.addRow(new DenseVector(new float[] {instance.getX(), instance.getY()}, instance.getId(), 0));
        }
        return projection;
    }

    private HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> mapping;
}
