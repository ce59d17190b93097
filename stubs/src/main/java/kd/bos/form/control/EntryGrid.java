// Plain stand-in for the platform class kd.bos.form.control.EntryGrid: the grid of an entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.BindingContext;

public class EntryGrid extends Control {

    /**
     * The row's values as the client gets them: one per property of the row's type, in order.
     */
    public List<Object> getRowBindValue(BindingContext ctx) {
        List<Object> values = new ArrayList<>();
        for (IDataEntityProperty property : ctx.getDataEntityType().getProperties()) {
            values.add(property.getValueFast(ctx.getDataEntity()));
        }
        return values;
    }
}
