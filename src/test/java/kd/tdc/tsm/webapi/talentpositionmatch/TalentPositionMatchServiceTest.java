/*
 * Exercises TalentPositionMatchService on the in-memory store, which is refilled from the seed
 * file before each test. Tests start match tasks with executeMainTask and read them back through
 * getMatchTaskResult; await polls until the main task reaches a final status. Results are then
 * taken from the child tasks keyed talent_match, occupation_profile_extract and report_create.
 * Several tests first change stored data, by extracting profiles or renaming prompts, and then
 * check how later tasks react, so the order of their steps matters.
 */
package kd.tdc.tsm.webapi.talentpositionmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.ConclusionAndTalentAnalyse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.GetResultRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.OccupationProfileExtractResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Position;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.PositionProfileDetail;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Report;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillMatchDetail;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillMatchResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TalentMatchTaskResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TaskResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TaskStatus;

/**
 * 人岗匹配业务处理，在替身数据库的种子数据上运行
 */
class TalentPositionMatchServiceTest {
    /**
     * Seed position whose profile has twelve rows (two skills and ten knowledge items) and which
     * five seed talents match.
     */
    private static final String JAVA_POSITION_ID = "1001";
    /**
     * Seed position with fewer than five profile skills before extraction and two after it.
     */
    private static final String FEW_SKILLS_POSITION_ID = "1004";
    /**
     * Seed position name sent as a custom request. Its match finds one talent and has no report
     * child task.
     */
    private static final String CUSTOM_POSITION_NAME = "运维工程师";

    /**
     * JUnit 5 creates a new test instance per method by default, so each test gets its own service
     * object.
     */
    private final TalentPositionMatchService service = new TalentPositionMatchService();

    @BeforeEach
    void fillStore() {
        // Counts asserted below, such as two listed tasks or five extraction logs, assume that the
        // refill drops what earlier tests saved.
        MemoryStore.fill("stubs/data/seed.json");
    }

    @Test
    void listsAllAndPopularPositions() {
        // false lists every position, five here, in seed order; true keeps the two popular ones.
        List<Position> positions = service.getPositions(false);
        assertEquals(5, positions.size());
        Position javaPosition = positions.get(0);
        assertEquals("Java开发工程师", javaPosition.getName());
        assertEquals("技术研发部", javaPosition.getOrgName());
        assertEquals(Arrays.asList("后端", "Java", "微服务"), javaPosition.getTags());
        assertEquals(Arrays.asList("Java开发工程师", "数据分析师"),
                service.getPositions(true).stream().map(Position::getName).collect(Collectors.toList()));
    }

    @Test
    void positionProfileDetailListsStandardPositionAndSkills() {
        PositionProfileDetail detail = service.getPositionProfileDetail(JAVA_POSITION_ID);
        assertEquals("Java开发工程师", detail.getPositionName());
        assertEquals("1.负责核心业务系统的Java编程与微服务架构设计；\n2.完成SQL编写与关系数据库性能优化；\n3.运用设计模式提升代码质量。",
                detail.getPositionDescription());
        assertEquals("软件开发工程师", detail.getStandardPositionName());
        // Ten of the twelve rows are knowledge, leaving two skills. Match results report these as
        // the position's skill and knowledge counts.
        assertEquals(12, detail.getSkillList().size());
        assertEquals("Java编程", detail.getSkillList().get(0).getSkillName());
        assertEquals(10, detail.getSkillList().stream().filter(skill -> "knowledge".equals(skill.getSkillType())).count());
    }

    @Test
    void blankParametersAreRejected() {
        GetResultRequest blankRequest = new GetResultRequest();
        // Whitespace, an empty string, null, an empty list and a request without a task ID all
        // give the same message.
        for (Executable call : Arrays.<Executable>asList(
                () -> service.getPositionProfileDetail(" "),
                () -> service.getSkillMatchDetail(""),
                () -> service.getReport(null),
                () -> service.executeMainTask(Collections.emptyList()),
                () -> service.getMatchTaskResult(blankRequest))) {
            assertEquals("参数不能为空", assertThrows(KDBizException.class, call).getMessage());
        }
    }

