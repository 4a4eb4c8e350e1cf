/*
 * One back-stack entry: a module ID and the Bundle it was loaded with.
 */
package com.galrolix.financemanager;

import android.os.Bundle;

public class ModuleHistory {
    int id;
    Bundle data;

    public ModuleHistory(int id, Bundle data) {
        this.id = id;
        this.data = data;
    }
}
