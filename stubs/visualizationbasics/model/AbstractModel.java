// Stand-in for the visualization library's model: the instances, observed by the views.
package visualizationbasics.model;

import java.util.ArrayList;
import java.util.Observable;

public abstract class AbstractModel extends Observable
{
    public void addInstance(AbstractInstance instance)
    {
        instances.add(instance);
    }

    public ArrayList<AbstractInstance> getInstances()
    {
        return instances;
    }

    private ArrayList<AbstractInstance> instances = new ArrayList<AbstractInstance>();
}