    @Test
    void extractingProfilesReplacesRowsWithSkillsNamedInPositionText() {
        // Runs the stub skill-extraction workflow for each position, keeping only skills named in
        // the position's name or description. The Java description names five, so its profile
        // drops from twelve rows to five.
        service.extractPrePositionProfile();
        assertEquals(Arrays.asList("Java编程", "SQL编写", "微服务架构", "关系数据库", "设计模式"),
                skillNames(service.getPositionProfileDetail(JAVA_POSITION_ID)));
        assertEquals(Arrays.asList("公文写作", "档案管理"), skillNames(service.getPositionProfileDetail(FEW_SKILLS_POSITION_ID)));
        // One log row is written per position, five in all. The reuse test relies on these rows
        // being created before later tasks.
        assertEquals(5, BusinessDataServiceHelper.load("tsm_profile_extract_log", "createtime", null).length);
    }

    @Test
    void matchingStartsPredefinedByIdAndCustomByNameAndSkipsUnknownName() {
        // One call takes a mixed batch and answers in request order. The unknown name gets a
        // response without a main task ID instead of failing the other two.
        List<BatchMatchTaskResponse> tasks = service.executeMainTask(Arrays.asList(
                predefined(JAVA_POSITION_ID), custom(CUSTOM_POSITION_NAME), custom("不存在的岗位")));
        assertNull(tasks.get(2).getMainTaskId());

        MatchTaskResponse predefinedResult = await(tasks.get(0).getMainTaskId());
        assertEquals(TaskStatus.COMPLETED.getValue(), predefinedResult.getTaskStatus());
        // A predefined position gets all three child tasks, and each must be completed once the
        // main task is.
        assertEquals(new HashSet<>(Arrays.asList("talent_match", "occupation_profile_extract", "report_create")),
                predefinedResult.getChildTaskMap().keySet());
        predefinedResult.getChildTaskMap().values()
                .forEach(childTask -> assertEquals(TaskStatus.COMPLETED.getValue(), childTask.getTaskStatus()));

        MatchTaskResponse customResult = await(tasks.get(1).getMainTaskId());
        assertEquals(TaskStatus.COMPLETED.getValue(), customResult.getTaskStatus());
        assertFalse(customResult.getChildTaskMap().containsKey("report_create"));
        assertEquals(Collections.singletonList("孙涛"), talentNames(customResult));
    }

    @Test
    void matchTaskResultListsTalentsWithJobsAndSkillCountsAndProfileAndReport() {
        // Talents come in descending comprehensive score, 100.0 down to 60.0, each with the
        // department and job held in the seed.
        MatchTaskResponse result = await(start(JAVA_POSITION_ID));
        List<TalentMatchTaskResult> talents = talentResults(result);
        assertEquals(Arrays.asList("张伟", "李娜", "王芳", "刘洋", "陈静"), talentNames(result));
        TalentMatchTaskResult first = talents.get(0);
        assertEquals("技术研发部", first.getDepartment());
        assertEquals("高级Java工程师", first.getPosition());
        assertTrue(first.getProfilePictureUrl().startsWith("http://localhost:8080/avatar/5001.png?access_token="));
        TalentMatchTaskResult second = talents.get(1);
        // For the second talent, the position needs 2 skills and 10 knowledge items, and the
        // talent hit 2 and 7.
        assertEquals(Arrays.asList(2, 10, 2, 7), Arrays.asList(second.getOccupationSkillNumber(),
                second.getOccupationKnowledgeNumber(), second.getTalentMatchedSkillNumber(),
                second.getTalentMatchedKnowledgeNumber()));

        List<TaskResult> profiles = result.getChildTaskMap().get("occupation_profile_extract").getTaskResultList();
        // One extraction result per profile row, twelve for the Java position, each naming the
        // standard occupation.
        assertEquals(12, profiles.size());
        assertEquals("软件开发工程师", ((OccupationProfileExtractResult) profiles.get(0)).getStandardOccupationName());
        Report report = (Report) result.getChildTaskMap().get("report_create").getTaskResultList().get(0);
        assertEquals("Java开发工程师", report.getPositionInsight().getPositionOriginalRequirement().getPositionName());
    }

    @Test
    void batchResultsGiveTalentsAndReportOfEachTask() {
        String predefinedTaskId = start(JAVA_POSITION_ID);
        String customTaskId = service.executeMainTask(Collections.singletonList(custom(CUSTOM_POSITION_NAME)))
                .get(0).getMainTaskId();
        await(predefinedTaskId);
        await(customTaskId);

        // Results follow the order of the IDs passed in.
        List<BatchMatchResultResponse> results =
                service.batchGetTalentMatchTaskResult(Arrays.asList(predefinedTaskId, customTaskId));
        assertEquals(5, results.get(0).getResultList().size());
        assertEquals(5, results.get(0).getReport().getConclusionAndTalentAnalyse().getTalentAnalyse().getTalentList().size());
        assertEquals(customTaskId, results.get(1).getMainTaskId());
        assertEquals(TaskStatus.COMPLETED.getValue(), results.get(1).getTaskStatus());
        assertEquals(1, results.get(1).getResultList().size());
        // A task without a report child task yields a null report here, whereas getReport throws
        // for it.
        assertNull(results.get(1).getReport());
    }

