/*
 * Base for a named load step: subclasses implement perform, and callers may ask shouldPerform,
 * which returns true unless overridden.
 */
package tsx.communication;

public abstract class AbstractSpcLoadStep
{
   private String name;

   private AbstractSpcLoadStep()
   {
   }

   public AbstractSpcLoadStep(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public abstract void perform() throws Exception;

   public boolean shouldPerform()
   {
      return true;
   }
}
