/*
 * Edits an inspection item's result on a mobile sub-row page. After new data, projckresult is
 * copied into projckresultgroup, the field edited on the page. On close or OK the edited value is
 * written back to projckresult. When the batch-fill checkbox is ticked, the result is also pushed
 * onto every later inspection sub-row of the same material row in the cached bill, which is then
 * saved. Both operations end by calling EntityCacheHelper.onPluginDestroyed.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubRowPlugin;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 检验项动态表单-结果分录 监听类
 *
 */
public class MobInspectInspresSubRowPlugin extends MobQmcBillSubRowPlugin implements IMobInspectItemSubRowPage {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        // The page edits projckresultgroup, so it starts from the sub-row's current result.
        dataEntity.set("projckresultgroup", dataEntity.get("projckresult"));
    }

    public Map<String, String> getRelationship() {
        Map<String, String> reflexmap = new HashMap<>(16);
        reflexmap.put("inspsubentryid", "id");
        reflexmap.put("projckresult", "projckresult");

        return reflexmap;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        switch (operateKey) {
            case "closerowpage":
            case "okrowpage":
                IDataModel model = this.getModel();
                // Copied back first so projckresult holds the edited value both for the sub-row
                // and for batch filling.
                model.setValue("projckresult", model.getValue("projckresultgroup"));
                Boolean batchFill = DynamicObjDataUtil.getDataModelBooleanData(model, "batchfillcheckbox");
                if (batchFill) {
                    Object projckresult = model.getValue("projckresult");
                    DynamicObject pcDataEntity = getPcDataEntity();
                    DynamicObjectCollection matEntry = pcDataEntity.getDynamicObjectCollection("matintoentity");
                    DynamicObject matRow = matEntry.get(getEntryRowIndex());
                    DynamicObjectCollection inspSubEntry = matRow.getDynamicObjectCollection("inspsubentity");
                    // Only rows after the current one are filled. Example: current index 2 and 5
                    // rows updates indexes 3 and 4.
                    int beginIndex = getSubEntryRowIndex() + 1;
                    int size = inspSubEntry.size();
                    for (int i = beginIndex; i < size; i++) {
                        DynamicObject inspSubRow = inspSubEntry.get(i);
                        inspSubRow.set("projckresult", projckresult);
                    }
                    // Saving puts the batch-filled rows back into the page cache that other pages
                    // read the bill from.
                    EntityCacheHelper.savePcEntityToPageCache(this.getPcEntityStorageView(), pcDataEntity);
                }
                // Runs for both close and OK, whether or not batch fill was applied.
                EntityCacheHelper.onPluginDestroyed(this);
                break;
            default:
                break;
        }
    }

    public DynamicObject getPcDataEntity() {
        IFormView pcEntityStorageView = this.getPcEntityStorageView();

        Object pcEntityKey = this.getView().getFormShowParameter().getCustomParam("pcentitykey");
        // The cache key is the "pcentitykey" custom parameter, converted with String.valueOf.
        return EntityCacheHelper.getPcEntityFromCache(pcEntityStorageView, String.valueOf(pcEntityKey));

    }

}
