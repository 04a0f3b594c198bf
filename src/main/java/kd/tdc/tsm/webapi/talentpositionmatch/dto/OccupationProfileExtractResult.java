/*
 * Describes one skill of an extracted position profile, together with the standard occupation
 * fields and the position's own name and duties. Because it extends TaskResult, it can sit in a
 * ChildTask's result list. A profile with several skills is spread over several of these objects,
 * and each object carries its own copy of the occupation fields.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 岗位画像抽取子任务的结果：岗位画像中的一个技能
 */
public class OccupationProfileExtractResult extends TaskResult {
    /** 岗位画像ID */
    private String id;
    /** 技能ID */
    private String skillId;
    /** 技能名称 */
    private String skillName;
    /** 技能描述 */
    private String skillDescription;
    /** 技能类型 */
    private String skillType;
    /** 标准职业ID */
    private String standardOccupationId;
    /** 标准职业名称 */
    private String standardOccupationName;
    /** 标准职业描述 */
    private String standardOccupationDescription;
    /** 岗位名称 */
    private String occupationName;
    /** 岗位职责 */
    private String occupationDescription;

    /**
     * getId returns the profile's ID, not the skill's; the skill has its own skillId.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getSkillDescription() {
        return skillDescription;
    }

    public void setSkillDescription(String skillDescription) {
        this.skillDescription = skillDescription;
    }

    /**
     * The skill type is free text, and no fixed set of values is enforced here.
     */
    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    /**
     * The standardOccupation fields are kept separate from occupationName and
     * occupationDescription, which hold the position's own name and duties, so both versions
     * travel together in one object.
     */
    public String getStandardOccupationId() {
        return standardOccupationId;
    }

    public void setStandardOccupationId(String standardOccupationId) {
        this.standardOccupationId = standardOccupationId;
    }

    public String getStandardOccupationName() {
        return standardOccupationName;
    }

    public void setStandardOccupationName(String standardOccupationName) {
        this.standardOccupationName = standardOccupationName;
    }

    public String getStandardOccupationDescription() {
        return standardOccupationDescription;
    }

    public void setStandardOccupationDescription(String standardOccupationDescription) {
        this.standardOccupationDescription = standardOccupationDescription;
    }

    public String getOccupationName() {
        return occupationName;
    }

    public void setOccupationName(String occupationName) {
        this.occupationName = occupationName;
    }

    public String getOccupationDescription() {
        return occupationDescription;
    }

    public void setOccupationDescription(String occupationDescription) {
        this.occupationDescription = occupationDescription;
    }
}
