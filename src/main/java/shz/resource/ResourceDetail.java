package shz.resource;

/**
 * A stored resource's record; path is relative to the manager's basePath.
 */
public class ResourceDetail {

    private String id;

    private String type;

    private String filename;

    /**
     * MD5 of the content as Coder.md5 gives it; equal bytes find the same record.
     */
    private String md5;

    /**
     * Begins with the separator, e.g. File.separator + "img" + File.separator + md5 + ".png"; the
     * file name is the content's MD5.
     */
    private String path;

    private long size;

    /**
     * 0 a complete file, above 0 the byte where a resume goes on, -1 a failed copy.
     */
    private long offset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

}
