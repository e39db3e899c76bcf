package com.ralnolix.base.bean;

import java.util.List;

/**
 * A group of diseases on the home screen with its heading.
 */
public class DataBean {
    private String identifyingName;
    private List<DiseaseVOListBean> diseaseVOList;

    public String getIdentifyingName() {
        return identifyingName;
    }

    public List<DiseaseVOListBean> getDiseaseVOList() {
        return diseaseVOList;
    }
}
