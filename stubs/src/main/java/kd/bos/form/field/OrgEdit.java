// Stand-in for the platform's organization field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
