// Stand-in for the quality base-data module's service result: the message a service hands back (null = none).
package kd.qmc.qcbd.business.commonmodel.mservice;

public class MserviceResult {
    private final String retMsg;

    public MserviceResult(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
