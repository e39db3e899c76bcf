/*
 * Holds one letter group of the city list, the heading letter and its cities, each city a code and
 * a display name.
 */
package com.ralnolix.base.bean;

import java.util.List;

/**
 * One letter group of city_code.json: the initial letter and its cities.
 */
public class City {
    private String title;
    private List<CityListBean> cityList;

    public String getTitle() {
        return title;
    }

    public List<CityListBean> getCityList() {
        return cityList;
    }

    /**
     * A single city; unlike the group, it can also be filled through setters.
     */
    public static class CityListBean {
        private String code;
        private String name;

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
    }
}
