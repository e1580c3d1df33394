// Stand-in for the visualization library's instance: a point of a model with an id.
package visualizationbasics.model;

public abstract class AbstractInstance
{
    public AbstractInstance(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    private int id;
}
