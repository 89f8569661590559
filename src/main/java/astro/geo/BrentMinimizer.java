package astro.geo;

/**
 * The state of Brent's minimization over a bracket lower < middle < upper (or upper < middle <
 * lower); the caller runs the iterations and reads the function through valueAt.
 */
public abstract class BrentMinimizer {

	public Object owner;
	public double lower, middle, upper;
	public double x, fx;
	public int iterations, maxIterations;
	public double relativeTolerance;
	public double absoluteTolerance = 1e-12;
	public double[] params;

	/**
	 * lower and upper may come in either order; middle is expected to lie between them.
	 */
	public BrentMinimizer(Object owner, double relativeTolerance, int maxIterations, double lower, double middle, double upper, Number... params) {
		this.owner = owner;
		this.relativeTolerance = relativeTolerance;
		this.maxIterations = maxIterations;
		this.lower = lower;
		this.middle = middle;
		this.upper = upper;
		this.params = new double[params.length];
		// Parameters are converted to double once, so valueAt reads them without unboxing.
		for (int loopParams = 0; loopParams < params.length; loopParams++) this.params[loopParams] = params[loopParams].doubleValue();
	}

	// Function whose minimum is searched; defined by subclasses.
	public abstract double valueAt(double x);
}
