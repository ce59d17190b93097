/*
 * Reads the stored entity trace monitoring configuration and turns it into an EntityTraceConfig
 * that holds one ListenSchemeParam for each listen scheme returned by ListenSchemeLoader.
 * loadConfigFromCache first looks up the key of the matching row in the entity cache. On a cache
 * miss it runs a direct SQL query on the log route. It then loads the row from cache and hands it
 * to convertObject, which uses createSchemeParam to give defaults to any scheme without a stored
 * entry row. Realtime configuration belongs to the current user, while background configuration is
 * shared; loadBackGroundConfig and loadRealtimeConfig read the same rows straight from the
 * database and return the raw object or null.
 */
package kd.bos.entity.trace.config;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.trace.scheme.ListenScheme;
import kd.bos.entity.trace.scheme.ListenSchemeLoader;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 全量查询实体操作日志记录配置信息
 *
 */
@SuppressWarnings("unused")
public class EntityTraceConfigReader {
	/**
	 * Property names in the entity defined by ENTITY_TRACE_CONFIG_JSON; KEY_REALTIME and
	 * KEY_CREATOR also serve as QFilter fields and as SQL parameter names.
	 */
	private static final String KEY_REALTIME = "realtime";
	private static final String KEY_CREATOR = "creatorid";
	private static final String KEY_SCHEME_ENTRY = "schemeentry";
	private static final String KEY_SCHEME_ID = "schemeid";
	private static final String KEY_SCHEME_ENABLE = "schemeenable";
	private static final String KEY_SCHEME_PARAM = "schemeparam";

	private static final String ENTITY_TRACE_CONFIG = "bos_entitytraceconfig";
	/**
	 * Both queries keep only the earliest-created row, so when several rows match, the oldest one
	 * is the configuration in effect; the realtime query also narrows to one creator.
	 */
	private static final String SQL_READ_PK_REALTIME = "select top 1 fid from t_log_etconfig where frealtime = ? and fcreatorid = ? order by fcreatetime asc";
	private static final String SQL_READ_PK_BACKGROUND = "select top 1 fid from t_log_etconfig where frealtime = ? order by fcreatetime asc";

