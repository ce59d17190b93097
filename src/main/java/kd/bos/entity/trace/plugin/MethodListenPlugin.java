/*
 * Edits method-listen settings in a dialog. The settings arrive as a JSON MethodListenParam in a
 * custom parameter and go back to the parent as JSON when OK is clicked. Listen methods become
 * entry rows holding a type and a name, while each common method is shown as a checkbox field
 * chosen from its type. On OK, every entry row and every ticked boolean field that maps to a known
 * common method is read back, and the dialog closes after returning the data. getOpFieldKey and
 * getCommonMethod translate between types and checkbox keys in opposite directions.
 */
package kd.bos.entity.trace.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.trace.listener.param.MethodListenParam;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 方法监听配置插件
 */
public class MethodListenPlugin extends AbstractFormPlugin {
	private static final String KEY_ENTRYENTITY="entryentity";
	private static final String KEY_TYPE = "listentype";
	private static final String KEY_NAME = "listenname";
	//确定按钮
	private static final String KEY_OK = "btnok";
	
	/**
	 * Checkbox field keys, one per common method type below; getOpFieldKey and getCommonMethod
	 * pair each with a TYPE_ value.
	 */
	private static final String KEY_OP_LIST_DATA_PROVIDER = "op_listdataprovider";
	private static final String KEY_OP_OPSERVICE_IMPL = "op_opserviceimpl";
	private static final String KEY_OP_FORMULA = "op_formula";
	private static final String KEY_OP_DATA_READER = "op_datareader";
	private static final String KEY_OP_DATA_WRITER = "op_datawriter";
	private static final String KEY_OP_CLIENT_VIEW = "op_clientview";
	private static final String KEY_OP_PAGE_CACHE = "op_pagecache";
	private static final String KEY_OP_APP_CACHE = "op_appcache";
	
	private static final String TYPE_LIST = "list";
	private static final String TYPE_OPSERVICE = "opservice";
	private static final String TYPE_FORMULA = "formula";
	private static final String TYPE_DATAREADER = "datareader";
	private static final String TYPE_DATAWRITER = "datawriter";
	private static final String TYPE_CLIENTVIEW = "clientview";
	private static final String TYPE_PAGECACHE = "pagecache";
	private static final String TYPE_APPCACHE = "appcache";
	
