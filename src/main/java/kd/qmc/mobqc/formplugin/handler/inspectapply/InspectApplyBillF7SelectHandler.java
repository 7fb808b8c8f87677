/*
 * Limits the choices offered by the picker of the field being edited on the inspection apply bill,
 * based on the bill's calculated data. The organization picker is limited to the organizations the
 * helper returns for the applying organization. The department and inspector pickers are limited
 * by the chosen inspection organization, and both are cancelled with a tip when none has been
 * chosen yet. Other fields pass through unchanged.
 */
package kd.qmc.mobqc.formplugin.handler.inspectapply;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.qmc.mobqc.business.helper.context.BeforeSelectChangedContext;
import kd.qmc.mobqc.business.qmctpl.handler.QmcBeforeF7SelectHandler;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;
import kd.qmc.qcbd.common.util.UserUtil;

public class InspectApplyBillF7SelectHandler extends QmcBeforeF7SelectHandler {
    public void beforeBizF7Select(BeforeF7SelectEvent evt, BeforeSelectChangedContext context) {
        String pcFieldName = context.getPcFieldName();
        DynamicObject pcEntityData = context.getCalculatedResult();
        switch (pcFieldName) {
            case "inspecorg":
                beforeF7inspecOrg(evt, pcEntityData);
                return;
            case "inspectorid":
                beforeF7Inspector(evt, pcEntityData);
                return;
            case "inspedeptid":
                beforeF7InspectDept(evt, pcEntityData);
                return;
            default:
                return;
        }
    }

    private void beforeF7inspecOrg(BeforeF7SelectEvent e, DynamicObject pcEntityData) {
        DynamicObject applyOrg = pcEntityData.getDynamicObject("org");
        // The filter is set only when the lookup returns at least one organization; an empty list
        // leaves the picker unfiltered.
        List<Long> deftoOrgs = PlatformOrgUnitServiceHelper.getAllToOrg("", "06", applyOrg.getLong("id"), true);
        if (!deftoOrgs.isEmpty()) {
            QFilter qFilter = new QFilter("id", "in", deftoOrgs);
            e.getFormShowParameter().setCustomParam("OrgEditCustomFilter", qFilter.toSerializedString());
        }
    }

    private void beforeF7InspectDept(BeforeF7SelectEvent e, DynamicObject pcEntityData) {
        DynamicObject inspectOrg = pcEntityData.getDynamicObject("inspecorg");
        // Department and inspector both depend on the inspection organization, so without it the
        // picker is cancelled after a tip asking the user to choose that organization first.
        if (Objects.isNull(inspectOrg)) {
            FView.showTipNotification(ResManager.loadKDString("请先选择质检组织。", "InspectApplyBillF7SelectHandler_0", "qmc-mobqc-formplugin", new Object[0]));
            e.setCancel(Boolean.TRUE);
            return;
        }
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(Long.valueOf(inspectOrg.getLong("id")));
        // The admin organizations tied to the inspection organization become an id "in" filter,
        // sent as a serialized custom parameter; an empty result leaves the picker unfiltered.
        List<Long> deptOrgs = OrgUnitServiceHelper.getAdminOrgRelation(orgIds, true);
        if (!deptOrgs.isEmpty()) {
            e.getFormShowParameter().setCustomParam("OrgEditCustomFilter", new QFilter("id", "in", deptOrgs).toSerializedString());
        }
    }

    private void beforeF7Inspector(BeforeF7SelectEvent e, DynamicObject pcEntityData) {
        DynamicObject inspectOrg = pcEntityData.getDynamicObject("inspecorg");
        if (Objects.isNull(inspectOrg)) {
            FView.showTipNotification(ResManager.loadKDString("请先选择质检组织。", "InspectApplyBillF7SelectHandler_0", "qmc-mobqc-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        long orgId = inspectOrg.getLong("id");
        // Unlike the other two pickers, this one adds its filter directly to the event, built from
        // the users of the inspection organization.
        e.addCustomQFilter(UserUtil.getQualityOrgUserByOrgid(orgId));
    }
}
