/*
 * Keeps an SQL command's source text or connection, bind arguments, expanded SQL and a list of
 * named parameters. buildIndex turns that list into a lookup by normalized name.
 */
package app.loader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

public final class DatabaseCommand {
	static final Pattern TAG_PATTERN = Pattern.compile("@[a-zA-Z0-9]+"),
		COMMENT_PATTERN = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL),
		LINE_COMMENT_PATTERN = Pattern.compile("--.*$", Pattern.MULTILINE);

	String source;
	String[] bindArgs;
	
	String expandedSql;
	ArrayList<DatabaseParameter> parameters;
	
	DatabaseConnection connection;
	
	public DatabaseCommand(String source) {
		this.source = source;
		parameters = new ArrayList<DatabaseParameter>();
	}
	
	public DatabaseCommand(DatabaseConnection connection) {
		this.connection = connection;
		parameters = new ArrayList<DatabaseParameter>();
	}
	
	/**
	 * Keys are trimmed, lowercased names, and the first parameter with a key wins, so a later "ID"
	 * never replaces an earlier " id ".
	 */
	final Hashtable<String, DatabaseParameter> buildIndex() {
		final Hashtable<String, DatabaseParameter> index = new Hashtable<String, DatabaseParameter>();
		
		for (DatabaseParameter entry : parameters) {
			String key = normalize(entry.name);
			if (!index.containsKey(key)) {
				index.put(key, entry);
			}
		}
		
		return index;
	}
	static String normalize(String key) {
		// A null name throws here. Lowercasing uses the default locale.
		return key.trim().toLowerCase();
	}
}
