/*
 * Shows a focused slice of a call-trace tree copied from the parent trace view. For a row index in
 * the parent's card entry, that row's ancestors, the row itself and its descendants become this
 * form's tree entry. The first copy comes from the selectrow custom parameter after new data is
 * created, and the focus button repeats it for the current row, mapped back through sourceseq.
 * getParentView finds and caches the parent view. The search expects the parent rows in tree
 * order, with each parent before its children and each subtree contiguous.
 */
package kd.bos.entity.trace.plugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.KDDateUtils;

/**
 * 调用追踪-专注信息活动页
 */
public class FocusInfoPlugin extends AbstractFormPlugin {
	//从调用追踪传递卡片行index
	public static final String CUST_PARAM_SELECTROW = "selectrow";
	//调用追踪表单
	public static final String FORMID_ENTITY_TRACE_VIEW = "bos_entitytraceview";
	//快照专注表单
	public static final String FORMID_ENTITY_FOCUS = "bos_entitytracefocus";
	
	//专注信息
	private static final String KEY_FOCUS	="tbnfocus";
	private static final String KEY_EXPAND	="tbnexpand";
	private static final String KEY_COLLAPSE="tbncollapse";
	
	private static final String KEY_ENTRY	="entryentity";
	private static final String KEY_SEQ		="seq";
	private static final String KEY_SOURCE_SEQ	="sourceseq";
	
	/**
	 * Parent trace view, cached by getParentView after the first successful lookup; it stays null
	 * while no matching parent is found.
	 */
	private IFormView parentView = null;
	public void afterCreateNewData(EventObject e) {
		Object paramValue = getView()
				.getFormShowParameter().getCustomParams().get(CUST_PARAM_SELECTROW);
		if(paramValue==null) {
			return;
		}
		// The parameter must hold an integer string; it is a 0-based index into the parent's card
		// rows.
		int rowIndex = Integer.parseInt(paramValue.toString());
		IFormView parentView = getParentView();
		if(parentView==null) {
			return;
		}
		//从父视图选择的数据源获取
		copyFromParent(parentView, rowIndex);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		doExpand();
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Toolbar toolbar = getView().getControl("tbmain");
		if(toolbar!=null) {
			toolbar.addItemClickListener(this);
		}
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		//按钮key
		switch (evt.getItemKey()) {
		case FocusInfoPlugin.KEY_EXPAND:
			doExpand();//展开
			break;
		case FocusInfoPlugin.KEY_COLLAPSE:
			doCollapse();//折叠
			break;
		case FocusInfoPlugin.KEY_FOCUS:
			doFocusInfo();//重新专注
			break;
		default:
			break;
		}
	}
	
	/**
	 * 展开
	 */
	private void doExpand() {
		TreeEntryGrid grid = getView().getControl(FocusInfoPlugin.KEY_ENTRY);
		grid.setCollapse(false);
	}
	
	/**
	 * 折叠
	 */
	private void doCollapse() {
		TreeEntryGrid grid = getView().getControl(FocusInfoPlugin.KEY_ENTRY);
		grid.setCollapse(true);
	}
	
	/**
	 * 在专注节点快照信息中重新专注到某个子节点
	 */
	private void doFocusInfo() {
		int rowIndex = getModel().getEntryCurrentRowIndex(FocusInfoPlugin.KEY_ENTRY);
		IFormView parentView = getParentView();
		if(parentView==null) {
			return;
		}
		// sourceseq holds the parent row's seq, so subtracting one gives the 0-based parent index,
		// provided the parent numbers its rows from 1 in order; for example, sourceseq 5 refocuses
		// on parent row 4.
		int sourceRowSeq = (int)getModel().getValue(FocusInfoPlugin.KEY_SOURCE_SEQ, rowIndex);
		// The entry is rebuilt directly on the data entity inside the model's init bracket, and
		// updateView then refreshes the grid so it shows the new rows.
		getModel().beginInit();
		//从父视图选择的数据源获取
		copyFromParent(parentView,sourceRowSeq-1);
		getModel().endInit();
		getView().updateView(FocusInfoPlugin.KEY_ENTRY);
		doExpand();
	}
	
	/**
	 * 从父视图选择的数据源获取
	 * @param parentView
	 * @param focusRow
	 */
	private void copyFromParent(IFormView parentView,int focusRow) {
		DynamicObject currObj = getModel().getDataEntity(true);
		DynamicObjectCollection currRows = currObj.getDynamicObjectCollection(FocusInfoPlugin.KEY_ENTRY);
		// Rows are cleared before the range check, so an out-of-range focusRow leaves this entry
		// empty.
		currRows.clear();
		IDataModel parentDataModel = parentView.getModel();
		DynamicObject obj = parentDataModel.getDataEntity(true);
		//父视图中的卡片行
		DynamicObjectCollection parentRows = obj.getDynamicObjectCollection(EntityTraceViewPlugin.KEY_ENTRY);
		if(parentRows.size()<= focusRow) {
			return;
		}
		//在专注进行推理得到数据
		List<DynamicObject> parentSelectRows = searchParentSelectRows(parentRows, focusRow);
		DynamicObject row;
		int seq = 1;
		for (DynamicObject parentRow : parentSelectRows) {
			row = new DynamicObject(currRows.getDynamicObjectType());
			row.set(FocusInfoPlugin.KEY_SEQ, seq);
			row.set(FocusInfoPlugin.KEY_SOURCE_SEQ, parentRow.get(FocusInfoPlugin.KEY_SEQ));
			
			copyRow(parentRow, row);
			
			currRows.add(row);
			
			seq++;
		}
	}
	
