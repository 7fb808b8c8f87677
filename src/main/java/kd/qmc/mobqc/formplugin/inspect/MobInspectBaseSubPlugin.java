/*
 * Base plugin for mobile popups opened from an inspection bill row. On new data it copies
 * billstatus and isedit from the parent view's model, so the popup follows the bill's state. It
 * reads shared context from form show parameters: the PC entity cache key, the main row index and
 * the sub row index. Floating pages it opens inherit all its own custom parameters, so the chain
 * of pages keeps the same keys. Data-change prompts are suppressed before operations and on close,
 * and EntityCacheHelper is told when the plugin is destroyed.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;

import org.apache.commons.collections.MapUtils;

/**
 * 检验手机版子单据基础插件
 */
public class MobInspectBaseSubPlugin extends AbstractMobFormPlugin implements IMobilePage {

	/**
	 * 弹出页创建数据后从父单获取单据状态，是否可编辑
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 从父单据的model获取单据状态、是否可编辑等字段
		DynamicObject mobDataEntity = this.getModel().getDataEntity(true);
		// The form must be opened from a parent view whose model holds billstatus and isedit.
		IDataModel parentModel = this.getView().getParentView().getModel();
		mobDataEntity.set("billstatus", parentModel.getValue("billstatus"));
		// 将单据的是否可编辑状态，传入到行级别弹出页
		DynamicObjDataUtil.setPropValue(mobDataEntity, "isedit",
				parentModel.getValue("isedit"));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		// Both operations close the popup; others leave it open.
		case "closerowpage":
		case "okrowpage":
			this.getView().close();
		default:
			break;
		}
	}

	public IFormView getPcEntityStorageView() {
		return SubBillHelper.getPcEntityStorageViewByParentCache(this);
	}

	public DynamicObject getPcDataEntity() {
		IFormView pcEntityStorageView = this.getPcEntityStorageView();
		Object pcEntityKey = this.getView().getFormShowParameter().getCustomParam("pcentitykey");

		// A missing pcentitykey becomes the string "null" through String.valueOf, not a null key.
		return EntityCacheHelper.getPcEntityFromCache(pcEntityStorageView, String.valueOf(pcEntityKey));
	}

	/**
	 * 获取主单选中行
	 */
	public int getRowIndex() {
		IFormView mobView = this.getView();
		FormShowParameter formShowParameter = mobView.getFormShowParameter();
		// The cast unboxes, so cache_row must be passed as an Integer; a missing value throws
		// NullPointerException.
		return (Integer) formShowParameter.getCustomParam("cache_row");
	}

	/**
	 * 获取pc端选中第二级单据行索引
	 */
	public int getPcSubRowIndex() {
		String rowIndexStr = this.getPageCache().get("cache_subrow");
		// A cached value wins over the show parameter: after setPcSubRowIndex(3) this returns 3
		// even if the parameter says 0.
		return StringUtils.isNotEmpty(rowIndexStr) ? Integer.parseInt(rowIndexStr)
				: (Integer) this.getView().getFormShowParameter().getCustomParam("cache_subrow");
	}

	/**
	 * 缓存子分录PC端选中行
	 */
	public void setPcSubRowIndex(int rowIndex) {
		// Stored as a string, which getPcSubRowIndex parses back.
		this.getPageCache().put("cache_subrow", String.valueOf(rowIndex));
	}

	/**
	 * 手机单据行界面弹小页开启
	 */
	public void showSubRowPageForm(String formKey, Map<String, Object> parameterCustomParams, String callBackId,
			Map<String, String> openStyleCustomParams) {
		IFormView view = this.getView();
		//手机端上，必须弹小页
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setFormId(formKey);
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		if (MapUtils.isNotEmpty(openStyleCustomParams)) {
			formShowParameter.getOpenStyle().setCustParam(openStyleCustomParams);
		}
		// 由于弹出分录编辑界面亦需要pc单据缓存key，故在此自动把父界面的CustomParams传入到打开的子界面中
		Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
		// Inherited parameters are copied first, so on a shared key the caller's
		// parameterCustomParams value overrides the parent's.
		for (Map.Entry<String, Object> entry : customParams.entrySet()) {
			formShowParameter.getCustomParams().put(entry.getKey(), entry.getValue());
		}
		if (MapUtils.isNotEmpty(parameterCustomParams)) {
			formShowParameter.getCustomParams().putAll(parameterCustomParams);
		}
		if (StringUtils.isNotEmpty(callBackId)) {
			// The runtime class name sends the close event back to the concrete subclass's plugin.
			formShowParameter.setCloseCallBack(new CloseCallBack(getClass().getName(), callBackId));
		}
		view.showForm(formShowParameter);
	}

	/**
	 * 不要弹出“当前页面已经改变，是否保存”提示
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Clearing the changed flag before each operation stops the save prompt.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Matches beforeDoOperation, so closing also skips the data-change check.
		e.setCheckDataChange(false);
	}

	@Override
	public void destory() {
		super.destory();
		// Runs after the parent's own teardown.
		EntityCacheHelper.onPluginDestroyed(this);
	}

}
