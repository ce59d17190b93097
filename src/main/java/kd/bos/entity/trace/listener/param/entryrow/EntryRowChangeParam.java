package kd.bos.entity.trace.listener.param.entryrow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 分录行增删监听参数.
 */
public class EntryRowChangeParam {

    private List<EntryRowChangeListenEntity> listenEntities = new ArrayList<>();

    public List<EntryRowChangeListenEntity> getListenEntities() {
        return listenEntities;
    }

    /**
     * @param entryKeys the entry keys, comma-separated
     * @param entryOps  the entry operations, comma-separated
     */
    public void addListenEntity(String entityNumber, String entryKeys, String entryOps) {
        listenEntities.add(new EntryRowChangeListenEntity(entityNumber, split(entryKeys), split(entryOps)));
    }

    /**
     * Blank text gives no items; items are trimmed and blank ones dropped.
     */
    private static List<String> split(String text) {
        List<String> items = new ArrayList<>();
        if (StringUtils.isNotBlank(text)) {
            for (String item : text.split(",")) {
                if (StringUtils.isNotBlank(item)) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
