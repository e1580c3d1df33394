// Stand-in for the matrix library's factory: a new empty matrix of the given class.
package matrix;

import java.io.IOException;

public class MatrixFactory
{
    public static AbstractMatrix getInstance(Class<? extends AbstractMatrix> type) throws IOException
    {
        try
        {
            return type.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IOException(ex);
        }
    }
}
