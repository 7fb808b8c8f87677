/*
 * Mobile list of joint inspection bills that adds a joint-inspector filter to the shared quality
 * bill list. registerListener hooks a before-F7 listener onto the multi-select joininspector
 * field. That listener limits the lookup with UserUtil.getQualityOrgUserByOrgid for the org passed
 * as the orgid custom parameter. getFilters turns the chosen inspectors into an "in" condition on
 * the nested inspsubentity path and then adds the createtime range filter.
 */
package kd.qmc.mobqc.formplugin.joininsp;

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

/**
 * <p>
 * 联合检验记录单列表插件
 * </p>
 */
public class JoinInspMobListPlugin extends MobQmcBillListPlugin implements BeforeF7SelectListener {

    @Override
    public QmcBillListEventArgs getBillListArg() {
        QmcBillListEventArgs args = super.getBillListArg();
        // joininspector is added to the properties the list arguments update, alongside those the
        // parent already set.
        args.getUpdateDataProp().add("joininspector");
        return args;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit joininspector = this.getView().getControl("joininspector");
        // The control may be missing from the layout, so the listener is attached only when it is
        // found.
        if (joininspector != null) {
            joininspector.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // -- 更改部分列表及搜索参数默认名称 --
        // 联合检验员
        String joinInspectorMsg = ResManager.loadKDString("联合检验员", "JoinInspMobListPlugin_1", "qmc-mobqc-formplugin");
        this.setFilterKeyPrompt("joininspector", joinInspectorMsg);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
        // 获取当前属性
        String propKey = e.getProperty().getName();
        MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
        Object orgIdObj = param.getCustomParam("orgid");
        if (orgIdObj == null) {
            // 取消事件，防止报错
            e.setCancel(true);
            return;
        }
        // String.valueOf followed by parseLong accepts a Long or a numeric string, so 1001 and
        // "1001" both give 1001.
        Long orgID = Long.parseLong(String.valueOf(orgIdObj));
        QFilter qFilter = null;
        // 按属性设置过滤条件
        switch (propKey) {
            case "joininspector":
                qFilter = UserUtil.getQualityOrgUserByOrgid(orgID);
                break;
            // Other properties fall through with no filter, which leaves their lookup unrestricted
            // by this plugin.
            default:
                break;
        }
        if (qFilter != null) {
            e.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        // After the inherited values are set, material is passed to summaryFields.
        summaryFields(new String[] { "material" });
    }

    @Override
    public List<FilterCondition> getFilters() {
        // 按联合检验员过滤
        List<FilterCondition> filters = super.getFilters();
        DynamicObjectCollection joinInspectorObjs =
                DynamicObjDataUtil.getDataModelDynamicObjectCollectionData(getModel(), "joininspector");
        if (joinInspectorObjs != null && !joinInspectorObjs.isEmpty()) {
            // Each selected row is a multi-basedata link, so the inspector id is read from
            // fbasedataid.id. The Set drops duplicates, so ids 7, 7 and 9 become {7, 9}.
            Set<Long> joinInspectorPkVals = joinInspectorObjs.stream().map(p -> p.getLong("fbasedataid.id")).collect(Collectors.toSet());
            FilterCondition condition =
                    new FilterCondition("matintoentity.inspsubentity.joininspector", "in", joinInspectorPkVals);
            filters.add(condition);
        }
        // The createtime range filter is appended to the same list whether or not any inspectors
        // were chosen.
        ListPluginHelper.setDataRangeFilter(this.getModel(), filters, "createtime");
        return filters;
    }

    @Override
    protected Map<String, BillSortType> getSortMap() {
        // The inherited sort map is returned unchanged.
        Map<String, BillSortType> sortMap = super.getSortMap();
        return sortMap;
    }


}
