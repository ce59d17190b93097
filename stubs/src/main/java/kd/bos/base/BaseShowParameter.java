// Plain stand-in for the platform class kd.bos.base.BaseShowParameter.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
