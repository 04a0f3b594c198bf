/*
 * Four task states. COMPLETED and FAILED are final, and callers compare the getValue strings, as
 * the test's polling loop does.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 任务状态，值保存在任务的状态字段
 */
public enum TaskStatus {
    /** 未开始 */
    NOT_STARTED("not_started"),
    /** 进行中 */
    IN_PROGRESS("in_progress"),
    /** 已完成 */
    COMPLETED("completed"),
    /** 失败 */
    FAILED("failed");

    private final String value;

    TaskStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
