/*
 * Stores uploaded bytes as files under basePath/type, each named by the content's MD5 plus the
 * original extension, with records kept through protected hooks that do nothing by default. save
 * reuses a record with the same MD5 when its file still exists, resuming an unfinished write from
 * the stored offset. Otherwise it creates the folder, writes from the current file length and
 * inserts a record. Lookups, deletes and the clear methods map each record to its file through
 * resourceFolder and resourceFile. insideBase requires every type folder to stay under basePath,
 * and an offset of 0 marks a complete file.
 */
package shz.resource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import shz.Coder;
import shz.IOHelp;
import shz.PRException;
import shz.ToMap;
import shz.ToSet;
import shz.Validator;
import shz.msg.ServerFailureMsg;

public class DefaultResourceManager implements ResourceManager {

    /**
     * Root directory; type folders live under it and stored paths are relative to it.
     */
    protected final String basePath;

    public DefaultResourceManager(String basePath) {
        // Windows下非绝对路径时使用默认目录
        final boolean useDefault = Validator.isBlank(basePath)
                || System.getProperty("os.name").toLowerCase().startsWith("win") && !basePath.contains(":\\") && !basePath.contains(":/");
        // On other systems any non-blank path is kept as given; blank input short-circuits to
        // user.home/resources before the contains checks run.
        this.basePath = useDefault ? new File(System.getProperty("user.home"), "resources").getAbsolutePath() : basePath;
    }

    public DefaultResourceManager() {
        this(null);
    }

    @Override
    public final String save(final ResourceDetail resource, final byte[] data) {
        // Empty data stores nothing and returns null; type and filename are checked only for
        // non-empty data.
        if (Validator.isEmpty(data)) return null;
        ServerFailureMsg.requireNon(Validator.isBlank(resource.getType()), "资源类型为空");
        ServerFailureMsg.requireNon(Validator.isBlank(resource.getFilename()), "资源名为空");
        final String md5 = Coder.md5(data);
        // Content is deduplicated: a saved record with the same MD5 is reused regardless of the
        // new filename or type.
        final ResourceDetail select = selectByMd5(md5);
        File file = null;
        if (select != null) {
            ServerFailureMsg.requireNon(Validator.isBlank(select.getId()), "查找资源未返回id");
            // existFile also deletes the record when its file is gone; file then stays null and
            // the bytes are stored as a new resource below.
            file = existFile(select);
        }
        if (file != null) {
            final long offset = select.getOffset();
            // Offset 0 means the earlier upload finished, so no bytes are written.
            if (offset == 0)
                return select.getId();
            // A non-zero offset marks an unfinished upload; writing resumes from it, and the
            // record is updated only if the offset moved.
            select.setOffset(copyTo(data, file, offset));
            if (select.getOffset() != offset)
                update(select);
            checkAfterSave(select);
            return select.getId();
        }
        // The MD5 must be set before resourceFile, which names the file after it.
        resource.setMd5(md5);
        final File folder = resourceFolder(resource);
        // Failure is reported only when mkdirs did nothing and the folder is still absent, so an
        // existing folder passes.
        ServerFailureMsg.requireNon(!folder.mkdirs() && !folder.exists(), "创建资源目录失败:%s", folder.getAbsoluteFile());
        file = resourceFile(folder, resource);
        final String path = file.getAbsolutePath();
        // The path is stored relative to basePath: with base /data/res and file
        // /data/res/img/x.png it becomes /img/x.png.
        resource.setPath(path.substring(new File(basePath).getAbsolutePath().length()));
        resource.setSize(data.length);
        long offset = 0L;
        if (file.exists()) offset = file.length();
        // An existing file already at full length is taken as complete (offset 0). A shorter one
        // is appended to from its current length, and a missing one is written from 0.
        resource.setOffset(offset == data.length ? 0 : copyTo(data, file, offset));
        final String id = insert(resource);
        checkAfterSave(resource);
        return id;
    }

    private File resourceFolder(final ResourceDetail resource) {
        final File folder = new File(basePath, resource.getType());
        // Rejects types that resolve outside basePath, such as ../etc.
        ServerFailureMsg.requireNon(!insideBase(folder), "资源类型非法:%s", resource.getType());
        return folder;
    }

