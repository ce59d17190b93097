/*
 * Shows entity trace messages live in a tree entry grid. Start turns the realtime cache flag on
 * and starts a progress bar. Each progress event drains the cached message packages, sorts them by
 * creation time and appends one grid row per message. Pause only stops the bar; stop also turns
 * the flag off and drains the cache once more; closing the form turns the flag off. The map from
 * message id to row index is kept as JSON in the page cache between requests, so cost records that
 * arrive later can update rows added earlier. Once the grid reaches MAX_ROWS rows, tracing stops
 * itself.
 */
package kd.bos.entity.trace.plugin;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.trace.cache.ConfigCacheWriter;
import kd.bos.entity.trace.cache.MessageCacheReader;
import kd.bos.entity.trace.cache.MessagePackage;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.KDDateUtils;

public class EntityTraceViewPlugin extends AbstractFormPlugin implements ProgresssListener {

    // region field and const

    private static final String KEY_START = "tbnstart";
    private static final String KEY_PAUSE = "tbnpause";
    private static final String KEY_STOP = "tbnstop";

    private static final String KEY_CLEAR = "tbnclear";
    private static final String KEY_EXPAND = "tbnexpand";
    private static final String KEY_COLLAPSE = "tbncollapse";
    private static final String KEY_CONFIG = "tbnconfig";
    private static final String KEY_FOCUS = "tbnfocus";

    /**
     * Progress bar whose progress events drive the polling of the message cache.
     */
    private static final String KEY_PROGRESSBAR = "progressbar";

    /**
     * Keys of the trace grid and its fields. createtime holds formatted text with milliseconds,
     * while createtime1 holds the same instant as a Date truncated to seconds.
     */
    public static final String KEY_ENTRY = "entryentity";
    public static final String KEY_ID = "id";
    public static final String KEY_PID = "pid";
    public static final String KEY_CREATETIME = "createtime";
    public static final String KEY_CREATETIME1 = "createtime1";
    public static final String KEY_COST = "cost";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TRACE = "trace";

    private static final String BOS_ENTITY_TRACE = "bos-entity-trace";

    /**
     * 最大行数.
     */
    private static final int MAX_ROWS = 10000;

    /**
     * Created lazily by getDateFormat in the user's time zone and reused for every row of this
     * plugin instance.
     */
    private DateFormat dataFormat;

    /**
     * Message id to grid row index. It is restored lazily from the page cache key "rowindexs" and
     * written back by saveRowIndexs.
     */
    private Map<Long, Integer> rowIndexs;

    /**
     * Set by doStop. Once it is true, the end-of-package check in showMessage no longer calls
     * doStop.
     */
    private Boolean stop = false;

    // endregion

    // region 事件

    @Override
    public void afterBindData(EventObject e) {
        // Initial toolbar state after binding is stopped: start and config are enabled, pause and
        // stop are disabled.
        super.afterBindData(e);

        // 设置按钮状态为已结束
        setBarStatus(RunStatus.STOP);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Toolbar items are dispatched in itemClick; progress ticks go to onProgress.
        Toolbar toolbar = getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }

