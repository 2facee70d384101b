package com.tencent.tkd.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for the downloader library's DownloadInfo (outside code that no registry serves): one download,
 * built with {@link Builder}, and the download itself, over HttpURLConnection into folderPath/fileName.
 */
public class DownloadInfo {
    private static final int TIMEOUT_MS = 10000;
    public final String url;
    public final String fileName;
    public final long fileSize;
    public final boolean mobileCanDownload;
    public final String folderPath;

    private DownloadInfo(Builder builder) {
        this.url = builder.url;
        this.fileName = builder.fileName;
        this.fileSize = builder.fileSize;
        this.mobileCanDownload = builder.mobileCanDownload;
        this.folderPath = builder.folderPath;
    }

    public interface ProgressListener {
        /** Told the bytes received so far; false stops the download. */
        boolean onProgress(long downloadedSize);
    }

    /**
     * Downloads the file; true when the whole body arrived, false when the listener stopped it.
     */
    public boolean download(ProgressListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(folderPath, fileName))) {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (!listener.onProgress(downloaded)) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    public static class Builder {
        private final String url;
        private String fileName;
        private long fileSize;
        private boolean mobileCanDownload;
        private String folderPath;

        public Builder(String url) {
            this.url = url;
        }

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder mobileCanDownload(boolean mobileCanDownload) {
            this.mobileCanDownload = mobileCanDownload;
            return this;
        }

        public Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}
