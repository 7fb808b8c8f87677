// Stand-in for the platform's base plug-in of mobile forms.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
