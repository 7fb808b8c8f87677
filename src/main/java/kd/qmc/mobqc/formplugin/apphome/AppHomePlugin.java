/*
 * Quality-inspection mobile home page. It builds the page through MobQmcHomePageBuilder, picks an
 * organisation the user is allowed to use, shows to-do bill counts over a three-month window, and
 * routes button clicks. When an org is chosen, clicks go to AppHomeClick for list and scan keys,
 * and then to openToDoListPage for the two to-do cards. Scanning uses a page-cache key:
 * AppHomeClick stores "scan_key", and customEvent parses only results tagged "scan". The
 * "clickScanCallBack" popup can then ask rescan to relaunch the scanner.
 */
package kd.qmc.mobqc.formplugin.apphome;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.RefreshResultType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.qmc.mobqc.business.helper.OrgHelper;
import kd.qmc.mobqc.business.qmctpl.home.handle.MobQmcHomePageBuilder;
import kd.qmc.mobqc.common.util.DateUtils;
import kd.scmc.msmob.common.design.homepage.handle.HomePageBuilder;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.common.utils.ScanResultParseUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.home.AbstractMobAppHomeBaseTplPlugin;

public class AppHomePlugin extends AbstractMobAppHomeBaseTplPlugin {
	
	/**
	 * Page-cache key under which setOrg stores the user's permitted org ids as JSON.
	 */
	private static final String USER_ORG_UNIT = "userOrgUnit";
    /**
     * Database route used to read app metadata in setOrg.
     */
    private static final String ROUTE_META = "sys.meta";

    /**
     * Every button key handled by click(). The list keys and "scan" go to AppHomeClick, and the
     * two "_flex" keys open to-do lists.
     */
    private String[] buttons = new String[]{"mobqc_applyqcp_list", "mobqc_inspectqcp_list", "mobqc_joininspqcp_list","mobqc_baddealqcp_list"
            ,"submit_apply_qcp_flex","submit_inspect_qcp_flex","linktoagereport","scan"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(this.buttons);
    }

    @Override
    protected HomePageBuilder getHomePageBuilder() {
        // 获取QMC生产的HomePage
        return new MobQmcHomePageBuilder(this.getView());
    }

    @Override
    public void initEntityPermItem() {
    	
    }

    /**
     * Rebuilds the home page only when an org is selected. The success refresh message is shown
     * either way.
     */
    public void refreshData(){
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if(org != null) {
            Long orgId =(Long) org.getPkValue();
            this.buildHomePage(orgId);
        }		
    	((MobileFormView)this.getView()).setRefreshResult("刷新成功", 3000, RefreshResultType.Success);
    }

