/*
 * Main and child task IDs that every child-task result carries, so one TaskResult list can hold
 * talent matches, extracted profiles or a report.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 子任务结果的公共部分
 */
public class TaskResult {
    /** 主任务ID */
    private String mainTaskId;
    /** 子任务ID */
    private String childTaskId;

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getChildTaskId() {
        return childTaskId;
    }

    public void setChildTaskId(String childTaskId) {
        this.childTaskId = childTaskId;
    }
}
