/*
 * Groups what a batch lookup returns for one main task: its status, the per-person match results
 * and the report. Every field stays null until its setter runs.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 批量获取的一个主任务的结果
 */
public class BatchMatchResultResponse {
    /** 主任务ID */
    private String mainTaskId;
    /** 主任务状态 */
    private String taskStatus;
    /** 人才匹配结果 */
    private List<TalentMatchTaskResult> resultList;
    /** 人岗匹配报告 */
    private Report report;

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

    public List<TalentMatchTaskResult> getResultList() {
        return resultList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public void setResultList(List<TalentMatchTaskResult> resultList) {
        this.resultList = resultList;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }
}
