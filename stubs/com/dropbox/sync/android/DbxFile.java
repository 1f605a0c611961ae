// Replacement for the Dropbox Sync API's open file (com.dropbox.sync.android): reads and writes a
// file of the account's local folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads and writes the file directly with no sync step. Here writeFromExistingFile always copies
 * and ignores shouldSteal, unlike the real API, where true lets the source file be moved.
 */
public class DbxFile {
    private final File m_file;

    DbxFile(File file) {
        m_file = file;
    }

    public FileInputStream getReadStream() throws IOException {
        return new FileInputStream(m_file);
    }

    public String readString() throws IOException {
        return new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8);
    }

    public void writeString(String data) throws IOException {
        Files.write(m_file.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    public void writeFromExistingFile(File localFile, boolean shouldSteal) throws IOException {
        Files.copy(localFile.toPath(), m_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void close() {
    }
}
