/*
 * Describes a position profile as returned by /position/profile: the position's name and duties,
 * the matching standard position's name and description, and its skills. The skill entries use the
 * nested Skill class declared below.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 岗位画像详情
 */
public class PositionProfileDetail {
    /** 岗位名称 */
    private String positionName;
    /** 岗位职责 */
    private String positionDescription;
    /** 标准岗位名称 */
    private String standardPositionName;
    /** 标准岗位描述 */
    private String standardPositionDescription;
    /** 技能列表 */
    private List<Skill> skillList;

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
     * The standard position fields line up with standardOccupationName and
     * standardOccupationDescription in OccupationProfileExtractResult.
     */
    public String getStandardPositionName() {
        return standardPositionName;
    }

    public void setStandardPositionName(String standardPositionName) {
        this.standardPositionName = standardPositionName;
    }

    public String getStandardPositionDescription() {
        return standardPositionDescription;
    }

    public void setStandardPositionDescription(String standardPositionDescription) {
        this.standardPositionDescription = standardPositionDescription;
    }

    /**
     * Inside this class, Skill means the nested class, which shadows the package-level Skill. The
     * two types are not interchangeable, so a list of one cannot be set as a list of the other.
     */
    public List<Skill> getSkillList() {
        return skillList;
    }

    public void setSkillList(List<Skill> skillList) {
        this.skillList = skillList;
    }

    /**
     * 岗位画像中的技能
     */
    public static class Skill {
        /** 技能名称 */
        private String skillName;
        /** 技能类型 */
        private String skillType;
        /** 技能描述 */
        private String skillDescription;

        /**
         * The nested skill has no ID. Its three fields line up with skillName, skillType and
         * skillDescription in OccupationProfileExtractResult.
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
    }
}
