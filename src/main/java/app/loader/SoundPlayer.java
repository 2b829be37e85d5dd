/*
 * Plays queued sound names one at a time, each from a slice of a combined MP3 file. The
 * constructor loads the name index first. playNext reads the slice's start and length from the
 * file's table and gives that range to the one MediaPlayer, and onCompletion calls playNext again,
 * so the queue drains by itself.
 */
package app.loader;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

// Plays queued sounds one after another.
//
// The MP3s are packed into combined files. Each combined file starts with a
// table of 16-byte entries holding the start and length of every sound in it.
final public class SoundPlayer implements MediaPlayer.OnCompletionListener {
	
	public SoundPlayer(Context context, String contentRootDir) {
		super();
		mContext = context;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mSoundQueue = new LinkedBlockingQueue();
		mSoundDirectory = contentRootDir + "sounds/";
		loadIndex();
	}

	MediaPlayer mMediaPlayer;
	LinkedBlockingQueue mSoundQueue;
	private Context mContext;
	private String mSoundDirectory;
	private Hashtable<String, String> mSoundFileNames;
	private Hashtable<String, Integer> mSoundFileSizes;

	final void playNext() {
		BufferedInputStream stream = null;
		try {
			// Fetch the next sound in the queue
			String sound = (String)mSoundQueue.poll();
			if (sound == null)
				return;
			String fileName = mSoundFileNames.get(sound);
			// An unknown name has no stored entry, so unboxing throws and the catch moves on to
			// the next queued sound.
			int sizeMb = mSoundFileSizes.get(sound);
			
			// Quit if there is no name
			if (fileName == null)
				return;
			
			// Read the associated file
			String path = mSoundDirectory + fileName + ".mp3";
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			stream = new BufferedInputStream(fis);
			
			// Skip to the table entry holding start,length for this sound
			int startFirstMp3 = sizeMb * 16;
			FileUtil.skipFully(stream, startFirstMp3);
			
			// Read start
			byte[] buffer = new byte[8];
			stream.read(buffer, 0, 8);
			String startString = new String(buffer, "UTF-8").trim();
			int start = Integer.parseInt(startString);
			
			// Read length
			stream.read(buffer, 0, 8);
			String lengthString = new String(buffer, "UTF-8").trim();
			int length = Integer.parseInt(lengthString);
			
			// Play the sound (call this every time you want to reuse the player)
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD(), start, length);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		catch (Exception ex) {
			// A sound that cannot be played is skipped, and the rest of the queue goes on.
			playNext();
		}
		finally {
			try {
				if (stream != null)
					stream.close();
			}
			catch (Exception ex1) {
				ex1.getMessage();
			}
		}
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		playNext();
	}

	private void loadIndex() {
		mSoundFileNames = new Hashtable(3900);
		mSoundFileSizes = new Hashtable(3900);

		// Read the sound index from the asset file.
		String path = "sounds/sounds_index.txt";
		String content = FileUtil.readAssetText(path, mContext);

		// Each sound takes three lines: its name, the combined file it is
		// stored in and the index of its entry in that file's table.
		String[] elements = content.split("\\r?\\n");
		
		// A trailing group of fewer than three lines is ignored; for example, 7 lines give two
		// sounds.
		for (int i = 0; i+2 < elements.length; i += 3) {
			String name = elements[i];
			String fileName = elements[i + 1];
			String sizeString = elements[i + 2];
			Integer mbSize = new Integer(sizeString);
			mSoundFileNames.put(name, fileName);
			mSoundFileSizes.put(name, mbSize);
		}
	}
}