    @Test
    void taskListCountsMatchedTalentsAlsoForReusedTask() {
        // The second start of the same position reuses the first completed task, yet both list
        // entries still count five matched talents.
        await(start(JAVA_POSITION_ID));
        await(start(JAVA_POSITION_ID));
        await(service.executeMainTask(Collections.singletonList(custom(CUSTOM_POSITION_NAME))).get(0).getMainTaskId());

        List<BatchMatchTaskResponse> tasks = service.getTaskList();
        // Three tasks are started but only two are listed: the custom-name task does not appear.
        assertEquals(2, tasks.size());
        for (BatchMatchTaskResponse task : tasks) {
            assertEquals("Java开发工程师", task.getPositionName());
            assertEquals(3, task.getRequireNumber());
            assertEquals(5, task.getMatchNumber());
        }
    }

    @Test
    void reportHoldsInsightAndConclusionWithReasonsAndRejectsUnknownOrReportlessTask() {
        String taskId = start(JAVA_POSITION_ID);
        await(taskId);
        Report report = service.getReport(taskId);
        // The insight is the seed prompt template filled with the position name and description,
        // hence the quoted name followed by the duty text.
        assertTrue(report.getPositionInsight().getPositionRequirementInsight().getRequirementInsight()
                .startsWith("“Java开发工程师”岗位解析：1.负责核心业务系统"));
        assertEquals(12, report.getPositionInsight().getPositionRequirementInsight().getSkillList().size());
        ConclusionAndTalentAnalyse conclusion = report.getConclusionAndTalentAnalyse();
        ConclusionAndTalentAnalyse.TalentFilterMatchStatistics statistics = conclusion.getTalentFilterMatchStatistics();
        assertEquals("围绕Java开发工程师“Java开发工程师专业能力、持续学习、团队协作”的特质，经多维度匹配分析，为您推荐5人。",
                statistics.getConclusion());
        assertEquals(Arrays.asList(4, 4, 5), Arrays.asList(statistics.getSkillMatchCount(),
                statistics.getKnowledgeMatchCount(), statistics.getComprehensiveMatchCount()));
        ConclusionAndTalentAnalyse.TalentMatchDetail best = conclusion.getTalentAnalyse().getTalentList().get(0);
        // The best talent's reason combines name, current department and job, and skill match
        // score.
        assertEquals("张伟现任技术研发部高级Java工程师，技能匹配得分100.0，与岗位职责契合。", best.getRecommendReason());

        // An unknown task ID and a task without a report child task give different messages.
        assertEquals("主任务不存在", assertThrows(KDBizException.class, () -> service.getReport("999")).getMessage());
        String customTaskId = service.executeMainTask(Collections.singletonList(custom(CUSTOM_POSITION_NAME)))
                .get(0).getMainTaskId();
        await(customTaskId);
        assertEquals("未找到该任务对应的报告",
                assertThrows(KDBizException.class, () -> service.getReport(customTaskId)).getMessage());
    }

    @Test
    void skillMatchDetailSplitsPositionSkillsIntoMatchedAndUnmatched() {
        // Index 4 is the lowest-scored of the five talents, with one of two skills and seven of
        // ten knowledge items matched.
        TalentMatchTaskResult chen = talentResults(await(start(JAVA_POSITION_ID))).get(4);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured to inspect what the service logs, and it is restored in
        // finally even if the call throws.
        System.setErr(new PrintStream(log, true));
        SkillMatchDetail detail;
        try {
            detail = service.getSkillMatchDetail(chen.getId());
        } finally {
            System.setErr(err);
        }
        // 日志记下头像地址，但不带会话令牌
        assertTrue(log.toString().contains("imageFullUrl:http://localhost:8080/avatar/5005.png"));
        assertFalse(log.toString().contains(RequestContext.get().getGlobalSessionId()));
        assertEquals("陈静", detail.getTalentName());
        assertEquals("T0005", detail.getNumber());
        assertTrue(detail.getProfilePictureUrl().startsWith("http://localhost:8080/avatar/5005.png?access_token="));
        SkillMatchResult javaSkill = detail.getMatchedSkillList().get(0);
        assertEquals("Java编程", javaSkill.getSkillName());
        assertEquals("简历", javaSkill.getMarkOrigin());
        assertEquals("简历体现了Java编程", javaSkill.getMarkReason());
        assertEquals("SQL编写", detail.getUnmatchedSkillList().get(0).getSkillName());
        // Matched plus unmatched rebuild the profile's counts: 1 + 1 = 2 skills and 7 + 3 = 10
        // knowledge items.
        assertEquals(Arrays.asList(1, 1, 7, 3), Arrays.asList(detail.getMatchedSkillList().size(),
                detail.getUnmatchedSkillList().size(), detail.getMatchedKnowledgeList().size(),
                detail.getUnmatchedKnowledgeList().size()));
        // An unknown match result ID is rejected rather than answered empty.
        assertEquals("匹配结果不存在",
                assertThrows(KDBizException.class, () -> service.getSkillMatchDetail("999")).getMessage());
    }

