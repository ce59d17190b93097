/*
 * Builds the entity trace listeners for the current request and wires them to a shared set of
 * writers. init first checks the bos.entitytrace.enable system property and whether the request
 * context belongs to a logged-in user; if either check fails, it stores an empty config and
 * returns no listeners. Otherwise getConfig loads the configuration once per instance through
 * EntityTraceConfigReader. createListeners then instantiates the enabled scheme listeners plus the
 * form service and default listeners, and all of them share one WriterManager that holds a log
 * writer and a cache writer.
 */
package kd.bos.entity.trace.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceListener;
import kd.bos.dataentity.trace.EntityTraceWriter;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.dataentity.trace.WriterManager;
import kd.bos.dataentity.trace.internal.EntityTraceInitializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.trace.cache.ConfigCacheReader;
import kd.bos.entity.trace.listener.DefaultTraceListener;
import kd.bos.entity.trace.scheme.ListenScheme;
import kd.bos.entity.trace.scheme.ListenSchemeLoader;
import kd.bos.entity.trace.writer.WriterFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class EntityTraceDbInitializer implements EntityTraceInitializer {

	private static final Log LOG = LogFactory.getLog(EntityTraceDbInitializer.class);
	private static final String SYS_PARAM_ENTITY_TRACE_ENABLE = "bos.entitytrace.enable";
	private static final String TRUE_VALUE = "true";

	/**
	 * Loaded lazily by getConfig; when tracing is off, init replaces it with an empty config, so
	 * later getConfig calls do not load from storage.
	 */
	protected EntityTraceConfig config;
	/**
	 * Cached results of isLoginOut and isEntityTraceEnabled; null means not yet decided.
	 */
	protected Boolean loginOut=null;
	protected Boolean entityTraceEnabled=null;
	
	public EntityTraceDbInitializer() {
	
	}
	public EntityTraceConfig getConfig() {
		if (this.config == null) {
			this.config = loadConfig();
		}
		return this.config;
	}
	
	@Override
	public List<EntityTraceListener> init() {
		if (!isEntityTraceEnabled() || isLoginOut()) {
			this.config = new EntityTraceConfig();
			return new ArrayList<>(0);
		}
		EntityTraceConfig entityTraceConfig = getConfig();
		List<EntityTraceListener> listeners = createListeners(entityTraceConfig);
		// Writers are created only when at least one listener exists, and every listener gets the
		// same WriterManager.
		if (!listeners.isEmpty()) {
			WriterManager writerManager = new WriterManager();
			List<EntityTraceWriter> writers = createTraceWriters(entityTraceConfig);
			for (EntityTraceWriter writer : writers) {
				writerManager.addWriter(writer);
			}

			for (EntityTraceListener listener : listeners) {
				listener.setWriterManager(writerManager);
			}
		}
		return listeners;
	}
	
	private boolean isEntityTraceEnabled() {
		if (this.entityTraceEnabled==null) {
			// The property defaults to true, and the comparison is case-sensitive, so a value such
			// as "TRUE" or "false" turns tracing off.
			String paramValue = System.getProperty(SYS_PARAM_ENTITY_TRACE_ENABLE, TRUE_VALUE);
			this.entityTraceEnabled = TRUE_VALUE.equals(paramValue);
		}
		return this.entityTraceEnabled;
	}

	/**
	 * 判断是否为登出状态
	 * 
	 * @return 获取到RequestContext信息，同时userId不为-1时返回false， 其他返回true;
	 */
	private boolean isLoginOut() {
		if (this.loginOut != null) {
			return this.loginOut;
		}
		RequestContext ctx = RequestContext.get();
		// A missing or incomplete context returns true without being cached, so a later call
		// evaluates again; only a complete context caches its result.
		if (ctx == null) {
			return true;
		}
		// RequestContext信息不完善的情况下不记录日志
		if (StringUtils.isBlank(ctx.getGlobalSessionId()) || StringUtils.isBlank(ctx.getAccountId())
				|| StringUtils.isBlank(ctx.getTenantId())) {
			return true;
		}
		// A user id of -1 counts as logged out.
		this.loginOut = Long.compare(-1L, ctx.getCurrUserId()) == 0;
		return this.loginOut;

	}

	/**
	 * 读配置信息
	 * 
	 * @return EntityTraceConfig
	 */
	private EntityTraceConfig loadConfig(){
		boolean realtime = ConfigCacheReader.isRealtime();
		return EntityTraceConfigReader.loadConfigFromCache(realtime);
	}

	/**
	 * 根据配置创建listener
	 * 
	 * @param config
	 *            the trace config
	 * @return list of listener
	 */
	private static List<EntityTraceListener> createListeners(EntityTraceConfig config) {
		// The extra capacity of two covers the form service and default listeners added after the
		// scheme listeners.
		List<EntityTraceListener> listeners = new ArrayList<>(2 + config.getParams().size());
		Set<String> listenTypes = new HashSet<>(10);
		for (Map.Entry<String, ListenSchemeParam> entry : config.getParams().entrySet()) {
			ListenSchemeParam param = entry.getValue();
			ListenScheme listenScheme = ListenSchemeLoader.get(entry.getKey());
			if (listenScheme == null) {
				LOG.info("scheme id [" + entry.getKey() + "] is not exist.");
				continue;
			}
			if (StringUtils.isBlank(listenScheme.getListenerClass())) {
				LOG.info("scheme [" + entry.getKey() + "] class name is empty.");
				continue;
			}
			// The listener is created even for a disabled scheme so that its listen types still go
			// into listenTypes; the default listener then skips those types whether or not the
			// scheme is enabled.
			EntityTraceListener listener = createListener(listenScheme.getListenerClass());
			if (listener != null) {
				if (param.isEnable()) {
					listener.setConfig(config);
					listener.setParam(entry.getValue());
					listeners.add(listener);
				}
				listenTypes.addAll(listener.getListenTypes());
			}
		}
		// 没有启用的监听器时直接返回
		if (listeners.isEmpty()) {
			// In that case neither the form service listener nor the default listener is added,
			// and init creates no writers.
			return listeners;
		}

		// 服务插件监听器
		EntityTraceListener formServiceListener = createFormServiceListener();
		if (formServiceListener != null) {
			formServiceListener.setConfig(config);
			listeners.add(formServiceListener);
			listenTypes.addAll(formServiceListener.getListenTypes());
		}

		// 默认操作监听器
		DefaultTraceListener defListener = new DefaultTraceListener();
		defListener.setConfig(config);
		// Added last, the default listener skips every type claimed by the scheme listeners and
		// the form service listener.
		defListener.addSkipTypes(listenTypes);
		listeners.add(defListener);
		return listeners;
	}

	/**
	 * 创建trace 写入器
	 * 
	 * @param config
	 *            the trace config
	 * @return list of writer
	 */
	private static List<EntityTraceWriter> createTraceWriters(EntityTraceConfig config) {
		List<EntityTraceWriter> writers = new ArrayList<>(2);
		// keep the order
		EntityTraceWriter writeLog = WriterFactory.createLogWriter();
		writeLog.setConfig(config);
		writers.add(writeLog);
		EntityTraceWriter writerCache = WriterFactory.createCacheWriter();
		writerCache.setConfig(config);
		writers.add(writerCache);
		return writers;
	}

	/**
	 * 创建服务插件监听器
	 * 
	 * @return the form service listener
	 */
	private static EntityTraceListener createFormServiceListener() {
		String serviceListenerClass = "kd.bos.entity.trace.listener.FormServiceListener";
		return createListener(serviceListenerClass);
	}

	/**
	 * A failure to instantiate or cast is logged and yields null, and callers skip null listeners.
	 */
	private static EntityTraceListener createListener(String className) {
		try {
			return (EntityTraceListener) TypesContainer.createInstance(className);
		} catch (Exception exp) {
			LOG.error(exp);
			return null;
		}
	}

}
