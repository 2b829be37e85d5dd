/*
 * Loads named SQL statements once, at construction, from the asset database/sqlQueries.xml. Each
 * sqlQuery element has a name and query children. A query is kept only if one of its provider
 * elements has a type equal, ignoring case, to this loader's ProviderType name, and its text
 * element supplies the SQL. getQuery then looks names up case-insensitively.
 */
package app.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public abstract class SqlQueryLoader {
	private Context context;
	private Hashtable<String, String> queries;
	private ProviderType providerType;

	public SqlQueryLoader(Context context, ProviderType providerType) {
		this.context = context;
		this.providerType = providerType;

		queries = new Hashtable<String, String>();
		// Must run after queries and providerType are set, since parsing fills the table and
		// filters by provider.
		loadQueries();
	}

	public final String getQuery(String name) {
		// Names are stored and looked up trimmed and lowercased, so " GetUser " and "getuser" find
		// the same entry.
		name = name.trim().toLowerCase();

		if (queries.containsKey(name)) {
			return queries.get(name);
		}

		// Unknown names yield null rather than an exception.
		return null;
	}

	private void loadQueries() {
		final String queriesFilename = "database/sqlQueries.xml";

		try {
			AssetManager assets = context.getAssets();
			InputStream inputStream = assets.open(queriesFilename);

			XmlPullParser parser = Xml.newPullParser();

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("sqlQuery")) {
					if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("sqlQuery")) {
						String queryName = parser.getAttributeValue(null, "name");

						while (parser.next() != XmlPullParser.END_DOCUMENT) {
							if (parser.getEventType() == XmlPullParser.END_TAG
									&& parser.getName().equalsIgnoreCase("sqlQuery")) {
								break;
							} else if (parser.getEventType() == XmlPullParser.START_TAG
									&& parser.getName().equalsIgnoreCase("query")) {
								if (parser.getEventType() == XmlPullParser.START_TAG
										&& parser.getName().equalsIgnoreCase("query")) {
									boolean foundProvider = false;
									String text = null;

									// Scans to this query's end tag; any matching provider marks
									// it, and if several text elements appear the last one wins.
									while (parser.next() != XmlPullParser.END_DOCUMENT) {
										if (parser.getEventType() == XmlPullParser.END_TAG
												&& parser.getName().equalsIgnoreCase("query")) {
											break;
										} else if (parser.getEventType() == XmlPullParser.START_TAG
												&& parser.getName().equalsIgnoreCase("provider")) {
											String type = parser.getAttributeValue(null, "type").trim();

											if (type.equalsIgnoreCase(providerType.name())) {
												foundProvider = true;
											}
										} else if (parser.getEventType() == XmlPullParser.START_TAG
												&& parser.getName().equalsIgnoreCase("text")) {
											// Steps onto the text content; for an empty text
											// element the next event is its end tag and getText
											// returns null.
											parser.next();

											text = parser.getText();
										}
									}

									if (foundProvider) {
										// A later matching query under the same name replaces an
										// earlier one; a null text makes Hashtable.put throw,
										// which surfaces as the RuntimeException below.
										queries.put(queryName.trim().toLowerCase(), text);
									}
								}
							}
						}
					}
				}
			}

			inputStream.close();
		} catch (Exception e) {
			String message = "Could not read the query file. ";

			message += e.getMessage();

			// Any failure, including a missing file, malformed XML or a provider without a type
			// attribute, aborts the constructor with this unchecked exception.
			throw new RuntimeException(message);
		}
	}
}