	/**
	 * 监控配置实体定义，realtime, creatorid对应表头t_log_etconfig的frealtime, fcreatorid
	 */
	private static final String ENTITY_TRACE_CONFIG_JSON = "{\"BizAppNumber\":\"log\",\"InheritPath\":\"\",\"DBRouteKey\":\"log\",\"FlexProperty\":\"\",\"Properties\":[{\"_Type_\":\"LongProp\"},{\"_Type_\":\"EntryProp\",\"ItemType\":{\"_Type_\":\"EntryType\",\"Alias\":\"t_log_etconfigentry\",\"DBRouteKey\":\"log\",\"DisplayName\":{\"zh_CN\":\"监听方案\"},\"Properties\":[{\"_Type_\":\"LongProp\",\"Alias\":\"FEntryId\"},{\"_Type_\":\"IntegerProp\",\"Alias\":\"FSeq\",\"DisplayName\":{\"zh_CN\":\"分录行号\",\"zh_TW\":\"分录行号\",\"en_US\":\"Entry Line Number\"},\"Sys\":true,\"Name\":\"seq\"},{\"_Type_\":\"TextProp\",\"Alias\":\"fschemeid\",\"DisplayName\":{\"zh_CN\":\"监听方案标识\"},\"Features\":8411,\"MaxLenth\":50,\"Name\":\"schemeid\"},{\"_Type_\":\"TextProp\",\"DbIgnore\":true,\"DisplayName\":{\"zh_CN\":\"监听方案\"},\"Features\":8411,\"MaxLenth\":50,\"Name\":\"schemename\"},{\"_Type_\":\"TextProp\",\"DbIgnore\":true,\"DisplayName\":{\"zh_CN\":\"说明\"},\"Features\":8411,\"MaxLenth\":50,\"Name\":\"schemedesc\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"fschemeenable\",\"DisplayName\":{\"zh_CN\":\"启用\"},\"Features\":8411,\"Name\":\"schemeenable\"},{\"_Type_\":\"TextProp\",\"Alias\":\"fschemeparam\",\"DisplayName\":{\"zh_CN\":\"监听参数\"},\"Features\":8411,\"MaxLenth\":2000,\"Name\":\"schemeparam\"}],\"ExtendName\":\"schemeentry\",\"Name\":\"schemeentry\"},\"DefaultRows\":0,\"DisplayName\":{\"zh_CN\":\"监听方案\"},\"Name\":\"schemeentry\"},{\"_Type_\":\"BigIntProp\",\"Alias\":\"fcreatorid\",\"DisplayName\":{\"zh_CN\":\"创建人\"},\"Features\":8409,\"Name\":\"creatorid\"},{\"_Type_\":\"CreateDateProp\",\"TimeZoneTransType\":1,\"Alias\":\"fcreatetime\",\"DisplayName\":{\"zh_CN\":\"创建时间\"},\"UseRegion\":false,\"Features\":8409,\"Name\":\"createtime\"},{\"_Type_\":\"BigIntProp\",\"Alias\":\"fmodifierid\",\"DisplayName\":{\"zh_CN\":\"修改人\"},\"Features\":8409,\"Name\":\"modifierid\"},{\"_Type_\":\"ModifyDateProp\",\"TimeZoneTransType\":1,\"Alias\":\"fmodifytime\",\"DisplayName\":{\"zh_CN\":\"修改日期\"},\"UseRegion\":false,\"Features\":8409,\"Name\":\"modifytime\"},{\"DefValue\":false,\"_Type_\":\"BooleanProp\",\"Alias\":\"frealtime\",\"DisplayName\":{\"zh_CN\":\"是否实时监听\"},\"Features\":8411,\"Name\":\"realtime\"}],\"Name\":\"bos_entitytraceconfig\",\"_Type_\":\"BasedataEntityType\",\"BillNo\":\"\",\"AppId\":\"bos\",\"Version\":\"1.1.634.1660012494599.2022-08-09 16:08:59:386\",\"NameProperty\":\"\",\"Alias\":\"t_log_etconfig\",\"DisplayName\":{\"zh_CN\":\"监控配置\"},\"ExtendName\":\"bos_entitytraceconfig\",\"BOSVer\":\"1.1.634\",\"NumberProperty\":\"\"}";
	/**
	 * Parsed once from ENTITY_TRACE_CONFIG_JSON on first use, then reused for both the cached key
	 * lookups and the cached object loads.
	 */
	private static MainEntityType entityTraceConfigType;

	/**
	 * Filter for the background case, built once by buildQFilter because it holds no per-user
	 * value, so the same array serves as the cache key on every call.
	 */
	private static QFilter[] backgroundFilters;

	private EntityTraceConfigReader() {
	}

	/**
	 * 从缓存读取监听方案配置项
	 * 
	 * @param realtime
	 *            是否实时监听
	 * @return 监听配置项
	 */
	public static EntityTraceConfig loadConfigFromCache(boolean realtime) {
		DynamicObject configObj = null;
		// Both modes read their stored row; schemes without a stored row get the defaults chosen in
		// createSchemeParam.
		Object[] pkids = loadConfigPKFromCache(realtime);
		// An empty key array, from a query that found nothing or failed, leaves configObj null, so
		// every scheme gets its default in createSchemeParam.
		if (pkids != null && pkids.length > 0) {
			configObj = BusinessDataServiceHelper.loadSingleFromCache(pkids[0], getEntityTraceConfigType());
		}
		return convertObject(configObj, realtime);
	}

