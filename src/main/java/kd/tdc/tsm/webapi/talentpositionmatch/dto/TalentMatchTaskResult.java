/*
 * One talent's outcome in the talent_match child task, kept in that task's TaskResult list
 * together with the main and child task IDs it inherits. It carries identity, current department
 * and job, avatar URL, scores as text such as "85.0", a recommendation level, and four counts that
 * compare the position's profile with what the talent hit. The counts are ints and stay 0 when
 * never set.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 人才匹配子任务的结果：一位人才的匹配情况
 */
public class TalentMatchTaskResult extends TaskResult {
    /** 匹配结果ID */
    private String id;
    /** 人员ID */
    private String talentId;
    /** 人员姓名 */
    private String talentName;
    /** 工号 */
    private String talentNumber;
    /** 匹配得分 */
    private String score;
    /** 综合得分 */
    private String comprehensiveScore;
    /** 推荐程度 */
    private String recommendLevel;
    /** 头像地址 */
    private String profilePictureUrl;
    /** 现任部门 */
    private String department;
    /** 现任职位 */
    private String position;
    /** 岗位要求的技能数 */
    private int occupationSkillNumber;
    /** 岗位要求的知识数 */
    private int occupationKnowledgeNumber;
    /** 人员命中的技能数 */
    private int talentMatchedSkillNumber;
    /** 人员命中的知识数 */
    private int talentMatchedKnowledgeNumber;

    /**
     * ID of the saved match result. getSkillMatchDetail takes this value, not the talent ID, and
     * rejects an unknown one.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTalentId() {
        return talentId;
    }

    public void setTalentId(String talentId) {
        this.talentId = talentId;
    }

    public String getTalentName() {
        return talentName;
    }

    public void setTalentName(String talentName) {
        this.talentName = talentName;
    }

    public String getTalentNumber() {
        return talentNumber;
    }

    public void setTalentNumber(String talentNumber) {
        this.talentNumber = talentNumber;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * The service test expects the mean of the skill and knowledge hit rates in percent: 2 of 2
     * skills and 7 of 10 knowledge items give (100 + 70) / 2 = 85.0.
     */
    public String getComprehensiveScore() {
        return comprehensiveScore;
    }

    public void setComprehensiveScore(String comprehensiveScore) {
        this.comprehensiveScore = comprehensiveScore;
    }

    /**
     * Chosen from the comprehensive score, per the test: 85 and up gives 非常推荐, 70 and up gives
     * 比较推荐, and anything lower gives 一般推荐. Both bounds are inclusive, so 85.0 and 70.0 get the
     * higher level.
     */
    public String getRecommendLevel() {
        return recommendLevel;
    }

    public void setRecommendLevel(String recommendLevel) {
        this.recommendLevel = recommendLevel;
    }

    /**
     * The test expects an access_token query appended to the avatar address.
     */
    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getOccupationSkillNumber() {
        return occupationSkillNumber;
    }

    /**
     * Counted from the position's profile. The Java seed position's twelve rows give 2 here and 10
     * for knowledge in the test.
     */
    public void setOccupationSkillNumber(int occupationSkillNumber) {
        this.occupationSkillNumber = occupationSkillNumber;
    }

    public int getOccupationKnowledgeNumber() {
        return occupationKnowledgeNumber;
    }

    public void setOccupationKnowledgeNumber(int occupationKnowledgeNumber) {
        this.occupationKnowledgeNumber = occupationKnowledgeNumber;
    }

    public int getTalentMatchedSkillNumber() {
        return talentMatchedSkillNumber;
    }

    public void setTalentMatchedSkillNumber(int talentMatchedSkillNumber) {
        this.talentMatchedSkillNumber = talentMatchedSkillNumber;
    }

    public int getTalentMatchedKnowledgeNumber() {
        return talentMatchedKnowledgeNumber;
    }

    public void setTalentMatchedKnowledgeNumber(int talentMatchedKnowledgeNumber) {
        this.talentMatchedKnowledgeNumber = talentMatchedKnowledgeNumber;
    }
}
