/*
 * Receives one untyped result when some loading finishes.
 */
package app.callback2;

public interface LoadingOverListener {
	void loadingOver(Object result);
}
