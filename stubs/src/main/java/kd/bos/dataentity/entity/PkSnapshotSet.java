// Plain stand-in for the platform class kd.bos.dataentity.entity.PkSnapshotSet: the ids an entity
// had in each table when it was read.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class PkSnapshotSet {

    public List<PkSnapshot> Snapshots = new ArrayList<>();
}
