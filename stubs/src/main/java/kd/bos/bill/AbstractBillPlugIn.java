// Plain stand-in for the platform class kd.bos.bill.AbstractBillPlugIn.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