	/**
	 * Fixed method names for the common methods of the list, operation service and data reader
	 * types; the other types carry an empty name.
	 */
	private static final String METHOD_LIST_DATA_PROVIDER="ListDataProvider.getData";
	private static final String METHOD_OPSERVICE_IMPL="OperationService.invokeOperation";
	private static final String METHOD_LOAD_SINGLE="loadSingle";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Button btnOK = getView().getControl(KEY_OK);
		if(btnOK!=null) {
			btnOK.addClickListener(this);
		}
	}
	
	public void afterCreateNewData(EventObject e) {
		showParam();
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		if (StringUtils.equals(KEY_OK, source.getKey())) {
			// returnParam always answers true, so OK always closes the dialog once the data is
			// sent.
			if(returnParam()) {
				getView().close();
			}
		}
	}
	
	/**
	 * 展示已选的监听方法
	 */
	private void showParam() {
		MethodListenParam param = getParam();
		if(!param.getListenMethods().isEmpty()) {
			//按已选方法数创建分录行
			getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, param.getListenMethods().size());
			for (int i = 0; i < param.getListenMethods().size(); i++) {
				
				MethodListenParam.MethodInfo methodInfo  = param.getListenMethods().get(i);
				getModel().setValue(KEY_TYPE, methodInfo.getType(), i);
				getModel().setValue(KEY_NAME, methodInfo.getName(), i);
			}
		}
		if(!param.getCommonMethods().isEmpty()) {
			String opFldKey;
			for(MethodListenParam.MethodInfo methodInfo:param.getCommonMethods()) {
				opFldKey = getOpFieldKey(methodInfo);
				if(StringUtils.isNotBlank(opFldKey)) {
					//该字段可能不存在
					if(getModel().getProperty(opFldKey) != null) {
						getModel().setValue(opFldKey, Boolean.TRUE);
					}
				}
			}
		}
	}
	
	/**
	 * 已选方法监听返回父页面
	 * @return
	 */
	private boolean returnParam() {
		DynamicObject obj = getModel().getDataEntity(true);
		DynamicObjectCollection rows = obj.getDynamicObjectCollection(KEY_ENTRYENTITY);
		
		List<MethodListenParam.MethodInfo> methodInfos = new ArrayList<>(rows.size());
		List<MethodListenParam.MethodInfo> commonMethods = new ArrayList<>(2);
		
		for(DynamicObject row:rows) {
			String type = row.getString(KEY_TYPE);
			String name = row.getString(KEY_NAME);
			
			methodInfos.add(new MethodListenParam.MethodInfo(type,name));
		}
		
		MethodListenParam.MethodInfo methodInfo;
		Boolean fldValue;
		// Every boolean property of the form is checked, so a ticked boolean field that is not one
		// of the op_ keys gets null from getCommonMethod and is left out.
		for(IDataEntityProperty prop : getModel().getDataEntityType().getProperties()) {
			if (prop instanceof BooleanProp){
				fldValue = (Boolean)getModel().getValue(prop.getName());
				if(fldValue) {
					methodInfo = getCommonMethod(prop.getName());
					if(methodInfo != null) {
						commonMethods.add(methodInfo);
					}
				}
			}
		}
		
		MethodListenParam param = new MethodListenParam();
		param.setListenMethods(methodInfos);
		param.setCommonMethods(commonMethods);
		// The parent receives the whole param as a JSON string, in the same form getParam reads
		// back.
		getView().returnDataToParent(SerializationUtils.toJsonString(param));
		return true;
	}
	
	/**
	 * 获取已选数据
	 * @return
	 */
	private MethodListenParam getParam() {
		//获取已选数据
		String paramValue = (String)getView()
				.getFormShowParameter().getCustomParam(EntityTraceConfigPlugin.CUSTPARAM_SCHEMEPARAM);
		// A blank or missing parameter starts from a new MethodListenParam instead of being
		// deserialized.
		if(StringUtils.isBlank(paramValue)) {
			return new MethodListenParam();
		}else {
			return SerializationUtils.fromJsonString(paramValue, MethodListenParam.class);
		}
	}
	
	/**
	 * Maps a method's type to its checkbox field key; an unknown type gives an empty string, which
	 * showParam skips.
	 */
	private String getOpFieldKey(MethodListenParam.MethodInfo methodInfo) {
		switch (methodInfo.getType()) {
		case TYPE_LIST:
			return KEY_OP_LIST_DATA_PROVIDER;
		case TYPE_OPSERVICE:
			return KEY_OP_OPSERVICE_IMPL;
		case TYPE_FORMULA:
			return KEY_OP_FORMULA;
		case TYPE_DATAREADER:
			return KEY_OP_DATA_READER;
		case TYPE_DATAWRITER:
			return KEY_OP_DATA_WRITER;
		case TYPE_CLIENTVIEW:
			return KEY_OP_CLIENT_VIEW;
		case TYPE_PAGECACHE:
			return KEY_OP_PAGE_CACHE;
		case TYPE_APPCACHE:
			return KEY_OP_APP_CACHE;
		default:
			break;
		}
		return "";
	}
	
	/**
	 * Maps a checkbox field key back to the common method it stands for; any other key gives null.
	 */
	private MethodListenParam.MethodInfo getCommonMethod(String opFieldKey) {
		switch (opFieldKey) {
		case KEY_OP_LIST_DATA_PROVIDER:
			return new MethodListenParam.MethodInfo(TYPE_LIST,METHOD_LIST_DATA_PROVIDER);
		case KEY_OP_OPSERVICE_IMPL:
			return new MethodListenParam.MethodInfo(TYPE_OPSERVICE,METHOD_OPSERVICE_IMPL);
		case KEY_OP_FORMULA:
			return new MethodListenParam.MethodInfo(TYPE_FORMULA,"");
		case KEY_OP_DATA_READER:
			return new MethodListenParam.MethodInfo(TYPE_DATAREADER,METHOD_LOAD_SINGLE);
		case KEY_OP_DATA_WRITER:
			return new MethodListenParam.MethodInfo(TYPE_DATAWRITER,"");
		case KEY_OP_CLIENT_VIEW:
			return new MethodListenParam.MethodInfo(TYPE_CLIENTVIEW,"");
		case KEY_OP_PAGE_CACHE:
			return new MethodListenParam.MethodInfo(TYPE_PAGECACHE,"");
		case KEY_OP_APP_CACHE:
			return new MethodListenParam.MethodInfo(TYPE_APPCACHE,"");
		default:
			break;
		}
		return null;
	}
}
