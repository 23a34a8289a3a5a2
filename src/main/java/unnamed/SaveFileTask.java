package unnamed;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.fenvoro.lemon_java.PuffinView;

/**
 * Started by PuffinView.saveToFile: fetches the highlighted page image and writes it into the
 * public Downloads folder under the file name it is executed with, then lets the media scanner
 * index the new file. The image is the one highlighted when the save started.
 */
public class SaveFileTask extends AsyncTask<String, Void, String> {
    private final PuffinView view;
    private final String imageUrl;

    public SaveFileTask(PuffinView view, long imageId) {
        this.view = view;
        this.imageUrl = PuffinView.getHighlightSrc(view);
    }

    @Override
    protected String doInBackground(String... fileNames) {
        File folder =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        File outFile = new File(folder, fileNames[0]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try (InputStream in = connection.getInputStream();
                    FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("lemon_java", "SaveFileTask: cannot save " + imageUrl + " to " + outFile, e);
            return null;
        }
        return outFile.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(view.getContext(), new String[] {path}, null, null);
        }
    }
}
