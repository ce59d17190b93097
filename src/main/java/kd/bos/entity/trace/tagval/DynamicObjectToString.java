/*
 * Renders a DynamicObject as a trace string such as type{status={...}, prop=value, ...}.
 * convToString starts writeObject at level 0. writeObject writes the entity state, then each
 * property: simple values go through writeSimpleProperty, referenced objects show only their
 * primary key, and collections recurse through writeCollectionProperty back into writeObject for
 * each row. The shared ToStringOption carries the length budget, the field-masking switch and the
 * objects currently on the recursion path, which stops cycles.
 */
package kd.bos.entity.trace.tagval;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

class DynamicObjectToString implements TagToString {

    /**
     * Formats Date values in writeSimpleProperty; one instance serves every call on this
     * converter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Simple values longer than this are cut to their first 50 characters, with no marker added.
     */
    private static final int MAX_FIELD_LENGTH = 50;

    /**
     * Each nested collection adds 2 to the level, once in writeObject and once in
     * writeCollectionProperty. So the root is at 0, rows at 2, 4 and 6 are written, and rows at 8
     * are skipped.
     */
    private static final int MAX_CALL_LEVEL = 6;

    @Override
    public String convToString(Object obj) {
        // A fresh option gives the default 10000-character budget, masked sensitive fields and an
        // empty in-progress list.
        return convToString(obj, new ToStringOption());
    }

    @Override
    public String convToString(Object obj, ToStringOption option) {
        DynamicObject dataEntity = (DynamicObject) obj;
        // The root type is passed unchanged down the whole recursion as mainType.
        DynamicObjectType mainType = dataEntity.getDynamicObjectType();
        StringBuilder buf = new StringBuilder();
        writeObject(dataEntity, mainType, 0, option, buf);
        return buf.toString();
    }

    private void writeObject(DynamicObject dataEntity, DynamicObjectType mainType, int callLevel, ToStringOption option,
                             StringBuilder buf) {
        // The budget is checked only on entry, so an object that has started is written in full
        // even past the limit; TagValue.convToString makes the final cut.
        if (buf.length() > option.getMaxLength()) {
            return;
        }
        // A row skipped here appends nothing, so the enclosing list still shows the separator
        // after it.
        if (callLevel > MAX_CALL_LEVEL) {
            return;
        }
        // An object already being written higher on this path is a cycle, so it prints as a
        // placeholder instead of recursing.
        if (!option.addDoingObj(dataEntity)) {
            buf.append("{...}");
            return;
        }

        // Incremented before the properties are walked, so collections below see the deeper level.
        callLevel++;
        DynamicObjectType entityType = dataEntity.getDynamicObjectType();
        buf.append(entityType.getName()).append("{");
        buf.append("status=");
        writeDataEntityState(dataEntity.getDataEntityState(), buf);
        // Every property is preceded by ", " because the status entry always comes first.
        for (IDataEntityProperty p : entityType.getProperties()) {
            buf.append(", ");
            buf.append(p.getName()).append("=");
            Object value = p.getValueFast(dataEntity);
            if (p instanceof ISimpleProperty) {
                writeSimpleProperty(p, value, mainType, option, buf);
            } else if (p instanceof IComplexProperty) {
                // Referenced objects show only their primary key, so references never recurse from
                // here.
                if (value instanceof DynamicObject) {
                    buf.append(((DynamicObject) value).getPkValue());
                } else {
                    buf.append(String.valueOf(value));
                }
            } else if (p instanceof ICollectionProperty) {
                if (value instanceof DynamicObjectCollection) {
                    writeCollectionProperty((DynamicObjectCollection) value, mainType, callLevel, option, buf);
                } else {
                    buf.append(String.valueOf(value));
                }
            }
        }
        // Pairs with addDoingObj above. Without it, the same object would print as {...} when it
        // appears again in a sibling branch.
        option.removeDoingObj(dataEntity);

        buf.append("}");
    }

