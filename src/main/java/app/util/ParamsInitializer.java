/*
 * Single-method contract whose implementers provide initParams, taking no arguments and returning
 * nothing.
 */
package app.util;

public interface ParamsInitializer {
    void initParams();
}
