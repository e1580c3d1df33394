// Stand-in for the visualization library's colour scales: the category scale gives each category
// (a whole number) a hue of its own.
package visualizationbasics.color;

import java.awt.Color;

public class ColorScaleFactory
{
    public enum ColorScaleType
    {
        CATEGORY_SCALE
    }

    public static Color getColor(ColorScaleType type, float category)
    {
        float hue = (float) ((Math.round(category) * 0.618034) % 1.0);
        return Color.getHSBColor(hue, 0.85f, 0.85f);
    }
}
