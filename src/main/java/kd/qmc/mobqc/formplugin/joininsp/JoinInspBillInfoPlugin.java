/*
 * Header page of a joint inspection bill. The constructor registers a handler that fills new entry
 * rows and a property-changed handler. afterCreateNewData then locks biztype when the bill was
 * pushed down. It also locks transactype when any material entry's source entity is among those
 * MainEntityTypeUtil lists as inheriting from qcp_inspecapplypbill.
 */
package kd.qmc.mobqc.formplugin.joininsp;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.qmc.mobqc.business.design.factory.ICaleFiedMap;
import kd.qmc.mobqc.business.design.icalefield.JoinInspCaleFiedMap;
import kd.qmc.mobqc.business.qmctpl.MobQmcBillInfoPlugin;
import kd.qmc.mobqc.common.util.BotpUtils;
import kd.qmc.mobqc.formplugin.handler.inspect.InspectBillNewEntryHandler;
import kd.qmc.mobqc.formplugin.handler.joininspect.JoinInspBillChangedHandler;
import kd.qmc.qcbd.common.util.MainEntityTypeUtil;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class JoinInspBillInfoPlugin extends MobQmcBillInfoPlugin {
    public JoinInspBillInfoPlugin() {
        super();
        // 设置新增分录初始值
        registerEntryRowAddedHandler(new InspectBillNewEntryHandler());
        // 监听属性修改
        registerPropertyChangedHandler(new JoinInspBillChangedHandler());
    }

    /**
     * 获取联合检验记录单编辑页面标识
     * 
     * @return 联合检验记录单编辑页面
     */
    public String getEntryFormKey() {
        // The edit form key is looked up from this page's entry entity key.
        return this.getEntryEditFormKey(this.getEntryEntity());
    }

    @Override
    protected void handleQrCode(Object code) {
        super.handleQrCode(code);
    }

    public String getViewFormId() {
        return this.getBillViewFormKey();
    }

    protected ICaleFiedMap getCaleFieldMap() {
        return new JoinInspCaleFiedMap();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 通过下推生成单据单据类型控制不允许编辑
        boolean isDraw = isDrawByBotp();
        if (isDraw) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"biztype"});
        }
        DynamicObject pcEntityFromCache =
                EntityCacheHelper.getPcEntityFromCache(getPcEntityStorageView(), getPcEntityKey());
        // 通过检验申请单生单的，将检验类型变为不可编辑
        List<String> applyBillEntityNames =
                MainEntityTypeUtil.getInheritChildNumberLst(new String[] { "qcp_inspecapplypbill" });
        DynamicObjectCollection matEntry = pcEntityFromCache.getDynamicObjectCollection("matintoentity");
        for (DynamicObject entry : matEntry) {
            // One matching source entity is enough to lock transactype, so the loop stops at the
            // first hit. An empty material entry leaves it editable.
            if (applyBillEntityNames.contains(entry.getString("srcbillentity"))) {
                this.getView().setEnable(Boolean.FALSE, new String[] {"transactype"});
                break;
            }
        }
    }

    /*
     * 判断单据是否由下推生成
     */
    @Override
    protected boolean isDrawByBotp() {
        // Here the check goes through this page's own view rather than a storage view.
        IFormView view = this.getView();
        String pcEntityKey = this.getPcEntityKey();
        return BotpUtils.isDrawByBotpBySubEntry(view, pcEntityKey, "inspsubentity");
    }
}
