/*
 * Tests DefaultResourceManager through MemoryResources in a JUnit temporary folder. Saved bytes
 * land in base/type/md5 plus extension, and the record holds a path relative to base. Saving the
 * same bytes again returns the existing id. The tests also cover rewriting a lost file, resuming a
 * partial file, refusing bad types and filenames, saving nothing for empty data, and deleting and
 * clearing records and files.
 */
package shz.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.Coder;
import shz.PRException;
import shz.example.MemoryResources;

class DefaultResourceManagerTest {

    @TempDir
    Path base;

    private DefaultResourceManager resources() {
        return new MemoryResources(base.toAbsolutePath().toString());
    }

    private static ResourceDetail detail(final String type, final String filename) {
        final ResourceDetail detail = new ResourceDetail();
        detail.setType(type);
        detail.setFilename(filename);
        return detail;
    }

    private static byte[] bytes(final String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void saveGetAndRewriteLostFile() throws IOException {
        final DefaultResourceManager resources = resources();
        final byte[] data = bytes("hello");
        final String id = resources.save(detail("img", "a.png"), data);
        // The file name is the MD5 of the content plus the original extension, so "hello" saved as
        // a.png goes to img/<md5>.png.
        final File file = base.resolve("img").resolve(Coder.md5(data) + ".png").toFile();
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(file, resources.getFileById(id));
        final ResourceDetail detail = resources.getDetailById(id);
        assertEquals(File.separator + "img" + File.separator + file.getName(), detail.getPath());
        assertEquals(0, detail.getOffset());
        // The same bytes under another filename are found by md5, and the first id is returned
        // instead of a second copy being stored.
        assertEquals(id, resources.save(detail("img", "b.png"), data));

        assertTrue(file.delete());
        // Once the file is gone, getDetailById answers null rather than a record that points at
        // nothing.
        assertNull(resources.getDetailById(id));
        final String again = resources.save(detail("img", "a.png"), data);
        // Saving again rewrites the file and inserts a fresh record, so the id differs.
        assertNotEquals(id, again);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // A base given relative to the working directory must give the same stored path as the
        // absolute one.
        final String relative = Paths.get("").toAbsolutePath().relativize(base.toAbsolutePath()).toString();
        final DefaultResourceManager relativeResources = new MemoryResources(relative);
        final String relativeId = relativeResources.save(detail("img", "a.png"), data);
        assertEquals(detail.getPath(), relativeResources.getDetailById(relativeId).getPath());
    }

    @Test
    void resumesPartialFile() throws IOException {
        final DefaultResourceManager resources = resources();
        final byte[] data = bytes("0123456789");
        final String id = resources.save(detail("doc", "a.txt"), data);
        final ResourceDetail detail = resources.getDetailById(id);
        final File file = resources.getFileById(id);
        // Cuts the file to its first 4 bytes and sets offset 4 on the stored record object itself,
        // as after an interrupted copy.
        Files.write(file.toPath(), Arrays.copyOf(data, 4));
        detail.setOffset(4);

        // The second save is expected to write bytes 4 to 9, restoring all ten, and to set the
        // same record's offset back to 0.
        assertEquals(id, resources.save(detail("doc", "a.txt"), data));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(0, detail.getOffset());
    }

    @Test
    void refusesBadInputAndSavesNothingForEmptyData() {
        final DefaultResourceManager resources = resources();
        assertThrows(PRException.class, () -> resources.save(detail(" ", "a.png"), bytes("x")));
        assertThrows(PRException.class, () -> resources.save(detail("img", ""), bytes("x")));
        // A type containing .. would reach outside base, so it is refused.
        assertThrows(PRException.class, () -> resources.save(detail("../x", "a.png"), bytes("x")));
        assertNull(resources.save(detail("img", "a.png"), new byte[0]));
    }

    @Test
    void deleteAndClear() throws IOException {
        final DefaultResourceManager resources = resources();
        final String deleted = resources.save(detail("img", "a.png"), bytes("a"));
        final File deletedFile = resources.getFileById(deleted);
        final String lost = resources.save(detail("img", "b.png"), bytes("b"));
        // selectById reads the record directly, while getDetailById drops records whose file is
        // missing.
        final ResourceDetail lostDetail = resources.selectById(lost);
        final String kept = resources.save(detail("img", "c.png"), bytes("c"));
        final ResourceDetail keptDetail = resources.getDetailById(kept);

        resources.deleteByIds(Collections.singletonList(deleted));
        assertNull(resources.selectById(deleted));
        assertFalse(deletedFile.exists());

        assertTrue(resources.getFileById(lost).delete());
        // lost has no file and its record is deleted; kept still has its file and keeps the same
        // object.
        resources.clearTable(Arrays.asList(lostDetail, keptDetail));
        assertNull(resources.selectById(lost));
        assertSame(keptDetail, resources.selectById(kept));

        final File stray = Files.write(base.resolve("img").resolve("stray.png"), bytes("s")).toFile();
        // video holds only a file that no record names, so clearFolder removes it as well.
        final File orphan = Files.write(Files.createDirectories(base.resolve("video")).resolve("o.mp4"), bytes("o")).toFile();
        resources.clearFolder(Arrays.asList("img", "video"));
        assertFalse(stray.exists());
        assertFalse(orphan.exists());
        assertTrue(resources.getFileById(kept).exists());
    }

}
