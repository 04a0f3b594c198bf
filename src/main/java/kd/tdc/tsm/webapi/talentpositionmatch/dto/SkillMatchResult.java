/*
 * Records whether one position skill was found for a person, along with where the mark came from
 * and why.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 一个岗位技能的匹配情况
 */
public class SkillMatchResult {
    /** 技能名称 */
    private String skillName;
    /** 技能类型 */
    private String skillType;
    /** 技能描述 */
    private String skillDescription;
    /** 是否命中 */
    private boolean match;
    /** 标记来源 */
    private String markOrigin;
    /** 标记理由 */
    private String markReason;

    /**
     * The name, type and description repeat the skill's own fields rather than pointing to a Skill
     * by ID.
     */
    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public String getSkillDescription() {
        return skillDescription;
    }

    public void setSkillDescription(String skillDescription) {
        this.skillDescription = skillDescription;
    }

    /**
     * match is primitive, so an entry whose flag was never set reads as not matched.
     */
    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    /**
     * The origin and reason are free text with no fixed set of values.
     */
    public String getMarkOrigin() {
        return markOrigin;
    }

    public void setMarkOrigin(String markOrigin) {
        this.markOrigin = markOrigin;
    }

    public String getMarkReason() {
        return markReason;
    }

    public void setMarkReason(String markReason) {
        this.markReason = markReason;
    }
}
