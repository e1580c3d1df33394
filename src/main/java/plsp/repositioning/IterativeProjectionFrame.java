package plsp.repositioning;

/**
 * The iterative projection window. The music browser logs under its name.
 */
public class IterativeProjectionFrame
{
}