    @Test
    void scoreIsHalfSkillHalfKnowledgeAndKeptFromSixty() {
        // Map equality ignores insertion order, so this checks each talent's score, not the
        // ranking.
        Map<String, String> scores = new LinkedHashMap<>();
        talentResults(await(start(JAVA_POSITION_ID)))
                .forEach(talent -> scores.put(talent.getTalentName(), talent.getComprehensiveScore()));
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("张伟", "100.0");
        // 2 of 2 skills and 7 of 10 knowledge give (100 + 70) / 2 = 85.0. The last talent, at 1 of
        // 2 and 7 of 10, gets (50 + 70) / 2 = 60.0.
        expected.put("李娜", "85.0");
        expected.put("王芳", "80.0");
        expected.put("刘洋", "70.0");
        expected.put("陈静", "60.0");
        assertEquals(expected, scores);
    }

    @Test
    void recommendLevelsStartAtEightyFiveAndSeventy() {
        // The scores here are 100, 85, 80, 70 and 60, so each band's lower bound is met exactly
        // once.
        assertEquals(Arrays.asList("非常推荐", "非常推荐", "比较推荐", "比较推荐", "一般推荐"),
                talentResults(await(start(JAVA_POSITION_ID))).stream()
                        .map(TalentMatchTaskResult::getRecommendLevel).collect(Collectors.toList()));
    }

    @Test
    void completedMatchIsReused() {
        // 按名称发起的同一岗位需求的已完成任务同样被复用
        await(service.executeMainTask(Collections.singletonList(custom("Java开发工程师"))).get(0).getMainTaskId());
        String reusingTaskId = start(JAVA_POSITION_ID);
        MatchTaskResponse result = await(reusingTaskId);
        // is_reuse is read from the stored main task record, and the reusing task still answers
        // its own report.
        assertTrue(BusinessDataServiceHelper.loadSingle(reusingTaskId, "tsm_talent_match_task").getBoolean("is_reuse"));
        assertEquals(5, talentResults(result).size());
        assertEquals(5, service.getReport(reusingTaskId).getConclusionAndTalentAnalyse()
                .getTalentFilterMatchStatistics().getComprehensiveMatchCount());
    }

    @Test
    void noReuseOnceProfilesAreExtractedAfterCompletedMatch() throws InterruptedException {
        await(start(JAVA_POSITION_ID));
        // After extraction, the next task runs a fresh match instead of reusing: its profile
        // result has five rows, and a talent outside the earlier five appears.
        service.extractPrePositionProfile();
        // 之后的任务晚于提取日志创建（不在同一毫秒）
        Thread.sleep(10);
        String taskId = start(JAVA_POSITION_ID);
        MatchTaskResponse result = await(taskId);
        assertFalse(BusinessDataServiceHelper.loadSingle(taskId, "tsm_talent_match_task").getBoolean("is_reuse"));
        assertEquals(5, result.getChildTaskMap().get("occupation_profile_extract").getTaskResultList().size());
        List<String> talents = talentNames(result);
        assertTrue(talents.contains("杨磊"));
        // 报告与之后复用的任务都取提取之后的匹配结果
        assertEquals(Arrays.asList("100.0", "100.0", "100.0", "100.0", "75.0"),
                service.getReport(taskId).getConclusionAndTalentAnalyse().getTalentAnalyse().getTalentList().stream()
                        .map(ConclusionAndTalentAnalyse.TalentMatchDetail::getComprehensiveScore).collect(Collectors.toList()));
        // A task started after this one reuses it and returns the same talents in the same order.
        assertEquals(talents, talentNames(await(start(JAVA_POSITION_ID))));
    }

