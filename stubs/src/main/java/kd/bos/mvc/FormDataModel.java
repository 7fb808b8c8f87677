// Stand-in for the platform's data model of a form: one data object whose entries are declared in the form
// metadata; base data fields take ids and hold the referred data; changes fire the plug-ins' events.
package kd.bos.mvc;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.host.Store;
import kd.bos.mvc.form.MobileFormView;

public class FormDataModel implements IDataModel {
    private final MobileFormView view;
    private final JSONObject entries;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;
    private boolean bound;

    public FormDataModel(MobileFormView view, JSONObject meta) {
        this.view = view;
        this.entries = meta.getJSONObject("entries") == null ? new JSONObject() : meta.getJSONObject("entries");
        this.data = new DynamicObject(view.getFormId());
    }

    public String entryOf(String field) {
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (((JSONArray) e.getValue()).contains(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    private int rowOf(String key) {
        String entry = entryOf(key);
        return entry == null ? -1 : getEntryCurrentRowIndex(entry);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, rowOf(key));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject t = target(key, row);
        return t == null ? null : t.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, rowOf(key));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject t = target(key, row);
        if (t == null) {
            return;
        }
        Object oldValue = t.get(key);
        // 小数字段清空后为 0，不为 null
        Object newValue = value == null && oldValue instanceof BigDecimal ? BigDecimal.ZERO : convert(key, value);
        if (same(oldValue, newValue)) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(key, new ChangeData(Math.max(row, 0), newValue));
        if (init == 0) {
            view.getPlugins().forEach(p -> p.beforePropertyChanged(args));
        }
        t.set(key, newValue);
        if (init == 0) {
            view.getPlugins().forEach(p -> p.propertyChanged(args));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** 基础资料字段：编码值（id）换为所引用的数据；多选基础资料为 fbasedataid 行的集合 */
    private Object convert(String key, Object value) {
        Control control = view.getControl(key);
        if (!(control instanceof BasedataEdit) || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        String entity = ((BasedataEdit) control).getEntity();
        if (control instanceof MulBasedataEdit) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(key));
            Collection<?> ids = value == null ? java.util.Collections.emptyList()
                    : value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList(value.toString().split(","));
            for (Object id : ids) {
                DynamicObject ref = id instanceof DynamicObject ? (DynamicObject) id : Store.get(entity, id.toString().trim());
                if (ref != null) {
                    rows.addNew().set("fbasedataid", ref);
                }
            }
            return rows;
        }
        if (value == null || "".equals(value.toString()) || "0".equals(value.toString())) {
            return null;
        }
        return Store.get(entity, value);
    }

    /** 界面绑定后，分录行在分录缓存中：不含分录行的数据包（同平台的 getDataEntity(false)） */
    @Override
    public DynamicObject getDataEntity() {
        if (!bound) {
            return data;
        }
        DynamicObject head = new DynamicObject(data.getDataEntityType());
        data.getValues().forEach((k, v) -> head.set(k, v instanceof DynamicObjectCollection ? null : v));
        return head;
    }

    public void bound() {
        bound = true;
    }

    /**
     * includeEntry is ignored, so the whole object with its entry rows always comes back, also for
     * false. On the platform false leaves the entry rows out once the form is bound, which is what
     * getDataEntity() above does here.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryRowCount(entry);
        int row = currentRows.getOrDefault(entry, 0);
        return row < size ? row : size - 1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        String entry = rows.getDynamicObjectType().getName();
        DynamicObjectCollection mine = getEntryEntity(entry);
        if (mine != rows) {
            mine.clear();
            mine.addAll(rows);
        }
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.addNew().set("seq", rows.size());
        int row = rows.size() - 1;
        currentRows.put(entry, row);
        if (init == 0) {
            view.getPlugins().forEach(p -> p.afterAddRow(new AfterAddRowEventArgs(entry, row)));
        }
        return row;
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        getEntryEntity(entry).remove(row);
        if (init == 0) {
            view.getPlugins().forEach(p -> p.afterDeleteRow(new AfterDeleteRowEventArgs(entry, row)));
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        // 主机关闭页面时不检查数据改变
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }
}
