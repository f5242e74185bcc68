package app.ui;

import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.FileUtils.FileTransferFeedback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads remote files through Sardine.
 */

public class FileDownloader {
    /**
     * Downloads a file into a local file, reporting progress to the given feedback
     *
     * @param url      source URL
     * @param fileName suggested saved file name
     * @param saveTo   the directory the file is saved into
     * @param fb       progress notifier
     * @return a local File path to the downloaded data
     */

    public static File download(String url, String fileName, File saveTo, final FileTransferFeedback fb) throws IOException {
        // A new Sardine client without credentials is made on each call.
        Sardine sardine = SardineFactory.begin();
        InputStream is = sardine.getInputStream(url);
        // The stream is written to the file from createTempOrNamedFile, and that file is returned.
        // Progress goes to fb.
        File fsave = FileUtils.createTempOrNamedFile(fileName, saveTo);
        FileUtils.writeStreamToFile(is, fsave, -1, fb);
        return fsave;
    }
}
