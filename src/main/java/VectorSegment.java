/**
 * Holds three Fixed64 coordinate pairs (origin, vector and endpoint), which the constructors set
 * to zero and toString prints one per line. The static angleOf turns x1 and y1 into degrees from 0
 * up to 360 with Fixed64 arithmetic. stringHash hashes the text form of a Fixed64 value.
 */
public final class VectorSegment
{
    private static long angle90 = Fixed64.toFixed(90L);
    private static long angle180 = Fixed64.toFixed(180L);
    private static long angle270 = Fixed64.toFixed(270L);
    private static long angle360 = Fixed64.toFixed(360L);

    private long[] origin; // Fixed64 values
    private long[] vector;
    private long[] endpoint;

    // degrees per radian
    private static long degreesPerRadian = Fixed64.div(Fixed64.toFixed(180L),
					      Fixed64.PI);

    public VectorSegment()
    {
	this(0, 0, 0, 0);
    }
    private VectorSegment(int x0, int y0, int x1, int y1)
    {
	this.origin = new long[] {Fixed64.toFixed(0L), Fixed64.toFixed(0L)};
	this.endpoint = new long[] {Fixed64.toFixed(0L), Fixed64.toFixed(0L)};
	this.vector = new long[] {Fixed64.toFixed(0L), Fixed64.toFixed(0L)};
    }
    /**
     * Only x1 and y1 affect the result. If y1 is 0, a positive x1 gives 270 and any other x1 gives
     * 90. For example, x1 = 0 and y1 = 1 gives atan(0) = 0 degrees, minus 180 is -180, and
     * wrapping gives 180.
     */
    public static long angleOf(int x0, int y0, int x1, int y1)
    {
	// special case: zero y-component
	if (y1 == 0)
	{
	    if (x1 > 0)
		return angle270;
	    else
		return angle90;
	}
	long dy = Fixed64.toFixed(x1);
	long dx = Fixed64.toFixed(y1);
	long angle = Fixed64.atan(Fixed64.div(dy, dx));
	// dx holds y1, so a negative y1 moves the atan result into the opposite half-turn.
	if (dx < 0)
	    angle += Fixed64.PI;
	// radians to degrees, then shifted into the range 0..360
	// Subtracting 180 then wrapping a negative result keeps the value in 0 up to 360.
	angle = Fixed64.mul(angle, degreesPerRadian) - angle180;
	if (angle < 0)
	    angle += angle360;
	return angle;
    }

    public final String toString()
    {
	StringBuffer s = new StringBuffer();
	s.append("\n");
	s.append("Origin\t[" + Fixed64.toString(origin[0]) +
		 ", " + Fixed64.toString(origin[1]) +
		 "]\n");
	s.append("Vector\t[" + Fixed64.toString(vector[0]) +
		 ", " + Fixed64.toString(vector[1]) +
		 "]\n");
	s.append("Endpoint\t[" + Fixed64.toString(endpoint[0]) +
		 ", " + Fixed64.toString(endpoint[1]) +
		 "]");
	return s.toString();
    }

    /**
     * Values with the same Fixed64 text form get the same hash.
     */
    public static int stringHash(long f)
    {
	String s = Fixed64.toString(f);
	return ColorTable.hashString(s);
    }
}
