/*
 * Serializable holder for one reading: a type code, a tick count, and left and right
 * lane-departure warning codes, all plain ints set by the constructor and changeable through
 * setters.
 */
package com.renmelor.dydvrphone.bean;

import java.io.Serializable;

public class TickBean implements Serializable {
    /**
     * The 0 initialisers never survive construction, because the only constructor assigns every
     * field.
     */
    private int type = 0; // 类型
    private int curTickCount; // 震动幅度刻度
    private int leftWarnType = 0; // 左车道线偏离预警
    private int rightWarnType = 0; // 右车道线偏离预警

    public TickBean(int type, int curTickCount, int leftWarnType, int rightWarnType) {
        this.type = type;
        this.curTickCount = curTickCount;
        this.leftWarnType = leftWarnType;
        this.rightWarnType = rightWarnType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCurTickCount() {
        return curTickCount;
    }

    public void setCurTickCount(int curTickCount) {
        this.curTickCount = curTickCount;
    }

    public int getLeftWarnType() {
        return leftWarnType;
    }

    public void setLeftWarnType(int leftWarnType) {
        this.leftWarnType = leftWarnType;
    }

    public int getRightWarnType() {
        return rightWarnType;
    }

    public void setRightWarnType(int rightWarnType) {
        this.rightWarnType = rightWarnType;
    }
}
