/*
 * Resolves, checks and deletes files by name inside the shared public Movies directory on external
 * storage, and reads text assets bundled with the app through the owning MainActivity. The
 * activity is kept only to reach its AssetManager in readAsset. Each file method rebuilds the path
 * from getMoviesDirectory on every call.
 */
package tube.video.downloader.rapido;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MoviesStorage {
    public final MainActivity activity;

    public MoviesStorage(MainActivity activity) {
        this.activity = activity;
    }

    public File getMoviesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Only tests for existence; no file or directory is created.
     */
    public boolean moviesFileExists(String name) {
        return (new File(getMoviesDirectory(), name)).exists();
    }

    public File getMoviesFile(String name) {
        return new File(getMoviesDirectory(), name);
    }

    public String getMoviesDirectoryName() {
        return Environment.DIRECTORY_MOVIES;
    }

    /**
     * File.delete returns false rather than throwing when the file is absent, so a missing name
     * does nothing here.
     */
    public void deleteMoviesFile(String name) {
        File file = new File(getMoviesDirectory(), name);
        file.delete();
    }

    /**
     * Returns the asset's text with lines joined by a single '\n' and no trailing newline, since
     * readLine strips terminators including \r\n; for example "a\r\nb\n" becomes "a\nb". A missing
     * or unreadable asset returns "", the same result as an empty asset.
     */
    public String readAsset(String name) {
        BufferedReader reader = null;
        try {
            AssetManager assetManager = activity.getAssets();

            StringBuilder buf = new StringBuilder();
            InputStream input = assetManager.open(name);
            reader = new BufferedReader(new InputStreamReader(input));
            String str;
            boolean isFirst = true;
            while ((str = reader.readLine()) != null) {
                // A newline goes before every line except the first, so separators appear only
                // between lines.
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            return "";
        } finally {
            // reader stays null when open fails, leaving nothing to close; a failure while closing
            // is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("sss", "Error closing asset " + name);
                }
            }

        }
    }
}
