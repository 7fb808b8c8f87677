// Stand-in for the mobile template's scan result parsing: the scanned code is taken as a bill number; the bill
// of that number in the org is opened on its view page (forms "*_billview" of the form metadata), else a rescan
// is offered, answered through the given close callback with "rescan".
package kd.scmc.msmob.common.utils;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormMetadata;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScanResultParseUtils {
    public static void scanResultParseByType(IFormView view, Object barCode, long orgId, CloseCallBack callBack) {
        JSONObject forms = FormMetadata.read("mobqc-forms.json");
        for (String formId : forms.keySet()) {
            String entity = forms.getJSONObject(formId).getString("entity");
            if (!formId.endsWith("_billview") || entity == null) {
                continue;
            }
            QFilter filter = new QFilter("billno", "=", String.valueOf(barCode)).and(new QFilter("org", "=", orgId));
            for (DynamicObject bill : QueryServiceHelper.query(entity, "id,billno", new QFilter[]{filter}, null)) {
                Map<String, Object> params = new HashMap<>(4);
                params.put("billid", bill.getPkValue());
                params.put("billno", bill.getString("billno"));
                params.put("orgid", orgId);
                PageUtils.showFormPage(view, formId, params, callBack);
                return;
            }
        }
        view.showConfirm("未找到条码对应的单据，是否重新扫码？", MessageBoxOptions.YesNo, new ConfirmCallBackListener("rescan",
                new AbstractFormPlugin() {
                    @Override
                    public void confirmCallBack(MessageBoxClosedEvent e) {
                        if (e.getResult() == MessageBoxResult.Yes) {
                            ClosedCallBackEvent closed = new ClosedCallBackEvent(view, callBack.getActionId(), "rescan");
                            ((MobileFormView) view).getPlugins().stream().filter(callBack::isFor).forEach(p -> p.closedCallBack(closed));
                        }
                    }
                }));
    }
}
