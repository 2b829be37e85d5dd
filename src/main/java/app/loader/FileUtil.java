package app.loader;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * When built with the package constructor, it forwards download callbacks to the downloader's
 * context.
 */
public final class FileUtil implements ContentManager2.UpdateListener {
	private ContentManager2 downloader;

	public FileUtil() {
	}

	/**
	 * Opens and closes the asset only to test for it; any IOException counts as missing.
	 */
	public static boolean assetExists(String filename, Context context) {
		boolean exists;
		AssetManager assets = context.getAssets();

		try {
			assets.open(filename).close();

			exists = true;
		} catch (IOException e) {
			exists = false;
		}

		return exists;
	}

	/**
	 * Opens the specified asset file, reads it into a string, and returns the
	 * string.
	 * 
	 * @param filename
	 *            The name of the asset file to open, including its full path
	 *            relative to the assets directory.
	 * @param context
	 *            The context from which to retrieve asset files.
	 * @return The contents of the specified file as a string. null is returned
	 *         as the contents if filename is null.
	 * @throws RuntimeException
	 *             If the file could not be read for any reason.
	 */
	public static String readAssetText(String filename, Context context) {
		if (filename == null)
			return null;

		InputStream inputStream;
		String text;

		try {
			AssetManager assets = context.getAssets();

			inputStream = assets.open(filename);

			text = readStreamText(inputStream);

			inputStream.close();
		} catch (Exception e) {
			throw new RuntimeException("Could not read file " + filename + ": " + e.getMessage());
		}

		return text;
	}

	public static InputStream openAsset(String filename, Context context) {
		if (filename == null)
			return null;

		InputStream inputStream;

		try {
			AssetManager assets = context.getAssets();

			inputStream = assets.open(filename);
		} catch (Exception e) {
			throw new RuntimeException("Could not read file " + filename + ": " + e.getMessage());
		}

		return inputStream;
	}

	/**
	 * Opens the specified file, reads it into a string, and returns the string.
	 * 
	 * @param filename
	 *            The name of the file to open, including its full path.
	 * @return The contents of the file.
	 * @throws RuntimeException
	 *             If the file could not be read for any reason.
	 */
	public static String readFileText(String filename) {
		String text;

		try (InputStream inputStream = new FileInputStream(filename)) {
			text = readStreamText(inputStream);
		} catch (Exception e) {
			throw new RuntimeException("Could not read file " + filename + ": " + e.getMessage());
		}

		return text;
	}

	/**
	 * Reads the specified stream to the end and returns its contents as a
	 * string, without a byte order mark.
	 * 
	 * @param inputStream
	 *            The stream from which to read the file contents.
	 * @return The contents of the stream.
	 * @throws IOException
	 *             If the stream could not be read for any reason.
	 */
	private static String readStreamText(InputStream inputStream) throws IOException {
		StringBuilder builder = new StringBuilder();

		// Always decodes as UTF-8, whatever the platform default is.
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

		char buffer[] = new char[1024];

		int count;

		while (true) {
			count = reader.read(buffer, 0, 1024);

			// read returns -1 at the end of the stream; a zero count also ends the loop.
			if (count > 0) {
				builder.append(buffer, 0, count);
			} else {
				break;
			}
		}

		// Only the first U+FEFF is removed, wherever it appears in the text, not just at the
		// start.
		int bomIndex;
		if ((bomIndex = builder.indexOf("\ufeff")) >= 0)
			builder.delete(bomIndex, bomIndex + 1);

		return builder.toString();
	}

	/**
	 * Explicitly skip the specified count of bytes in the provided input
	 * stream. Unlike the InputStream.skip() method, this method guarantees that
	 * the requested number of bytes will be skipped. If end-of-file is reached
	 * before skipping the requested number of bytes, an exception will be
	 * thrown.
	 * 
	 * @param stream
	 *            The stream in which to skip bytes.
	 * @param bytesToSkip
	 *            The number of bytes to skip.
	 * @return The number of bytes skipped.
	 * @throws IOException
	 *             Thrown if the requested number of bytes could not be skipped
	 *             for any reason.
	 */
	public static long skipFully(BufferedInputStream stream, long bytesToSkip) throws IOException {
		long totalBytesSkipped = 0;
		long skip;

		while (totalBytesSkipped < bytesToSkip) {
			// skip may return fewer bytes than asked, so the loop repeats until the total matches.
			// A bytesToSkip of zero or less returns 0 at once.
			skip = stream.skip(bytesToSkip - totalBytesSkipped);

			// A zero or negative skip is treated as the end of the stream.
			if (skip <= 0) {
				throw new IOException("Could not skip the requested number of bytes for an unknown reason.");
			}

			totalBytesSkipped += skip;
		}

		return totalBytesSkipped;
	}

	/**
	 * Deletes the specified file or directory. If directory, all of its -- well
	 * those that can be deleted, anyway -- sub-directories and files will also
	 * be deleted, recursively.
	 * 
	 * @param path
	 *            The file to delete.
	 */
	public static void deleteRecursively(File path) {
		// Children are deleted first because a directory must be empty before its own delete can
		// succeed. Failed deletes are ignored.
		if (path.isDirectory()) {
			for (File child : path.listFiles()) {
				deleteRecursively(child);
			}
		}

		path.delete();
	}

	public static void copyAsset(String filename, String targetFilename, Context context) {
		File file = new File(targetFilename);
		// Missing parent directories are created; an existing target file is overwritten.
		file.getParentFile().mkdirs();

		try (InputStream inputStream = context.getAssets().open(filename);
				OutputStream outputStream = new FileOutputStream(targetFilename)) {
			byte[] buffer = new byte[1024];

			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			outputStream.flush();
		} catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Overwrites any existing file and stores the text as UTF-8 without a byte order mark.
	 */
	public static void writeTextFile(String filename, String text) {
		File file = new File(filename);
		file.getParentFile().mkdirs();

		try (FileOutputStream fos = new FileOutputStream(filename)) {
			byte[] bytes = text.getBytes("utf-8");

			fos.write(bytes, 0, bytes.length);
			fos.flush();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	FileUtil(ContentManager2 downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onProgress(int filesDownloaded, int totalFiles) {
		downloader.mContext.onProgress(filesDownloaded, totalFiles);
	}

	@Override
	public final void onSuccess() {
		downloader.mContext.onSuccess();
	}

	@Override
	public final void onError() {
		// Every download error reaches the context as this one fixed message.
		downloader.mContext.onDownloadError("Encountered unexpected error while downloading files. Please write to support@studyapp.example for help.");
	}
}
