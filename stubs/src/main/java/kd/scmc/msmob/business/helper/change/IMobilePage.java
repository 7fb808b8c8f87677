// Stand-in for the mobile template's page: a mobile form that shows (part of) a bill kept in the page cache of
// its storage view under the pc entity key.
package kd.scmc.msmob.business.helper.change;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public interface IMobilePage {
    IFormView getView();

    IFormView getPcEntityStorageView();

    default String getPcEntityKey() {
        return String.valueOf((Object) getView().getFormShowParameter().getCustomParam("pcentitykey"));
    }

    default VisitingContext getVisitingContext() {
        return VisitingContext.parse(getView().getFormShowParameter().getCustomParam(VisitingContext.PATH_PARAM));
    }

    /** 手机字段 -> 单据字段 */
    default Map<String, String> getRelationship() {
        return new HashMap<>();
    }
}
