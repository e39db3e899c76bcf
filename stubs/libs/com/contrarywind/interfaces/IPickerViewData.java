// Stand-in for the unserved library Android-PickerView (package com.contrarywind.interfaces):
// only the members this app calls, written from its callers.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
