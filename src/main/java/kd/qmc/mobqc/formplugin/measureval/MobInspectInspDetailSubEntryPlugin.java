package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillSubEntryPlugin;

/**
 * 检验明细子单据体插件：物料行的检验项目列表，打开检验项目、测量值及项目结果页面
 */
public abstract class MobInspectInspDetailSubEntryPlugin extends MobQmcBillSubEntryPlugin
        implements IMobInspectInspDetailSubEntryPage, IMobInspectItemSubRowPage {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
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
