/*
 * Holds three fixed integer constants for other code to reference by name.
 */
package app.ids;

// Android resource ids.
public final class ConstantIds 
{
    public static final int firstId = 2130968674;
    public static final int secondId = 2130969367;
    public static final int thirdId = 2130969639;
}
