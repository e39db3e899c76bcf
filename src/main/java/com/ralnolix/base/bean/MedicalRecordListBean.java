package com.ralnolix.base.bean;

import java.util.List;

/**
 * The unwrapped treatment records of a research patient: one group per course, one child per visit.
 */
public class MedicalRecordListBean {
    private List<RecordBean> list;

    public List<RecordBean> getList() {
        return list;
    }

    /**
     * A treatment course: id = longTreatmentId; status 1 in progress, 2 finished; createTime = start,
     * epoch milliseconds.
     */
    public static class RecordBean {
        private int id;
        private String onsetDate;
        private String onsetStyleName;
        private int status;
        private long createTime;
        private List<OrderBean> orderList;

        public int getId() {
            return id;
        }

        public String getOnsetDate() {
            return onsetDate;
        }

        public String getOnsetStyleName() {
            return onsetStyleName;
        }

        public int getStatus() {
            return status;
        }

        public long getCreateTime() {
            return createTime;
        }

        public List<OrderBean> getOrderList() {
            return orderList;
        }
    }

    /**
     * A visit of a course: id = medicalOrderId (answers and result are read by it); treatmentTime
     * epoch milliseconds; result = the headline result line.
     */
    public static class OrderBean {
        private int id;
        private long treatmentTime;
        private String result;

        public int getId() {
            return id;
        }

        public long getTreatmentTime() {
            return treatmentTime;
        }

        public String getResult() {
            return result;
        }
    }
}
