/*
 * Base plug-in for the inspection detail sub-entry page, which lists the inspection items of one
 * material row. It registers the row handlers and makes three link controls open the item,
 * measured value and item result sub pages. After a row is deleted, it refreshes the sample and
 * inspection results of that material row in the cached bill and stores the bill back. Subclasses
 * supply the item and measure page keys.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.control.Control;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubEntryPlugin;
import kd.qmc.mobqc.formplugin.handler.inspect.measureval.InspDetailEntryRowAddedHandler;
import kd.qmc.mobqc.formplugin.handler.inspect.measureval.InspDetailEntryRowDeletedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 检验明细子单据体插件：物料行的检验项目列表，打开检验项目、测量值及项目结果页面
 */
public abstract class MobInspectInspDetailSubEntryPlugin extends MobQmcBillSubEntryPlugin
        implements IMobInspectInspDetailSubEntryPage, IMobInspectItemSubRowPage {

    public MobInspectInspDetailSubEntryPlugin() {
        // 新增检验项目行给唯一ID，删除行带走其测量值
        registerEntryRowAddedHandler(new InspDetailEntryRowAddedHandler());
        registerEntryRowDeletedHandler(new InspDetailEntryRowDeletedHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the cases in click, or a link never reaches its branch.
        addClickListeners("inspitemlink", "measurevallink", "inspreslink");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "inspitemlink":
                SubBillHelper.showSubRowPageForm(this, getInspectItemFormKey(), SubBillHelper.getScrollFormParam(true, "80%"));
                break;
            case "measurevallink":
                SubBillHelper.showSubMeasurePageForm(this, getInspMeasureFormKey());
                break;
            case "inspreslink":
                SubBillHelper.showSubMeasurePageForm(this, getInspectResFormKey(), SubBillHelper.getScrollFormParam(false, ""));
                break;
            default:
                break;
        }
    }

    /**
     * 删除检验项目行后，按剩下的检验项目重新判定样本及物料行
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // The bill is a copy read from the page cache, so the refreshed results are lost unless
        // the save below writes it back.
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        InspectServiceHelper.refreshSampAndInsp(bill.getDynamicObjectCollection(getPcEntryName()).get(getEntryRowIndex()), true);
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
    }

    /**
     * Pairs each sub-page field with a bill field, for example inspsubentryid with id; the other
     * three pairs use equal names.
     */
    public Map<String, String> getRelationship() {
        Map<String, String> reflexmap = new HashMap<>(16);
        reflexmap.put("inspsubentryid", "id");
        reflexmap.put("inspectionitem", "inspectionitem");
        reflexmap.put("projsampqty", "projsampqty");
        reflexmap.put("projckresult", "projckresult");
        return reflexmap;
    }

    @Override
    public String getInspectResFormKey() {
        return "mobqc_inspresqcp_sub";
    }
}
