/*
 * Supplies DefaultResourceManager's record hooks from a HashMap of ResourceDetail keyed by id.
 * insert numbers records 1, 2, 3 from a counter and stores the caller's own object. Later changes
 * to that object, such as setOffset, therefore show through every lookup.
 */
package shz.example;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import shz.resource.DefaultResourceManager;
import shz.resource.ResourceDetail;

/**
 * A caller's metadata store for DefaultResourceManager: the records live in a map in memory, and
 * insert gives each a new id.
 */
public class MemoryResources extends DefaultResourceManager {

    private final Map<String, ResourceDetail> records = new HashMap<>();

    private long lastId;

    public MemoryResources(final String basePath) {
        super(basePath);
    }

    @Override
    protected ResourceDetail selectByMd5(final String md5) {
        // Returns the first match in HashMap order, so with two records of the same md5 either one
        // may come back.
        return records.values().stream().filter(detail -> md5.equals(detail.getMd5())).findFirst().orElse(null);
    }

    @Override
    protected void deleteById(final String id) {
        records.remove(id);
    }

    @Override
    protected void update(final ResourceDetail resource) {
        records.put(resource.getId(), resource);
    }

    @Override
    protected String insert(final ResourceDetail resource) {
        resource.setId(String.valueOf(++lastId));
        records.put(resource.getId(), resource);
        return resource.getId();
    }

    @Override
    protected ResourceDetail selectById(final String id) {
        return records.get(id);
    }

    @Override
    protected Collection<ResourceDetail> selectByIds(final Set<String> ids) {
        // Ids with no record are dropped rather than giving null entries.
        return ids.stream().map(records::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    protected void batchDeleteById(final Set<String> ids) {
        // removeAll on the key-set view also removes the mapped records; ids with no record are
        // ignored.
        records.keySet().removeAll(ids);
    }

    @Override
    protected Collection<ResourceDetail> selectByTypes(final Set<String> types) {
        return records.values().stream().filter(detail -> types.contains(detail.getType())).collect(Collectors.toList());
    }

}
