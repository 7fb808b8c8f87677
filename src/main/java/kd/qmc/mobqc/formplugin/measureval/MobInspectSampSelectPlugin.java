/*
 * Sample picking page for one inspection item of one material row. On creation it lists every
 * sample of that row from the cached bill and ticks those whose ids are in the sampidList
 * parameter. On close it collects the ticked ids and drops this item's measured values (matched by
 * the uquuid parameter) whose sample is not ticked. It then saves the bill back and leaves the
 * ticked ids in the parent page's cache. The bill is reached through the parent page's storage
 * view.
 */
package kd.qmc.mobqc.formplugin.measureval;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.qmc.mobqc.business.helper.SubBillHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;

/**
 * 取样页面：勾选检验项目要测量的样本；关闭时去掉未选样本在该项目下的测量值，取样结果放到测量值页面的页面缓存
 */
public class MobInspectSampSelectPlugin extends AbstractMobFormPlugin implements IMobilePage {

    @Override
    public IFormView getPcEntityStorageView() {
        return SubBillHelper.getPcEntityStorageViewByParentCache(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<?> sampIdList = getView().getFormShowParameter().getCustomParam("sampidList");
        for (DynamicObject samp : getMatRow(EntityCacheHelper.getPcEntityFromCache(this)).getDynamicObjectCollection("subsampleresentity")) {
            DynamicObject row = getModel().getEntryEntity("entryentity").addNew();
            row.set("samplenumid", samp.get("samplenumid"));
            row.set("samplenum", samp.get("samplenum"));
            row.set("selected", sampIdList.contains(samp.get("samplenumid")));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        List<Long> takeSampIdList = getModel().getEntryEntity("entryentity").stream().filter(x -> x.getBoolean("selected"))
                .map(x -> x.getLong("samplenumid")).collect(Collectors.toList());
        // Example: for item A with samples 1 and 2 ticked, measured rows (A,1), (A,3) and (B,3)
        // keep (A,1) and (B,3).
        String uquuid = getView().getFormShowParameter().getCustomParam("uquuid");
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        getMatRow(bill).getDynamicObjectCollection("submeasuredvalentity").removeIf(
                x -> uquuid.equals(x.getString("projuuid")) && !takeSampIdList.contains(x.getLong("exmapleid")));
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
        // 样本ID按长整型带回（测量值页面按 Long 比较）
        IPageCache measurePageCache = getView().getParentView().getPageCache();
        // Both entries go to the parent page's cache, not this page's, so the measured value page
        // can read them after this page closes.
        measurePageCache.put("takesamp", "true");
        measurePageCache.put("takeSampIdList", JSON.toJSONString(takeSampIdList, SerializerFeature.WriteClassName));
    }

    private DynamicObject getMatRow(DynamicObject bill) {
        // cache_row must be an Integer custom parameter holding the material row's index in
        // matintoentity; a Long value would fail the cast.
        return bill.getDynamicObjectCollection("matintoentity").get((Integer) getView().getFormShowParameter().getCustomParam("cache_row"));
    }
}
