/*
 * One position to match, given either by a predefined ID or by a name with duties, plus the number
 * of people needed.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 人岗匹配请求：预制岗位按ID，自定义岗位按名称
 */
public class MatchRequest {
    /** 预制岗位ID */
    private String preDefinedPositionId;
    /** 岗位名称 */
    private String positionName;
    /** 岗位职责 */
    private String description;
    /** 需求人数 */
    private Integer requireNumber;

    /**
     * Nothing here enforces that exactly one of the ID and the name is set, so both or neither may
     * arrive.
     */
    public String getPreDefinedPositionId() {
        return preDefinedPositionId;
    }

    public void setPreDefinedPositionId(String preDefinedPositionId) {
        this.preDefinedPositionId = preDefinedPositionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This is an Integer, so it is null when the request omits it.
     */
    public Integer getRequireNumber() {
        return requireNumber;
    }

    public void setRequireNumber(Integer requireNumber) {
        this.requireNumber = requireNumber;
    }
}
