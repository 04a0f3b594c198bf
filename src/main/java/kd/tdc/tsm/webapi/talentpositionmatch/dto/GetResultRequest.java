/*
 * Request body that names, through taskId, the main task whose match result is wanted.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 获取人岗匹配结果的请求
 */
public class GetResultRequest {
    /** 主任务ID */
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