	/**
	 * Returns the key of the matching configuration row as a one-element array, or an empty array
	 * when no row exists or the query throws. A null from getCachePks is taken as a miss; the
	 * query result, even an empty one, is then stored under the same filters so that later calls
	 * skip the database.
	 */
	private static Object[] loadConfigPKFromCache(boolean realtime) {
		Object[] pks = null;
		IDataEntityType type = getEntityTraceConfigType();
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		QFilter[] filters = buildQFilter(realtime);
		pks = cacheManager.getCachePks(filters);
		if (pks == null) {
			try {
				ResultSetHandler<List<Long>> action = new ResultSetHandler<List<Long>>() {
					@Override
					public List<Long> handle(ResultSet rs) throws SQLException {
						List<Long> ids = new ArrayList<>(1);

						// Only the first row is read, in line with the top 1 limit in the SQL.
						if (rs.next()) {
							Long id = rs.getLong("fid");
							ids.add(id);
						}
						return ids;
					}
				};
				SqlBuilder sb = new SqlBuilder();
				// The realtime query is bound to the current user id, matching the creatorid
				// filter used as the cache key, so each user's key is cached separately.
				if (realtime) {
					sb.append(SQL_READ_PK_REALTIME, new Object[] {
						new SqlParameter(KEY_REALTIME, Types.BOOLEAN, realtime),
						new SqlParameter(KEY_CREATOR, Types.BIGINT, RequestContext.get().getCurrUserId()), });
				} else {
					sb.append(SQL_READ_PK_BACKGROUND,
							new Object[] { new SqlParameter(KEY_REALTIME, Types.BOOLEAN, realtime) });
				}
				List<Long> idList = DB.query(DBRoute.log, sb, action);
				pks = idList.toArray();
				cacheManager.putCachePks(filters, pks);
			} catch (RuntimeException exp) {
				// The failure is not cached, so the next call queries again; meanwhile the caller
				// builds defaults from an empty key array.
				pks = new Object[0];
			}
		}
		return pks;
	}

	/**
	 * Builds the filters under which the row key is cached; they mirror the WHERE clause of the
	 * SQL chosen in loadConfigPKFromCache.
	 */
	private static QFilter[] buildQFilter(boolean realtime) {
		if (realtime) {
			// 实时监听的过滤条件与当前用户相关，每次重新构建
			QFilter[] filters = new QFilter[2];
			filters[0] = new QFilter(KEY_REALTIME, "=", realtime);
			filters[1] = new QFilter(KEY_CREATOR, "=", RequestContext.get().getCurrUserId());
			return filters;
		} else {
			if (backgroundFilters == null) {
				QFilter[] filters = new QFilter[1];
				filters[0] = new QFilter(KEY_REALTIME, "=", realtime);
				backgroundFilters = filters;
			}
			return backgroundFilters;
		}
	}

	/**
	 * 获取默认监听配置，直接从数据库读取，可能为null
	 * 
	 * @return 实体操作日志记录配置
	 */
	public static DynamicObject loadBackGroundConfig() {
		// Unlike loadConfigFromCache, this skips both the key cache and the object cache.
		QFilter realtimeFilter = new QFilter(KEY_REALTIME, "=", false);
		QFilter[] qFilters = new QFilter[] { realtimeFilter };
		return loadFromDb(qFilters);
	}

	/**
	 * 获取单据页面实时监听配置，从数据库读取，可能为null
	 * 
	 * @return 实体操作日志记录配置
	 */
	public static DynamicObject loadRealtimeConfig() {
		QFilter realtimeFilter = new QFilter(KEY_REALTIME, "=", true);
		// Realtime rows are per user, so the current user's id narrows the match.
		QFilter userFilter = new QFilter(KEY_CREATOR, "=", RequestContext.get().getCurrUserId());
		QFilter[] qFilters = new QFilter[] { realtimeFilter, userFilter };
		return loadFromDb(qFilters);
	}

	/**
	 * Fetches only the id of the earliest-created matching row (limit 1) and closes the DataSet,
	 * then loads the full object by that id; returns null when no row matches.
	 */
	private static DynamicObject loadFromDb(QFilter[] qfilters) {
		Long id = null;
		try (DataSet ds = ORM.create().queryDataSet("EntityTraceConfigReader.loadFromDb",
				ENTITY_TRACE_CONFIG, "id", qfilters, "createtime asc", 1)) {
			if (ds.hasNext()) {
				Row row = ds.next();
				id = row.getLong("id");
			}
		}
		if (id == null) {
			return null;
		}
		return BusinessDataServiceHelper.loadSingle(id, ENTITY_TRACE_CONFIG);
	}