    @Test
    void fewerThanFiveProfileSkillsEndsMatchWithoutResults() {
        // Fewer than five profile skills end the match with an empty talent list, yet both the
        // main task and talent_match report completed rather than failed.
        MatchTaskResponse result = await(start(FEW_SKILLS_POSITION_ID));
        assertEquals(TaskStatus.COMPLETED.getValue(), result.getTaskStatus());
        assertEquals(TaskStatus.COMPLETED.getValue(), result.getChildTaskMap().get("talent_match").getTaskStatus());
        assertTrue(talentResults(result).isEmpty());
    }

    @Test
    void failingPromptCallsGiveFallbackTexts() {
        // Only the number of each ai_prompt record changes, which is enough for every prompt call
        // to fail. The task must still complete, and each generated text falls back to a fixed
        // failure message.
        DynamicObject[] prompts = BusinessDataServiceHelper.load("ai_prompt", "number", null);
        for (DynamicObject prompt : prompts) {
            prompt.set("number", "removed_" + prompt.getString("number"));
        }
        SaveServiceHelper.save(prompts);

        String taskId = start(JAVA_POSITION_ID);
        assertEquals(TaskStatus.COMPLETED.getValue(), await(taskId).getTaskStatus());
        Report report = service.getReport(taskId);
        assertEquals("岗位解析失败", report.getPositionInsight().getPositionRequirementInsight().getRequirementInsight());
        ConclusionAndTalentAnalyse conclusion = report.getConclusionAndTalentAnalyse();
        assertEquals("生成结论失败", conclusion.getTalentFilterMatchStatistics().getConclusion());
        conclusion.getTalentAnalyse().getTalentList()
                .forEach(talent -> assertEquals("生成推荐理由失败", talent.getRecommendReason()));
    }

    /**
     * Request naming a predefined position by ID; the position name stays unset.
     */
    private static MatchRequest predefined(String positionId) {
        MatchRequest request = new MatchRequest();
        request.setPreDefinedPositionId(positionId);
        return request;
    }

    /**
     * Request giving only a position name, which the service looks up among positions; an unknown
     * name starts no task.
     */
    private static MatchRequest custom(String positionName) {
        MatchRequest request = new MatchRequest();
        request.setPositionName(positionName);
        return request;
    }

    /**
     * Starts one predefined match and returns its main task ID without waiting.
     */
    private String start(String positionId) {
        return service.executeMainTask(Collections.singletonList(predefined(positionId))).get(0).getMainTaskId();
    }

    /** 轮询主任务状态直到完成或失败，最多 10 秒 */
    private MatchTaskResponse await(String mainTaskId) {
        GetResultRequest request = new GetResultRequest();
        request.setTaskId(mainTaskId);
        long deadline = System.currentTimeMillis() + 10_000;
        // Polling stops at either final state.
        Set<String> ended = new HashSet<>(Arrays.asList(TaskStatus.COMPLETED.getValue(), TaskStatus.FAILED.getValue()));
        MatchTaskResponse result = service.getMatchTaskResult(request);
        // The first read happens before the loop, so an already finished task costs no sleep;
        // after that it polls every 10 ms.
        while (!ended.contains(result.getTaskStatus()) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, then keeps
                // polling until the deadline.
                Thread.currentThread().interrupt();
            }
            result = service.getMatchTaskResult(request);
        }
        // Fails on FAILED and on a task still running at the deadline, so callers may assume
        // completed results.
        assertEquals(TaskStatus.COMPLETED.getValue(), result.getTaskStatus());
        return result;
    }

    private static List<TalentMatchTaskResult> talentResults(MatchTaskResponse result) {
        // Talent-match entries are stored as TaskResult, and the cast throws ClassCastException if
        // another type is there.
        return result.getChildTaskMap().get("talent_match").getTaskResultList().stream()
                .map(TalentMatchTaskResult.class::cast)
                .collect(Collectors.toList());
    }

    private static List<String> talentNames(MatchTaskResponse result) {
        return talentResults(result).stream().map(TalentMatchTaskResult::getTalentName).collect(Collectors.toList());
    }

    private static List<String> skillNames(PositionProfileDetail detail) {
        return detail.getSkillList().stream().map(PositionProfileDetail.Skill::getSkillName).collect(Collectors.toList());
    }
}
