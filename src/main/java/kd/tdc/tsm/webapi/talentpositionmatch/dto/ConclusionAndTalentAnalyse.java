/*
 * Holds the conclusion part of a match report in two pieces: hit counts with a written conclusion,
 * and a list of recommended candidates. Both pieces are static nested classes, so each can be
 * built on its own and then attached through the setters. Both stay null until set.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 核心结论与候选人深度匹配分析
 */
public class ConclusionAndTalentAnalyse {
    /** 人才筛选命中统计与结论 */
    private TalentFilterMatchStatistics talentFilterMatchStatistics;
    /** 候选人分析 */
    private TalentAnalyse talentAnalyse;

    /**
     * Either part of this object may be null when it was never set, so check it before reading its
     * nested fields.
     */
    public TalentFilterMatchStatistics getTalentFilterMatchStatistics() {
        return talentFilterMatchStatistics;
    }

    public void setTalentFilterMatchStatistics(TalentFilterMatchStatistics talentFilterMatchStatistics) {
        this.talentFilterMatchStatistics = talentFilterMatchStatistics;
    }

    public TalentAnalyse getTalentAnalyse() {
        return talentAnalyse;
    }

    public void setTalentAnalyse(TalentAnalyse talentAnalyse) {
        this.talentAnalyse = talentAnalyse;
    }

    /**
     * 人才筛选命中统计与结论
     */
    public static class TalentFilterMatchStatistics {
        /** 技能命中人数 */
        private int skillMatchCount;
        /** 知识命中人数 */
        private int knowledgeMatchCount;
        /** 综合命中人数 */
        private int comprehensiveMatchCount;
        /** 结论 */
        private String conclusion;

        /**
         * The counts are ints, so an unset count reads 0, and that 0 cannot be told apart from a
         * real count of no hits.
         */
        public int getSkillMatchCount() {
            return skillMatchCount;
        }

        public void setSkillMatchCount(int skillMatchCount) {
            this.skillMatchCount = skillMatchCount;
        }

        public int getKnowledgeMatchCount() {
            return knowledgeMatchCount;
        }

        public void setKnowledgeMatchCount(int knowledgeMatchCount) {
            this.knowledgeMatchCount = knowledgeMatchCount;
        }

        /**
         * Nothing here links the comprehensive count to the skill and knowledge counts. Each is
         * set on its own, and none is bounded.
         */
        public int getComprehensiveMatchCount() {
            return comprehensiveMatchCount;
        }

        public void setComprehensiveMatchCount(int comprehensiveMatchCount) {
            this.comprehensiveMatchCount = comprehensiveMatchCount;
        }

        /**
         * The conclusion is free text, and no format is imposed here.
         */
        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }
    }

    /**
     * 候选人分析
     */
    public static class TalentAnalyse {
        /** 推荐的候选人 */
        private List<TalentMatchDetail> talentList;

        /**
         * Candidates keep the list's order, since this class does no sorting by score.
         */
        public List<TalentMatchDetail> getTalentList() {
            return talentList;
        }

        public void setTalentList(List<TalentMatchDetail> talentList) {
            this.talentList = talentList;
        }
    }

    /**
     * 推荐的候选人
     */
    public static class TalentMatchDetail {
        /** 人员ID */
        private String id;
        /** 人员姓名 */
        private String name;
        /** 匹配得分 */
        private String score;
        /** 综合得分 */
        private String comprehensiveScore;
        /** 推荐程度 */
        private String recommendLevel;
        /** 推荐理由 */
        private String recommendReason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The score is a string, not a number. Nothing checks that it parses, and comparing two
         * scores as text puts "9" after "10".
         */
        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        /**
         * The comprehensive score is stored apart from score, and this class does not derive one
         * from the other.
         */
        public String getComprehensiveScore() {
            return comprehensiveScore;
        }

        public void setComprehensiveScore(String comprehensiveScore) {
            this.comprehensiveScore = comprehensiveScore;
        }

        /**
         * The recommend level is free text rather than a fixed set of values.
         */
        public String getRecommendLevel() {
            return recommendLevel;
        }

        public void setRecommendLevel(String recommendLevel) {
            this.recommendLevel = recommendLevel;
        }

        public String getRecommendReason() {
            return recommendReason;
        }

        public void setRecommendReason(String recommendReason) {
            this.recommendReason = recommendReason;
        }
    }
}
