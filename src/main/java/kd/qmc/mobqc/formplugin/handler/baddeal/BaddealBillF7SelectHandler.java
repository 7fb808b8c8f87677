/*
 * Narrows F7 lookups on the defect handling bill by the field being selected. For handmode it adds
 * a createorg filter equal to the bill's org. For respondepart it reads responorg from the view in
 * FView; when that is empty it cancels the lookup with a tip, and otherwise it limits the list to
 * the admin orgs related to that org. Other fields are left as they are.
 */
package kd.qmc.mobqc.formplugin.handler.baddeal;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.qmc.mobqc.business.helper.context.BeforeSelectChangedContext;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBeforeF7SelectHandler;

/**
 * 不良品处理单 F7 过滤：处理方式取质检组织的，责任部门取责任组织下的
 */
public class BaddealBillF7SelectHandler extends QmcBeforeF7SelectHandler {

    public void beforeBizF7Select(BeforeF7SelectEvent evt, BeforeSelectChangedContext context) {
        switch (context.getPcFieldName()) {
            case "handmode":
                beforeF7HandMode(evt, context.getCalculatedResult());
                return;
            case "respondepart":
                beforeF7ResponDept(evt);
                return;
            default:
                return;
        }
    }

    private void beforeF7HandMode(BeforeF7SelectEvent evt, DynamicObject pcEntityData) {
        evt.addCustomQFilter(new QFilter("createorg", "=", pcEntityData.getLong("org")));
    }

    private void beforeF7ResponDept(BeforeF7SelectEvent evt) {
        // 分录页上的责任组织即当前行的责任组织
        DynamicObject responOrg = (DynamicObject) FView.getModel().getValue("responorg");
        if (Objects.isNull(responOrg)) {
            FView.showTipNotification(ResManager.loadKDString("请先选择责任组织。", "BaddealBillF7SelectHandler_0",
                    "qmc-mobqc-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }
        // When no related org comes back, no filter is set and every department stays selectable.
        List<Long> deptOrgs = OrgUnitServiceHelper.getAdminOrgRelation(
                Collections.singletonList(responOrg.getLong("id")), true);
        if (!deptOrgs.isEmpty()) {
            // This filter goes into the list's OrgEditCustomFilter custom parameter as a
            // serialized QFilter, not through addCustomQFilter.
            evt.getFormShowParameter().setCustomParam("OrgEditCustomFilter",
                    new QFilter("id", "in", deptOrgs).toSerializedString());
        }
    }
}
