/*
 * Flash area kinds, each carrying the letter that the SPC5000 steps splice into their command
 * strings.
 */
package tsx.communication;

public enum FlashTypeEnum
{
   FLASH("F"),
   CONFIG("C"),
   REG("R");

   private String prefix;

   FlashTypeEnum(String prefix)
   {
      this.prefix = prefix;
   }

   public String getPrefix()
   {
      return prefix;
   }
}
