/*
 * Describes one match task as returned by the /match and /tasks endpoints: its IDs, status, start
 * time, position text and headcounts.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 人岗匹配任务
 */
public class BatchMatchTaskResponse {
    /** 主任务ID */
    private String mainTaskId;
    /** 任务状态 */
    private String taskStatus;
    /** 开始时间 */
    private String startTime;
    /** 岗位名称 */
    private String positionName;
    /** 岗位职责 */
    private String positionDescription;
    /** 需求人数 */
    private Integer requireNumber;
    /** 匹配人数 */
    private int matchNumber;

    public String getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(String mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * The start time is kept as text, and no date parsing or format is applied here.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionDescription() {
        return positionDescription;
    }

    public void setPositionDescription(String positionDescription) {
        this.positionDescription = positionDescription;
    }

    /**
     * requireNumber is an Integer and may be null when unset. matchNumber is an int and reads 0
     * when unset.
     */
    public Integer getRequireNumber() {
        return requireNumber;
    }

    public void setRequireNumber(Integer requireNumber) {
        this.requireNumber = requireNumber;
    }

    /**
     * A count of 0 cannot be told apart from a count that was never set.
     */
    public int getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(int matchNumber) {
        this.matchNumber = matchNumber;
    }
}
