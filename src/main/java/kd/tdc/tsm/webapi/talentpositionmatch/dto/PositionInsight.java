/*
 * Forms the position section of a match report: the position name and duties as first given, and
 * the parsed reading of them with a list of required skills and knowledge. Both parts are static
 * nested classes that are built separately and attached through the setters, and either may be
 * null.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 岗位核心洞察
 */
public class PositionInsight {
    /** 岗位原始需求 */
    private PositionOriginalRequirement positionOriginalRequirement;
    /** 岗位需求解析 */
    private PositionRequirementInsight positionRequirementInsight;

    public PositionOriginalRequirement getPositionOriginalRequirement() {
        return positionOriginalRequirement;
    }

    public void setPositionOriginalRequirement(PositionOriginalRequirement positionOriginalRequirement) {
        this.positionOriginalRequirement = positionOriginalRequirement;
    }

    public PositionRequirementInsight getPositionRequirementInsight() {
        return positionRequirementInsight;
    }

    public void setPositionRequirementInsight(PositionRequirementInsight positionRequirementInsight) {
        this.positionRequirementInsight = positionRequirementInsight;
    }

    /**
     * 岗位原始需求
     */
    public static class PositionOriginalRequirement {
        /** 岗位名称 */
        private String positionName;
        /** 岗位职责 */
        private String positionDescription;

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
    }

    /**
     * 岗位需求解析
     */
    public static class PositionRequirementInsight {
        /** 岗位解析 */
        private String requirementInsight;
        /** 岗位技能与知识 */
        private List<Skill> skillList;

        /**
         * The parsed reading is one free-text string, and its structure is not modelled here.
         */
        public String getRequirementInsight() {
            return requirementInsight;
        }

        public void setRequirementInsight(String requirementInsight) {
            this.requirementInsight = requirementInsight;
        }

        /**
         * Skill here resolves to the package-level Skill class, which has id, name, type and
         * description. It is not PositionProfileDetail.Skill, a different type with
         * skillName-style fields.
         */
        public List<Skill> getSkillList() {
            return skillList;
        }

        /**
         * Stores the given list itself, not a copy.
         */
        public void setSkillList(List<Skill> skillList) {
            this.skillList = skillList;
        }
    }
}
