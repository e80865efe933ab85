/*
 * Declares an empty public class with no fields or methods.
 */
package basicComponents.tooltip;

public class JTooltipImplementations
{
}
