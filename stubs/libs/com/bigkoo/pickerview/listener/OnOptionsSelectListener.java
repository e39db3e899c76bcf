// Stand-in for the unserved library Android-PickerView (package com.bigkoo.pickerview.listener): only the members this app calls,
// written from its callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
