// Stand-in for the Liquid look and feel, which no registry serves: Swing's Metal look and feel
// under that name, and the settings the program makes, which Metal does not use.
package com.birosoft.liquid;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class LiquidLookAndFeel extends MetalLookAndFeel
{
    public static void setStipples(boolean stipples)
    {
    }

    public static void setShowTableGrids(boolean show)
    {
    }

    public static void setToolbarFlattedButtons(boolean flatted)
    {
    }

    public static void setToolbarButtonsFocusable(boolean focusable)
    {
    }

    public static void setToolbarFlattedButtonsRollover(boolean rollover)
    {
    }
}
