/*
 * Describes how one person compares with one position, as returned by /skill/detail. It holds who
 * the person is, plus four lists of SkillMatchResult split into matched or unmatched and skill or
 * knowledge.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

import java.util.List;

/**
 * 技能匹配结果详情
 */
public class SkillMatchDetail {
    /** 岗位名称 */
    private String positionName;
    /** 人员姓名 */
    private String talentName;
    /** 工号 */
    private String number;
    /** 头像地址 */
    private String profilePictureUrl;
    /** 匹配的技能 */
    private List<SkillMatchResult> matchedSkillList;
    /** 不匹配的技能 */
    private List<SkillMatchResult> unmatchedSkillList;
    /** 匹配的知识 */
    private List<SkillMatchResult> matchedKnowledgeList;
    /** 不匹配的知识 */
    private List<SkillMatchResult> unmatchedKnowledgeList;

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getTalentName() {
        return talentName;
    }

    public void setTalentName(String talentName) {
        this.talentName = talentName;
    }

    /**
     * The employee number is kept as a string, so leading zeros survive.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Holds a full address; a stored image path can be turned into one with
     * CommonUtils.getImageFullUrl.
     */
    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    /**
     * Each SkillMatchResult also carries its own match flag, and nothing here checks that the flag
     * agrees with the list the entry sits in.
     */
    public List<SkillMatchResult> getMatchedSkillList() {
        return matchedSkillList;
    }

    public void setMatchedSkillList(List<SkillMatchResult> matchedSkillList) {
        this.matchedSkillList = matchedSkillList;
    }

    public List<SkillMatchResult> getUnmatchedSkillList() {
        return unmatchedSkillList;
    }

    public void setUnmatchedSkillList(List<SkillMatchResult> unmatchedSkillList) {
        this.unmatchedSkillList = unmatchedSkillList;
    }

    /**
     * Knowledge items use the same SkillMatchResult type as skills, so only the list they are
     * placed in tells them apart.
     */
    public List<SkillMatchResult> getMatchedKnowledgeList() {
        return matchedKnowledgeList;
    }

    public void setMatchedKnowledgeList(List<SkillMatchResult> matchedKnowledgeList) {
        this.matchedKnowledgeList = matchedKnowledgeList;
    }

    public List<SkillMatchResult> getUnmatchedKnowledgeList() {
        return unmatchedKnowledgeList;
    }

    public void setUnmatchedKnowledgeList(List<SkillMatchResult> unmatchedKnowledgeList) {
        this.unmatchedKnowledgeList = unmatchedKnowledgeList;
    }
}
