/*
 * Runs the library's main features once from main and prints what each gives. It applies every
 * CmpEnum to 3 and 5 and draws three ids from an SFIdProducer with datacenter 1 and worker 2, then
 * decodes the last one. It saves, looks up and deletes uploads through MemoryResources and cleans
 * the doc folder. Finally it makes two square(7) calls through MemoryCache, and the static
 * squareRuns shows how often square's body ran.
 */
package shz.example;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import shz.cache.CacheKey;
import shz.cache.redis.RedisCache;
import shz.cache.redis.RedisCacheable;
import shz.enums.CmpEnum;
import shz.id.SFIdProducer;
import shz.resource.ResourceDetail;
import shz.resource.ResourceManager;

/**
 * The library's example: each job once, as a caller runs it. The first argument is the folder for
 * uploads, else a temporary one.
 */
public class Example {

    private static int squareRuns;

    @RedisCacheable(key = "square")
    public static Integer square(@CacheKey final int n) {
        // Counts body runs; with the cache in front, the second call for 7 is answered from key
        // square:7, so the count stays at 1.
        ++squareRuns;
        return n * n;
    }

    private static String save(final ResourceManager resources, final String filename, final String text) {
        final ResourceDetail detail = new ResourceDetail();
        detail.setType("doc");
        detail.setFilename(filename);
        final String id = resources.save(detail, text.getBytes(StandardCharsets.UTF_8));
        System.out.println("saved " + filename + ": id " + id + ", path " + detail.getPath());
        return id;
    }

    public static void main(final String[] args) throws Exception {
        for (final CmpEnum cmp : CmpEnum.values())
            System.out.println("3 " + cmp.getValue() + " 5: " + cmp.cmp(3, 5));

        final SFIdProducer producer = new SFIdProducer(new SFIdProducer.IdInfo(1, 2));
        long id = 0L;
        for (int i = 0; i < 3; ++i)
            System.out.println("id " + (id = producer.next()));
        System.out.println("analyze: " + producer.analyze(id));

        // Without an argument the uploads go to a new temporary directory, which stays on disk
        // after the run.
        final File base = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("resources").toFile();
        final ResourceManager resources = new MemoryResources(base.getAbsolutePath());
        final String first = save(resources, "a.txt", "first upload");
        save(resources, "b.txt", "second upload");
        System.out.println("found by id " + first + ": " + resources.getFileById(first));
        resources.deleteByIds(Collections.singletonList(first));
        System.out.println("after delete: " + resources.getDetailById(first));
        final File stray = new File(base, "doc/stray.txt");
        // Writes a file that no record names into the doc folder, so clearFolder is expected to
        // delete it and the next line prints false.
        Files.write(stray.toPath(), "stray".getBytes(StandardCharsets.UTF_8));
        resources.clearFolder(Collections.singletonList("doc"));
        System.out.println("stray file left after clearFolder: " + stray.exists());

        final RedisCache cache = new MemoryCache();
        final Method square = Example.class.getMethod("square", int.class);
        // The lambda calls square itself, so squareRuns counts only the body runs that the cache
        // let through.
        for (int i = 0; i < 2; ++i)
            System.out.println("square(7) = " + cache.execute(square, new Object[]{7}, a -> square((Integer) a[0])));
        System.out.println("square ran " + squareRuns + " time(s)");
    }

}
