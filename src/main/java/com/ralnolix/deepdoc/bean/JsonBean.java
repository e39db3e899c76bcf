package com.ralnolix.deepdoc.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of province.json: code, name and its cities.
 */
public class JsonBean implements IPickerViewData {
    private String id;
    private String name;
    private List<Child> child;

    public String getId() {
        return id;
    }

    public List<Child> getChild() {
        return child;
    }

    /**
     * The province name, shown by the picker.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * A city: code and name.
     */
    public static class Child {
        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
