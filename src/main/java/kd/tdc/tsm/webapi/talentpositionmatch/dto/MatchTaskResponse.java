/*
 * Status of one main task together with its child tasks, keyed by child task code.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.Map;

/**
 * 人岗匹配任务的结果
 */
public class MatchTaskResponse {
    /** 主任务ID */
    private String taskId;
    /** 主任务状态 */
    private String taskStatus;
    /** 按编码的子任务 */
    private Map<String, ChildTask> childTaskMap;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Nothing here ties each key to the code inside its ChildTask, and the map is stored as given.
     */
    public Map<String, ChildTask> getChildTaskMap() {
        return childTaskMap;
    }

    public void setChildTaskMap(Map<String, ChildTask> childTaskMap) {
        this.childTaskMap = childTaskMap;
    }
}
