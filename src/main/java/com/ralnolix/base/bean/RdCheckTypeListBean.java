/*
 * Holds one check type's answers as a mutable, Serializable bean: setters fill it, getters read it
 * back, and its item list nests RdCheckItemListBean objects that in turn hold params, so
 * serializing it carries the whole tree.
 */
package com.ralnolix.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The answers of one check type as sent and saved: checktypeId (a number as text) and the checked items.
 */
public class RdCheckTypeListBean implements Serializable {
    private String checktypeId;
    private String code;
    private String name;
    private String levelCode;
    /**
     * required is an int flag rather than a boolean, and the class puts no limit on its value.
     */
    private int required;
    private List<RdCheckItemListBean> rdCheckItemList;

    public String getChecktypeId() {
        return checktypeId;
    }

    public void setChecktypeId(String checktypeId) {
        this.checktypeId = checktypeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public List<RdCheckItemListBean> getRdCheckItemList() {
        return rdCheckItemList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setRdCheckItemList(List<RdCheckItemListBean> rdCheckItemList) {
        this.rdCheckItemList = rdCheckItemList;
    }
}
