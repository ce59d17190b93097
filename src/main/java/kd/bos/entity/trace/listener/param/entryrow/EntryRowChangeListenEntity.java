/*
 * One entity in the entry-row parameter: its number plus the entry keys and operations to watch.
 * Both constructors are package-private, so other code gets instances through
 * EntryRowChangeParam.addListenEntity or JSON deserialization of that class; the lists start empty
 * unless the three-argument constructor replaces them.
 */
package kd.bos.entity.trace.listener.param.entryrow;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听的业务实体及其分录和分录操作.
 */
public class EntryRowChangeListenEntity {

    private String entityNumber;
    private List<String> entryKeys = new ArrayList<>();
    private List<String> entryOps = new ArrayList<>();

    EntryRowChangeListenEntity() {
    }

    EntryRowChangeListenEntity(String entityNumber, List<String> entryKeys, List<String> entryOps) {
        this.entityNumber = entityNumber;
        this.entryKeys = entryKeys;
        this.entryOps = entryOps;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getEntryKeys() {
        return entryKeys;
    }

    public List<String> getEntryOps() {
        return entryOps;
    }
}
