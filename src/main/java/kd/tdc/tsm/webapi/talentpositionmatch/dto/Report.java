/*
 * The match report returned by /report and carried in BatchMatchResultResponse. Extending
 * TaskResult lets it also sit in a ChildTask's result list.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * 人岗匹配报告
 */
public class Report extends TaskResult {
    /** 岗位核心洞察 */
    private PositionInsight positionInsight;
    /** 核心结论与候选人深度匹配分析 */
    private ConclusionAndTalentAnalyse conclusionAndTalentAnalyse;

    /**
     * Either section is null until its setter runs.
     */
    public PositionInsight getPositionInsight() {
        return positionInsight;
    }

    public void setPositionInsight(PositionInsight positionInsight) {
        this.positionInsight = positionInsight;
    }

    public ConclusionAndTalentAnalyse getConclusionAndTalentAnalyse() {
        return conclusionAndTalentAnalyse;
    }

    public void setConclusionAndTalentAnalyse(ConclusionAndTalentAnalyse conclusionAndTalentAnalyse) {
        this.conclusionAndTalentAnalyse = conclusionAndTalentAnalyse;
    }
}
