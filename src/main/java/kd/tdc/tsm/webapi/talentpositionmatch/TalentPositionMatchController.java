/*
 * Maps the /tsm web endpoints onto one TalentPositionMatchService and wraps each return value in
 * CustomApiResult.success. No input is checked and no exception is caught here, so a failure in
 * the service leaves the method as an exception rather than a success result.
 */
package kd.tdc.tsm.webapi.talentpositionmatch;

import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.GetResultRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Position;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.PositionProfileDetail;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Report;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillMatchDetail;

/**
 * 人岗匹配接口
 */
@ApiController("/tsm")
public class TalentPositionMatchController {
    /**
     * Created with new along with the controller, and shared by every endpoint of that controller
     * instance.
     */
    private final TalentPositionMatchService talentPositionMatchService = new TalentPositionMatchService();

    /** 岗位列表，popular 为 true 时只取热门推荐岗位 */
    @ApiGetMapping("/positions")
    public CustomApiResult<List<Position>> getPositions(@ApiParam("popular") boolean popular) {
        // popular is a primitive boolean, so the service always receives true or false, never
        // null.
        return CustomApiResult.success(talentPositionMatchService.getPositions(popular));
    }

    /** 岗位画像详情 */
    @ApiGetMapping("/position/profile")
    public CustomApiResult<PositionProfileDetail> getPositionProfileDetail(@ApiParam("positionId") String positionId) {
        // positionId is passed on as a string without being parsed or checked.
        return CustomApiResult.success(talentPositionMatchService.getPositionProfileDetail(positionId));
    }

    /** 提取岗位画像 */
    @ApiPostMapping("/position/profile/extract")
    public CustomApiResult<Void> extractPrePositionProfile() {
        talentPositionMatchService.extractPrePositionProfile();
        // The extraction returns nothing, so the success result carries a null payload. This line
        // runs only when the service call returns without throwing.
        return CustomApiResult.success(null);
    }

    /** 启动人岗匹配 */
    @ApiPostMapping("/match")
    public CustomApiResult<List<BatchMatchTaskResponse>> executeMainTask(@ApiRequestBody List<MatchRequest> paramList) {
        // The whole request list goes to the service in one call, and nothing here checks that the
        // returned list has one entry per request.
        return CustomApiResult.success(talentPositionMatchService.executeMainTask(paramList));
    }

    /** 人岗匹配任务的结果 */
    @ApiPostMapping("/match/result")
    public CustomApiResult<MatchTaskResponse> getMatchTaskResult(@ApiRequestBody GetResultRequest req) {
        // The task ID arrives in a POST body wrapped in GetResultRequest, while /report takes its
        // ID as a plain parameter.
        return CustomApiResult.success(talentPositionMatchService.getMatchTaskResult(req));
    }

    /** 批量获取人岗匹配任务的结果 */
    @ApiPostMapping("/match/results")
    public CustomApiResult<List<BatchMatchResultResponse>> batchGetTalentMatchTaskResult(
            @ApiRequestBody List<String> mainTaskIdList) {
        // The body is a bare list of main task ID strings, and the list itself is passed on with
        // its order and duplicates.
        return CustomApiResult.success(talentPositionMatchService.batchGetTalentMatchTaskResult(mainTaskIdList));
    }

    /** 当前用户的预制岗位匹配任务列表 */
    @ApiGetMapping("/tasks")
    public CustomApiResult<List<BatchMatchTaskResponse>> getTaskList() {
        // No user or filter is passed from here.
        return CustomApiResult.success(talentPositionMatchService.getTaskList());
    }

    /** 人岗匹配报告 */
    @ApiGetMapping("/report")
    public CustomApiResult<Report> getReport(@ApiParam("mainTaskId") String mainTaskId) {
        return CustomApiResult.success(talentPositionMatchService.getReport(mainTaskId));
    }

    /** 技能匹配结果详情 */
    @ApiGetMapping("/skill/detail")
    public CustomApiResult<SkillMatchDetail> getSkillMatchDetail(@ApiParam("matchResultId") String matchResultId) {
        // Looked up by a match result ID, not by a task ID.
        return CustomApiResult.success(talentPositionMatchService.getSkillMatchDetail(matchResultId));
    }
}