        ProgressBar progressBar = getView().getControl(KEY_PROGRESSBAR);
        if (progressBar != null) {
            progressBar.addProgressListener(this);
        }
    }

    // endregion

    // region 工具条事件

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);

        // Item keys not listed here fall through and do nothing.
        switch (e.getItemKey()) {

            case KEY_START:
                doStart();
                break;

            case KEY_STOP:
                doStop();
                break;

            case KEY_PAUSE:
                doPause();
                break;

            case KEY_CLEAR:
                doClear();
                break;

            case KEY_EXPAND:
                doExpand();
                break;

            case KEY_COLLAPSE:
                doCollapse();
                break;

            case KEY_CONFIG:
                doShowConfig();
                break;

            case KEY_FOCUS:
                doFocusInfo();
                break;
        }
    }

    /**
     * Tracing states that setBarStatus maps to toolbar enablement.
     */
    enum RunStatus {
        STOP(0), PAUSE(1), RUNING(2);

        RunStatus(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * 进度条监听， 加载数据.
     */
    public void onProgress(ProgressEvent e) {
        // Reports a fixed progress value on each tick; the real work is draining the message cache
        // into the grid.
        e.setProgress(1);
        this.loadAndShowMessage();
    }

    // endregion

    // region 工具条按钮处理

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing the viewer turns the realtime flag off, whatever the toolbar state is.
        ConfigCacheWriter.setRealtime(false);
    }

    /**
     * 启动跟踪.
     */
    private void doStart() {
        ProgressBar progressBar = getView().getControl(KEY_PROGRESSBAR);
        if (progressBar != null) {
            progressBar.start();
        }

        // The flag is set after the bar is started, and RUNING then disables start and config.
        ConfigCacheWriter.setRealtime(true);
        setBarStatus(RunStatus.RUNING);
    }

    /**
     * 停止跟踪. 自动停止的情况.
     */
    private void doStop() {
        ProgressBar progressBar = getView().getControl(KEY_PROGRESSBAR);
        if (progressBar != null) {
            progressBar.stop();
        }

        ConfigCacheWriter.setRealtime(false);
        // Marks the viewer stopped before the final drain, so showMessage does not call doStop
        // again when that drain reaches MAX_ROWS.
        this.stop = true;
        setBarStatus(RunStatus.STOP);
        // Drains once more after the flag is cleared, so messages cached before the stop still
        // reach the grid.
        loadAndShowMessage();
    }

    /**
     * 暂停跟踪.
     */
    private void doPause() {
        // Unlike doStop, pause leaves the realtime flag on and does not drain the cache;
        // restarting the bar resumes draining.
        ProgressBar progressBar = getView().getControl(KEY_PROGRESSBAR);
        if (progressBar != null) {
            progressBar.stop();
        }

        setBarStatus(RunStatus.PAUSE);
    }

    /**
     * 清空.
     */
    private void doClear() {
        // Clears the grid and the id map together and persists the empty map. Otherwise a later
        // request would restore stale row indices and apply costs to the wrong rows.
        this.getModel().deleteEntryData(KEY_ENTRY);
        this.getRowIndexs().clear();
        this.saveRowIndexs();
    }

    /**
     * 展开.
     */
    private void doExpand() {
        TreeEntryGrid grid = getView().getControl(KEY_ENTRY);
        grid.setCollapse(false);
    }

    /**
     * 折叠.
     */
    private void doCollapse() {
        TreeEntryGrid grid = getView().getControl(KEY_ENTRY);
        grid.setCollapse(true);
    }

    /**
     * 显示跟踪配置.
     */
    private void doShowConfig() {
        // Opens the configuration form as a 1200 by 800 modal with the realtime parameter "true",
        // so EntityTraceConfigPlugin loads the realtime configuration.
        FormShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(EntityTraceConfigPlugin.FORMID_ENTITY_TRACE_CONFIG);
        showParameter.setHasRight(true);

        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("800px");
        styleCss.setWidth("1200px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);

        showParameter.getCustomParams().put(EntityTraceConfigPlugin.CUSTPARAM_REALTIME, String.valueOf(true));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    /**
     * 聚焦信息.
     */
    private void doFocusInfo() {
        int selectRow = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY);
        // -1 means no row is current, so nothing can be focused.
        if (selectRow == -1) {
            String fmt = ResManager.loadKDString("请先选择需聚焦的信息行。", "EntityTraceViewPlugin_0", BOS_ENTITY_TRACE);
            getView().showTipNotification(fmt);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FocusInfoPlugin.FORMID_ENTITY_FOCUS);
        showParameter.setHasRight(true);

        // Only the row index is passed to the focus form, which opens in a new main tab.
        showParameter.getCustomParams().put(FocusInfoPlugin.CUST_PARAM_SELECTROW, selectRow);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        getView().showForm(showParameter);
    }

    /**
     * 设置按钮为可用状态或者不可用状态，根据当前的值传递.
     */
    private void setBarStatus(RunStatus runStatus) {
        // Config is enabled only while stopped. STOP enables start and config; PAUSE enables start
        // and stop; RUNING enables pause and stop.
        switch (runStatus) {
            case STOP:
                getView().setEnable(true, KEY_START, KEY_CONFIG);
                getView().setEnable(false, KEY_STOP, KEY_PAUSE);
                break;

            case PAUSE:
                getView().setEnable(true, KEY_START, KEY_STOP);
                getView().setEnable(false, KEY_PAUSE, KEY_CONFIG);
                break;

            case RUNING:
                getView().setEnable(true, KEY_PAUSE, KEY_STOP);
                getView().setEnable(false, KEY_START, KEY_CONFIG);
                break;
        }
    }

    // endregion

    // region 显示消息

    /**
     * 从运行时获取消息并且显示.
     */
    protected void loadAndShowMessage() {
        // 需要对消息包按照时间进行排序
        List<MessagePackage> messagePackages = MessageCacheReader.getAndRemove();
        // Packages are sorted by creation time so earlier packages get lower rows. The id map is
        // saved once after all of them have been shown, because later cost records may still refer
        // to these rows.
        messagePackages.sort(new SortMessagePackage());

        // 显示
        for (MessagePackage messagePackage : messagePackages) {
            showMessage(messagePackage);
        }

        // 缓存rowindex，可能持续回写日志
        this.saveRowIndexs();
    }

    /**
     * 显示消息.
     *
     * @param messagePackage 消息包.
     */
    @SuppressWarnings("deprecation")
    protected void showMessage(MessagePackage messagePackage) {

        // 新增数量
        int size = messagePackage.getMessages().size();
        EntryGrid grid = getView().getControl(KEY_ENTRY);

        // 核对数量
        IClientViewProxy viewProxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        // If the grid already holds MAX_ROWS rows, tracing stops and this package, already removed
        // from the cache, is not shown.
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY);
        boolean overMaxRows = rowCount >= MAX_ROWS;
        if (overMaxRows) {
            doStop();
            return;
        }

        // 结果回填
        this.getModel().beginInit();
        // All rows of the package are created in one batch, so one package can pass the limit. For
        // example, 9990 existing rows plus 20 messages gives indices 9990 to 10009; every one of
        // them is filled, and overMaxRows is set by the loop.
        int[] rows = this.getModel().batchCreateNewEntryRow(KEY_ENTRY, size);
        for (int i = 0; i < size; i++) {
            int rowIndex = rows[i];
            // Reaching the limit only sets the flag here; the stop happens after the whole package
            // has been written.
            if (rowIndex >= MAX_ROWS) {
                // 记录最大行已到，需要停止
                overMaxRows = true;
            }

            MessagePackage.Message message = messagePackage.getMessages().get(i);

            DynamicObject rowObj = this.getModel().getEntryRowEntity(KEY_ENTRY, rowIndex);
            rowObj.set(KEY_ID, message.getId());
            rowObj.set(KEY_PID, message.getPid());
            // Formats the message timestamp, in milliseconds since the epoch, as text with
            // milliseconds in the user's time zone.
            rowObj.set(KEY_CREATETIME, this.getDateFormat().format(new Date(message.getTm())));
            // 另存一份日期类型的创建时间
            try {
                // Re-parses the formatted text with a pattern that has no milliseconds; parse
                // stops after the seconds. For example, text ending in 12:30:45 678 gives a Date
                // at 12:30:45. If parsing fails, createtime1 stays empty.
                String date = this.getDateFormat().format(new Date(message.getTm()));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dateFormat.setTimeZone(KDDateUtils.getUserTimeZone());
                Date createtime = dateFormat.parse(date);
                rowObj.set(KEY_CREATETIME1, createtime);
            } catch (ParseException e) {
            }
            rowObj.set(KEY_COST, message.getCt());
            rowObj.set(KEY_LEVEL, message.getLv());
            // The type column is an indent prefix from levelToText followed by type and method
            // joined by a dot; at level 3 it starts with "|   |---".
            rowObj.set(KEY_TYPE, String.format("%s%s.%s", this.levelToText(message.getLv()), message.getTy(), message.getMt()));
            rowObj.set(KEY_MESSAGE, message.getMsg());
            rowObj.set(KEY_TRACE, message.getTc());

            // Records where this message landed, so cost records in this package or a later one
            // can find the row.
            this.getRowIndexs().put(message.getId(), rowIndex);

            // 绑定grid
            bindGridView(viewProxy, grid, rowObj, rowIndex);
        }
        this.getModel().endInit();

        // Cost records update rows by message id, including rows from earlier packages. Ids
        // missing from the map, such as those removed by clear, are skipped.
        for (MessagePackage.Cost cost : messagePackage.getCosts()) {
            Integer rowIndex = this.getRowIndexs().get(cost.getId());
            if (rowIndex != null) {
                this.getModel().setValue(KEY_COST, cost.getCt(), rowIndex);
            }
        }

        // A null or false flag means doStop has not run yet, so tracing is stopped once here.
        if (overMaxRows && (this.stop == null || !this.stop)) {
            doStop();
        }
    }
    // endregion

    private String levelToText(int level) {
        // Level 1 or lower gives an empty prefix, level 2 gives "|---", and each level above 2
        // adds one "|   " before it.
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < level; i++) {
            sb.append("|   ");
        }
        if (level > 1) {
            sb.append("|---");
        }
        return sb.toString();
    }

    // region help

    /**
     * 绑定grid的模型.
     *
     * @param viewProxy 代理.
     * @param grid      分录树控件.
     * @param rowObj    数据行.
     * @param rowIndex  行索引.
     */
    @SuppressWarnings("deprecation")
    private void bindGridView(IClientViewProxy viewProxy, EntryGrid grid, DynamicObject rowObj, int rowIndex) {
        // Builds the row's bound values and appends them to the client grid directly, one call per
        // message.
        BindingContext bindCtx = new BindingContext(rowObj.getDataEntityType(), rowObj, rowIndex);
        List<Object> rowValues = grid.getRowBindValue(bindCtx);
        viewProxy.appendRow(grid.getKey(), rowValues);
    }

    /**
     * 获取日期格式.
     *
     * @return 日期格式显示信息.
     */
    private DateFormat getDateFormat() {
        // SimpleDateFormat is mutable, so this one instance serves only this plugin instance.
        if (dataFormat == null) {
            TimeZone timeZone = KDDateUtils.getUserTimeZone();
            dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
            dataFormat.setTimeZone(timeZone);
        }
        return dataFormat;
    }

    /**
     * 获取行索引信息.
     *
     * @return 行索引.
     */
    private Map<Long, Integer> getRowIndexs() {
        if (rowIndexs == null) {
            String cacheVal = this.getPageCache().get("rowindexs");
            if (cacheVal == null) {
                // No cached value means nothing has been saved yet, so the map starts empty.
                this.rowIndexs = new HashMap<>(1000);
            } else {
                // JSON keys come back as strings, so they are turned back into message ids.
                this.rowIndexs = new HashMap<>(1000);
                Map<String, Integer> cached = SerializationUtils.fromJsonString(cacheVal, Map.class);
                cached.forEach((id, rowIndex) -> this.rowIndexs.put(Long.valueOf(id), rowIndex));
            }
        }
        return rowIndexs;
    }

    /**
     * 保存消息的记录索引.
     */
    private void saveRowIndexs() {
        // When the map was never loaded or created during this request there is nothing new to
        // write, and the cached value is left as it is.
        if (this.rowIndexs != null) {
            this.getPageCache().put("rowindexs", SerializationUtils.toJsonString(this.rowIndexs));
        }
    }

    /**
     * 消息包按创建时间排序.
     */
    static class SortMessagePackage implements Comparator<MessagePackage> {

        @Override
        public int compare(MessagePackage o1, MessagePackage o2) {
            // The long difference is reduced to -1, 0 or 1 instead of being cast to int. List.sort
            // is stable, so packages with equal times keep their cache order.
            long diff = o1.getCreateTime() - o2.getCreateTime();
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            }
            return 0;
        }
    }

    // endregion
}
