/*
 * Tells skills from knowledge; getValue gives the lowercase code that profile skill types are
 * compared with.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 技能类型，值保存在 tsm_skill.type
 */
public enum SkillType {
    /** 技能 */
    SKILL("skill"),
    /** 知识 */
    KNOWLEDGE("knowledge");

    private final String value;

    SkillType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