    private boolean insideBase(final File file) {
        try {
            final String base = new File(basePath).getCanonicalPath();
            final String path = file.getCanonicalPath();
            // The separator is appended so /data/res2 is not accepted as inside /data/res; the
            // base itself, as for an empty type or ".", fails too.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private File resourceFile(final File folder, final ResourceDetail resource) {
        String filename = resource.getFilename();
        // Only the text after the last dot is kept, so report.tar.gz becomes the MD5 plus .gz, and
        // a name without a dot gets the bare MD5.
        final int dot = filename.lastIndexOf('.');
        if (dot != -1)
            filename = resource.getMd5() + filename.substring(dot);
        else
            filename = resource.getMd5();
        return new File(folder, filename);
    }

    private File existFile(final ResourceDetail resource) {
        final File folder = resourceFolder(resource);
        File file = null;
        if (folder.exists() && folder.isDirectory()) {
            file = resourceFile(folder, resource);
            if (!file.exists() || !file.isFile())
                file = null;
        }
        // Reading has a side effect: a record whose folder or file is missing is deleted, so
        // getDetailById and getFileById can remove records.
        if (file == null)
            deleteById(resource.getId());
        return file;
    }

    private long copyTo(final byte[] data, final File file, final long offset) {
        final BufferedOutputStream bos;
        try {
            // A positive offset opens in append mode; offset 0 truncates any existing file.
            bos = new BufferedOutputStream(new FileOutputStream(file, offset > 0L), 1024);
        } catch (FileNotFoundException e) {
            throw PRException.of(e);
        }
        // IOHelp.read receives the data, the offset and the buffered stream; its return value
        // becomes the new offset judged by checkAfterSave.
        return IOHelp.read(new ByteArrayInputStream(data), offset, 0, bos, 1024, null, null);
    }

    private void checkAfterSave(final ResourceDetail resource) {
        // After a save, an offset of -1 or any positive value is flagged as a failed upload, so 0
        // is the expected result.
        ServerFailureMsg.requireNon(resource.getOffset() == -1 || resource.getOffset() > 0, "上传失败,请重新上传");
    }

    @Override
    public final ResourceDetail getDetailById(final String id) {
        final ResourceDetail resource = selectById(id);
        // A record whose file is missing yields null and has already been deleted by existFile.
        return resource == null || existFile(resource) == null ? null : resource;
    }

    @Override
    public final File getFileById(final String id) {
        final ResourceDetail resource = selectById(id);
        return resource == null ? null : existFile(resource);
    }

    @Override
    public final void deleteByIds(final Collection<String> ids) {
        // Blank ids are dropped and duplicates collapse in the set before the lookup.
        final Collection<ResourceDetail> details = selectByIds(ToSet.explicitCollect(ids.stream().filter(Validator::nonBlank), ids.size()));
        if (Validator.isEmpty(details)) return;
        final Set<String> existIds = ToSet.explicitCollect(details.stream().map(ResourceDetail::getId), details.size());
        // Records are removed before files; idFile still works because it uses the details already
        // loaded.
        batchDeleteById(existIds);
        idFile(details).values().stream().filter(Objects::nonNull).forEach(File::delete);
    }

    private Map<String, File> idFile(final Collection<ResourceDetail> details) {
        if (Validator.isEmpty(details)) return Collections.emptyMap();
        final File baseFolder = new File(basePath);
        if (baseFolder.exists() && baseFolder.isDirectory()) {
            final Map<String, Boolean> typeExistMap = new HashMap<>();
            final Map<String, File> typeFolderMap = new HashMap<>();
            // Records with blank ids are skipped. typeExistMap caches, per type, whether the
            // folder is inside basePath and is a directory, so each type is checked once.
            return ToMap.explicitCollect(details.stream().filter(detail -> Validator.nonBlank(detail.getId())), ResourceDetail::getId,
                    detail -> {
                        final String type = detail.getType();
                        Boolean typeExist = typeExistMap.get(type);
                        if (typeExist == null) {
                            final File folder = new File(basePath, type);
                            typeExist = insideBase(folder) && folder.exists() && folder.isDirectory();
                            typeExistMap.put(type, typeExist);
                            typeFolderMap.put(type, folder);
                        }
                        // A rejected or missing type folder, or a missing file, maps the id to
                        // null.
                        if (!typeExist) return null;
                        final File folder = typeFolderMap.get(type);
                        final File file = resourceFile(folder, detail);
                        return file.exists() && file.isFile() ? file : null;
                    }, details.size());
        }
        // Without a base folder every lookup yields an empty map.
        return Collections.emptyMap();
    }

    @Override
    public final void clearTable(final Collection<ResourceDetail> details) {
        final Map<String, File> idFileMap = idFile(details);
        // Only records whose file is missing are deleted, and files are left alone; when basePath
        // is not a directory, idFile is empty and every non-blank id is deleted.
        batchDeleteById(ToSet.collect(details.stream().map(ResourceDetail::getId).filter(Validator::nonBlank).filter(id -> idFileMap.get(id) == null)));
    }

    @Override
    public final void clearFolder(final Collection<String> types) {
        final Set<String> allTypes = ToSet.explicitCollect(types.stream().filter(Validator::nonBlank), types.size());
        if (allTypes.isEmpty()) return;
        final File baseFolder = new File(basePath);
        if (!baseFolder.exists() || !baseFolder.isDirectory()) return;
        // Types are split into those that still have records and those that have none.
        final Collection<ResourceDetail> details = selectByTypes(allTypes);
        final Set<String> existTypes;
        if (Validator.isEmpty(details))
            existTypes = Collections.emptySet();
        else
            existTypes = ToSet.explicitCollect(details.stream().map(ResourceDetail::getType), allTypes.size());
        if (!existTypes.isEmpty())
            allTypes.removeAll(existTypes);
        // Folders of types without records lose every regular file; subfolders are kept.
        if (!allTypes.isEmpty())
            deleteTypes(allTypes, type -> File::isFile);
        if (existTypes.isEmpty()) return;
        final Map<String, Set<String>> existPaths = ToMap.get(existTypes.size()).build();
        final Map<String, String> idTypeMap = ToMap.explicitCollect(details.stream(), ResourceDetail::getId, ResourceDetail::getType, details.size());
        // existPaths collects, per type, the absolute paths still referenced by a record.
        idFile(details).forEach((id, file) -> {
            if (file == null) return;
            final String type = idTypeMap.get(id);
            if (type == null) return;
            final Set<String> set = existPaths.computeIfAbsent(type, k -> new HashSet<>());
            set.add(file.getAbsolutePath());
        });
        // For types with records, only unreferenced files are deleted; if none of a type's records
        // has a file, every file in the folder goes.
        deleteTypes(existTypes, type -> {
            final Set<String> paths = existPaths.get(type);
            if (Validator.isEmpty(paths)) return File::isFile;
            return f -> f.isFile() && !paths.contains(f.getAbsolutePath());
        });
    }

    private void deleteTypes(final Set<String> types, final Function<String, FileFilter> func) {
        final Map<String, File> typeFolderMap = new HashMap<>();
        types.forEach(type -> {
            final File folder = typeFolderMap.computeIfAbsent(type, k -> new File(basePath, k));
            // Folders that are missing, not directories or outside basePath are skipped; a failed
            // delete is ignored.
            if (!folder.isDirectory() || !insideBase(folder)) return;
            final File[] files = folder.listFiles(func.apply(type));
            if (Validator.nonEmpty(files)) for (final File file : files)
                file.delete();
        });
    }

    /**
     * Persistence hooks: these defaults store and find nothing, so without overrides every save
     * takes the new-resource path and insert returns a null id.
     */
    protected ResourceDetail selectByMd5(final String md5) {
        return null;
    }

    protected void deleteById(final String id) {
    }

    protected void update(ResourceDetail resource) {
    }

    protected String insert(final ResourceDetail resource) {
        return null;
    }

    protected ResourceDetail selectById(final String id) {
        return null;
    }

    protected Collection<ResourceDetail> selectByIds(final Set<String> ids) {
        return Collections.emptyList();
    }

    protected void batchDeleteById(final Set<String> ids) {
    }

    protected Collection<ResourceDetail> selectByTypes(final Set<String> types) {
        return Collections.emptyList();
    }

}
