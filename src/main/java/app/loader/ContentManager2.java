/*
 * Decides which downloadable content the app still needs and fetches it. checkUpdates parses the
 * bundled inventory once into directories and files. It then compares the inventory's content
 * version, each directory's version and the stored resource-pack screen size with what is under
 * the content root, and collects every file absent on disk into mMissingFiles. startDownload picks
 * a screen size and density bucket and passes a pack-list URL to a background fetch, while
 * DownloadTask copies a list of files into the content root on a worker thread and reports
 * progress to an UpdateListener. PackFile and PackDirectory also carry static helpers that turn
 * quiz data into JSON text and replace katakana words with hiragana.
 */
package app.loader;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

// Manages the content of the application.
// Can read the content version of the installed database, get a list of files
// from the inventory and download any files missing from the local copy.
public final class ContentManager2 {
    /**
     * Prefix for every local content path. Directory paths and file names are appended to it by
     * plain string concatenation, so it and each inventory directory path must end with a
     * separator.
     */
    String mContentRootDir;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDensity;
    SplashActivity mContext;
    private SplashActivity mResourceContext;
    /**
     * Results of the last checkUpdates call: all four are cleared at its start and set to true
     * only there, so they describe that one pass.
     */
    boolean mContentOutdated;
    boolean mDirectoryOutdated;
    boolean mFilesMissing;
    boolean mResourcePackChanged;
    /**
     * Built once from the inventory and kept across checks, so the per-file needsDownload and
     * per-directory outdated flags set by earlier checks stay on these objects.
     */
    ArrayList<PackDirectory> mDirectories;
    /**
     * Rebuilt on every check; its entries are the same PackFile objects that are held in
     * mDirectories.
     */
    ArrayList<PackFile> mMissingFiles;
    /**
     * Read from the inventory's content element; compared with the installed version and placed in
     * the pack URL.
     */
    int mContentVersion;
    DownloadTask mDownloadTask;
    /**
     * The most recent pack-URL fetch, kept so that a newer startDownload call can cancel it.
     */
    private UrlFetchTask mLatestFetch;
    /**
     * Set only after the inventory parsed without an exception.
     */
    private boolean mInventoryRead;
    private JapaneseApplication mAppSettings;

    public ContentManager2() {
    }

    /**
     * The asset context supplies the bundled inventory, and the screen geometry decides which
     * resource-pack size is selected.
     */
    public ContentManager2(SplashActivity splash, SplashActivity asset, JapaneseApplication application, String contentRootDir, int geometryWidth, int geometryHeight, int geometryDensity) {
        this.mContext = splash;
        this.mResourceContext = asset;
        this.mAppSettings = application;
        this.mContentRootDir = contentRootDir;
        this.mScreenWidth = geometryWidth;
        this.mScreenHeight = geometryHeight;
        this.mDensity = geometryDensity;
    }

    /**
     * Refreshes the four status flags and the missing-file list. The inventory is parsed first
     * because it supplies both mContentVersion and the directory list that the later comparisons
     * use. A parse failure surfaces from here as a RuntimeException.
     */
    public final void checkUpdates() {
        // Read the inventory once
        if (!this.mInventoryRead) {
            // The list is created only here, right before the single parse, so a later call never
            // adds the same directories twice.
            this.mDirectories = new ArrayList<PackDirectory>();
            this.loadInventory();
        }
        // Always clear and rebuild the missing files list
        this.mMissingFiles = new ArrayList<PackFile>();
        // Get the latest content status
        this.mContentOutdated = false;
        this.mDirectoryOutdated = false;
        this.mFilesMissing = false;
        this.mResourcePackChanged = false;
        // See what screen size is needed
        ScreenSize size = this.selectScreenSize();
        ScreenSize info = this.readResourcePackInfo();
        // A missing or malformed info file counts as a change. Example: a selected 598x360 at
        // density 320 against a stored 598-360-240 gives true, because the densities differ.
        this.mResourcePackChanged = info == null || info.width != size.width || info.height != size.height || info.density != size.density;
        // Read the content version of the installed database
        int dbContentVersion = this.readLocalContentVersion();

        // An absent or unreadable content_version.txt yields -1, so any inventory version of 0 or
        // more marks the content as outdated.
        this.mContentOutdated = dbContentVersion < this.mContentVersion;
        for (PackDirectory dir : mDirectories) {
                if (this.isDirectoryOutdated(dir)) {
                    this.mDirectoryOutdated = true;
                    dir.outdated = true;
                }
                for (PackFile file : dir.files) {
                    // File exists?
                    String dirPath = this.mContentRootDir + dir.path;
                    String filePath = dirPath + file.name;
                    File diskFile = new File(filePath);
                    if (!diskFile.exists()) {
                        this.mFilesMissing = true;
                        file.needsDownload = true;
                        this.mMissingFiles.add(file);
                    }
                }
        }
    }