    @Override
    public void setToDoBusinessCard(Long orgId) {
    	
        // These dates are filled by setAgEndBusinessDate and bound the bill counts below.
        Date startDate = (Date) this.getModel().getValue("todobusiness_startdate");
    	Date endDate = (Date) this.getModel().getValue("todobusiness_enddate");
        final Label inspApplyQcpLab = (Label) this.getControl("submit_apply_qcp_count");
        final Label inspQcpLab = (Label) this.getControl("submit_inspect_qcp_count");
    	if (orgId == null) {
    		this.getView().setVisible(Boolean.FALSE, new String[]{"todostatisticsflex"});
    	    return;
        }
    	this.getView().setVisible(Boolean.TRUE, new String[]{"todostatisticsflex"});
    	List<String> pcFormKeys = new ArrayList<>(10);
    	pcFormKeys.add("mobqc_applyqcp_list");
    	pcFormKeys.add("mobqc_inspectqcp_list");
        // As defined in this class, checkPermission returns an empty map. This branch therefore
        // hides the statistics area and returns before any count is made.
        Map<String, Boolean> permissionMap = this.checkPermission(orgId);
        if (permissionMap.size()==0){
            this.getView().setVisible(Boolean.FALSE, new String[]{"todostatisticsflex"});
            return;
        }else {
            Iterator<String> iterator = pcFormKeys.iterator();
            while (iterator.hasNext()) {
                String pcFormKey = iterator.next();
                // permResult is null when the key is missing from the map. The card's visibility
                // is still set, but the count is skipped. A non-null false still triggers a count.
                Boolean permResult = permissionMap.get(pcFormKey);
                switch (pcFormKey) {
                    case "mobqc_applyqcp_list":
                        this.setToDoViewShow(permResult, "mobqc_applyqcp_list");
                        if (permResult != null) {
                            // Counts submitted inspection-application bills for the org within the
                            // date window.
                            int billCount = getBillCount(orgId, "qcp_inspecapply", startDate, endDate);
                            if (inspApplyQcpLab != null) {
                                inspApplyQcpLab.setText(billCount + "");
                            }
                        }
                        break;
                    case "mobqc_inspectqcp_list":
                        this.setToDoViewShow(permResult, "mobqc_inspectqcp_list");
                        if (permResult != null) {
                            // Counts submitted incoming-inspection bills for the org within the
                            // date window.
                            int billCount = getBillCount(orgId, "qcp_incominginspct", startDate, endDate);
                            if (inspQcpLab != null) {
                                inspQcpLab.setText(billCount + "");
                            }
                        }
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void setAgEndBusinessDate() {
    	  // The window ends today at 23:59:59.000 and starts at 00:00:00 three months earlier. For
    	  // example, 15 May gives 15 Feb to 15 May. On 31 May, Calendar clamps the start to the
    	  // last day of February.
    	  Calendar calendar = Calendar.getInstance();
          calendar.setTime(new Date());
          calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
              calendar.get(Calendar.DATE), 23, 59, 59);
          // 000 is an octal literal equal to 0, so milliseconds are cleared.
          calendar.set(Calendar.MILLISECOND, 000);
          Date endDate = calendar.getTime();
          calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
              calendar.get(Calendar.DATE), 0, 0, 0);
          calendar.set(Calendar.MILLISECOND, 000);
          calendar.add(Calendar.MONTH, -3);
          Date startDate = calendar.getTime();
          getModel().setValue("todobusiness_startdate", startDate);
          getModel().setValue("todobusiness_enddate", endDate);
    }
    
    @Override
    public void click(EventObject evt){
    	// The org is checked before super.click, so without an organisation neither the base class
    	// nor this plugin handles the click.
    	DynamicObject org = (DynamicObject) this.getModel().getValue("org");
    	if(org == null) {
    		this.getView().showTipNotification("请输入质检组织。");
    		return;
    	}
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        
        String orgNo = org.getString("number");
        Long orgId = org.getLong("id") ;
        Map<String, Object> customParams = new HashMap<String, Object>(3);
        customParams.put("orgBillNo", orgNo);
        customParams.put("orgid", orgId);
        
        IFormView view = this.getView();
        AppHomeClick appHomeClick = new AppHomeClick(view);
        // AppHomeClick handles list and scan keys, and the switch below handles the to-do cards.
        // No key matches both. "linktoagereport" matches neither, so nothing here acts on it.
        appHomeClick.click(key,org);
        
        switch (key){
        	case "submit_apply_qcp_flex":{
                this.openToDoListPage(view,customParams, "mobqc_applyqcp_list");
                break;
            }
        	case "submit_inspect_qcp_flex":{
                this.openToDoListPage(view,customParams, "mobqc_inspectqcp_list");
                break;
            }
        }
	
    }

    @SuppressWarnings("unchecked")
	@Override
    public void customEvent(CustomEventArgs e) {
    	super.customEvent(e);
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        IPageCache pageCache = this.getView().getPageCache();
        if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)){
            Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
            Object codeStr = result.get("qrcode_str");
            // "scan" is stored by AppHomeClick.scanClick when the scan button is clicked. It stays
            // in the cache, so results from a rescan are parsed as well.
            String scanKey = pageCache.get("scan_key");
            if ("scan".equals(scanKey)){
                handleScan(codeStr);
            }
        }
    }

    /**
     * h5扫码解析
     * @param barCode 条码
     */
    public void handleScan(Object barCode) {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        long orgId = org.getLong("id");
        // Closing the parse popup calls closedCallBack with this action id, where a "rescan"
        // return restarts the scanner.
        CloseCallBack closeCallBack = new CloseCallBack(this,"clickScanCallBack");
        ScanResultParseUtils.scanResultParseByType(this.getView(),barCode,orgId,closeCallBack);
    }


    /**
     * 判断权限
     */
    @Override
    public Map<String, Boolean> checkPermission(Long org) {
        // Always returns an empty map, which makes setToDoBusinessCard hide the to-do statistics.
        return new HashMap<>(16);
    }

