// Stand-in for the mobile template's data changed helper: field mapping of an entry page and filling the page
// from the entry row of the cached bill.
package kd.scmc.msmob.business.helper.change;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class DataChangedHandlerHelper {
    /** 同名映射：手机字段 -> 单据字段 */
    public static Map<String, String> getRelationshipByFieldArray(IMobilePage page, List<String> fieldKeys) {
        Map<String, String> relationship = new LinkedHashMap<>(16);
        fieldKeys.forEach(key -> relationship.put(key, key));
        return relationship;
    }

    /** 分录页：按映射把单据分录行（行上没有的取表头）的值填到手机页面 */
    public static void setEntryPageFieldsFromCache(IMobilePage page, int row) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(page);
        String entryName = page.getVisitingContext().getEntryMappingIndices().get(0).getPcEntryName();
        DynamicObject pcRow = bill.getDynamicObjectCollection(entryName).get(row);
        IDataModel model = page.getView().getModel();
        model.beginInit();
        page.getRelationship().forEach((mobKey, pcKey) ->
                model.setValue(mobKey, pcRow.containsProperty(pcKey) || !bill.containsProperty(pcKey) ? pcRow.get(pcKey) : bill.get(pcKey)));
        model.endInit();
    }
}