	/**
	 * 在专注进行推理得到数据
	 * @param parentRows
	 * @param focusRow
	 * @return
	 */
	protected List<DynamicObject> searchParentSelectRows(DynamicObjectCollection parentRows,int focusRow){
		// Returns the ancestors root first, then the focus row, then its descendants. Example with
		// parent rows A(id1,pid0), B(id2,pid1), C(id3,pid2), D(id4,pid2), E(id5,pid1) and focusRow
		// 1: the upward scan matches A and ends at pid 0, giving [A,B] after the reverse.
		// Downward, C and D have pid 2 and are added, and E stops the scan because its pid 1 is in
		// upPids.
		DynamicObject parentFocusRow = parentRows.get(focusRow);
		Long parentFocusId = parentFocusRow.getLong("id");
		//结果保存为数组列表
		List<DynamicObject> parentSelectRows = new ArrayList<>(32);
		//专注节点
		parentSelectRows.add(parentFocusRow);
		
		Long pid = parentFocusRow.getLong("pid");
		//父节点id
		Set<Long> upPids = new HashSet<>(8);
		upPids.add(pid);
		
		//pid为0表示已是根节点，无需向上查找
		if(Long.compare(0, pid)!=0) {
			DynamicObject parentRow;
			//向上查找
			for(int rowIndex=focusRow-1;rowIndex>=0;rowIndex--) {
				parentRow = parentRows.get(rowIndex);
				//找到当前id配对的pid
				if(Long.compare(pid, parentRow.getLong("id"))==0) {
					pid = parentRow.getLong("pid");
				}else {
					continue;
				}
				
				parentSelectRows.add(parentRow);
				upPids.add(pid);
				//已到顶层
				if(Long.compare(0, pid)==0) {
					break;
				}
			}
		}
		// The upward pass added the focus row first and then the ancestors nearest first, so
		// reversing puts the root at the head.
		Collections.reverse(parentSelectRows);
		//向下查找
		Set<Long> downPIds = new HashSet<>();
		downPIds.add(parentFocusId);
		
		DynamicObject parentRow;
		Long downPId;
		for(int rowIndex=focusRow+1;rowIndex<parentRows.size();rowIndex++) {
			parentRow = parentRows.get(rowIndex);
			downPId = parentRow.getLong("pid");
			//遇到上层节点的子节点时终止循环
			if(upPids.contains(downPId)) {
				break;
			}
			
			if(downPIds.contains(downPId)) {
				parentSelectRows.add(parentRow);
				
				// Adding each accepted row's id lets grandchildren and deeper descendants match on
				// later rows.
				downPIds.add(parentRow.getLong("id"));
			}
		}
		return parentSelectRows;
	}
	
	/**
	 * copy属性到另一张卡片
	 * @param parentRow
	 * @param row
	 */
	protected void copyRow(DynamicObject parentRow,DynamicObject row) {
		row.set("id", parentRow.get("id"));
		row.set("pid", parentRow.get("pid"));
		row.set("createtime", parentRow.get("createtime"));
		
		//createtime为字符串时解析为日期
		try {
			Object date = parentRow.get("createtime");
			if(date instanceof String) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateFormat.setTimeZone(KDDateUtils.getUserTimeZone());
				Date createtime = dateFormat.parse((String)date);
				row.set("createtime1", createtime);
			}
		} catch (ParseException e) {}
		
		row.set("level", parentRow.get("level"));
		row.set("type", parentRow.get("type"));
		row.set("message", parentRow.get("message"));
		row.set("trace", parentRow.get("trace"));
		row.set("cost", parentRow.get("cost"));
	}
	
	/**
	 * 获取调用追踪启动专注的视图
	 * @return
	 */
	private IFormView getParentView() {
		if(parentView!=null) {
			return parentView;
		}
		String parentViewPageId = getView().getFormShowParameter().getParentPageId();
		if(StringUtils.isBlank(parentViewPageId)) {
			return null;
		}
		parentView = getView().getViewNoPlugin(parentViewPageId);
		// A parent page with any other form id is rejected and the cache is cleared, so the next
		// call looks it up again.
		if(!StringUtils.equalsIgnoreCase(FORMID_ENTITY_TRACE_VIEW, parentView.getFormShowParameter().getFormId())) {
			parentView = null;
		}
		return parentView;
	}
}
