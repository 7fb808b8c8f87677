// Stand-in for the quality base-data module's inspection standard helper: copies a standard's projects
// (qcbd_inspectstd.projentry) into a bill row's project entry and checks spec values and limits on the item page.
package kd.qmc.qcbd.business.commonmodel.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.qcbd.common.constant.basedata.inspectstd.InspectstdConst;
import kd.qmc.qcbd.common.model.InspectProjModel;
import kd.qmc.qcbd.common.util.BigDecimalUtil;

public class InspectStdHelper {
    private static final String[] PROJ_FIELDS = {"keyquality", "normtype", "matchflag", "specvalue", "topvalue", "downvalue",
        "projsamp", "isjoininspect"};

    public static void inspectionstdChange(DynamicObject bill, Object oldStd, Object std, int rowIndex) {
        inspectionstdChange(bill, oldStd, std, rowIndex, false);
    }

    /** 按检验标准重建物料行的检验项目（onlyJoin：只取联合检验项目），清空测量值 */
    public static void inspectionstdChange(DynamicObject bill, Object oldStd, Object std, int rowIndex, boolean onlyJoin) {
        DynamicObject matRow = bill.getDynamicObjectCollection("matintoentity").get(rowIndex);
        DynamicObjectCollection projRows = matRow.getDynamicObjectCollection("inspsubentity");
        projRows.clear();
        matRow.getDynamicObjectCollection("submeasuredvalentity").clear();
        setProjEntryByStd(std instanceof DynamicObject ? (DynamicObject) std : null, projRows, new InspectProjModel(true), onlyJoin);
        for (int i = 0; i < projRows.size(); i++) {
            SampleSchemServiceHelper.updateProjSamp(rowIndex, i, bill);
        }
    }

    public static void setProjEntryByStd(DynamicObject std, DynamicObjectCollection projRows, InspectProjModel model, boolean onlyJoin) {
        if (std == null) {
            return;
        }
        DynamicObject stdObj = BusinessDataServiceHelper.loadSingle(std.getPkValue(), "qcbd_inspectstd");
        for (DynamicObject proj : stdObj.getDynamicObjectCollection("projentry")) {
            if (onlyJoin && !proj.getBoolean("isjoininspect")) {
                continue;
            }
            DynamicObject row = projRows.addNew();
            row.set(model.getItemField(), proj.get("inspectionitem"));
            row.set(model.getContentField(), proj.get("inspectioncontent"));
            row.set(model.getUnitField(), proj.get("unit"));
            for (String f : PROJ_FIELDS) {
                row.set(f, proj.get(f));
            }
            row.set("uquuid", Uuid16.create().toString());
            row.set("seq", projRows.size());
        }
    }

    /** 定量项目的规格值须为数值或“下限~上限” */
    public static void validSpecValue(IDataModel model, IFormView view, BeforeFieldPostBackEvent e, String specField) {
        String spec = e.getValue() == null ? "" : e.getValue().toString().trim();
        if (spec.isEmpty() || !InspectstdConst.NORMTYPEENUM.A.name().equals(model.getValue("normtype"))) {
            return;
        }
        try {
            for (String part : spec.split("~", -1)) {
                new BigDecimal(part.trim());
            }
        } catch (NumberFormatException ex) {
            view.showTipNotification(ResManager.loadKDString("定量项目的规格值须为数值或“下限~上限”。", "InspectStdHelper_0", "qmc-qcbd-business"));
            e.setCancel(true);
        }
    }

    public static void topValueChange(IDataModel model, IFormView view, BeforeFieldPostBackEvent e, DynamicObject matchFlag,
            BigDecimal downValue, BigDecimal topValue) {
        checkRange(view, e, matchFlag, downValue, BigDecimalUtil.toBigDecimalNull(e.getValue()));
    }

    public static void downValueChange(IDataModel model, IFormView view, BeforeFieldPostBackEvent e, DynamicObject matchFlag,
            BigDecimal topValue, BigDecimal downValue) {
        checkRange(view, e, matchFlag, BigDecimalUtil.toBigDecimalNull(e.getValue()), topValue);
    }

    // 区间（~）的上限不得小于下限
    private static void checkRange(IFormView view, BeforeFieldPostBackEvent e, DynamicObject matchFlag, BigDecimal down, BigDecimal top) {
        if (matchFlag != null && "~".equals(matchFlag.getString("number")) && down != null && top != null && top.compareTo(down) < 0) {
            view.showTipNotification(ResManager.loadKDString("上限值不能小于下限值。", "InspectStdHelper_1", "qmc-qcbd-business"));
            e.setCancel(true);
        }
    }
}
