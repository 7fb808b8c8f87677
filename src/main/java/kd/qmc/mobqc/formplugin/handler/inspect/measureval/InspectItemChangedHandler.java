/*
 * Reacts to field edits on the inspection sub-entry rows of a mobile form, working on the
 * calculated bill data the context provides. onPropertyChanged finds the outer entry row and the
 * edited sub-entry row from the first two entry mapping indices. It then dispatches on the changed
 * field name to helpers that clear dependent specification fields, split a row per inspection
 * content, raise the sample quantity, re-draw samples or re-judge the result. The inspectDeal
 * flag, set through setInspectDeal before changes arrive, switches between the inspection-bill and
 * the inspection-application field and entry names. It also turns sub-measure deletion and
 * resampling on or off.
 */
package kd.qmc.mobqc.formplugin.handler.inspect.measureval;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.qmc.mobqc.formplugin.handler.AbstractQmcBillSubChangedHandler;
import kd.qmc.qcbd.business.commonmodel.helper.SampleSchemServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspect.InspectServiceHelper;
import kd.qmc.qcbd.business.commonmodel.mservice.MserviceResult;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;

/**
 * @Description 检验项目检验内容变更处理
 */
public class InspectItemChangedHandler extends AbstractQmcBillSubChangedHandler {
    /**
     * Defaults to true, and every branch that deletes sub-measures or re-draws samples runs only
     * while it stays true.
     */
    private boolean inspectDeal = true; //是否检验单，false表示检验申请单

    public InspectItemChangedHandler(IFormView mobView) {
        super(mobView);
    }