    private void writeDataEntityState(DataEntityState state, StringBuilder buf) {
        buf.append("{");
        boolean isfromdb = state.getFromDatabase();
        // Output looks like {fromdb=true, bizchanged={0, 3}, dirty={3}}, because BitSet prints the
        // indexes of the set flags.
        buf.append("fromdb").append("=").append(String.valueOf(isfromdb)).append(", ");
        buf.append("bizchanged").append("=").append(BitSet.valueOf(state.getBizChangeFlags())).append(", ");
        buf.append("dirty").append("=").append(BitSet.valueOf(state.getDirtyFlags())).append(", ");
        // This entry is written only when the flag is true.
        if (state.getRemovedItems()) {
            buf.append("removeitems").append("=").append(String.valueOf(state.getRemovedItems())).append(", ");
        }
        PkSnapshotSet pksnapshots = state.getPkSnapshotSet();
        if (null != pksnapshots && !pksnapshots.Snapshots.isEmpty()) {
            // Each table name maps to [oids] or [oids, opids]; if a table name repeats, the last
            // snapshot is kept.
            Map<String, Object> mapPk = new HashMap<String, Object>(pksnapshots.Snapshots.size());
            for (PkSnapshot pk : pksnapshots.Snapshots) {
                if (pk.Opids == null) {
                    mapPk.put(pk.TableName, new Object[] {pk.Oids});
                } else {
                    mapPk.put(pk.TableName, new Object[] {pk.Oids, pk.Opids});
                }

            }

            buf.append("pksnapshot").append("=").append(SerializationUtils.toJsonString(mapPk)).append(", ");

        }
        Map<String, EntryInfo> entryInfos = state.getEntryInfos();
        if (null != entryInfos) {
            buf.append("entryinfos").append("=").append(SerializationUtils.toJsonString(entryInfos)).append(", ");
        }
        // Drops the trailing ", ". There is always one, because fromdb is written unconditionally.
        buf.setLength(buf.length() - 2);
        buf.append("}");
    }

    private void writeCollectionProperty(DynamicObjectCollection rows, DynamicObjectType mainType, int callLevel,
                                         ToStringOption option, StringBuilder buf) {
        // Second increment for the same nesting step; see MAX_CALL_LEVEL.
        callLevel++;
        buf.append("[");
        // An empty collection prints as []; otherwise the separator after the last row is trimmed.
        if (!rows.isEmpty()) {
            for (DynamicObject row : rows) {
                writeObject(row, mainType, callLevel, option, buf);
                buf.append(", ");
            }
            buf.setLength(buf.length() - 2);
        }
        buf.append("]");

    }

    private void writeSimpleProperty(IDataEntityProperty p, Object value, DynamicObjectType mainType,
                                     ToStringOption option, StringBuilder buf) {
        String ret = null;
        // Hidden fields print *** whatever their value, including null.
        if (isShowField(mainType, p, option)) {
            if (p instanceof ILocaleProperty) {
                // Multilingual values show only the GLang item. An exception thrown here is caught
                // in TagValue.convToString, which then returns a class name instead.
                ILocaleString locale = (ILocaleString) value;
                ret = (String) locale.getItem("GLang");
            } else if (value instanceof BigDecimal) {
                // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
                ret = ((BigDecimal) value).toPlainString();
            } else if (value instanceof Date) {
                ret = simpleDateFormat.format((Date) value);
            } else {
                ret = String.valueOf(value);
            }
        } else {
            ret = "***";
        }
        // A null locale item reaches this point as null and is appended as "null".
        if (ret != null && ret.length() > MAX_FIELD_LENGTH) {
            buf.append(ret.substring(0, MAX_FIELD_LENGTH));
        } else {
            buf.append(ret);
        }

    }

    private boolean isShowField(IDataEntityType mainType, IDataEntityProperty prop, ToStringOption option) {
        // The option switch overrides every masking rule below.
        if (option.isShowEncryptField()) {
            return true;
        }

        // Amounts, quantities and prices are masked by default, whatever their encryption
        // settings.
        if (prop instanceof AmountProp || prop instanceof QtyProp || prop instanceof PriceProp) {
            return false;
        } else {
            // Only dynamic simple properties carry the encryption flag, so any other simple
            // property is shown.
            if (!(prop instanceof DynamicSimpleProperty)) {
                return true;
            }
            DynamicSimpleProperty simpleProperty = (DynamicSimpleProperty) prop;
            if (simpleProperty.isEncrypt()) {
                return false;
            }

            // Fields not flagged locally are decided by the privacy center helper.
            return !PrivacyCenterServiceHelper.isEncryptField(prop);
        }
    }
}
