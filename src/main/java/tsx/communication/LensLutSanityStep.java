/*
 * Checks a lookup table for corruption by requiring every pair of neighbouring entries to differ
 * by at most maxDistance. On failure it throws a SanityCheckFailedException carrying the
 * configured level.
 */
package tsx.communication;

import com.j3d.comm.exceptions.SanityCheckFailedException;
import com.j3d.generics.utils.Utils;

import java.util.logging.Level;

public class LensLutSanityStep extends AbstractSpcLoadStep
{
   private Level level;
   private int[] lut;
   private byte[] byteLut;
   private int maxDistance;

   public LensLutSanityStep(String name, int[] lut, int maxDistance, Level level)
   {
      super(name);
      this.level = level;
      this.lut = lut;
      this.maxDistance = maxDistance;
   }

   public LensLutSanityStep(String name, byte[] lut, int maxDistance, Level level)
   {
      super(name);
      this.level = level;
      byteLut = lut;
      this.maxDistance = maxDistance;
   }

   @Override
   public void perform() throws Exception
   {
      if(null == lut && byteLut == null)
      {
         throw new SanityCheckFailedException(level, "No lut for sanity check!");
      }
      
      // A byte table is converted on every run and the result is stored in lut.
      if(byteLut != null)
      {
         lut = Utils.convertToIntArray(byteLut);
      }
      
      // Example: with maxDistance 10, entries 100, 108, 121 fail on the second pair, whose
      // distance is 13; a table with zero or one entry always passes.
      for(int i = 0; i < lut.length - 1; i++)
      {
         int dist = Math.abs(lut[i] - lut[i + 1]);

         if(dist > maxDistance)
         {
            throw new SanityCheckFailedException(level, "LUT sanity check failed," +
               " high likelyhood of corrupt data");
         }
      }
   }
}