    /**
     * 设置组织
     *
     * @param orgId 组织ID
     */
    @Override
    public Long setOrg(Long orgId) {
        // Chooses the org to show. It keeps the current org (or the passed one when none is set)
        // if the user may use it, and otherwise takes the first permitted org. It returns null,
        // with an error message, when the user has no permitted org.
        IDataModel model = this.getModel();
        RequestContext requestContext = RequestContext.get();
        Object org = this.getModel().getValue("org");
        long curOrgId = org == null ? orgId : (Long) ((DynamicObject) org).getPkValue();
        long userId = requestContext.getCurrUserId();

        List<Long> qcPermOrgIdList = OrgHelper.getPermQcOrgIds(userId);
        this.getPageCache().put(AppHomePlugin.USER_ORG_UNIT, JSON.toJSONString(qcPermOrgIdList));
        Long qcOrgId = curOrgId;
        if (qcPermOrgIdList.isEmpty()) {
            String msg = ResManager.loadKDString("没有任何组织权限，请联系管理人员！", "AppHomePlugin_0","qmc-mobqc-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            return null;
        }

        // Reads the org function configured for the "mobqc" app. The last non-blank row wins, and
        // "06" is used if no row has a value.
        DataSet orgFunc = DB.queryDataSet(this.getClass().getName(),
                DBRoute.of(ROUTE_META), "SELECT forgfunc FROM t_meta_bizapp where fnumber='mobqc'");
        String type = "06";
        for (Row row : orgFunc) {
            String orgType = row.getString("forgfunc");
            if (StringUtils.isNotBlank(orgType)) {
                type = orgType;
            }
        }

        List<Long> qcPermOrgs = OrgUnitServiceHelper.filterOrgDuty(qcPermOrgIdList, type);
        // Example: the permitted orgs are [10, 20], filtering by duty leaves [20], and the current
        // org is 10, so 20 is chosen. If filtering leaves nothing, the full permitted list is used
        // instead, and the current org is kept when it appears there.
        if (qcPermOrgs == null || qcPermOrgs.isEmpty()) {
            if (!qcPermOrgIdList.contains(curOrgId)) {
                qcOrgId = qcPermOrgIdList.get(0);
            }
        } else if (!qcPermOrgs.contains(curOrgId)) {
            qcOrgId = qcPermOrgs.get(0);
        }
        // Writes the chosen org back to the model so the rest of the home page uses it.
        model.setValue("org", qcOrgId);
        return qcOrgId;
    }

    //弹窗回调
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if ("clickScanCallBack".equals(actionId)){
            rescan(e);
        }
    }

    /**
     * 重新扫码
     */
    public void rescan(ClosedCallBackEvent e){
        Object returnData = e.getReturnData();
        // The scanner is relaunched without changing "scan_key". The earlier "scan" value stays,
        // so customEvent parses the new result the same way.
        if ((returnData instanceof String && "rescan".equals(returnData))){
            HashMap map = new HashMap(8);
            map.put("method", "scanQRCode");
            HashMap args = new HashMap(8);
            args.put("needResult", 1);
            map.put("args", args);
            this.getView().executeClientCommand("callYZJApi", new Object[]{map});
        }
    }

    @Override
    public String getShowBillKey() {
        // Form id that the base template uses as the bill key for this home page.
        return "mobqc_commonapp";
    }

    private void openToDoListPage(IFormView view,Map<String, Object> customParams,
                                  String mobListFormKey) {
        customParams.put("todoDate","todoDate");
        PageUtils.showFormPage(view, mobListFormKey, customParams,null);
    }
    
    /**
     * Maps a list form key to the to-do card it controls. A null permResult is passed straight to
     * setVisible.
     */
    private void setToDoViewShow(Boolean permResult, String modelKey) {
        switch (modelKey) {
        	case "mobqc_applyqcp_list":
                this.getView().setVisible(permResult, new String[]{"submit_apply_qcp_flex"});
                break;
        	case "mobqc_inspectqcp_list":
                this.getView().setVisible(permResult, new String[]{"submit_inspect_qcp_flex"});
                break;
            default:
        }
    }
    
    private int getBillCount(Long orgId, String entityName, Date startDate, Date endDate) {
    		 // The end date is pushed to the end of its day. Bills must belong to the org, have
    		 // status "B", and be created within the window. Rows are made distinct on id, bill
    		 // number and create time before their ids are counted.
    		 Date custEndDate = DateUtils.getDayEndTime(endDate);
    	     QFilter qFilter = new QFilter("org", "=", orgId); 
    	     qFilter.and(new QFilter("billstatus", "=", "B")); 
    	     qFilter.and(new QFilter("createtime", ">=", startDate));
    	     qFilter.and(new QFilter("createtime", "<=", custEndDate));
    	     DataSet billDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName, 
    	         "id,billno,createtime", new QFilter[] { qFilter }, null).distinct();
    	     return billDataSet.count("id", false);
    	  }

}
