/*
 * A named, typed parameter value. findByName picks an enum constant by its trimmed name, ignoring
 * case, and returns null for a null or unmatched term.
 */
package app.loader;

public final class DatabaseParameter {
	String name, value;
	DbDataType dataType;
	
	public static <T extends Enum<T>> T findByName(T[] items, String term) {
		if (term != null) {
			for (T item : items) {
				if (term.trim().equalsIgnoreCase(item.name().trim())) {
					return item;
				}
			}
		}
		return null;
	}
	public DatabaseParameter() {
		
	}
	public DatabaseParameter(String name, DbDataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}
}
