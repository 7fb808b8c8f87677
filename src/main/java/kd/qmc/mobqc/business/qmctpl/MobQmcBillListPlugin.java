/*
 * Mobile list template that loads the bills of the entity bound to the current list form and shows
 * one row per bill in entryentity. setModelValue is the single refresh path. It runs after
 * binding, on pull-to-refresh, when a watched field changes and when any opened page closes, and
 * it reloads the bills through queryBills, which combines getFilters and getSortMap. The loaded
 * bills are kept in the bills field for subclasses to reuse, and grid row i comes from
 * bills.get(i). Clicking a row opens the bill view page with the bill id and the org id.
 */
package kd.qmc.mobqc.business.qmctpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.qmc.mobqc.business.qmctpl.args.QmcBillListEventArgs;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动端单据列表模板：按组织（自定义参数 orgid）、过滤条件和排序查询列表表单所绑定的单据，
 * 每张单据一行（列表分录 entryentity，billid 为单据 id），点击行打开单据查看页
 */
public class MobQmcBillListPlugin extends AbstractMobFormPlugin
        implements IMobPagePlugin, BeforeF7SelectListener, RowClickEventListener {

    /**
     * Key of the grid entry that holds the list rows; every read and refresh in this class and its
     * subclasses goes through it.
     */
    protected static final String LIST_ENTRY = "entryentity";

    /** 列表行对应的单据 */
    protected List<DynamicObject> bills = new ArrayList<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The grid may be absent from a form, so the row click listener is added only when the
        // control exists.
        EntryGrid grid = this.getControl(LIST_ENTRY);
        if (grid != null) {
            grid.addRowClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setModelValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // A new args object is built on each call, so this check also sees the fields a subclass
        // adds. For example, a change of daterangefield_enddate reloads the list.
        if (getBillListArg().getUpdateDataProp().contains(e.getProperty().getName())) {
            setModelValue();
        }
    }

    @Override
    public void pullRefresh(EventObject e) {
        setModelValue();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Every close callback reaches the refresh below whatever its action id, so a subclass
        // that handles its own callback still gets the list reloaded first.
        super.closedCallBack(e);
        // 单据页返回后刷新列表
        setModelValue();
    }

    /**
     * 值改变时刷新列表的字段
     */
    public QmcBillListEventArgs getBillListArg() {
        // Subclasses extend this by calling super and adding names to the returned list.
        QmcBillListEventArgs args = new QmcBillListEventArgs();
        args.getUpdateDataProp().add("daterangefield_startdate");
        args.getUpdateDataProp().add("daterangefield_enddate");
        return args;
    }

    /**
     * 查询单据填充列表
     */
    public void setModelValue() {
        // The list is rebuilt from scratch, with rows cleared and refilled in query order, so each
        // grid row index and bills index stay aligned.
        bills = queryBills();
        DynamicObjectCollection rows = getModel().getEntryEntity(LIST_ENTRY);
        rows.clear();
        for (DynamicObject bill : bills) {
            // No entry is passed, so only list fields whose path has no dot are filled;
            // entry-level fields stay empty in this mode.
            fillRow(rows.addNew(), bill, null, null);
        }
    }

    /** 列表表单所绑定的单据 */
    protected String getListEntity() {
        // Entity type from the current form's config; queries, loads and conversions all use this
        // key.
        return FormMetadataCache.getFormConfig(getView().getFormId()).getEntityTypeId();
    }

    protected List<DynamicObject> queryBills() {
        List<QFilter> qFilters = new ArrayList<>();
        getFilters().forEach(f -> qFilters.add(f.toQFilter()));
        StringJoiner orderBy = new StringJoiner(",");
        // With a sort map of a ascending and then b descending, the order string becomes "a,b
        // desc"; an empty map gives an empty order string.
        getSortMap().forEach((field, type) -> orderBy.add(field + (type == BillSortType.DESC ? " desc" : "")));
        // The values of the list field map are the bill paths to load. id is prefixed so that
        // getPkValue is available for billid.
        String fields = String.join(",", FormMetadataCache.getFormConfig(getView().getFormId()).getListFields().values());
        return Arrays.asList(BusinessDataServiceHelper.load(getListEntity(), "id," + fields,
                qFilters.toArray(new QFilter[0]), orderBy.toString()));
    }

    /**
     * 列表行：列表字段取单据的表头字段，或分录 entry 的行 entryRow 的字段；billid 为单据 id
     */
    protected void fillRow(DynamicObject row, DynamicObject bill, String entry, DynamicObject entryRow) {
        // Without a dot, a path is read from the bill header. With a dot, the part before it must
        // equal entry and the part after it is read from entryRow. For path e.qty with entry e,
        // the row gets entryRow.get("qty"); with any other prefix, or with no entryRow, the field
        // is left unset.
        FormMetadataCache.getFormConfig(getView().getFormId()).getListFields().forEach((field, path) -> {
            int dot = path.indexOf('.');
            if (dot < 0) {
                row.set(field, bill.get(path));
            } else if (entryRow != null && path.substring(0, dot).equals(entry)) {
                row.set(field, entryRow.get(path.substring(dot + 1)));
            }
        });
        // billid is set on every row; entryRowClick and push read it back from the grid.
        row.set("billid", bill.getPkValue());
    }

    /**
     * 汇总字段：每行的分录字段取其单据全部分录行的值（去重后以逗号连接）
     */
    protected void summaryFields(String... fields) {
        Map<String, String> listFields = FormMetadataCache.getFormConfig(getView().getFormId()).getListFields();
        DynamicObjectCollection rows = getModel().getEntryEntity(LIST_ENTRY);
        // Precondition: grid row i must come from bills.get(i), as setModelValue fills it, and
        // each named field's path must have the form entry.field.
        for (int i = 0; i < rows.size(); i++) {
            for (String field : fields) {
                String[] path = listFields.get(field).split("\\.");
                Set<String> values = new LinkedHashSet<>();
                // All entry rows of the bill are gathered into one field. Values A, B, A give
                // "A,B", since LinkedHashSet drops repeats and keeps first order. DynamicObject
                // values contribute their name and null values are skipped.
                for (DynamicObject entryRow : bills.get(i).getDynamicObjectCollection(path[0])) {
                    Object value = entryRow.get(path[1]);
                    if (value instanceof DynamicObject) {
                        values.add(((DynamicObject) value).getString("name"));
                    } else if (value != null) {
                        values.add(value.toString());
                    }
                }
                rows.get(i).set(field, String.join(",", values));
            }
        }
    }

    /**
     * 过滤条件：组织为自定义参数 orgid；待办进入时只看已提交的单据
     */
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        // orgid may arrive as any type; it is turned into a string and parsed as a long, so a
        // non-numeric value throws NumberFormatException.
        Object orgId = getView().getFormShowParameter().getCustomParam("orgid");
        if (orgId != null) {
            filters.add(new FilterCondition("org.id", "=", Long.parseLong(String.valueOf(orgId))));
        }
        if (getView().getFormShowParameter().getCustomParam("todoDate") != null) {
            filters.add(new FilterCondition("billstatus", "=", "B"));
        }
        return filters;
    }

    /**
     * 排序字段，按加入顺序
     */
    protected Map<String, BillSortType> getSortMap() {
        // Empty by default, which queries with no order; LinkedHashMap keeps insertion order, so
        // earlier entries sort first.
        return new LinkedHashMap<>();
    }

    /**
     * 过滤字段的提示文字
     */
    protected void setFilterKeyPrompt(String key, String prompt) {
        ((MobileFormView) getView()).getTexts().put(key, prompt);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // 子类按字段设置过滤
    }

    /**
     * 点击列表行打开单据查看页
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        Map<String, Object> params = new HashMap<>(4);
        // billid is read from the clicked grid row rather than from bills, so this also works for
        // rows built by subclasses.
        params.put("billid", getModel().getEntryEntity(LIST_ENTRY).get(evt.getRow()).get("billid"));
        params.put("orgid", getView().getFormShowParameter().getCustomParam("orgid"));
        // The billview action comes back through closedCallBack, which reloads the list so edits
        // made on the view page show up.
        PageUtils.showFormPage(getView(), getBillViewFormKey(), params, new CloseCallBack(this, "billview"));
    }
}
