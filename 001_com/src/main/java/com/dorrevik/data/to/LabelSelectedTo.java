/*
 * Holds five int status values for the all, news, active, evaluating and strategy selections, with
 * plain getters and setters. It has no SerializedName keys and no Parcel support. Every status
 * starts at 0 until it is set.
 */
package com.dorrevik.data.to;

public class LabelSelectedTo {

    /**
     * This class gives the int values no meaning of its own; it only stores and returns them.
     */
    private int selectAllStatus;

    private int selectNewsStatus;

    private int selectActiveStatus;

    private int selectEvaluatingStatus;

    private int selectStrategyStatus;


    public int getSelectAllStatus() {
        return selectAllStatus;
    }

    public void setSelectAllStatus(int selectAllStatus) {
        this.selectAllStatus = selectAllStatus;
    }

    public int getSelectNewsStatus() {
        return selectNewsStatus;
    }

    public void setSelectNewsStatus(int selectNewsStatus) {
        this.selectNewsStatus = selectNewsStatus;
    }

    public int getSelectActiveStatus() {
        return selectActiveStatus;
    }

    public void setSelectActiveStatus(int selectActiveStatus) {
        this.selectActiveStatus = selectActiveStatus;
    }

    public int getSelectEvaluatingStatus() {
        return selectEvaluatingStatus;
    }

    public void setSelectEvaluatingStatus(int selectEvaluatingStatus) {
        this.selectEvaluatingStatus = selectEvaluatingStatus;
    }

    public int getSelectStrategyStatus() {
        return selectStrategyStatus;
    }

    public void setSelectStrategyStatus(int selectStrategyStatus) {
        this.selectStrategyStatus = selectStrategyStatus;
    }

}
