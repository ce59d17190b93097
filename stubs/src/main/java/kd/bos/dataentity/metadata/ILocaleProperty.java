// Plain stand-in for the platform interface kd.bos.dataentity.metadata.ILocaleProperty: a field
// whose value is an ILocaleString.
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends ISimpleProperty {
}
