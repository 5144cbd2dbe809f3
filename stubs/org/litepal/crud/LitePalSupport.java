// Stand-in for LitePal's org.litepal.crud.LitePalSupport (not served): the base of stored models, with save().
package org.litepal.crud;

import org.litepal.ModelTable;

public class LitePalSupport {

    /** Inserts this model into its class's table and sets its id field to the new row's id. */
    public boolean save() {
        return ModelTable.insert(this) != -1;
    }
}
