/*
 * Hears every span type except those added through addSkipTypes; its constructor passes no types,
 * so getListenTypes returns an empty set.
 */
package kd.bos.entity.trace.listener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 默认监听器：监听其他监听器不监听的所有类型.
 */
public class DefaultTraceListener extends AbstractTraceListener {

    private final Set<String> skipTypes = new HashSet<>();

    public void addSkipTypes(Collection<String> types) {
        skipTypes.addAll(types);
    }

    @Override
    protected boolean isListen(String type) {
        return !skipTypes.contains(type);
    }
}
