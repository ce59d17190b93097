// Plain stand-in for the platform class kd.bos.dataentity.entity.PkSnapshot: the row ids read from
// one table, and for entry rows their parents' ids.
package kd.bos.dataentity.entity;

public class PkSnapshot {

    public String TableName;
    public Object[] Oids;
    public Object[] Opids;
}
