/*
 * A single-value enum; SQLite is the only provider it can name.
 */
package app.loader;

/**
 * Database providers named by the provider elements of database/sqlQueries.xml.
 */
public enum ProviderType {
    SQLite
}
