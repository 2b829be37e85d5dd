/*
 * Single-method contract for deferred work taking no arguments and returning nothing.
 */
package app.loader;

interface Callback {

    void execute();
}
