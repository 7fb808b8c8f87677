// Stand-in for the platform's multi-select base data field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
