/*
 * Checks FileUtils in a JUnit temporary folder: appending lines to a size-limited file that rolls
 * over, then copying and deleting across nested folders. Each result is read back through
 * FileUtils itself.
 */
package com.baidu.simeji.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appendedLinesRollOverToANewFileAtTheSizeLimit() {
        String dir = new File(folder.getRoot(), "traffic").getPath();
        // Each append writes the text plus a newline. "first\n" is 6 bytes, under the limit of 8,
        // so the second append goes into the same file and brings it to 13 bytes.
        FileUtils.appendTextToFile(dir, "first", "p", ".dat", 8);
        FileUtils.appendTextToFile(dir, "second", "p", ".dat", 8);
        assertEquals("first\nsecond\n", FileUtils.readFileContent(dir + "/p.dat"));
        FileUtils.appendTextToFile(dir, "third", "p", ".dat", 8);
        // The file held 13 bytes, over the limit, so the third append starts a fresh p.dat. The
        // earlier lines stay in a second file, so the folder holds two files totalling 13 + 6 = 19
        // bytes.
        assertEquals("third\n", FileUtils.readFileContent(dir + "/p.dat"));
        assertEquals(2, new File(dir).list().length);
        assertEquals(19, FileUtils.getFileSize(dir));
    }

    @Test
    public void deleteAndCopyTakeWholeFolders() {
        String file = folder.getRoot() + "/a/b/c.txt";
        FileUtils.saveTextToStorage(file, "text");
        // copyFile creates the missing copy folder itself. The final assert shows that deleting
        // "a" also removed its subfolder, and that reading a missing file gives null.
        assertTrue(FileUtils.copyFile(file, folder.getRoot() + "/copy/c.txt"));
        assertEquals("text", FileUtils.readFileContent(folder.getRoot() + "/copy/c.txt"));
        assertTrue(FileUtils.delete(folder.getRoot() + "/a"));
        assertEquals(null, FileUtils.readFileContent(file));
    }
}
