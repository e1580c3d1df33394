// Stand-in for the projection library's utilities: whether the replacements print their progress.
package projection.util;

public class ProjectionUtil
{
    public static void log(boolean info, boolean debug)
    {
        ProjectionUtil.info = info || debug;
    }

    public static void print(String message)
    {
        if (info)
            System.out.println(message);
    }

    private static boolean info = true;
}