    public void setInspectDeal(boolean inspectDeal) {
        this.inspectDeal = inspectDeal;
    }

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        super.onPropertyChanged(context);
        //主表中的字段转换到分录： PC是从虚拟分录PC下设置到子分录下一行，所以这里只处理子分录行数据
        if (context.isMain())
            return;
        //子分录字段处理
        String pcFieldName = context.getPcFieldName();
        List<EntryMappingIndex> entryMappingIndices = context.getVisitingContext().getEntryMappingIndices();
        // Sub-row handling needs both an outer entry index and a sub-entry index, so a change
        // reported with fewer than two mapping levels is ignored.
        if (entryMappingIndices.size() < 2)
            return;
        DynamicObject pcEntityData = context.getCalculatedResult();
        // Index 0 addresses the outer entry row and index 1 the sub-entry row within it, each
        // resolved by its own PC entry name.
        EntryMappingIndex entryMappingIndex = entryMappingIndices.get(0);
        String pcEntryName = entryMappingIndex.getPcEntryName();
        int pcEntryIndex = entryMappingIndex.getEntryIndex();
        DynamicObjectCollection entryDatas = pcEntityData.getDynamicObjectCollection(pcEntryName);
        DynamicObject pcEntryData = entryDatas.get(pcEntryIndex);
        EntryMappingIndex subentryMappingIndex = entryMappingIndices.get(1);
        String pcSubEntryName = subentryMappingIndex.getPcEntryName();
        int pcSubEntryIndex = subentryMappingIndex.getEntryIndex();
        DynamicObjectCollection subEntryDatas
                = pcEntryData.getDynamicObjectCollection(pcSubEntryName);
        DynamicObject inspSubRow = subEntryDatas.get(pcSubEntryIndex);
        switch (pcFieldName) {
            // Both item field names lead to the same method, which picks the bill or application
            // path from inspectDeal, not from which field name arrived.
            case "inspectionitem"://检验项目
            case "checkitems"://检验项目 inspectionitem
                // 这里会加载多次基础资料
                inspectionItemChange(pcEntityData, pcEntryIndex, pcSubEntryIndex, inspSubRow);
                break;
            case "projsampqty": //修约样本量 修改，反向修改实验样品量
                projSampQtyChange(pcEntryData, inspSubRow);
                break;
            case "projsamp": //抽取规则 修改，则重抽检测样品量
                projSampChange(pcEntityData, pcEntryIndex, pcSubEntryIndex);
                break;
            // The result is judged from the row's current qualified and unqualified counts,
            // whichever of the two was edited.
            case "projunqualifiyqty": //项目不合格数 或 项目合格数 修改，则重新判定
            case "projqualifiyqty": //项目不合格数 或 项目合格数 修改，则重新判定
                InspectServiceHelper.setProjCkresult(inspSubRow, inspSubRow.getBigDecimal("projqualifiyqty"),
                        inspSubRow.getBigDecimal("projunqualifiyqty"));
                break;
            case "specvalue":
                //规格值解析
                InspectServiceHelper.dealSpecValue(inspSubRow, pcFieldName);
                // The parsed specification value is kept in either mode, but the existing
                // sub-measures are removed only on the inspection bill.
                if (inspectDeal)
                    InspectServiceHelper.deleteSubMeasures(pcEntityData, pcEntryIndex, pcSubEntryIndex);
                break;
            case "normtype": //标准类型变更后，上下限也应该清空
                normTypeChange(pcEntityData, pcEntryIndex, pcSubEntryIndex, inspSubRow);
                break;
            case "matchflag": //规格编码变更后，上下限也应该清空
                matchFlagChange(pcEntityData, pcEntryIndex, pcSubEntryIndex, inspSubRow);
                break;
            // Changing a limit leaves the spec fields alone and only drops the sub-measures on the
            // inspection bill.
            case "topvalue":
            case "downvalue":
                if (inspectDeal)
                    InspectServiceHelper.deleteSubMeasures(pcEntityData, pcEntryIndex, pcSubEntryIndex);
                break;
        }
    }

    /**
     * Clears every specification field that depended on the previous item before loading the new
     * item's contents, so no stale limits or rules survive the switch.
     */
    private void inspectionItemChange(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex, DynamicObject inspSubRow) {
        //统一处理，清空前档规格相关内容
        inspSubRow.set("normtype", null);
        inspSubRow.set("projsamp", null);
        inspSubRow.set("matchflag", null);
        inspSubRow.set("specvalue", "");
        inspSubRow.set("topvalue", null);
        inspSubRow.set("downvalue", null);

        if (inspectDeal)
            setInspectItem(pcEntityData, pcEntryIndex, pcSubEntryIndex, inspSubRow);
        else
            setApplyItem(pcEntityData, pcEntryIndex, pcSubEntryIndex, inspSubRow);
    }

    //检验单：按检验项目的检验内容拆分子分录行
    private static void setInspectItem(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex, DynamicObject inspSubRow) {
        // Resets the project sample quantity to 0 and removes the existing sub-measures before the
        // row is rebuilt from the new item.
        inspSubRow.set("projsampqty", 0); //项目样本量默认清空
        //实验样品量重抽
        InspectServiceHelper.deleteSubMeasures(pcEntityData, pcEntryIndex, pcSubEntryIndex);

        DynamicObject inspectionItem = inspSubRow.getDynamicObject("inspectionitem");
        //获取行对象后取分录
        if (null != inspectionItem) {
            // Reloads the full inspection item by its primary key, because its content entries are
            // needed to fill and split rows.
            DynamicObject inspectionItemObj =
                    BusinessDataServiceHelper.loadSingle(inspectionItem.getPkValue(), "qcbd_inspectionitems");
            DynamicObjectCollection entryEntity =
                    inspectionItemObj.getDynamicObjectCollection("entryentity");
            // An item without content entries leaves the row with its cleared fields and creates
            // no extra rows.
            if (entryEntity.isEmpty())
                return;
            //带出：检验内容、关键质量特征项目 checkcontent，keyquality
            inspSubRow.set("inspectioncontent", entryEntity.get(0).getString("checkcontent")); //加载第一条数据
            inspSubRow.set("keyquality", entryEntity.get(0).getString("keyquality"));

            // Each content entry after the first becomes a new row inserted directly after the
            // edited one, with seq set to the edited row's seq plus its offset. For example,
            // editing the row at index 1 (seq 2) with an item of 3 contents inserts rows at
            // indices 2 and 3 with seq 3 and 4.
            int size = entryEntity.size();
            if (size > 1) {
                DynamicObjectCollection inspSubEntry =
                        pcEntityData.getDynamicObjectCollection("matintoentity").get(pcEntryIndex)
                                .getDynamicObjectCollection("inspsubentity");
                DynamicObjectType dynamicObjectType = inspSubEntry.getDynamicObjectType();
                for (int i = 1; i < size; i++) {
                    DynamicObject tempRow = new DynamicObject(dynamicObjectType);
                    tempRow.set("inspectionitem", inspectionItem); //检验项目赋值
                    tempRow.set("inspectioncontent", entryEntity.get(i).getString("checkcontent"));
                    tempRow.set("keyquality", entryEntity.get(i).getString("keyquality"));
                    tempRow.set("uquuid", Uuid16.create().toString()); // 默认唯一ID行值
                    tempRow.set("seq", inspSubRow.getInt("seq") + i); //父级基数
                    inspSubEntry.add(pcSubEntryIndex + i, tempRow);
                }
                // Rows pushed down by the inserts are renumbered to their position plus 1, so in
                // the example the row formerly at index 2 moves to index 4 and gets seq 5.
                int inspSubSize = inspSubEntry.size();
                for (int i = pcSubEntryIndex + size; i < inspSubSize; i++) { //如果父序号变化，子对象需要重排统一
                    inspSubEntry.get(i).set("seq", i + 1);
                }
            }
        }
    }

    //检验申请单：按检验项目的检验内容拆分子分录行
    private static void setApplyItem(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex, DynamicObject inspSubRow) {
        //同步从基础资料获取
        DynamicObject inspectionItem = inspSubRow.getDynamicObject("checkitems");
        //获取行对象后取分录
        if (null != inspectionItem) {
            DynamicObject inspectionItemObj =
                    BusinessDataServiceHelper.loadSingle(inspectionItem.getPkValue(), "qcbd_inspectionitems");
            DynamicObjectCollection entryEntity =
                    inspectionItemObj.getDynamicObjectCollection("entryentity");
            if (entryEntity.isEmpty())
                return;
            //带出：检验内容、关键质量特征项目
            inspSubRow.set("checkcontent", entryEntity.get(0).getString("checkcontent")); //加载第一条数据
            inspSubRow.set("keyquality", entryEntity.get(0).getString("keyquality"));

            // Uses the same insertion and seq arithmetic as the inspection-bill path, but the
            // inserted rows get no uquuid value here.
            int size = entryEntity.size();
            if (size > 1) {
                DynamicObjectCollection inspSubEntry =
                        pcEntityData.getDynamicObjectCollection("materialentry").get(pcEntryIndex)
                                .getDynamicObjectCollection("subprojentry");
                DynamicObjectType dynamicObjectType = inspSubEntry.getDynamicObjectType();
                for (int i = 1; i < size; i++) {
                    DynamicObject tempRow = new DynamicObject(dynamicObjectType);
                    tempRow.set("checkitems", inspectionItem);//检验项目赋值
                    tempRow.set("checkcontent", entryEntity.get(i).getString("checkcontent"));
                    tempRow.set("keyquality", entryEntity.get(i).getString("keyquality"));
                    tempRow.set("seq", inspSubRow.getInt("seq") + i); //父级基础
                    inspSubEntry.add(pcSubEntryIndex + i, tempRow);
                }
                int inspSubSize = inspSubEntry.size();
                for (int i = pcSubEntryIndex + size; i < inspSubSize; i++) { //如果父序号变化，子对象需要重排统一
                    inspSubEntry.get(i).set("seq", i + 1);
                }
            }
        }
    }

    /**
     * A new match flag invalidates the spec value and both limits, which are cleared before
     * sub-measures are dropped.
     */
    private void matchFlagChange(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex, DynamicObject inspSubRow) {
        inspSubRow.set("specvalue", "");
        inspSubRow.set("topvalue", null);
        inspSubRow.set("downvalue", null);
        if (inspectDeal)
            InspectServiceHelper.deleteSubMeasures(pcEntityData, pcEntryIndex, pcSubEntryIndex);
    }

    /**
     * Clears one field more than the match-flag change, because a new standard type also
     * invalidates the match flag itself.
     */
    private void normTypeChange(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex, DynamicObject inspSubRow) {
        inspSubRow.set("matchflag", null);
        inspSubRow.set("specvalue", ""); //规格值清空
        inspSubRow.set("topvalue", null);
        inspSubRow.set("downvalue", null);
        if (inspectDeal)
            InspectServiceHelper.deleteSubMeasures(pcEntityData, pcEntryIndex, pcSubEntryIndex);
    }

    /**
     * Raises the entry's sample quantity to the project sample quantity but never lowers it. With
     * rinsqty 5, a projsampqty of 8 sets rinsqty to 8, while 3 leaves it at 5.
     */
    private void projSampQtyChange(DynamicObject pcEntryData, DynamicObject inspSubRow) {
        BigDecimal rinsQty = pcEntryData.getBigDecimal("rinsqty"); //实验样品量，填充等于项目样本量
        BigDecimal projSampQty = inspSubRow.getBigDecimal("projsampqty");
        if (projSampQty.compareTo(rinsQty) > 0)
            pcEntryData.set("rinsqty", projSampQty);
    }

    /**
     * Re-drawing runs only on the inspection bill, and any message the service returns is shown to
     * the user as a tip notification.
     */
    private void projSampChange(DynamicObject pcEntityData, int pcEntryIndex, int pcSubEntryIndex) {
        if (inspectDeal) {
            //抽取规则变化，重新抽取
            MserviceResult result = SampleSchemServiceHelper.updateProjSamp(pcEntryIndex, pcSubEntryIndex, pcEntityData);
            String retMsg = result.getRetMsg();
            if (StringUtils.isNotEmpty(retMsg)) {
                getMobView().showTipNotification(retMsg);
            }
        }
    }
}
