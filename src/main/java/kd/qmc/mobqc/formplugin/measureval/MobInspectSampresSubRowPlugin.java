/*
 * Runs the row page that edits the sampling result of one sample. A SampResChangedHandler is
 * registered at initialization, and new data copies sampleres into sampleresgroup. When the page
 * is closed or confirmed with the batch-fill checkbox set, the page's sampleres is written into
 * every later sample row of the current material row in the cached PC entity. That material row is
 * then refreshed through InspectServiceHelper.refreshMatRow and the entity is saved to the page
 * cache. Both operations end by calling EntityCacheHelper.onPluginDestroyed.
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
import kd.qmc.mobqc.formplugin.handler.inspect.measureval.SampResChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class MobInspectSampresSubRowPlugin extends MobQmcBillSubRowPlugin
        implements IMobInspectSampSubRowPage {

    @Override
    public void initialize() {
        super.initialize();
        registerPropertyChangedHandler(new SampResChangedHandler(this.getView()));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // sampleresgroup
        IDataModel model = this.getModel();
        // 当前分组明细
        DynamicObject dataEntity = model.getDataEntity(true);
        dataEntity.set("sampleresgroup", dataEntity.get("sampleres"));
    }

    /**
     * Builds a new map on each call: subsampentryid is paired with id, and sampleres with
     * sampleres.
     */
    public Map<String, String> getRelationship() {
        Map<String, String> reflexmap = new HashMap<>(16);
        reflexmap.put("subsampentryid", "id");

        reflexmap.put("sampleres", "sampleres");
        return reflexmap;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // Closing and confirming fall through to the same handling, so batch fill applies
            // whichever way the page is left.
            case "closerowpage":
            case "okrowpage":
                Boolean batchFill = DynamicObjDataUtil.getDataModelBooleanData(getModel(), "batchfillcheckbox");
                // 批量填充
                if (batchFill) {
                    Object sampRes = getModel().getValue("sampleres");
                    // 当前行
                    DynamicObject pcDataEntity = getPcDataEntity();
                    DynamicObjectCollection matEntry = pcDataEntity.getDynamicObjectCollection("matintoentity");
                    DynamicObject matRow = matEntry.get(getEntryRowIndex());
                    DynamicObjectCollection subSampEntry = matRow.getDynamicObjectCollection("subsampleresentity");
                    // Only rows after the current sub-row are overwritten. For example, at sub-row
                    // index 2 of 6 rows, rows 3, 4 and 5 receive the value, while rows 0 to 2 are
                    // left as they are.
                    int beginIndex = getSubEntryRowIndex() + 1;
                    int size = subSampEntry.size();
                    for (int i = beginIndex; i < size; i++) {
                        DynamicObject subSampRow = subSampEntry.get(i);
                        subSampRow.set("sampleres", sampRes);
                    }
                    // 当前行合格状态
                    InspectServiceHelper.refreshMatRow(matRow, subSampEntry);
                    EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcDataEntity);
                }
                // Called for both operations, whether or not batch fill ran.
                EntityCacheHelper.onPluginDestroyed(this);
                break;
            default:
                break;
        }
    }

    /**
     * Locates the cached PC entity through the storage view and the pcentitykey custom parameter,
     * converted with String.valueOf. An absent parameter therefore becomes the key "null".
     */
    public DynamicObject getPcDataEntity() {
        IFormView pcEntityStorageView = getPcEntityStorageView();
        Object pcEntityKey = getView().getFormShowParameter().getCustomParam("pcentitykey");
        return EntityCacheHelper.getPcEntityFromCache(pcEntityStorageView, String.valueOf(pcEntityKey));
    }

}
