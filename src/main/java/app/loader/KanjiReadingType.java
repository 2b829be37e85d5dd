/*
 * Two kanji reading kinds, looked up from a name through DatabaseParameter.findByName.
 */
package app.loader;

public enum KanjiReadingType
{
	Kun,
	On;

	public static KanjiReadingType fromName(String name)
	{
		return DatabaseParameter.findByName(values(), name);
	}
}
