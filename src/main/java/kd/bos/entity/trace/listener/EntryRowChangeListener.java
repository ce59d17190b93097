package kd.bos.entity.trace.listener;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowChangeParam;

/**
 * 分录行增删监听.
 */
public class EntryRowChangeListener extends AbstractTraceListener implements IListenerParamCheck {

    public EntryRowChangeListener() {
        super("EntryRowChange");
    }

    /**
     * Valid when the text is an EntryRowChangeParam that names at least one entity.
     */
    @Override
    public boolean checkListenerParamValid(String param) {
        EntryRowChangeParam rowChangeParam = SerializationUtils.fromJsonString(param, EntryRowChangeParam.class);
        return !rowChangeParam.getListenEntities().isEmpty();
    }
}
