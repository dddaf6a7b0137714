package app.settings;

import org.apache.commons.io.EndianUtils;

/**
 * A list of ids sent to a group (kind 50 a request, 51 a response): a 24-byte header of length,
 * kind, list type, group id and entry size, the id count, then the ids.
 */
public class ListPacket {
    public int kind;
    public int size;
    public int listType;
    public int groupId;
    public int entrySize;
    public int[] ids;

    public ListPacket(boolean isResponse, int[] ids, int listType, int groupId, int entrySize) {
        this.kind = isResponse ? 51 : 50;
        this.ids = ids;
        this.listType = listType;
        this.groupId = groupId;
        this.entrySize = entrySize;
        this.size = 24 + 4 * ids.length;
    }

    public byte[] toBytes() {
        size = 24 + 4 * ids.length;
        byte[] b = new byte[size];
        EndianUtils.writeSwappedInteger(b, 0, size);
        EndianUtils.writeSwappedInteger(b, 4, kind);
        EndianUtils.writeSwappedInteger(b, 8, listType);
        EndianUtils.writeSwappedInteger(b, 12, groupId);
        EndianUtils.writeSwappedInteger(b, 16, entrySize);
        EndianUtils.writeSwappedInteger(b, 20, ids.length);
        for (int i = 0; i < ids.length; i++) {
            EndianUtils.writeSwappedInteger(b, 24 + 4 * i, ids[i]);
        }
        return b;
    }
}
