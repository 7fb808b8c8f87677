/*
 * Inspection item row plugin for the QCP join inspection. It maps child fields to parent entity
 * fields. After the inherited edit setup, it makes a row read-only when the matching PC inspection
 * item carries a source item entry id.
 */
package kd.qmc.mobqc.formplugin.joininspqcp.measureval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.mobqc.formplugin.measureval.MobInspectInspitemSubRowPlugin;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;

/**
 * 发货联检管理单（移动）-供方生产检检验项行列表插件
 *
 */
public class MobJoinInspQcpInspitemSubRowPlugin extends MobInspectInspitemSubRowPlugin  {
	
	/**
	 * The key is the child field and the value is the parent entity field. Each field maps to a
	 * field of the same name, except inspsubentryid, which maps to id.
	 */
	public Map<String, String> getRelationship() {
		// key：子单据体标识，value：父单据体实体标识
		Map<String, String> reflexmap = new HashMap<>(16);
		reflexmap.put("inspsubentryid", "id");
		reflexmap.put("inspectionitem", "inspectionitem");
		reflexmap.put("inspectioncontent", "inspectioncontent");
		reflexmap.put("isjoininspect", "isjoininspect");
		reflexmap.put("normtype", "normtype");
		reflexmap.put("matchflag", "matchflag");
		reflexmap.put("specvalue", "specvalue");
		reflexmap.put("topvalue", "topvalue");
		reflexmap.put("downvalue", "downvalue");
		reflexmap.put("projsamp", "projsamp");
		reflexmap.put("projsampqty", "projsampqty");
		reflexmap.put("inspecunitid", "inspecunitid");
		reflexmap.put("projacceptqty", "projacceptqty");
		reflexmap.put("projqualifiyqty", "projqualifiyqty");
		reflexmap.put("projunqualifiyqty", "projunqualifiyqty");
		return reflexmap;
	}
	
	@Override
	protected void setPageEdit(DynamicObject mobDataEntity) {
		super.setPageEdit(mobDataEntity);
		List<EntryMappingIndex> entryMappingIndices = getVisitingContext().getEntryMappingIndices();
		// With fewer than two mapping indices, the edit state that super set stays unchanged.
		if (entryMappingIndices.size() < 2) return;
		// 页面是否可编辑
		DynamicObject pcDataEntity = getPcDataEntity();
		// The first mapping index selects the material row in matintoentity, and the sub-row index
		// selects the inspection item inside that row.
		int pcEntryIndex = entryMappingIndices.get(0).getEntryIndex();
		DynamicObject matRow = pcDataEntity.getDynamicObjectCollection("matintoentity").get(pcEntryIndex);
		DynamicObject inspSubRow = matRow.getDynamicObjectCollection("inspsubentity").get(getSubEntryRowIndex());
		// Only a positive srcitementryid turns editing off; an id of 0 leaves the edit state as
		// super set it.
		long srcItemEntryId = inspSubRow.getLong("srcitementryid");
		if (srcItemEntryId > 0) {
			mobDataEntity.set("isedit", false);// 联检检验项不可编辑
		}
	}
}
