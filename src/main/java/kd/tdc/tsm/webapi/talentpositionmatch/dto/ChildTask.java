/*
 * Holds one sub-task of a main task: its ID, a link back to the main task, a code and name, a
 * status and its results.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 人岗匹配子任务
 */
public class ChildTask {
    /** 子任务ID */
    private String id;
    /** 主任务ID */
    private String mainTaskId;
    /** 子任务编码 */
    private String code;
    /** 子任务名称 */
    private String name;
    /** 子任务状态 */
    private String taskStatus;
    /** 子任务结果 */
    private List<TaskResult> taskResultList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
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

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Elements are typed as TaskResult, so subclasses such as Report and
     * OccupationProfileExtractResult can sit in the same list. Check the runtime type before
     * reading a subclass's own fields.
     */
    public List<TaskResult> getTaskResultList() {
        return taskResultList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setTaskResultList(List<TaskResult> taskResultList) {
        this.taskResultList = taskResultList;
    }
}
