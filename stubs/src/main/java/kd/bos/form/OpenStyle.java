// Stand-in for the platform's open style of a form.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
    private Map<String, String> custParam = new HashMap<>();

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public Map<String, String> getCustParam() {
        return custParam;
    }

    public void setCustParam(Map<String, String> custParam) {
        this.custParam = custParam;
    }
}
