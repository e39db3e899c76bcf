package com.ralnolix.base.bean;

import java.io.Serializable;

/**
 * A disease: id, name and code (NMY2, XY2, NXGB, headache, NMY, XY).
 */
public class DiseaseVOListBean implements Serializable {
    private int id;
    private String name;
    private String code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
