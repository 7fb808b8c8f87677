/*
 * Editable entry plugin that adds the IInspectQcpBillEntryPlugin and IMobBillEditable contracts to
 * the QCP entry view plugin without code of its own.
 */
package kd.qmc.mobqc.formplugin.joininspqcp;

import kd.qmc.mobqc.formplugin.inspectqcp.IInspectQcpBillEntryPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class JoinInspQcpBillEntryEditPlugin extends JoininspQcpBillEntryViewPlugin
    implements IInspectQcpBillEntryPlugin, IMobBillEditable {}
