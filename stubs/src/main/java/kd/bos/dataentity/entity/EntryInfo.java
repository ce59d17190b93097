// Plain stand-in for the platform class kd.bos.dataentity.entity.EntryInfo: the paging of an
// entry's rows. Entries are never paged here.
package kd.bos.dataentity.entity;

public class EntryInfo {
}
