/*
 * Downloads the text at the first given URL on a background thread and reports the outcome to a
 * listener. The listener gets a failure if opening or reading threw, and the text otherwise.
 */
package app.loader;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public final class UrlFetchTask extends AsyncTask<String, Integer, String>
{
	private boolean failed;
	private ContentLoadListener listener;

	public UrlFetchTask(ContentLoadListener listener)
	{
		this.listener = listener;
	}

	@Override
    protected final String doInBackground(String... urls)
	{
		return fetchText(urls);
    }

    protected final void onProgressUpdate(Integer...integers)
	{
	}

	protected final void onPostExecute(String text)
	{
		if (failed)
			listener.onLoadFailed();
		else
			listener.onLoadSucceeded(text);
	}

	private String fetchText(String... urls)
	{
		String text = null;

		try
		{
			URL url = new URL(urls[0]);
			URLConnection connection = url.openConnection();

			try (Scanner scanner = new Scanner(connection.getInputStream()))
			{
				// The \Z delimiter marks the end of input, so next() returns the whole stream as
				// one token.
				scanner.useDelimiter("\\Z");

				text = scanner.next();
			}
		}
		catch (Exception ex)
		{
			// Any exception, including the one next() throws on an empty stream, is reported
			// through onLoadFailed instead of returning partial text.
			failed = true;
		}

		return text;
	}
}
