/*
 * Two verb property names, looked up from a string through DatabaseParameter.findByName.
 */
package app.loader;

public enum VerbProperty
{
	GodanAmbassador,
	HumanJapaneseVolume1;

	public static VerbProperty fromName(String name)
	{
		return DatabaseParameter.findByName(values(), name);
	}
}
