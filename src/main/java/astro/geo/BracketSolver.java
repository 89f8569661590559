/*
 * Finds a root of the subclass's evaluate function by false position, starting from two points and
 * their values. solve() draws the secant through the current bounds, evaluates at its zero
 * crossing, and replaces the bound whose value shares the new value's sign, so starting values of
 * opposite sign keep bracketing the root. The bounds, values and candidate are fields that solve()
 * overwrites, so a later call resumes from the narrowed bracket.
 */
package astro.geo;

public abstract class BracketSolver {

	public Object owner;
	public double tolerance = 0;
	public int maxIterations=0;

	public double lowerBound,lowerValue,upperBound,upperValue,candidate,candidateValue;
	public double[] extraParams;

	// Needs 2 initial guesses to begin.
	// The extraParams are the parameters to the function to be evaluated.
	public BracketSolver(Object owner, double tolerance, int iter, double lowerBound, double lowerValue, double upperBound, double upperVal, Number... extraParams) {
		this.owner = owner;

		this.tolerance = tolerance;
		this.maxIterations = iter;
		this.lowerBound = lowerBound;
		this.lowerValue = lowerValue;
		this.upperBound = upperBound;
		this.upperValue = upperVal;

		if (extraParams.length>0) {
			this.extraParams = new double[extraParams.length];
			for (int loopParams=0; loopParams<this.extraParams.length; loopParams++) this.extraParams[loopParams] = extraParams[loopParams].doubleValue();
		}
	}

	public double solve( ) {
		int numberIterations = 0;
		do {
			numberIterations++;
			// The limit is checked before each evaluation, so at most maxIterations evaluations
			// run; if none is within tolerance, the last candidate is returned.
			if (numberIterations > maxIterations) break;

			// Example: bounds 0 and 2 with values -1 and 3 give 0 - 2 * (-1 / 4) = 0.5.
			candidate = lowerBound - (upperBound - lowerBound) * (lowerValue / (upperValue - lowerValue));
			candidateValue = evaluate( candidate );

			if (Math.abs(candidateValue) <= tolerance) return candidate;
			else {
				if (lowerValue < upperValue && candidateValue < 0 || lowerValue > upperValue && candidateValue > 0) {
					lowerBound = candidate;
					lowerValue = candidateValue;
				}
				else {
					upperBound = candidate;
					upperValue = candidateValue;
				}
			}
		} while (numberIterations<=maxIterations);

		return candidate;
	}

	// Function whose root is searched; defined by subclasses.
	public abstract double evaluate(double x);

}
