package shz.resource;

import java.io.File;
import java.util.Collection;

/**
 * Stores uploaded resources and finds, deletes and clears them.
 */
public interface ResourceManager {

    /**
     * Returns the id of the stored resource, or null when data is empty.
     */
    String save(ResourceDetail resource, byte[] data);

    /**
     * Null when the record is gone or its file no longer exists.
     */
    ResourceDetail getDetailById(String id);

    File getFileById(String id);

    /**
     * Removes the records and their files.
     */
    void deleteByIds(Collection<String> ids);

    /**
     * Deletes the records whose file is gone.
     */
    void clearTable(Collection<ResourceDetail> details);

    /**
     * Deletes the files of these types that no record names.
     */
    void clearFolder(Collection<String> types);

}