    /**
     * Loads the bundled EULA text line by line and ends every line with a newline, whatever the
     * original line endings were. Any IOException gives an empty string. The reader is closed in
     * finally, and an error while closing is ignored.
     */
    static CharSequence readEula(SplashActivity splashActivity) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(splashActivity.getAssets().open("database/EULA")));
            StringBuilder eula = new StringBuilder();
            String lineToAdd = null;
            while ((lineToAdd = reader.readLine()) != null) {
                eula.append(lineToAdd).append('\n');
            }
            return eula;
        }
        catch (IOException e2) {
            return "";
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e4) {
                }
            }
        }
    }

    /**
     * Builds the pack-list URL from the curriculum, the chosen screen size, the density bucket,
     * the content version and the edition. It then starts a fetch constructed with a
     * ResourcePackChecker that is bound to this manager and the chosen size.
     */
    public final void startDownload() {
        // Determine the URL for the current resource pack
        ScreenSize size = this.selectScreenSize();
        String edition = (this.mAppSettings.isFreeVersion() ? "lite" : "full");
        String curriculum = (this.mAppSettings.getEdition() == LessonStage.Intro ? "intro" : "intermediate");
        // Buckets the density by dpi; anything not caught below, which means 400 and up, stays
        // xxhdpi. Example: 160 gives mdpi, 213 gives tvdpi, 240 gives hdpi and 320 gives xhdpi,
        // while exactly 140 takes the first branch and gives ldpi.
        String densityName = "xxhdpi";
        if (size.density <= 140) {
            densityName = "ldpi";
        } else if (size.density >= 140 && size.density < 200) {
            densityName = "mdpi";
        } else if (size.density >= 200 && size.density < 220) {
            densityName = "tvdpi";
        } else if (size.density >= 220 && size.density < 280) {
            densityName = "hdpi";
        } else if (size.density >= 280 && size.density < 400) {
            densityName = "xhdpi";
        }
        String pathFormat = "http://download.content.example/pack-%s-android-%d-%d-%s-%d-%s.txt";
        // Curriculum, width, height, density bucket, content version and edition fill the six
        // placeholders in that order.
        String path = String.format(pathFormat, curriculum, size.width,
            size.height, densityName, this.mContentVersion, edition);
        ResourcePackChecker checker = new ResourcePackChecker(this, size);
        // Only one fetch is tracked: an earlier one that is still held is cancelled before the new
        // one starts.
        if (this.mLatestFetch != null) {
            this.mLatestFetch.cancel(true);
        }
        this.mLatestFetch = new UrlFetchTask(checker);
        this.mLatestFetch.execute(new String[]{path});
    }

    // Computes whether the local copy of a content directory is outdated.
    private boolean isDirectoryOutdated(PackDirectory dir) {
        // -1 stands for no readable version, so a missing or unparsable directory_version.txt
        // always reports the directory as outdated when its inventory version is 0 or more.
        int dirVersion = -1;
        try {
            String fileName = "directory_version.txt";
            String dirPath = this.mContentRootDir + dir.path;
            String zipFilePath = dirPath + fileName;
            String fileString = FileUtil.readFileText(zipFilePath);
            dirVersion = Integer.parseInt(fileString);
        }
        catch (Exception ex) {
        }
        return dirVersion < dir.version;
    }

    /**
     * Returns the integer in content_version.txt under the content root, or -1 when the file is
     * absent or its text is not a bare integer.
     */
    private int readLocalContentVersion() {
        int version;
        try {
            String fileName = "content_version.txt";
            String path = this.mContentRootDir + fileName;
            version = -1;
            File file = new File(path);
            if (file.exists()) {
                String content = FileUtil.readFileText(path);
                version = Integer.parseInt(content);
            }
        }
        catch (Exception ex) {
            ex.getMessage();
            version = -1;
        }
        return version;
    }

    /**
     * Parses resource_pack_info.txt as width-height-density; for example, 598-360-320 gives 598 by
     * 360 at 320. A missing file, a read error, or anything other than exactly three numeric parts
     * gives null.
     */
    private ScreenSize readResourcePackInfo() {
        ScreenSize size = null;
        try {
            String fileName = "resource_pack_info.txt";
            String path = this.mContentRootDir + fileName;
            File file = new File(path);
            if (file.exists()) {
                String content = FileUtil.readFileText(path);
                // split takes a regular expression, so the hyphen is quoted to be matched
                // literally.
                String delimiter = Pattern.quote("-");
                String[] parts = content.split(delimiter);
                if (parts.length == 3) {
                    int width = Integer.parseInt(parts[0]);
                    int height = Integer.parseInt(parts[1]);
                    int density = Integer.parseInt(parts[2]);
                    size = new ScreenSize(this, width, height, density);
                }
            }
        } catch (Exception ignored) {
        }
        return size;
    }

    // Returns a screen size to use when downloading resource packs.
    private ScreenSize selectScreenSize() {
        // Candidates are listed in rising width, and every one takes the device density unchanged.
        ArrayList<ScreenSize> sizes = new ArrayList<ScreenSize>();
        ScreenSize phone1 = new ScreenSize(this, 438, 320, mDensity);
        sizes.add(phone1);
        ScreenSize screen = new ScreenSize(this, 598, 360, mDensity);
        sizes.add(screen);
        ScreenSize phone2 = new ScreenSize(this, 670, 480, mDensity);
        sizes.add(phone2);
        ScreenSize tablet2020 = new ScreenSize(this, 732, 600, mDensity);
        sizes.add(tablet2020);
        ScreenSize computer = new ScreenSize(this, 990, 600, mDensity);
        sizes.add(computer);
        // Pick the last size that fits on the screen, or the first one
        ScreenSize pick = sizes.get(0);
        for (ScreenSize candidate : sizes) {
                if (candidate.width > mScreenWidth) continue;
                if (candidate.height > mScreenHeight) continue;
                pick = candidate;
        }
        return pick;
    }

    // Reads the inventory of all content resources required by the application.
    // Reads the content version of the application from the same file.
    private void loadInventory() {
        // Expects content elements with a version attribute, and directory elements with path and
        // version attributes that hold file elements with a name. Tag names match regardless of
        // case. Any failure, including a missing attribute that makes parseInt fail, is rethrown
        // as a RuntimeException and leaves mInventoryRead false.
        try {
            // Read the file
            AssetManager assets = this.mResourceContext.getAssets();
            String path = "database/inventory.xml";
            InputStream stream = assets.open(path);
            XmlPullParser xmlParser = Xml.newPullParser();
            // Disable namespaces
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlParser.setInput(stream, null);

            PackDirectory currentDir = null;
            // getName is null for text and other non-tag events, so each test checks the event
            // type first and short-circuits past the string compare.
            while (xmlParser.next() != XmlPullParser.END_DOCUMENT) {
                int token = xmlParser.getEventType();
                String tokenName = xmlParser.getName();
                // Scan the document
                if (token == XmlPullParser.START_TAG &&
                        tokenName.equalsIgnoreCase("content")) {
                    String contentVersion = xmlParser.getAttributeValue(null, "version");
                    mContentVersion = Integer.parseInt(contentVersion);
                }
                // Found a new directory?
                if (token == XmlPullParser.START_TAG &&
                        tokenName.equalsIgnoreCase("directory")) {
                        token = xmlParser.getEventType();
                        tokenName = xmlParser.getName();
                        if (token == XmlPullParser.START_TAG &&
                            tokenName.equalsIgnoreCase("directory")) {
                        String path2 = xmlParser.getAttributeValue(null, "path");
                        String version = xmlParser.getAttributeValue(null, "version");
                        int verInt = Integer.parseInt(version);
                        // The directory is listed before its files are read, and each file is
                        // added to it as it is found.
                        currentDir = new PackDirectory(this, path2, verInt);
                        // Add to the list of directories
                        mDirectories.add(currentDir);
                        // Continue scanning the section for files
                        boolean endSectionFound = false;
                        // Consumes events up to this directory's end tag, so file elements are
                        // collected only inside a directory; reaching the end of the document also
                        // stops the loop.
                        while (!endSectionFound) {
                            token = xmlParser.next();
                            tokenName = xmlParser.getName();
                            // Quit at the end of the document or on the close tag of the directory
                            if (token == XmlPullParser.END_DOCUMENT || (token == XmlPullParser.END_TAG &&
                                    tokenName.equalsIgnoreCase("directory"))) {
                                endSectionFound = true;
                                continue;
                            }
                            // Found a new file
                            if (token == XmlPullParser.START_TAG &&
                                    tokenName.equalsIgnoreCase("file")) {
                                token = xmlParser.getEventType();
                                tokenName = xmlParser.getName();
                                if (token == XmlPullParser.START_TAG &&
                                        tokenName.equalsIgnoreCase("file")) {
                                    String fileName = xmlParser.getAttributeValue(null, "name");
                                    PackFile subFile = new PackFile(this, currentDir, fileName);
                                    currentDir.files.add(subFile);
                                }
                            }
                        }
                        }
                }
            } // End main file scan loop
            stream.close();
            this.mInventoryRead = true;
        }
        catch (Exception ex) {
            throw new RuntimeException("Could not read the inventory file. " + ex.getMessage());
        }
    }

    // Downloads all the files in a list.
    // doInBackground() is overridden to do all the work, and a listener is used
    // by the screen to receive progress-related updates.
    final class DownloadTask extends AsyncTask {
        private ArrayList<PackFile> files; // The files to download
        private String sourceBaseUrl; // The root URL for the download
        private String targetBaseDir; // The local folder to download to
        private UpdateListener listener; // A listener to receive progress data
        /**
         * Ensures each directory's version file is considered only once per task, on the first
         * downloaded file in that directory.
         */
        private HashSet<PackDirectory> processedDirectories; // Previously seen directories
        /**
         * Set by any exception in the worker loop; onPostExecute reads it to choose between
         * onError and onSuccess.
         */
        private boolean failed;

        /**
         * The source URL and the target folder are prefixes to which each file's directory path
         * and name are appended directly.
         */
        public DownloadTask(UpdateListener listener, ArrayList<PackFile> files, String sourceBaseUrl, String targetBaseDir) {
            this.listener = listener;
            this.files = files;
            this.sourceBaseUrl = sourceBaseUrl;
            this.targetBaseDir = targetBaseDir;
            this.processedDirectories = new HashSet<PackDirectory>();
        }
        // Downloads all the files in the list one after another.
        // Must be called by a worker thread or it will block the main.
        private Void downloadAll() {
            
            // Runs the files strictly in list order. The first exception ends the whole run and
            // marks it failed, and the later files are left undone.
            try {
            int fileIndex = 0;
            for (PackFile file : this.files) {
                    // The progress pair holds the zero-based file index and a block count; a count
                    // of zero announces the start of a file before any data arrives.
                    Integer[] progress = new Integer[2];
                    progress[0] = fileIndex;
                progress[1] = 0;
                this.publishProgress(progress);
                PackDirectory dir;
                // Download the file to the folder
                String packFileUrl = this.sourceBaseUrl + file.directory.path + file.name;
                String packFilePath = this.targetBaseDir + file.directory.path + file.name;
                 this.downloadFile(packFileUrl, packFilePath, fileIndex);
                // Mark each directory as up to date when the first file
                // in it is downloaded
                dir = file.directory;
                // The version file is written only after a file in the directory has downloaded,
                // and only when none exists yet. It records dir.version, so isDirectoryOutdated
                // sees the directory as current on the next check.
                if (!this.processedDirectories.contains(dir)) {
                    String dirPath = mContentRootDir + dir.path;
                    String versionFileName = dirPath + "directory_version.txt";
                    File f = new File(versionFileName);
                    if (!f.exists()) {
                        String content = Integer.toString(dir.version);
                        FileUtil.writeTextFile(versionFileName, content);
                    }
                    this.processedDirectories.add(dir);
                }
                ++fileIndex;
                // Cancellation is checked between files; the file in progress is handled by the
                // block-level check inside downloadFile.
                if (this.isCancelled()) break;
            }
            }
            catch (Exception ex) {
                failed = true;
            }
            return null;
        }

        // Downloads a file from the source to the local destination.
        // Downloads the data to a temporary location so that
        // only complete data is moved to the destination.
        private boolean downloadFile(String packFileUrl, String packFilePath, int fileIndex)
                throws IOException {
            // Every download shares one temp file in the target root, so files must be fetched one
            // at a time, as downloadAll does.
            File file = new File(packFilePath);
            File tempFile = new File(targetBaseDir + "temp");
            InputStream afile = null;
            FileOutputStream foutput = null;
            try {
                // Create directories for the temp file if needed
                File dir;
                    dir = tempFile.getParentFile();
                if (!(dir.exists()))
                    dir.mkdirs();
                // Create the temp file if needed
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                    }
            }
            catch (Exception ex) {
                tempFileFailed = true;
                // Rethrow to stop the download
                throw ex;
            }
            try {
                // Pull all the data into the temp file
                URL downloadUrl = new URL(packFileUrl);
                    afile = downloadUrl.openStream();
                // Copies data in blocks of at most 4096 bytes until read returns -1. bytesRead
                // starts at the buffer size only so that the loop is entered.
                int bufferSize = 4096;
                BufferedInputStream binput = new BufferedInputStream(afile, bufferSize);
                foutput = new FileOutputStream(tempFile);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = bufferSize;
                int blockCount = 0;
                while ((bytesRead > 0)) {
                    if (this.isCancelled())
                    return false;
                    int bytesToRead = bufferSize;
                    int bufferOffset = 0;
                    bytesRead = binput.read(buffer, bufferOffset, bytesToRead);
                    // Save buffer to output stream
                    if (bytesRead > 0) {
                        foutput.write(buffer, 0, bytesRead);
                    }
                    // Every read, including the final one that returns -1, counts as a block and
                    // publishes progress.
                    blockCount++;
                    Integer[] progress = new Integer[2];
                    progress[0] = fileIndex;
                    progress[1] = blockCount;
                    this.publishProgress(progress);
                }
                foutput.close();
                // Ensure the directory exists, and then move
                // the temp file to that location
                    File parentDir;
                // The temp file is renamed only after its output stream is closed, so all the
                // written bytes are in it first.
                parentDir = file.getParentFile();
                    if (!(parentDir.exists()))
                    parentDir.mkdirs();
                tempFile.renameTo(file);
            }
            catch (Exception ex2) {
                    // Delete whatever has been downloaded if a problem is reached
                    // so that a re-download is detected as needed
                    try {
                        // Removing the target too means checkUpdates, which tests only for
                        // existence, will list the file as missing again.
                        tempFile.delete();
                        file.delete();
                    }
                     catch (Exception ignored) {
                    }
                    // Rethrown so that downloadAll stops and marks the task as failed.
                    throw ex2;
            }
            finally {
                if (afile != null) {
                    try {
                            afile.close();
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
                if (foutput != null) {
                    try {
                            foutput.close();
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
            return true;
        }

        // Events
        @Override
        protected final void onProgressUpdate(Object[] progress) {
            // Only the file index is passed on; the block count in the second slot is not given to
            // the listener.
            Integer fileIndex = ((Integer[])progress)[0];
            this.listener.onProgress(fileIndex, this.files.size());
        }

        @Override
        protected final Object doInBackground(Object[] v) {
            // Runs on the worker thread. AsyncTask then delivers the null result to onPostExecute
            // on the main thread, which it skips if the task was cancelled.
            return this.downloadAll();
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (failed)
            {
                this.listener.onError();
                return;
            }
            this.listener.onSuccess();
        }

        private boolean tempFileFailed;
    }

    // A downloadable file inside a content directory.
    public final class PackFile {
        String name;
        /**
         * Set to true by checkUpdates when the file is absent on disk; only the constructor sets
         * it to false.
         */
        boolean needsDownload;
        /**
         * Supplies the directory path that comes before the file name, both locally and in the
         * download URL.
         */
        PackDirectory directory; // The folder this file is put in
        private ContentManager2 owner;

        public PackFile()
        {
        }

        public PackFile(ContentManager2 owner, PackDirectory dir, String name)
        {
            this.owner = owner;
            this.directory = dir;
            this.name = name;
            this.needsDownload = false;
        }

        // Serializes a list of supported objects to JSON.
        public static <T> String toJsonList(ArrayList<T> collection) {
            // A null list becomes an empty JSON array. Items are matched by exact runtime class,
            // so a subclass of a supported type falls to the last branch and its message text is
            // written in place of the item. Example: two Chapter objects give [{...},{...}], with
            // a comma only between them.
            if (collection == null) {
                return "[]";
            } else {
                StringBuilder s = new StringBuilder();
                s.append("[");
                boolean isFirst = true;
                for (T o : collection) {
                    if (!isFirst) {
                        s.append(",");
                    }
                    if (o.getClass() == QuizQuestion.class) {
                        s.append(toJsonQuestion((QuizQuestion)o));
                    }
                    else if (o.getClass() == QuizQuestionAnswer.class) {
                        s.append(toJsonChoice((QuizQuestionAnswer)o));
                    }
                    else if (o.getClass() == Chapter.class) {
                        s.append(toJsonChapter((Chapter)o));
                    }
                    else if (o.getClass() == KanjiReading.class) {
                        s.append(toJsonReading((KanjiReading)o));
                    }
                    else {
                        String message = "JSON-ifying the specified collection is not yet supported.";
                        s.append(message);
                    }
                    isFirst = false;
                }
                s.append("]");
                return s.toString();
            }
        }

        /**
         * Writes numbers unquoted, strings through toJsonField, enum fields by name(), and the
         * three lists through toJsonList, so a null list comes out as [].
         */
        private static String toJsonQuestion(QuizQuestion q) {
            StringBuilder s = new StringBuilder();
            s.append("{");
            s.append(String.format("\"%s\":%d", "id", q.id)).append(",");
            s.append(toJsonField(q.prompt, "prompt")).append(",");
            s.append(toJsonField(q.questionText, "question")).append(",");
            s.append(toJsonField(q.imagePath, "image")).append(",");
            s.append(toJsonField(q.soundPath, "sound")).append(",");
            s.append(toJsonField(q.helpText, "help")).append(",");
            s.append(String.format("\"%s\":%d", "consecutiveCorrect", q.consecutiveCorrectCount)).append(",");
            s.append(String.format("\"%s\":%d", "mostEverConsecutiveCorrect", q.maxConsecutiveCorrectCount)).append(",");
            s.append(toJsonField(q.meaning, "meaning")).append(",");
            s.append(toJsonField(q.category.name(), "category")).append(",");
            s.append(toJsonField(q.fromVerbForm.name(), "fromVerbForm")).append(",");
            s.append(toJsonField(q.targetVerbForm.name(), "targetVerbForm")).append(",");
            s.append(String.format("\"answers\":%s ", toJsonList(q.answers))).append(",");
            s.append(String.format("\"onReadings\":%s ", toJsonList(q.onReadings))).append(",");
            s.append(String.format("\"kunReadings\":%s ", toJsonList(q.kunReadings)));
            s.append(" }");
            return s.toString();
        }
        /**
         * Example: a correct answer with text はい and no sound gives
         * {"text":"はい","isCorrect":true,"sound":null}.
         */
        private static String toJsonChoice(QuizQuestionAnswer a) {
            StringBuilder s = new StringBuilder();
            s.append("{");
            s.append(PackFile.toJsonField(a.text, "text")).append(",");
            s.append(PackFile.toJsonBoolField(a.isCorrect, "isCorrect")).append(",");
            s.append(PackFile.toJsonField(a.soundPath, "sound"));
            s.append("}");
            return s.toString();
        }
        /**
         * Emits the id unquoted, the name as a string and the current-chapter flag as a JSON
         * boolean.
         */
        private static String toJsonChapter(Chapter c) {
            StringBuilder s = new StringBuilder();
            s.append("{");
            s.append(String.format("\"%s\":%d", "id", c.id)).append(",");
            s.append(toJsonField(c.name, "name")).append(",");
            s.append(toJsonBoolField(c.isCurrentChapter, "isCurrentChapter"));
            s.append("}");
            return s.toString();
        }

        /**
         * Both parts go through toJsonField, so a missing okurigana is written as null.
         */
        private static String toJsonReading(KanjiReading r) {
            StringBuilder s = new StringBuilder();
            s.append("{");
            s.append(toJsonField(r.yomigana, "yomigana")).append(",");
            s.append(toJsonField(r.okurigana, "okurigana"));
            s.append("}");
            return s.toString();
        }

        // Utilities
        public static String toJsonField(String value, String fieldName) {
            String s;
            String a;
            Object[] az;

            // A null value becomes a JSON null rather than the quoted text "null".
            if (value == null) {
                a = "\"%s\":null";
                az = new Object[1];
                az[0] = fieldName;
            }
            else {
                a = "\"%s\":\"%s\"";
                az = new Object[2];
                az[0] = fieldName;
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again. Example: a"b\c is written as "field":"a\"b\\c".
                az[1] = value == null ? "null" : value.replace("\\", "\\\\").replace("\"", "\\\"");
            }
            s = String.format(a, az);
            return s;
        }
        public static String toJsonBoolField(boolean value, String fieldName) {
            return String.format("\"%s\":%s", fieldName, value ? "true" : "false");
        }
    }

    // A content directory and the files it holds.
    public final class PackDirectory {
        String path; // Local path after the content root dir
        int version; // The version of the directory and its content
        ArrayList<PackFile> files; // The downloadable file packages
        boolean outdated; // Flags the directory for download
        private ContentManager2 owner;

        public PackDirectory()
        {
        }

        public PackDirectory(ContentManager2 owner, String path, int version)
        {
            this.owner = owner;
            this.path = path;
            this.version = version;
            this.files = new ArrayList<PackFile>();
            this.outdated = false;
        }

        // Maps katakana words to their hiragana spelling.
        private static void initReadingMap() {
            // Keys are whole words. A longer word such as アメリカじん has its own entry because lookups
            // never match part of a string.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("アメリカ", "あめりか");
            map.put("カナダ", "かなだ");
            map.put("アメリカじん", "あめりかじん");
            map.put("ペン", "ぺん");
            map.put("トイレ", "といれ");
            map.put("ドア", "どあ");
            map.put("テーブル", "てえぶる");
            map.put("ベッド", "べっど");
            map.put("テレビ", "てれび");
            map.put("ラジオ", "らじお");
            map.put("エアコン", "えあこん");
            map.put("コップ", "こっぷ");
            map.put("スプーン", "すぷうん");
            map.put("ナイフ", "ないふ");
            map.put("カウチ", "かうち");
            map.put("コンピューター", "こんぴゅうたあ");
            map.put("レストラン", "れすとらん");
            map.put("スーパーマーケット", "すうぱあまあけっと");
            map.put("スーパー", "すうぱあ");
            map.put("コンビニ", "こんびに");
            map.put("パン", "ぱん");
            map.put("パンや", "ぱんや");
            map.put("バイク", "ばいく");
            map.put("オートバイ", "おうとばい");
            map.put("タクシー", "たくしい");
            map.put("バス", "ばす");
            map.put("バスてい", "ばすてい");
            readingMap = map;
        }

        /**
         * Built lazily on the first normalizeReadings call and reused for all later calls.
         */
        private static HashMap<String, String> readingMap;

        // Replaces katakana words in the questions and their answers with their hiragana spelling.
        public static void normalizeReadings(ArrayList<QuizQuestion> questions) {
            // Edits the questions in place. Only text equal to a whole key is replaced: a
            // questionText of ペン becomes ぺん, while ペンです is left as it is. Answers are treated the
            // same way, and text with no entry keeps its value.
            for (int i = 0; i < questions.size(); ++i) {
                QuizQuestion question = questions.get(i);
                
                // Normalize the reading in the question if necessary
                String reading = question.questionText;
                {
                    String value = null;
                    if (readingMap == null)
                        initReadingMap();
                    value = readingMap.get(reading);
                    reading = (value != null ? value : reading);
                }

                question.questionText = reading;

                // Also normalize the choices:
                for (int j = 0; j < question.answers.size(); ++j) {
                    QuizQuestionAnswer choice = question.answers.get(j);
                
                    // Normalize the reading in the choice if necessary
                    reading = choice.text;
                    {
                        String value = null;
                        if (readingMap == null)
                            initReadingMap();
                        value = readingMap.get(reading);
                        reading = (value != null ? value : reading);
                    }

                    choice.text = reading;
                }
            }
        }
    }
    
    // Screen width, height and density. A target for building resource packs.
    public final class ScreenSize {
        /**
         * checkUpdates compares these fields one by one against the stored pack info; the class
         * itself defines no equality.
         */
        public int width;
        public int height;
        public int density;
        private ContentManager2 owner;

        public ScreenSize()
        {
            // Left empty on purpose.
        }

        public ScreenSize(ContentManager2 owner, int width, int height, int density)
        {
            this.owner = owner;
            this.width = width;
            this.height = height;
            this.density = density;
        }
    }
    
    // Event callbacks used to update the UI while downloading a large number of files.
    interface UpdateListener {
        /**
         * Called once when every file in the list has finished without an exception.
         */
        void onSuccess();

        /**
         * fileIndex is zero-based and fileCount is the size of the task's list, so the last file
         * reports the count minus one.
         */
        void onProgress(int fileIndex, int fileCount);

        /**
         * Called instead of onSuccess after any exception during the download run.
         */
        void onError();
    }

}
