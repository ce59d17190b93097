/*
 * Checks how TagValue.convToString renders values as text: arrays, lists and maps in brackets,
 * null as "null", and DynamicObjects as name{status, fields, entries}. It also checks that
 * self-references print once as [...] or {...}, that long strings are shortened, and that
 * encrypted fields show as *** unless a ToStringOption asks to show them. bill() builds a small
 * entity from JSON metadata, with one entry row, for these checks.
 */
package kd.bos.entity.trace.tagval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityItemTypes;

class TagValueTest {

    private static DynamicObject bill() {
        DynamicObjectType type = (DynamicObjectType) EntityItemTypes.fromJsonString("{\"_Type_\":\"MainEntityType\",\"Name\":\"bill\","
                + "\"Properties\":[{\"_Type_\":\"LongProp\"},{\"_Type_\":\"TextProp\",\"Name\":\"remark\"},{\"_Type_\":\"AmountProp\",\"Name\":\"amount\"},"
                + "{\"_Type_\":\"EntryProp\",\"Name\":\"entry\",\"ItemType\":{\"_Type_\":\"EntryType\",\"Name\":\"entry\",\"Properties\":[{\"_Type_\":\"QtyProp\",\"Name\":\"qty\"}]}}]}");
        DynamicObject bill = new DynamicObject(type);
        bill.set("id", 7L);
        // The amount is given in scientific notation, and the unmasked output expects 1000, so the
        // value is shown in plain notation.
        bill.set("amount", new BigDecimal("1E+3"));
        DynamicObject row = new DynamicObject(bill.getDynamicObjectCollection("entry").getDynamicObjectType());
        bill.getDynamicObjectCollection("entry").add(row);
        return bill;
    }

    @Test
    void valuesRenderByTheirType() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ids", new long[] {1, 2});
        map.put("names", List.of("a", "b"));
        map.put("none", null);
        // The map keeps insertion order, the long[] prints as [1, 2], and a null element or map
        // value prints as null.
        assertEquals("[x, {ids=[1, 2], names=[a, b], none=null}, null, 3]", TagValue.convToString(new Object[] {"x", map, null, 3}));
        assertEquals("null", TagValue.convToString(null));
        // bizchanged and dirty {0, 2} are the ordinals of id and amount, the two fields that
        // bill() set, and the untouched entry row has neither; amount and qty are masked as ***.
        assertEquals("bill{status={fromdb=false, bizchanged={0, 2}, dirty={0, 2}}, id=7, remark=null, amount=***, "
                + "entry=[entry{status={fromdb=false, bizchanged={}, dirty={}}, qty=***}]}", TagValue.convToString(bill()));
    }

    @Test
    void cyclesPrintOnceAndLengthsAreCut() {
        Object[] array = new Object[2];
        array[0] = 1;
        array[1] = array;
        // An array that contains itself prints that inner reference as [...] instead of recursing.
        assertEquals("[1, [...]]", TagValue.convToString(array));
        List<Object> list = new ArrayList<>();
        list.add(list);
        assertEquals("[[...]]", TagValue.convToString(list));
        List<Object> outer = new ArrayList<>();
        outer.add(new ArrayList<>(List.of(outer)));
        // A cycle that runs through a nested list is also caught, one level further down.
        assertEquals("[[[...]]]", TagValue.convToString(outer));

        DynamicObject bill = bill();
        bill.getDynamicObjectCollection("entry").add(bill);
        // An entity that is already being printed shows as {...} where it appears again.
        assertTrue(TagValue.convToString(bill).endsWith("qty=***}, {...}]}"));

        // With a limit of 10, the 25-character string is cut to its first 7 characters, followed
        // by ... and its full length, 25.
        assertEquals("abcdefg...25", TagValue.convToString("abcdefghijklmnopqrstuvwxy", 10));
        bill.set("remark", "x".repeat(60));
        // Inside an entity, a 60-character remark is cut to 50 characters with no suffix.
        assertTrue(TagValue.convToString(bill).contains("remark=" + "x".repeat(50) + ", amount"));

        ToStringOption option = new ToStringOption();
        option.setShowEncryptField(true);
        // setShowEncryptField(true) turns off the masking, so amount shows its value, 1000.
        assertTrue(TagValue.convToString(bill, option).contains("amount=1000, "));
    }
}
