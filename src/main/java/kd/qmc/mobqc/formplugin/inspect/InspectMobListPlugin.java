/*
 * Mobile list of inspection bills on the generic QMC bill list. It adds "subinspector" to the
 * properties refreshed with list data, hooks that field's F7 picker and sets its filter prompt.
 * The picker offers only quality-org users of the org passed as the "orgid" form parameter, and is
 * cancelled when none is given. getFilters turns the chosen inspectors into an "in" condition on
 * the material entry inspector and always adds the date-range filter on "inspeenddate"; rows are
 * summarized by material.
 */
package kd.qmc.mobqc.formplugin.inspect;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.qmc.mobqc.business.helper.ListPluginHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillListPlugin;
import kd.qmc.mobqc.business.qmctpl.args.QmcBillListEventArgs;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.UserUtil;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.pojo.FilterCondition;

public class InspectMobListPlugin extends MobQmcBillListPlugin implements BeforeF7SelectListener {

	@Override
	public QmcBillListEventArgs getBillListArg() {
		QmcBillListEventArgs args = super.getBillListArg();
		args.getUpdateDataProp().add("subinspector");
		return args;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		MulBasedataEdit subuser = this.getView().getControl("subinspector");
		// The control may be absent from the layout, so the listener is attached only when it
		// exists.
		if (subuser != null) {
			// 检验人
			subuser.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String subinspectorMsg = ResManager.loadKDString("检验员", "InspectMobListPlugin_1", "qmc-mobqc-formplugin");
		this.setFilterKeyPrompt("subinspector", subinspectorMsg);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		String propKey = e.getProperty().getName();
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		Object orgIdObj = param.getCustomParam("orgid");
		if (orgIdObj == null) {
			e.setCancel(true);
			return;
		}
		// Parsing the string form accepts any numeric type or numeric string; a non-numeric value
		// throws NumberFormatException.
		Long orgID = Long.parseLong(String.valueOf(orgIdObj));
		QFilter qFilter = null;
		switch (propKey) {
		case "subinspector":
			qFilter = UserUtil.getQualityOrgUserByOrgid(orgID);
			break;
		default:
			break;
		}
		// Properties other than subinspector get no extra filter but are not cancelled either.
		if (qFilter != null) {
			e.addCustomQFilter(qFilter);
		}
	}

	@Override
	public void setModelValue() {
		super.setModelValue();
		// 按物料汇总
		this.summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		DynamicObjectCollection subinspectorObjs = DynamicObjDataUtil
				.getDataModelDynamicObjectCollectionData(this.getModel(), "subinspector");
		if (subinspectorObjs != null && !subinspectorObjs.isEmpty()) {
			// Each row's "fbasedataid.id" is the referenced user id, and the set drops duplicates,
			// so two rows for one user yield a single id.
			Set<Long> subinspectorPkVals = subinspectorObjs.stream()
					.map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toSet());
			FilterCondition condition = new FilterCondition(
					"matintoentity.subinspector", "in", subinspectorPkVals);
			filters.add(condition);
		}
		// Added whether or not any inspector is selected.
		ListPluginHelper.setDataRangeFilter(getModel(), filters, "inspeenddate");
		return filters;
	}

	@Override
	protected Map<String, BillSortType> getSortMap() {
		return super.getSortMap();
	}

}
