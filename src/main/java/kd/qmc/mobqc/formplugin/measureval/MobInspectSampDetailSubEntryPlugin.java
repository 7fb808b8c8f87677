/*
 * Prepares the mobile sample-detail sub-entry page for one material row of the cached PC entity.
 * On new data it first generates samples in that cached entity for the row, saving it back to the
 * page cache only when samples were created. It then labels each sample row with its checked count
 * over the row's number of inspection items. Two links open the sample measurement and sample
 * result forms, and the labels are rebuilt and redrawn when a subform closes with the refresh
 * callback id.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubEntryPlugin;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public abstract class MobInspectSampDetailSubEntryPlugin extends MobQmcBillSubEntryPlugin
        implements IMobInspectSampDetailSubEntryPage, IMobInspectSampSubRowPage {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("measurevallink", "samplereslink");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Samples are generated in the cached entity before the superclass hook runs, and the
        // labels are bound only after it.
        createSample();
        super.afterCreateNewData(e);
        // False keeps this to setting data: no entry cache update or view redraw is done here.
        bindCustData(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        switch (key) {
            case "measurevallink":
                SubBillHelper.showSubMeasurePageForm(this, getSampMeasureFormKey());
                break;
            case "samplereslink":
                // Unlike the measurement link, the result form is opened with a scroll parameter
                // built from false and an empty string.
                SubBillHelper.showSubMeasurePageForm(this, getSampResFormKey(), SubBillHelper.getScrollFormParam(false, ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionID = closedCallBackEvent.getActionId();
        switch (actionID) {
            // Only this action id rebuilds the labels, and it redraws the entry; any other id
            // returned by a closed form is ignored.
            case "refresh_subform_callbackid":
                bindCustData(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new map on each call: subsampentryid is paired with id, and the other four keys are
     * paired with fields of the same name.
     */
    public Map<String, String> getRelationship() {
        Map<String, String> reflexmap = new HashMap<>(16);
        reflexmap.put("subsampentryid", "id");

        reflexmap.put("samplenumid", "samplenumid");
        reflexmap.put("samplenum", "samplenum");
        reflexmap.put("sampckval", "sampckval");
        reflexmap.put("sampleres", "sampleres");
        return reflexmap;
    }

    @Override
    public String getSampResFormKey() {
        return "mobqc_sampres_sub";
    }

    /**
     * Reads the material row at the entry row index from the cached PC entity, so that index must
     * be valid for matintoentity. The label total is the size of that row's inspsubentity, so a
     * sample with sampckval 3 in a row with 5 inspection items shows "(3/5)".
     */
    private void bindCustData(boolean refreshView) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        int rowIndex = this.getEntryRowIndex();
        DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObject transactype = pcEntityFromCache.getDynamicObject("transactype");
        // 行抽检项明细
        DynamicObject pcMatRow = pcEntityFromCache.getDynamicObjectCollection("matintoentity").get(rowIndex);
        int inspSize = pcMatRow.getDynamicObjectCollection("inspsubentity").size();
        // 当前样本分组明细
        DynamicObject dataEntity = model.getDataEntity(true);
        // The ckvalflag value of the cached entity's transaction type is copied onto this page's
        // data entity.
        dataEntity.set("ckvalflag", transactype.get("ckvalflag"));
        DynamicObjectCollection sampSubEntry = dataEntity.getDynamicObjectCollection("subentryentity");
        for (DynamicObject sampSubRow : sampSubEntry) {
            String sampCkvalStr = String.format("(%s/%s)", sampSubRow.getInt("sampckval"), inspSize);
            sampSubRow.set("sampckvalstr", sampCkvalStr);
        }
        // When refreshing, the entry cache is updated before the view so that the redrawn entry
        // shows the new label strings.
        if (refreshView) {
            model.updateEntryCache(sampSubEntry);
            view.updateView("subentryentity");
        }
    }

    /**
     * The row index comes from SubBillHelper here, not from this.getEntryRowIndex() as in
     * bindCustData. The cache is written back only when the helper reports that samples were
     * created.
     */
    private void createSample() {
        DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this);
        boolean create = InspectServiceHelper.createSample(pcEntityFromCache, SubBillHelper.getEntryRowIndex(this));
        if (create) {
            EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), pcEntityFromCache);
        }
    }

}
