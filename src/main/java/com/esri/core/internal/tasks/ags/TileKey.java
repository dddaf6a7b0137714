/*
 * Identifies a map tile by level, row and column and acts as a value key, since equality and
 * hashing use exactly those three fields. As an ActionInput it never validates and produces no
 * request parameters; TileTask reads the fields directly to build the tile path.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;

import java.util.Map;

public class TileKey extends ActionInput {

    private static final long serialVersionUID = 1L;

    int level;
    int column;
    int row;

    /**
     * Arguments come in level, row, column order, which differs from the level/column/row order
     * TileTask uses in the URL.
     */
    public TileKey(int level, int row, int column) {
        this.level = level;
        this.column = column;
        this.row = row;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Comparing exact classes instead of using instanceof means a subclass instance is never
        // equal to a TileKey with the same numbers.
        if (TileKey.class != obj.getClass()) {
            return false;
        }

        TileKey ti = (TileKey) obj;
        if (row != ti.row) {
            return false;
        }

        if (level != ti.level) {
            return false;
        }

        if (column != ti.column) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Row is mixed in first, then level, then column; for level 2, row 3, column 5: 31+3=34,
        // then 34*31+2=1056, then 1056*31+5=32741.
        result = PRIME * result + row;
        result = PRIME * result + level;
        result = PRIME * result + column;
        return result;
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public Map<String, String> generateRequestParams() {
        return null;
    }

}
