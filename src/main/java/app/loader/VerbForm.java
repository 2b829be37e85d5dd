/*
 * Verb forms, each tied to a fixed integer code, with NotApplicable at -1 and Unspecified at 0.
 * Lookup is by name, not by code.
 */
package app.loader;

public enum VerbForm
{
	NotApplicable(-1),
	Unspecified(0),
	Dictionary(1),
	Negative(2),
	Past(3),
	Te(4),
	LetsDo(5),
	Masu(6);

	private final int code;

	VerbForm(int code)
	{
		this.code = code;
	}

	public static VerbForm fromName(String name)
	{
		return DatabaseParameter.findByName(values(), name);
	}
}
