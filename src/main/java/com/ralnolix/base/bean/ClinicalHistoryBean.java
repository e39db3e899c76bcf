/*
 * Holds a stored clinical treatment as a three-level tree: the check type, its checked items, and
 * under each item the params with the values that were entered.
 */
package com.ralnolix.base.bean;

import java.util.List;

/**
 * A check type as stored for a past clinical (guest) treatment, with the checked items and params.
 */
public class ClinicalHistoryBean {
    private String name;
    private String code;
    private int checkTypeId;
    private List<GuestRdCheckItemListBean> guestRdCheckItemList;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getCheckTypeId() {
        return checkTypeId;
    }

    public List<GuestRdCheckItemListBean> getGuestRdCheckItemList() {
        return guestRdCheckItemList;
    }

    /**
     * One checked item, named and coded, with checkItemId linking it to the catalogue item and
     * guestRdParamList holding what was entered under it.
     */
    public static class GuestRdCheckItemListBean {
        private String name;
        private String code;
        private int checkItemId;
        private List<GuestRdParamListBean> guestRdParamList;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public int getCheckItemId() {
            return checkItemId;
        }

        public List<GuestRdParamListBean> getGuestRdParamList() {
            return guestRdParamList;
        }

        /**
         * One entered param: paramId and code identify it, specFlag says what kind of input it
         * was, and value is the answer kept as a string.
         */
        public static class GuestRdParamListBean {
            private String code;
            private int paramId;
            private String specFlag;
            private String value;

            public String getCode() {
                return code;
            }

            public int getParamId() {
                return paramId;
            }

            public String getSpecFlag() {
                return specFlag;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
