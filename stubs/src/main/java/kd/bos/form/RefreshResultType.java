// Stand-in for the platform's pull-to-refresh result types.
package kd.bos.form;

public enum RefreshResultType {
    Success, Fail
}
