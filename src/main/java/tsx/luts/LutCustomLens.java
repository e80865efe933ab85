/*
 * Empty public class with no fields, constructors or methods.
 */
package tsx.luts;

public class LutCustomLens {
}
