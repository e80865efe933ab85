package tsx.calibration;

/**
 * A pair of axis positions X and Y with a direction, used for lens matching. The sanity limits are
 * in the same units as X and Y.
 */
public class LensMatchTweakPoint
{
	public static final int SANITY_MAX_DIFF_XY = 16000;
	public static final int SANITY_MIN_DIFF_AB = 32000;
	
	private boolean defined;
	private int x,y;
	private boolean forward;
	
	private String nameX = "X";
	private String nameY = "Y";
	
	public LensMatchTweakPoint()
	{
		x=0; y=0; forward=false; defined=false;
	}

	public void define(int x, int y, boolean forward)
	{
		this.x=x; this.y=y; this.forward=forward; this.defined=true;
	}
	
	public void undefine()
	{
		this.defined=false;
	}
		
	public boolean isForward()
	{
		return forward;
	}

	public boolean isDefined()
	{
		return defined;
	}

	/**
	 * Checks if X, Y are within sanity range.
	 * @return True if the point was defined and the difference of X and Y is less than SANITY_MAX_DIFF_XY.
	 */	
	public boolean isSane()
	{
		// Example: X 10000 and Y 25000 differ by 15000, which is below 16000, so the point is
		// sane.
		return ( isDefined() && (Math.abs(x-y)<SANITY_MAX_DIFF_XY) );
	}
	
	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
	
	public String getNameX()
	{
		return nameX;
	}
	
	public void setNameX(String nameX)
	{
		this.nameX = nameX;
	}

	public String getNameY()
	{
		return nameY;
	}

	public void setNameY(String nameY)
	{
		this.nameY = nameY;
	}

	String FWD = "(fwd)";
	String BKW = "(bkw)";
	
	/**
	 * Creates a string representation of the Tweak-Point.
	 */
	@Override
	public String toString()
	{
		if (defined)
		{
			return nameX+": "+x+" / "+nameY+": "+y+" "+(forward ? FWD : BKW);
		}
		else 
		{
			return "not defined";
		}
	}
	
	/**
	 * Parses the toString format, for example "X: 5 / Y: 7 (fwd)", which splits into 6 tokens.
	 * Anything else, including "not defined" or numbers that do not parse, leaves the point
	 * undefined; a name containing a space breaks the parse.
	 */
	public void fromString(String string)
	{		
		undefine();
		
		try
		{			
    		String split[] = string.split(" ");
    		   		
    		if (split.length==6)
    		{   		
        		nameX = split[0].replaceAll(":", "");
        		x = Integer.valueOf(split[1]);
        		nameY = split[3].replaceAll(":", "");
        		y = Integer.valueOf(split[4]);
        		// Any direction other than "(fwd)" is read as backward.
        		forward = split[5].equalsIgnoreCase(FWD);
        		defined = true;	
    		}
		}
		catch (NumberFormatException nfe)
		{
			
		}
	}
	
	/**
	 * Determins if two tweak points are valid(defined, X/Y moves in the same direction)
	 * @param pointA
	 * @param pointB
	 * @return
	 */
	public static boolean isTweakPairValid(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB)
	{
		// Doubles are used so the product cannot overflow. A positive product means X and Y change
		// in the same direction; an equal coordinate gives zero and makes the pair invalid.
		double dx = pointA.x - pointB.x;  
		double dy = pointA.y - pointB.y;		
		
		return ( pointA.isDefined() && pointB.isDefined() && dx*dy>0 ); 
	} 
	
	/**
	 * Determines if the Tweak-Points are sane.
	 * To be sane, two Tweak-Points need to have…
	 * a) similar X and Y values (less than SANITY_MAX_DIFF_XY)
	 * b) movement direction in positive/negative over both X=A, X=B and Y=A, Y=B respectively
	 * c) different values (at least SANITY_MIN_DIFF_AB) X=A/B and Y=A/B respectively
 	 * @return true if the TweakPoints provide sane data
	 */
	public static boolean isTweakPairSane(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB)
	{		
		if ( !isTweakPairValid(pointA, pointB) )
		{
			return false;
		}

		if (!pointA.isSane())
		{
			return false;
		}

		if (!pointB.isSane())
		{
			return false;
		}						

		// Example: X values 10000 and 45000 differ by 35000, which meets the minimum of 32000.
		if (Math.abs(pointA.x-pointB.x) < SANITY_MIN_DIFF_AB )
		{
			return false;
		}

		if (Math.abs(pointA.y-pointB.y) < SANITY_MIN_DIFF_AB )
		{
			return false;
		}
		
		return true;
	}
	
}
