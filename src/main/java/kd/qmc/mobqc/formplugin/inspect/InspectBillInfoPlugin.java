/*
 * Mobile inspection bill card built on the generic mobile QMC bill plugin, with inspection
 * handlers for new entry rows and property changes and an inspection calculated-field map. When
 * the page cache holds "convertResult", caching the bill fills a missing transaction type with the
 * org and business type default, then runs the change handler on transactype. The "config"
 * operation sets an "unrefresh" flag that afterBindData consumes to skip one rebind, and the
 * config form's close refreshes the view. New data locks biztype for BOTP-drawn bills, and
 * transactype when a row comes from an inspection apply bill.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.InspectCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillInfoPlugin;
import kd.qmc.mobqc.formplugin.handler.inspect.InspectBillChangedHandler;
import kd.qmc.mobqc.formplugin.handler.inspect.InspectBillNewEntryHandler;
import kd.qmc.qcbd.business.commonmodel.helper.basedata.TransacTypeHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.MainEntityTypeUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

public class InspectBillInfoPlugin extends MobQmcBillInfoPlugin {

	public InspectBillInfoPlugin() {
		// Registered in the constructor so both handlers are in place before any row is added or
		// property changes.
		registerEntryRowAddedHandler(new InspectBillNewEntryHandler());
		registerPropertyChangedHandler(new InspectBillChangedHandler());
	}

	public String getEntryFormKey() {
		String entryKey = getEntryEntity();
		return getEntryEditFormKey(entryKey);
	}

	@Override
	protected void handleQrCode(Object code) {
		super.handleQrCode(code);
	}

	public String getViewFormId() {
		return this.getBillViewFormKey();
	}

	protected ICaleFiedMap getCaleFieldMap() {
		return new InspectCaleFiedMap();
	}

	@Override
	public void cacheBillBaseInfo(IDataModel model, DynamicObject bill) {
		super.cacheBillBaseInfo(model, bill);
		/* 用接口单转换的，卡片单据带出事务类型 */
		IPageCache pageCache = this.getPageCache();
		// The cached value is only checked for presence; its content is not read, and a missing or
		// empty value skips the whole branch.
		String convertResultStr = pageCache.get("convertResult");
		if (StringUtils.isNotEmpty(convertResultStr)) {
			// 这里只考虑了单笔，多笔的情况？
			DynamicObject convertResult = this.curData[0];
			// An existing transaction type is kept; only a null one is replaced.
			if (Objects.isNull(convertResult.getDynamicObject("transactype"))) {
				// 取组织
				DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "org");
				// 取业务类型
				DynamicObject bizType = DynamicObjDataUtil.getDataModelDynamicObjectData(model, "biztype");
				// 若基础数据被删除了
				if (Objects.nonNull(org) && Objects.nonNull(bizType)) {
					// Both org and biztype are present here; their ids key the default transaction
					// type lookup.
					Long orgId = org.getLong("id");
					Long bizTypeId = bizType.getLong("id");
					// 取默认事务类型
					DynamicObject firstTransacType = TransacTypeHelper.getFirstDefaultTransacType(orgId, bizTypeId);
					convertResult.set("transactype", firstTransacType);

				} else {
					// With either org or biztype missing, transactype is set to null explicitly.
					convertResult.set("transactype", null);
				}
			}
			// 随后调用字段联动
			InspectBillChangedHandler handler = new InspectBillChangedHandler();
			// The handler runs whether or not transactype was just filled, using the converted
			// entity rather than the view model.
			PropertyChangedContext context = new PropertyChangedContext(convertResult, this.getVisitingContext());
			context.setPcFieldName("transactype");
			handler.onPropertyChanged(context);

		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
		// afterBindData reads and removes the "unrefresh" flag, and the callback id routes the
		// config form's close to closedCallBack.
		case "config":
			// 不刷新界面
			this.getView().getPageCache().put("unrefresh", "true");
			// 打开设置页面
			this.showForm("mobqc_inspect_config", "mobqc_inspect_config",
					new CloseCallBack(this, "inspectConfigCallid"));
			break;
		default:
			break;
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		IPageCache pageCache = this.getView().getPageCache();
		// 不刷新界面 直接返回
		if ("true".equalsIgnoreCase(pageCache.get("unrefresh"))) {
			// Removing the flag means only one bind is skipped; later binds run the parent logic.
			pageCache.remove("unrefresh");
			return;
		}
		super.afterBindData(e);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 下推来的单据业务类型不可编辑；源单是检验申请单时，事务类型也不可编辑
		IFormView storageView = getPcEntityStorageView();
		DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(storageView, getPcEntityKey());
		boolean isDraw = this.isDrawByBotp();
		if (isDraw) {
			this.getView().setEnable(Boolean.FALSE, "biztype");
		}
		// Includes entities inheriting from the apply bill, so derived apply bill types also lock
		// transactype.
		List<String> applyBillEntityNames = MainEntityTypeUtil
				.getInheritChildNumberLst(new String[] { "qcp_inspecapplypbill" });
		DynamicObjectCollection matEntry = pcEntityFromCache.getDynamicObjectCollection("matintoentity");
		for(DynamicObject entry : matEntry) {
			// One matching material row is enough; the loop stops at the first.
			if(applyBillEntityNames.contains(entry.getString("srcbillentity"))) {
				this.getView().setEnable(Boolean.FALSE, "transactype");
				break;
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionid = e.getActionId();
		super.closedCallBack(e);
		switch (actionid) {
		// Refreshing after the config form closes covers the bind that was skipped when it opened.
		case "inspectConfigCallid":
			// 设置页面关闭后刷新界面
			this.getView().updateView();
			break;
		default:
			break;
		}
	}

}
