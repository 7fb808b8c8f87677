// Stand-in for the platform's show parameter of a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