	private static EntityTraceConfig convertObject(DynamicObject configObj, boolean realtime) {
		List<ListenScheme> listenSchemes = ListenSchemeLoader.load();
		// Entry rows are indexed by scheme id; rows with a blank id are dropped, a repeated id
		// keeps the later row, and rows whose id matches no loaded scheme are never looked up.
		Map<String, DynamicObject> configEntryRows = new HashMap<>(listenSchemes.size());
		if (configObj != null) {
			DynamicObjectCollection rows = configObj.getDynamicObjectCollection(KEY_SCHEME_ENTRY);
			for (DynamicObject row : rows) {
				String schemeId = row.getString(KEY_SCHEME_ID);
				if (StringUtils.isNotBlank(schemeId)) {
					configEntryRows.put(schemeId, row);
				}
			}
		}
		EntityTraceConfig config = new EntityTraceConfig();
		config.setRealtime(realtime);
		// One param is added for each loaded scheme, in the loader's order, whether or not a
		// stored row exists.
		for (ListenScheme listenScheme : listenSchemes) {
			DynamicObject configRow = configEntryRows.get(listenScheme.getId());
			ListenSchemeParam schemeParam = createSchemeParam(listenScheme, configRow, realtime);
			config.addParam(schemeParam);
		}

		return config;
	}

	/**
	 * 根据配置行数据创建LisenScheme参数
	 * 
	 * @param listenScheme
	 *            监听方案
	 * @param configRow
	 *            配置数据行
	 * @param realtime
	 *            是否实时监听标识
	 * @return 监听方案参数
	 */
	protected static ListenSchemeParam createSchemeParam(ListenScheme listenScheme, DynamicObject configRow,
			boolean realtime) {
		ListenSchemeParam param = new ListenSchemeParam();
		param.setId(listenScheme.getId());
		param.setName(listenScheme.getName().toString());
		if (configRow == null) {
			// 若没有此listen的配置行， 则设置默认值
			if (realtime) {
				// 实时监听，单据界面配置，以监听方案定义决定是否开启监听
				param.setEnable(listenScheme.isDefSelected());
				return param;
			}
			// 若非实时监听的监听方案，则使用定义的默认参数
			if (listenScheme.isRealtime()) {
				// 非实时监听，单据界面配置，实时监听方案不自动开启监听监听
				param.setEnable(false);
				return param;
			}
			// Example: with no row and realtime false, a non-realtime scheme whose MC name is set
			// comes out enabled with the MC parameter if that parameter is non-empty, otherwise
			// disabled with no param.
			if (StringUtils.isNotEmpty(listenScheme.getListenerParamMcName())) {
				String listenerParam = listenScheme.getListenerParamByMC();
				if (StringUtils.isNotEmpty(listenerParam)) {
					param.setParam(listenerParam);
					param.setEnable(true);
					return param;
				}
				param.setEnable(false);
				return param;
			}
			param.setEnable(listenScheme.isDefSelected());
			return param;
		}
		// A stored row overrides all defaults: a null enable value counts as disabled, and the
		// stored param is copied as is.
		Boolean selected = configRow.getBoolean(KEY_SCHEME_ENABLE);
		param.setEnable(selected != null && selected.booleanValue());
		param.setParam(configRow.getString(KEY_SCHEME_PARAM));
		return param;
	}

	/**
	 * 获取监控配置entity type
	 * 
	 * @return 监控配置实体定义
	 */
	private static MainEntityType getEntityTraceConfigType() {
		// Parsed on the first call and cast to MainEntityType; later calls return the same
		// instance.
		if (entityTraceConfigType == null) {
			entityTraceConfigType = (MainEntityType) EntityItemTypes.fromJsonString(ENTITY_TRACE_CONFIG_JSON);
		}
		return entityTraceConfigType;
	}

}
