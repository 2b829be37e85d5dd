/*
 * Query loader fixed to the SQLite provider's statements.
 */
package app.loader;

import android.content.Context;

public final class SqlQueryProvider extends SqlQueryLoader {
	public SqlQueryProvider(Context context) {
		super(context, ProviderType.SQLite);
	}
}
