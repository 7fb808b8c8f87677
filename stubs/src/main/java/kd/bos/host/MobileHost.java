// The start: stands in for the platform's mobile client and server. It loads the data file, opens a form as the
// platform would and applies each user action to the form on top, firing the events the platform fires for it.
// Usage: MobileHost DATA.json FORMID [param=value ...] [action ...]; user=N signs in as another user.
// Actions: set:field=value[@row] click:key op:operatekey row:entry=index new:entry del:entry@row tab:tabap=tabkey
//          link:field@row f7:field[@row] scan:code refresh yes no close
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MobileHost {
    private static final List<MobileFormView> VIEWS = new ArrayList<>();
    private static final List<String> LOG = new ArrayList<>();
    private static ConfirmCallBackListener pendingConfirm;

    public static void main(String[] args) throws Exception {
        Store.load(args[0]);
        int first = 2;
        while (first < args.length && isParam(args[first])) {
            first++;
        }
        open(args[1], java.util.Arrays.copyOfRange(args, 2, first));
        System.out.println(print("open " + args[1]));
        for (int i = first; i < args.length; i++) {
            act(args[i]);
            System.out.println(print(args[i]));
        }
    }

    private static boolean isParam(String arg) {
        return arg.matches("[A-Za-z_]+=.*");
    }

    /** 打开表单：先是 param=value 自定义参数（数字为 Long，user=N 以该用户登录），其后是依次执行的用户动作 */
    public static MobileFormView open(String formId, String... paramsAndActions) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setFormId(formId);
        int i = 0;
        for (; i < paramsAndActions.length && isParam(paramsAndActions[i]); i++) {
            String[] kv = paramsAndActions[i].split("=", 2);
            if ("user".equals(kv[0])) {
                RequestContext.get().setCurrUserId(Long.parseLong(kv[1]));
            } else {
                param.setCustomParam(kv[0], kv[1].matches("\\d+") ? Long.valueOf(kv[1]) : kv[1]);
            }
        }
        MobileFormView view = open(param, null);
        for (; i < paramsAndActions.length; i++) {
            act(paramsAndActions[i]);
        }
        return view;
    }

    public static void log(String line) {
        LOG.add(line);
    }

    public static List<String> getLog() {
        return LOG;
    }

    public static void setPendingConfirm(ConfirmCallBackListener listener) {
        pendingConfirm = listener;
    }

    /** 打开表单；元数据中没有的表单只记下 */
    public static MobileFormView open(FormShowParameter param, IFormView parent) {
        JSONObject meta = FormMetadata.form(param.getFormId());
        if (meta == null) {
            // Here the caller gets null and no view, where the platform would show the form.
            log(param.getFormId() + " is not served here");
            return null;
        }
        try {
            MobileFormView view = new MobileFormView(param, parent, meta);
            VIEWS.add(view);
            view.open();
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void closed(MobileFormView view) {
        VIEWS.remove(view);
        log(view.getFormId() + " closed");
    }

    public static MobileFormView top() {
        return VIEWS.isEmpty() ? null : VIEWS.get(VIEWS.size() - 1);
    }

    public static void reset() {
        VIEWS.clear();
        LOG.clear();
        pendingConfirm = null;
    }

    /** 在顶层表单上执行一个用户动作 */
    public static void act(String action) {
        MobileFormView view = top();
        String[] kv = action.split(":", 2);
        String arg = kv.length > 1 ? kv[1] : "";
        String key = arg.split("[=@]")[0];
        int row = arg.contains("@") ? Integer.parseInt(arg.substring(arg.lastIndexOf('@') + 1)) : -1;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1).replaceAll("@\\d+$", "") : null;
        switch (kv[0]) {
            case "set":
                Object input = parse(value);
                int r = row >= 0 ? row : entryRow(view, key);
                BeforeFieldPostBackEvent post = new BeforeFieldPostBackEvent(view, key, input, r);
                view.getPlugins().forEach(p -> p.beforeFieldPostBack(post));
                if (!post.isCancel()) {
                    view.getModel().setValue(key, input, r);
                }
                break;
            case "click":
                Control source = view.getControl(key) != null ? view.getControl(key) : new Control();
                source.bind(key, view);
                view.getClickKeys().forEach((p, keys) -> {
                    if (keys.contains(key)) {
                        p.click(new EventObject(source));
                    }
                });
                break;
            case "op":
                view.invokeOperation(key);
                break;
            case "row":
                int index = Integer.parseInt(value);
                view.getModel().setEntryCurrentRowIndex(key, index);
                EntryGrid grid = view.getControl(key);
                if (grid != null) {
                    grid.getRowListeners().forEach(l -> l.entryRowClick(new RowClickEvent(grid, index)));
                }
                break;
            case "new":
                view.getModel().createNewEntryRow(key);
                break;
            case "del":
                view.getModel().deleteEntryRow(key, row);
                break;
            case "tab":
                Tab tab = view.getControl(key);
                view.getTexts().put(key, value);
                tab.getListeners().forEach(l -> l.tabSelected(new TabSelectEvent(tab, value)));
                break;
            case "link":
                String entry = ((FormDataModel) view.getModel()).entryOf(key);
                EntryGrid links = view.getControl(entry);
                view.getModel().setEntryCurrentRowIndex(entry, row);
                links.getHyperListeners().forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(links, key, row)));
                break;
            case "f7":
                f7(view, key, row >= 0 ? row : entryRow(view, key));
                break;
            case "scan":
                CustomEventArgs scan = new CustomEventArgs(view, "callAppMethod", "scanQRCode",
                        JSON.toJSONString(Map.of("qrcode_str", arg)));
                view.getPlugins().forEach(p -> p.customEvent(scan));
                break;
            case "refresh":
                view.getPlugins().forEach(p -> p.pullRefresh(new EventObject(view)));
                break;
            case "yes":
            case "no":
                // The platform gets this answer from the user on a shown confirm box; here it
                // comes as an action and goes to the one listener last stored by
                // setPendingConfirm. That listener is cleared before the call, so a second yes or
                // no only logs.
                ConfirmCallBackListener listener = pendingConfirm;
                pendingConfirm = null;
                if (listener == null) {
                    log("nothing to answer");
                    break;
                }
                listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(view, listener.getCallBackId(),
                        "yes".equals(kv[0]) ? MessageBoxResult.Yes : MessageBoxResult.No));
                break;
            case "close":
                view.close();
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
    }

    private static int entryRow(MobileFormView view, String key) {
        String entry = ((FormDataModel) view.getModel()).entryOf(key);
        return entry == null ? -1 : view.getModel().getEntryCurrentRowIndex(entry);
    }

    private static Object parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(value);
        }
        if (value.matches("true|false")) {
            return Boolean.valueOf(value);
        }
        if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return JSON.parseObject("\"" + value + "\"", Date.class);
        }
        return value;
    }

    /** F7：触发选择前事件，按所给条件和排序列出可选的基础资料 */
    private static void f7(MobileFormView view, String key, int row) {
        // Unlike the platform, no list form opens and nothing gets picked: only the names of the
        // allowed base data reach the log, and a value must then be given with a separate set
        // action.
        BasedataEdit edit = view.getControl(key);
        if (edit == null) {
            log(view.getFormId() + " has no base data field " + key);
            return;
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, key, row);
        edit.getListeners().forEach(l -> l.beforeF7Select(e));
        if (e.isCancel()) {
            log(view.getFormId() + " f7 " + key + " cancelled");
            return;
        }
        List<QFilter> filters = new ArrayList<>(e.getCustomQFilters());
        filters.add(e.getFormShowParameter().getListFilterParameter().getFilter());
        String orgFilter = e.getFormShowParameter().getCustomParam("OrgEditCustomFilter");
        if (orgFilter != null) {
            filters.add(QFilter.fromSerializedString(orgFilter));
        }
        StringJoiner choices = new StringJoiner(", ");
        String orderBy = e.getFormShowParameter().getListFilterParameter().getOrderBy();
        for (DynamicObject o : BusinessDataServiceHelper.load(edit.getEntity(), "id,name,number", filters.toArray(new QFilter[0]), orderBy)) {
            choices.add(show(o));
        }
        log(view.getFormId() + " f7 " + key + " offers: " + choices);
    }

    /** 打印顶层表单：记录的事件、字段值、分录行、隐藏、锁定的控件和文字 */
    public static String print(String action) {
        StringBuilder out = new StringBuilder("== ").append(action).append('\n');
        LOG.forEach(l -> out.append("  > ").append(l).append('\n'));
        LOG.clear();
        MobileFormView view = top();
        if (view == null) {
            return out.append("  (no form open)\n").toString();
        }
        out.append("  form ").append(view.getFormId()).append(" ").append(JSON.toJSONString(view.getFormShowParameter().getCustomParams())).append('\n');
        StringJoiner fields = new StringJoiner(", ");
        view.getModel().getDataEntity(true).getValues().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                for (int i = 0; i < rows.size(); i++) {
                    StringJoiner cells = new StringJoiner(", ");
                    rows.get(i).getValues().forEach((ck, cv) -> {
                        if (cv != null && !(cv instanceof DynamicObjectCollection)) {
                            cells.add(ck + "=" + show(cv));
                        }
                    });
                    out.append("  ").append(k).append('[').append(i).append("] ").append(cells).append('\n');
                }
            } else if (v != null) {
                fields.add(k + "=" + show(v));
            }
        });
        out.append("  fields: ").append(fields).append('\n');
        StringJoiner hidden = new StringJoiner(", ");
        view.getVisible().forEach((k, v) -> {
            if (Boolean.FALSE.equals(v)) {
                hidden.add(k);
            }
        });
        StringJoiner locked = new StringJoiner(", ");
        view.getEnabled().forEach((k, v) -> {
            if (Boolean.FALSE.equals(v)) {
                locked.add(k);
            }
        });
        out.append("  hidden: ").append(hidden).append(" | disabled: ").append(locked).append(" | texts: ").append(view.getTexts()).append('\n');
        return out.toString();
    }

    private static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            String name = o.getString("name") != null ? o.getString("name") : o.getString("number");
            return name != null ? name : String.valueOf(o.getPkValue());
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof DynamicObjectCollection) {
            StringJoiner j = new StringJoiner(";");
            ((DynamicObjectCollection) v).forEach(o -> j.add(show(o.get("fbasedataid"))));
            return "[" + j + "]";
        }
        return String.valueOf(v);
    }
}
