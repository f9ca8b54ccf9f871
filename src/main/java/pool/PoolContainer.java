package pool;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.b_2;

/**
 * Container for the object pools used by the constraint solver.
 */
public class PoolContainer {
    /**
     * Each pool holds at most 256 objects, and tempVariables has 32 slots.
     */
    public Pool<b_2> rowPool = new SimplePool<>(256);
    public Pool<b_2> unusedRowPool = new SimplePool<>(256);

    public Pool<SolverVariable> variablePool = new SimplePool<>(256);
    public SolverVariable[] tempVariables = new SolverVariable[32];

}
