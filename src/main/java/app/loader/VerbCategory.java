/*
 * Verb classes with fixed integer codes, NotApplicable as -1 and the rest 0 to 4; parse hands name
 * lookup to DatabaseParameter.findByName over all constants.
 */
package app.loader;

public enum VerbCategory
{
	NotApplicable(-1),
	Unspecified(0),
	Ichidan(1),
	Godan(2),
	Irregular(3),
	Suru(4);
		
	private final int code;

	VerbCategory(int code) { this.code = code; }
	
	public static VerbCategory parse(String name)
	{
		return DatabaseParameter.findByName(VerbCategory.values(), name);
	}
}
