/*
 * A pair of string operations that each take an input and key material and may throw any
 * Throwable.
 */
package app.loader;

public interface StringTransform
{
	String encode(String input, String keyMaterial) throws Throwable;
	String decode(String input, String keyMaterial) throws Throwable;
}
