/*
 * Runs talent-to-position matching jobs and serves their results and reports. executeMainTask
 * saves a main task row for each request and hands the rest to a shared thread pool. That work
 * creates the child task rows, runs doMatch to score every talent against the position's skill and
 * knowledge profile, and, for predefined positions, builds a report whose text comes from AI
 * prompt calls. The read methods (getMatchTaskResult, batchGetTalentMatchTaskResult, getTaskList,
 * getSkillMatchDetail, getReport) rebuild DTOs from the stored rows. A task flagged is_reuse
 * stores no results of its own. Readers find its source task again with the same completed,
 * non-reused and afterLastExtract filter that doMatch applies.
 */
package kd.tdc.tsm.webapi.talentpositionmatch;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tdc.tsm.business.domain.pjmatch.TalentJobMatchService;
import kd.tdc.tsm.business.infra.aiplatform.AIPromptService;
import kd.tdc.tsm.business.infra.util.CommonUtils;
import kd.tdc.tsm.business.infra.util.HRStringUtils;
import kd.tdc.tsm.business.infra.util.UniqueIdUtil;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchResultResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.BatchMatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.ChildTask;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.ConclusionAndTalentAnalyse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.GetResultRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.LLMResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchRequest;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.MatchTaskResponse;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.OccupationProfileExtractResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Position;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.PositionInsight;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.PositionProfileDetail;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Report;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.Skill;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillMatchDetail;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillMatchResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.SkillType;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TalentMatchTaskResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TaskResult;
import kd.tdc.tsm.webapi.talentpositionmatch.dto.TaskStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * 人岗匹配业务处理
 */
public class TalentPositionMatchService {
    private static final Log LOG = LogFactory.getLog(TalentPositionMatchService.class);
    /**
     * Format string for the conclusion sentence in getConclusion. Its three %s slots take, in
     * order, the position name, the trait list joined with the Chinese enumeration comma, and the
     * number of recommended talents. A second String.format argument order would shift the text,
     * so callers must keep that order.
     */
    private String conclusionTextTemplate = "围绕%s“%s”的特质，经多维度匹配分析，为您推荐%s人。";

    /**
     * A single static pool shared by every instance of this service. executeMainTask submits one
     * background job per accepted request to it. Because the pool is static, jobs from different
     * instances and requests compete for the same threads.
     */
    private static final ExecutorService executorService = ThreadPools.newExecutorService("talent_position_match_pool",
            128);

    /**
     * Starts profile extraction for stored position requirements. For each loaded row it passes
     * the row's name, responsibility text and id to profileExtract, one row at a time, on the
     * caller's thread.
     */
    public void extractPrePositionProfile() {
        // The filter argument is null, so every tsm_custom_occ_req row is loaded, not only rows
        // whose is_predefined flag is set. The is_predefined field is read but never checked here.
        DynamicObject[] prePositions = BusinessDataServiceHelper.load("tsm_custom_occ_req",
                "name, position_responsibility, is_predefined" ,
                null);
        for (DynamicObject prePosition : prePositions) {
            String name = prePosition.getString("name");
            String positionResponsibility = prePosition.getString("position_responsibility");
            String id = prePosition.getString("id");
            // Empty strings go in as the main and child task ids because this run is not tied to
            // any matching task. Only the requirement id, name and responsibility text identify
            // the position to the workflow.
            profileExtract("",
                    "",
                    id,
                    name,
                    positionResponsibility);
        }
    }

    /**
     * Lists the current user's predefined-position tasks for display. Each row gets its status,
     * formatted start time, position name, description, required headcount and the number of
     * stored match results. For a reused task, that count is read from the task whose results it
     * reuses.
     */
    public List<BatchMatchTaskResponse> getTaskList() {
        LOG.info("获取任务列表");
        // 仅查询当前用户创建的预制岗位任务
        long currUserId = RequestContext.get().getCurrUserId();
        // Both conditions must hold: the task was for a predefined position and the current user
        // created it. Custom-position tasks never appear in this list.
        QFilter preFilter = new QFilter("is_pre_position", "=", true)
                .and("creator", "=", currUserId);
        // At most 100 tasks come back, newest start_time first. Older tasks beyond that limit are
        // not listed.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("tsm_talent_match_task",
                "is_reuse, occ_req, is_pre_position, task_status, start_time",
                new QFilter[]{preFilter},
                "start_time desc",
                100);
        List<BatchMatchTaskResponse> result = new ArrayList<>(tasks.length);
        for (DynamicObject task : tasks) {
            BatchMatchTaskResponse taskResponse = new BatchMatchTaskResponse();
            String taskId = task.getString("id");
            taskResponse.setMainTaskId(taskId);
            taskResponse.setTaskStatus(task.getString("task_status"));
            Date startTime = task.getDate("start_time");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A null start_time is shown as an empty string rather than failing in format. Other
            // times use a 24-hour, second-precision pattern, for example 2-digit hour 14 rather
            // than 2.
            taskResponse.setStartTime(startTime == null ? "" : simpleDateFormat.format(startTime));
            DynamicObject occReq = task.getDynamicObject("occ_req");
            taskResponse.setPositionName(occReq.getString("name"));
            taskResponse.setPositionDescription(occReq.getString("position_responsibility"));
            taskResponse.setRequireNumber(occReq.getInt("require_number"));
            boolean isReuse = task.getBoolean("is_reuse");
            DynamicObject[] matchResults;
            // A task that did not reuse anything owns its result rows, so the rows are counted by
            // its own id. A reused task has none and must borrow the count from its source task.
            if (!isReuse) {
                QFilter taskResultFilter = new QFilter("main_task.id", "=", Long.parseLong(taskId));
                matchResults = BusinessDataServiceHelper.load("tsm_talent_match_result",
                        "main_task, score",
                        new QFilter[]{taskResultFilter});
            } else {
                long requirementId = task.getDynamicObject("occ_req").getLong("id");
                // These are the same three conditions doMatch uses to pick a task to reuse: same
                // requirement, completed, and not itself a reuse. Keeping them identical is what
                // lets this count match the results the task actually reused.
                QFilter mainTaskFilter = new QFilter("occ_req.id", "=", requirementId)
                        .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                        .and("is_reuse", "!=", true);
                // afterLastExtract narrows the search to tasks created after the latest profile
                // extraction log dated at or before this task's createtime. That is the same
                // window doMatch saw when this task ran.
                DynamicObject reuseMainTask = BusinessDataServiceHelper.loadSingle("tsm_talent_match_task",
                        "id",
                        new QFilter[]{afterLastExtract(mainTaskFilter, task)});
                long reuseMainTaskId = reuseMainTask.getLong("id");
                QFilter taskResultFilter = new QFilter("main_task.id", "=", reuseMainTaskId);
                matchResults = BusinessDataServiceHelper.load("tsm_talent_match_result",
                        "main_task, score",
                        new QFilter[]{taskResultFilter});
            }
            // Only the number of result rows is used. doMatch saves rows only for talents with a
            // comprehensive score of 60 or more, so this counts qualified talents, not all talents
            // scored.
            taskResponse.setMatchNumber(matchResults.length);
            result.add(taskResponse);
        }

        return result;
    }

    /**
     * Builds the profile view of one position requirement. It shows the requirement's name and
     * trimmed responsibilities, the linked standard occupation's label and description, and one
     * entry per profile row for its standard skill. A blank id is rejected before any lookup. An
     * id that does not parse as a long throws from Long.parseLong.
     */
    public PositionProfileDetail getPositionProfileDetail(String positionId) {
        LOG.info("获取岗位画像详情: {}", positionId);
        if (StringUtils.isBlank(positionId)) {
            throw new KDBizException("参数不能为空");
        }
        PositionProfileDetail result = new PositionProfileDetail();
        // 查询岗位画像
        QFilter profileFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(positionId));
        DynamicObject[] positionProfiles = BusinessDataServiceHelper.load("tsm_custom_occ_profile",
                "occ_requirement, occupation, skill",
                new QFilter[]{profileFilter});
        LOG.info("查询到的岗位画像数量：{}", positionProfiles.length);
        // The header fields come only from the first profile row. All rows share the same
        // requirement through the filter, but the occupation is assumed to be the same on each.
        // When no rows exist, name and description stay unset and the skill list is empty.
        if (positionProfiles.length > 0) {
            // 获取岗位需求
            DynamicObject positionRequirement = positionProfiles[0].getDynamicObject("occ_requirement");
            // 获取标准岗位ID
            String standardPositionId = positionProfiles[0].getDynamicObject("occupation").getString("id");
            // The arguments here are id first, then entity name. This is the reverse of the load
            // calls that take the entity name first.
            DynamicObject standardPosition = BusinessDataServiceHelper.loadSingle(standardPositionId, "tsm_occupation");
            // 设置岗位名称
            result.setPositionName(positionRequirement.getString("name"));
            // 岗位职责
            String positionResponsibility = positionRequirement.getString("position_responsibility");
            if (StringUtils.isNotBlank(positionResponsibility)) {
                String res = CommonUtils.splitNumberedItems(positionResponsibility);
                // The split text keeps everything except its final character when it is longer
                // than one character. A one-character result is kept as is.
                result.setPositionDescription(res.length() > 1 ? res.substring(0, res.length() - 1) : res);
            }
            // 设置标准岗位名称
            result.setStandardPositionName(standardPosition.getString("preferred_label_zh"));
            // 设置标准岗位描述
            result.setStandardPositionDescription(standardPosition.getString("description_zh_tag"));
        }

        // 设置技能列表
        List<PositionProfileDetail.Skill> skillList = new ArrayList<>();
        // Skill ids are collected into a set so the tsm_skill lookup is one query with an "in"
        // filter, instead of one query per profile row.
        Set<String> skillIdSet = Arrays.stream(positionProfiles)
                .map(positionProfile -> positionProfile.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());
        LOG.info("查询到的岗位画像技能：{}", JSON.toJSONString(skillIdSet));
        // 查询技能信息
        DynamicObject[] standardSkills = BusinessDataServiceHelper.load("tsm_skill",
                "preferred_label_zh, description_zh, description_zh_tag, type",
                new QFilter[]{new QFilter("id", "in", skillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()))});
        // Iterating profile rows rather than loaded skills keeps the output in profile order. Two
        // profile rows pointing to the same skill produce two entries. A profile whose skill is
        // missing from tsm_skill is silently skipped.
        for (DynamicObject positionProfile : positionProfiles) {
            String standardSkillId = positionProfile.getDynamicObject("skill").getString("id");
            Arrays.stream(standardSkills)
                    .filter(skill -> skill.getString("id").equals(standardSkillId))
                    .findFirst()
                    .ifPresent(standardSkill -> {
                        PositionProfileDetail.Skill skill = new PositionProfileDetail.Skill();
                        skill.setSkillName(standardSkill.getString("preferred_label_zh"));
                        skill.setSkillType(standardSkill.getString("type"));
                        skill.setSkillDescription(standardSkill.getString("description_zh_tag"));
                        skillList.add(skill);
                    });
        }
        result.setSkillList(skillList);
        LOG.info("获取岗位画像详情成功: {}", JSON.toJSONString(skillList));
        return result;
    }

    /**
     * Explains one talent's match for one position. Every skill in the position's profile is
     * sorted into one of four lists: matched or unmatched, and skill or knowledge. Matched entries
     * also carry the origin and reason recorded for that talent and skill. A blank id or a missing
     * result row raises a business exception.
     */
    public SkillMatchDetail getSkillMatchDetail(String matchResultId) {
        LOG.info("获取技能匹配结果详情: {}", matchResultId);
        if (StringUtils.isBlank(matchResultId)) {
            throw new KDBizException("参数不能为空");
        }
        DynamicObject matchResult = BusinessDataServiceHelper.loadSingle(matchResultId, "tsm_talent_match_result");
        if (matchResult == null) {
            LOG.warn("匹配结果不存在: {}", matchResultId);
            throw new KDBizException("匹配结果不存在");
        }
        SkillMatchDetail result = new SkillMatchDetail();

        // 岗位名称
        DynamicObject occReq = matchResult.getDynamicObject("occ_req");
        result.setPositionName(occReq.getString("name"));

        // 人员信息
        DynamicObject talent = matchResult.getDynamicObject("talent");
        // 人员姓名
        result.setTalentName(talent.getString("name"));
        // 工号
        result.setNumber(talent.getString("number"));
        // 头像
        String avatar = talent.getString("avatar");
        // The avatar path is turned into a full image URL, and the current global session id is
        // appended as access_token so the image request is authorised. The logged URL leaves out
        // the token.
        if (HRStringUtils.isNotBlank(avatar)) {
            String imageFullUrl = CommonUtils.getImageFullUrl(avatar) + "?access_token=" + RequestContext.get().getGlobalSessionId();
            LOG.info("imageFullUrl:{}", CommonUtils.getImageFullUrl(avatar));
            result.setProfilePictureUrl(imageFullUrl);
        }

        // 匹配的技能列表
        List<SkillMatchResult> matchedSkillList = new ArrayList<>();
        // 不匹配的技能列表
        List<SkillMatchResult> unmatchedSkillList = new ArrayList<>();
        // 匹配的知识列表
        List<SkillMatchResult> matchedKnowledgeList = new ArrayList<>();
        // 不匹配的知识列表
        List<SkillMatchResult> unmatchedKnowledgeList = new ArrayList<>();

        // The four lists are attached to the result while still empty. They are the same list
        // objects filled further down, so the items added later are visible through the result.
        result.setMatchedSkillList(matchedSkillList);
        result.setUnmatchedSkillList(unmatchedSkillList);
        result.setMatchedKnowledgeList(matchedKnowledgeList);
        result.setUnmatchedKnowledgeList(unmatchedKnowledgeList);

        // 人员id
        String talentId = talent.getString("id");
        // 人员技能Set
        DynamicObjectCollection matchedSkillEntryEntity = matchResult.getDynamicObjectCollection("match_skill_entryentity");
        // These are the skills recorded on the result row as hit by the talent. A profile skill
        // counts as matched only if its id is in this set. Skill ids are compared as strings
        // throughout.
        Set<String> matchedSkillIdSet = matchedSkillEntryEntity.stream()
                .map(matchedSkillEntry -> matchedSkillEntry.getDynamicObject("talent_match_skill").getString("id"))
                .collect(Collectors.toSet());
        // 岗位画像（岗位技能）
        QFilter positionSkillFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(occReq.getString("id")));
        // The profile is read live from tsm_custom_occ_profile, not from the entries copied onto
        // the result row. If the profile changed after matching, skills added later show as
        // unmatched.
        DynamicObject[] positionProfiles = BusinessDataServiceHelper.load("tsm_custom_occ_profile",
                "occ_requirement, skill, main_task",
                new QFilter[]{positionSkillFilter});
        Set<String> positionSkillIdSet = Arrays.stream(positionProfiles)
                .map(positionSkillDetail -> positionSkillDetail.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());
        // 查询岗位画像对应的技能类型、技能名称、技能描述
        QFilter skillFilter = new QFilter("id", "in", positionSkillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()));
        DynamicObject[] skills = BusinessDataServiceHelper.load(
                "tsm_skill",
                "type, preferred_label_zh, preferred_label_zh_tag, description_zh, description_zh_tag",
                new QFilter[]{skillFilter});
        // 查询命中的人员技能来源以及命中理由
        QFilter matchedTalentSkillFilter = new QFilter("talent.id", "=", Long.parseLong(talentId))
                .and("skill.id", "in", matchedSkillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()));
        // Origin rows are limited to this talent and to the matched skill ids. If the matched set
        // is empty, the "in" filter receives an empty set.
        DynamicObject[] matchedSkillDetails = BusinessDataServiceHelper.load(
                "tsm_match_skill_origin",
                "talent, skill, mark_origin, mark_reason",
                new QFilter[]{matchedTalentSkillFilter});
        // Each profile row yields one SkillMatchResult when its skill exists in tsm_skill. Rows
        // whose skill was not loaded are dropped.
        Arrays.stream(positionProfiles)
                .forEach(positionProfile -> {
                    String skillId = positionProfile.getDynamicObject("skill").getString("id");
                    Arrays.stream(skills)
                            .filter(skill -> skill.getString("id").equals(skillId))
                            .findFirst()
                            .ifPresent(skill -> {
                                String positionSkillId = skill.getString("id");
                                String skillType = skill.getString("type");
                                SkillMatchResult skillMatchResult = new SkillMatchResult();
                                skillMatchResult.setSkillType(skillType);
                                skillMatchResult.setSkillName(skill.getString("preferred_label_zh"));
                                skillMatchResult.setSkillDescription(skill.getString("description_zh_tag"));
                                // When several origin rows exist for the same talent and skill,
                                // only the first returned supplies mark_origin and mark_reason.
                                if (matchedSkillIdSet.contains(positionSkillId)) {
                                    skillMatchResult.setMatch(true);
                                    Arrays.stream(matchedSkillDetails)
                                            .filter(matchedSkillDetail -> matchedSkillDetail.getDynamicObject("skill").getString("id").equals(positionSkillId))
                                            .findFirst()
                                            .ifPresent(matchedSkillDetail -> {
                                                skillMatchResult.setMarkOrigin(matchedSkillDetail.getString("mark_origin"));
                                                skillMatchResult.setMarkReason(matchedSkillDetail.getString("mark_reason"));
                                            });
                                    // Only the SKILL type goes to the skill lists. Every other
                                    // type, including null, is treated as knowledge. This is the
                                    // same split getOccupationSkillSet uses when matching.
                                    if (SkillType.SKILL.getValue().equals(skillType)) {
                                        matchedSkillList.add(skillMatchResult);
                                    } else {
                                        matchedKnowledgeList.add(skillMatchResult);
                                    }
                                } else {
                                    skillMatchResult.setMatch(false);
                                    if (SkillType.SKILL.getValue().equals(skillType)) {
                                        unmatchedSkillList.add(skillMatchResult);
                                    } else {
                                        unmatchedKnowledgeList.add(skillMatchResult);
                                    }
                                }
                            });
                });

        LOG.info("获取技能匹配结果详情成功: {}", matchResultId);
        return result;
    }

    /**
     * Returns position requirements for selection. With popular set, only rows flagged popular are
     * returned. Otherwise every row is returned. Each becomes a Position with its organisation
     * name and slash-separated tags split into a list.
     */
    public List<Position> getPositions(boolean popular) {
        LOG.info("开始获取岗位数据");
        QFilter filter = null;
        if (popular) {
            filter = new QFilter("popular", "=", true);
        }
        // A null filter array means no condition, so with popular false all requirement rows are
        // loaded.
        DynamicObject[] positions = BusinessDataServiceHelper.load("tsm_custom_occ_req",
                "name, department, number, type, position_responsibility, tag, popular",
                filter == null ? null : new QFilter[]{filter});

        List<Position> result = new ArrayList<>(positions.length);
        for (DynamicObject predefinedPosition : positions) {
            Position position = new Position();
            position.setId(predefinedPosition.getString("id"));
            // 名称
            position.setName(predefinedPosition.getString("name"));
            // 编号
            position.setNumber(predefinedPosition.getString("number"));
            // 所属组织
            DynamicObject department = predefinedPosition.getDynamicObject("department");
            // A requirement without a department gets a null organisation name instead of failing.
            position.setOrgName(department == null ? null : department.getString("name"));
            // 岗位职责
            position.setResponsibility(predefinedPosition.getString("position_responsibility"));
            // 标签列表
            String tag = predefinedPosition.getString("tag");
            // The tag text is split on "/", so "Java/Backend" becomes ["Java", "Backend"]. A text
            // without a slash becomes a one-item list.
            position.setTags(Arrays.stream(tag.split("/")).collect(Collectors.toList()));
            // 是否热门推荐
            position.setPopular(predefinedPosition.getBoolean("popular"));
            result.add(position);
        }
        LOG.info("获取预制岗位数据成功");
        return result;
    }

    /**
     * Returns the stored report of a main task without calling any model. Only the JSON kept in
     * the two _tag fields is read and parsed into Report parts. A null id, an unknown task or a
     * task without a report raises a business exception.
     */
    public Report getReport(String mainTaskId) {
        LOG.info("开始获取人岗匹配任务{}的报告", mainTaskId);
        if (mainTaskId == null) {
            throw new KDBizException("参数不能为空");
        }
        // 校验任务id是否存在
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task");
        if (mainTask == null) {
            LOG.warn("获取主任务{}的报告失败：主任务不存在", mainTaskId);
            throw new KDBizException("主任务不存在");
        }
        // 根据人岗匹配主任务id从“人岗匹配报告”实体中获取主任务对应的人岗匹配报告信息，
        // 并将人岗匹配报告返回
        QFilter taskFilter = new QFilter("main_task.id", "=", Long.parseLong(mainTaskId));
        // The report is found through its main_task reference. createReport writes one such row
        // per predefined-position task.
        DynamicObject report = BusinessDataServiceHelper.loadSingle("tsm_match_report",
                "main_task, position_insight, position_insight_tag, report_conclusion, report_conclusion_tag, talent_analyse, talent_analyse_tag",
                new QFilter[]{taskFilter});
        if (report == null) {
            LOG.warn("获取主任务{}的报告失败：报告不存在", mainTaskId);
            throw new KDBizException("未找到该任务对应的报告");
        }
        Report result = new Report();
        String positionInsight = report.getString("position_insight_tag");
        String reportConclusion = report.getString("report_conclusion_tag");
        // fastjson rebuilds the nested DTOs from the JSON that createReport stored with
        // JSON.toJSONString. Field names in PositionInsight and ConclusionAndTalentAnalyse must
        // stay compatible with what was saved.
        result.setPositionInsight(JSON.parseObject(positionInsight, PositionInsight.class));
        result.setConclusionAndTalentAnalyse(JSON.parseObject(reportConclusion, ConclusionAndTalentAnalyse.class));

        LOG.info("获取人岗匹配任务{}的报告成功", mainTaskId);
        return result;
    }

    /**
     * Builds the position-insight part of a report. It carries the original name and trimmed
     * responsibilities, the profile's skills with label, type and description, and a requirement
     * analysis text from the position_analyze_prompt model call. Only createReport calls it, after
     * doMatch has finished.
     */
    private PositionInsight getPositionInsight(String mainTaskId) {
        LOG.info("开始获取人岗匹配任务{}报告的岗位核心洞察", mainTaskId);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task");
        PositionInsight result = new PositionInsight();
        PositionInsight.PositionOriginalRequirement positionOriginalRequirement = new PositionInsight.PositionOriginalRequirement();
        DynamicObject positionRequirement = mainTask.getDynamicObject("occ_req");
        String positionReqId = positionRequirement.getString("id");
        String positionName = positionRequirement.getString("name");
        String positionResponsibility = positionRequirement.getString("position_responsibility");
        // The trimmed text is shown to the user, while the model receives the untrimmed
        // responsibility text.
        if (StringUtils.isNotBlank(positionResponsibility)) {
            String res = CommonUtils.splitNumberedItems(positionResponsibility);
            positionOriginalRequirement.setPositionDescription(res.length() > 1 ? res.substring(0, res.length() - 1) : res);
        }
        positionOriginalRequirement.setPositionName(positionName);
        result.setPositionOriginalRequirement(positionOriginalRequirement);

        PositionInsight.PositionRequirementInsight positionRequirementInsight = new PositionInsight.PositionRequirementInsight();
        QFilter positionFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(positionReqId));
        DynamicObject[] profiles = BusinessDataServiceHelper.load("tsm_custom_occ_profile",
                "skill",
                new QFilter[]{positionFilter});

        // 获取标准技能id列表
        Set<String> skillIdSet = Arrays.stream(profiles)
                .map(profile -> profile.getDynamicObject("skill").getString("id"))
                .collect(Collectors.toSet());
        DynamicObject[] skills = BusinessDataServiceHelper.load("tsm_skill",
                "preferred_label_zh, description_zh, description_zh_tag, type",
                new QFilter[]{new QFilter("id", "in", skillIdSet.stream().map(Long::parseLong).collect(Collectors.toSet()))});

        // Each profile row becomes one Skill carrying at least its id. If the id is not found in
        // tsm_skill, name, type and description stay null but the entry is kept. Both the model
        // input and the report therefore list every profile row.
        List<Skill> skillList = Arrays.stream(profiles)
                .map(profile -> {
                    Skill skill = new Skill();
                    String standardSkillId = profile.getDynamicObject("skill").getString("id");
                    skill.setId(standardSkillId);
                    Arrays.stream(skills)
                            .filter(skillDyn -> skillDyn.getString("id").equals(standardSkillId))
                            .findFirst()
                            .ifPresent(skillDyn -> {
                                skill.setName(skillDyn.getString("preferred_label_zh"));
                                skill.setType(skillDyn.getString("type"));
                                skill.setDescription(skillDyn.getString("description_zh_tag"));
                            });
                    return skill;
                })
                .collect(Collectors.toList());

        // Any failure in the model call, including a missing status key, is caught. It is recorded
        // as a fixed failure text so the report can still be saved with the skill list.
        try {
            LOG.info("调用大模型生成岗位解析");
            long promptId = AIPromptService.getPromptId("position_analyze_prompt");
            Map<String, String> param = new HashMap<>();
            param.put("job_title", positionName);
            param.put("job_duty", positionResponsibility);
            param.put("skills", JSON.toJSONString(skillList));
            LOG.info("大模型生成岗位解析参数：{}", JSON.toJSONString(param));
            Map<String, Object> llmResult = AIPromptService.syncCall(promptId, "", param);
            LOG.info("大模型生成岗位解析结果：{}", JSON.toJSONString(llmResult));
            // When status is false, no exception occurs and the requirement insight stays null.
            // Only a thrown exception sets the failure text.
            boolean status = (boolean) llmResult.get("status");
            if (status) {
                // The response map is serialised and parsed again to read data.llmValue through
                // the typed LLMResponse DTO.
                LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
                positionRequirementInsight.setRequirementInsight(llmResponse.getData().getLlmValue());
            }
        } catch (Exception e) {
            LOG.warn("调用大模型生成岗位解析失败", e);
            positionRequirementInsight.setRequirementInsight("岗位解析失败");
        }
        positionRequirementInsight.setSkillList(skillList);
        result.setPositionRequirementInsight(positionRequirementInsight);
        LOG.info("获取人岗匹配任务{}报告的岗位核心洞察成功", mainTaskId);
        return result;
    }

    /**
     * Builds the conclusion and talent-analysis part of a report. It counts talents passing the
     * skill and knowledge thresholds, picks the recommended talents, asks a model for position
     * traits to fill the conclusion sentence, and asks a model for one recommendation reason per
     * recommended talent. Results come from a reused task when one qualifies, otherwise from this
     * task.
     */
    public ConclusionAndTalentAnalyse getConclusion(String mainTaskId, String requirementId) {
        LOG.info("开始获取人岗匹配任务{}报告的核心结论与候选人深度匹配分析", mainTaskId);
        QFilter taskFilter = new QFilter("main_task.id", "=", Long.parseLong(mainTaskId));

        DynamicObject[] matchResults;
        ConclusionAndTalentAnalyse result = new ConclusionAndTalentAnalyse();
        ConclusionAndTalentAnalyse.TalentFilterMatchStatistics talentFilterMatchStatistics = new ConclusionAndTalentAnalyse.TalentFilterMatchStatistics();
        result.setTalentFilterMatchStatistics(talentFilterMatchStatistics);

        // 查询是否存在该岗位已完成且非重用的人岗匹配任务（与 doMatch 复用的条件相同）
        QFilter mainTaskFilter = new QFilter("occ_req.id", "=", Long.parseLong(requirementId))
                .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                .and("is_reuse", "!=", true);
        // The current task is reloaded to read its createtime for afterLastExtract. A qualifying
        // reuse source takes priority over this task's own rows.
        DynamicObject reuseMainTask = BusinessDataServiceHelper.loadSingle("tsm_talent_match_task",
                "id",
                new QFilter[]{afterLastExtract(mainTaskFilter,
                        BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task"))});
        // When doMatch reused results, this task has no result rows of its own, so this branch is
        // the only one that finds any. Both branches sort by comprehensive_score descending, which
        // the top-five fallback below relies on.
        if (reuseMainTask != null) {
            // 重用该任务的匹配结果
            Long reuseMainTaskId = reuseMainTask.getLong("id");
            QFilter reuseTaskFilter = new QFilter("main_task.id", "=", reuseMainTaskId);
            matchResults = BusinessDataServiceHelper.load("tsm_talent_match_result",
                    "talent, score, skill_score, occ_req, knowledge_score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill, match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{reuseTaskFilter},
                    "comprehensive_score desc");
        } else {
            matchResults = BusinessDataServiceHelper.load("tsm_talent_match_result",
                    "talent, score, skill_score, occ_req, knowledge_score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill, match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                    new QFilter[]{taskFilter},
                    "comprehensive_score desc");
        }
        // 技能匹配结果：技能匹配得分>=60分的人
        Set<String> skillMatchedTalents = findSkillMatchedTalents(matchResults);
        // 知识匹配结果：知识匹配得分>=60分的人
        Set<String> knowledgeMatchedTalents = findKnowledgeMatchedTalents(matchResults);
        // 设置命中人数
        talentFilterMatchStatistics.setSkillMatchCount(skillMatchedTalents.size());
        // Each count is of distinct talent ids whose skill_score or knowledge_score is at least
        // 60, not of result rows.
        talentFilterMatchStatistics.setKnowledgeMatchCount(knowledgeMatchedTalents.size());

        ConclusionAndTalentAnalyse.TalentAnalyse talentAnalyse = new ConclusionAndTalentAnalyse.TalentAnalyse();
        // 综合匹配结果：综合得分85分以上（包括85分）的人，
        // 如果不足5人，取综合得分最高的5个人
        List<DynamicObject> matchedTalentResultList = Arrays.stream(matchResults).filter(matchResult -> {
            // A null comprehensive_score would throw here. doMatch always sets it on every row it
            // saves.
            BigDecimal comprehensiveScore = matchResult.getBigDecimal("comprehensive_score");
            return comprehensiveScore.compareTo(new BigDecimal("85")) >= 0;
        }).collect(Collectors.toList());
        // When fewer than five talents reach 85, the first five rows are taken instead. Because
        // the rows are sorted by score, those five still include every talent at 85 or above. With
        // 3 of 8 at 85 or above, 5 are chosen. With only 2 rows in total, 2 are chosen.
        if (matchedTalentResultList.size() < 5) {
            matchedTalentResultList = Arrays.stream(matchResults).limit(5).collect(Collectors.toList());
        }

        // The recommended count goes into the statistics here and also into the conclusion
        // sentence below. Both use the same list.
        talentFilterMatchStatistics.setComprehensiveMatchCount(matchedTalentResultList.size());
        DynamicObject currentMainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task");
        DynamicObject positionRequirement = currentMainTask.getDynamicObject("occ_req");
        String positionName = positionRequirement.getString("name");
        try {
            String positionResponsibility = positionRequirement.getString("position_responsibility");
            long promptId = AIPromptService.getPromptId("position_feature_prompt");
            Map<String, String> param = new HashMap<>();
            param.put("job_title", positionName);
            param.put("job_duty", positionResponsibility);
            // 获取岗位核心洞见
            DynamicObject report = BusinessDataServiceHelper.loadSingle("tsm_match_report",
                    "position_insight, position_insight_tag",
                    new QFilter[]{taskFilter});
            // The report row is looked up by this main task. createReport saves
            // position_insight_tag before calling this method, so the model also gets the earlier
            // insight text and skill list. If the report row is missing, the null access is caught
            // and the failure conclusion is used.
            String positionInsight = report.getString("position_insight_tag");
            if (StringUtils.isNotBlank(positionInsight)) {
                PositionInsight positionInsightObj = JSON.parseObject(positionInsight, PositionInsight.class);
                String requirementInsight = positionInsightObj.getPositionRequirementInsight().getRequirementInsight();
                List<Skill> skillList = positionInsightObj.getPositionRequirementInsight().getSkillList();
                param.put("job_interpret", requirementInsight);
                param.put("job_skill", JSON.toJSONString(skillList));
            }
            LOG.info("开始调用大模型生成岗位特质描述，参数：{}",JSON.toJSONString(param));
            Map<String, Object> llmResult = AIPromptService.syncCall(promptId, "", param);
            LOG.info("调用大模型生成岗位特质描述成功，结果：{}",JSON.toJSONString(llmResult));
            // A false status leaves the conclusion unset. Only exceptions produce the failure
            // text.
            boolean status = (boolean) llmResult.get("status");
            if (status) {
                LOG.info("大模型返回正常，开始设置结论");
                LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
                // The model value must itself be JSON holding a "trait" string array. For traits
                // ["a", "b"], traitStr is "a、b". A missing key makes String.join fail, and that
                // failure is caught below.
                Map resMap = JSON.parseObject(llmResponse.getData().getLlmValue(), Map.class);
                List<String> traitList = (List<String>) resMap.get("trait");
                LOG.info("traitList: {}", JSON.toJSONString(traitList));
                String traitStr = String.join("、", traitList);
                LOG.info("traitStr: {}", traitStr);
                // Example: for position "X", traits "a、b" and 5 recommended talents, the three
                // template slots are filled with X, a、b and 5.
                String conclusion = String.format(conclusionTextTemplate, positionName, traitStr, matchedTalentResultList.size());
                LOG.info("结论是: {}", conclusion);
                talentFilterMatchStatistics.setConclusion(conclusion);
            }
        } catch (Exception e) {
            LOG.warn("调用大模型生成生成结论失败", e);
            talentFilterMatchStatistics.setConclusion("生成结论失败");
        }

        // 设置人才解析结果
        Set<Long> comprehensiveMatchedTalentSet = matchedTalentResultList.stream()
                .map(matchResult -> matchResult.getDynamicObject("talent").getLong("id"))
                .collect(Collectors.toSet());
        // Work experience is loaded once for all recommended talents instead of once per talent.
        // Only rows marked main_work are used to fill department and job title.
        List<ConclusionAndTalentAnalyse.TalentMatchDetail> talentList = new ArrayList<>(matchedTalentResultList.size());
        // The "in" set holds the recommended talents' ids. When no result rows exist, the set is
        // empty.
        QFilter talentFilter = new QFilter("talent.id", "in", comprehensiveMatchedTalentSet)
                .and("main_work", "=", true);
        DynamicObject[] workExps = BusinessDataServiceHelper.load("tsm_work_exp",
                "talent, department, position",
                new QFilter[]{talentFilter});
        // Output order follows matchedTalentResultList, so talents are listed by comprehensive
        // score, highest first.
        for (DynamicObject matchResult : matchedTalentResultList) {
            DynamicObject talentDyn = matchResult.getDynamicObject("talent");
            ConclusionAndTalentAnalyse.TalentMatchDetail talentMatchDetail = new ConclusionAndTalentAnalyse.TalentMatchDetail();
            String talentId = talentDyn.getString("id");
            String talentName = talentDyn.getString("name");
            BigDecimal skillScore = matchResult.getBigDecimal("score");
            // The levels are inclusive: 85 or above gives the highest level, 70 up to below 85 the
            // middle level, and anything lower the last. For example, 85.0 gives the first, 84.9
            // the second and 69.9 the third.
            BigDecimal comprehensiveScore = matchResult.getBigDecimal("comprehensive_score");
            // 综合得分
            talentMatchDetail.setComprehensiveScore(comprehensiveScore.toString());
            // 推荐程度
            if (comprehensiveScore.compareTo(new BigDecimal("85")) >= 0) {
                talentMatchDetail.setRecommendLevel("非常推荐");
            } else if (comprehensiveScore.compareTo(new BigDecimal("70")) >= 0) {
                talentMatchDetail.setRecommendLevel("比较推荐");
            } else {
                talentMatchDetail.setRecommendLevel("一般推荐");
            }
            talentMatchDetail.setId(talentId);
            talentMatchDetail.setName(talentName);
            // The raw score is shown rounded half-up to one decimal, for example 62.45 becomes
            // 62.5.
            talentMatchDetail.setScore(skillScore.setScale(1, RoundingMode.HALF_UP).toString());
            // Failures building a reason are caught per talent, so one failed model call marks
            // only that talent's reason as failed. The rest of the list is still produced.
            try {
                DynamicObjectCollection occSkillEntryEntity =
                        matchResult.getDynamicObjectCollection("occ_skill_entryentity");
                // Each entry becomes a one-key map from skill label to description. This keeps
                // duplicates and order as stored, which a single map keyed by label would
                // collapse.
                List<Map<String, String>> occSkillList = occSkillEntryEntity.stream().map(
                                occSkillEntry -> {
                                    DynamicObject occSkill = occSkillEntry.getDynamicObject("occ_skill");
                                    Map<String, String> skillMap = new HashMap<>();
                                    skillMap.put(occSkill.getString("preferred_label_zh"), occSkill.getString("description_zh"));
                                    return skillMap;
                                }).collect(Collectors.toList());
                DynamicObjectCollection matchSkillEntryEntity =
                        matchResult.getDynamicObjectCollection("match_skill_entryentity");
                List<Map<String, String>> matchSkillList = matchSkillEntryEntity.stream()
                        .map(matchSkillEntry -> {
                            DynamicObject matchSkill = matchSkillEntry.getDynamicObject("talent_match_skill");
                            Map<String, String> skillMap = new HashMap<>();
                            skillMap.put(matchSkill.getString("preferred_label_zh"), matchSkill.getString("description_zh"));
                            return skillMap;
                        })
                        .collect(Collectors.toList());
                String department = "";
                String jobTitle = "";
                // The responsibility text comes from the result row's own occ_req. A null
                // reference gives an empty string rather than an exception.
                String jobDuty = matchResult.getDynamicObject("occ_req") == null ? ""
                        : matchResult.getDynamicObject("occ_req").getString("position_responsibility");
                // If a talent has several main_work rows, whichever comes first in the unsorted
                // load is used. This differs from handleTalentMatchChildTaskResult, which picks
                // the newest by start_date.
                Optional<DynamicObject> talentWorkExp = Arrays.stream(workExps)
                        .filter(workExp -> talentId.equals(workExp.getDynamicObject("talent").getString("id")))
                        .findFirst();
                if (talentWorkExp.isPresent()) {
                    DynamicObject workDepartment = talentWorkExp.get().getDynamicObject("department");
                    department = workDepartment == null ? "" : workDepartment.getString("name");
                    jobTitle = talentWorkExp.get().getString("position");
                }
                // skillScore here is the raw "score" field passed without rounding, so the model
                // may see two decimals while the UI shows one.
                String recommendReason = getRecommendReason(
                        talentName,
                        department,
                        jobDuty,
                        jobTitle,
                        skillScore.toString(),
                        occSkillList,
                        matchSkillList);
                talentMatchDetail.setRecommendReason(recommendReason);
            } catch (Exception e) {
                LOG.warn("调用大模型生成推荐理由失败", e);
                talentMatchDetail.setRecommendReason("生成推荐理由失败");
            }
            talentList.add(talentMatchDetail);
        }
        talentAnalyse.setTalentList(talentList);
        result.setTalentAnalyse(talentAnalyse);
        LOG.info("获取人岗匹配任务{}报告的核心结论与候选人深度匹配分析成功", mainTaskId);
        return result;
    }

    /**
     * Calls the recommend_reason_prompt model once for a talent and returns its text. It returns
     * an empty string when the status is false. Exceptions from the prompt service, or a missing
     * status key, propagate to getConclusion, which catches them per talent.
     */
    private String getRecommendReason(String name,
                                      String department,
                                      String jobDuty,
                                      String jobTitle,
                                      String skillScore,
                                      List<Map<String, String>> positionSkills,
                                      List<Map<String, String>> candidateSkills) {
        LOG.info("开始调用大模型生成候选人{}的推荐理由", name);
        long promptId = AIPromptService.getPromptId("recommend_reason_prompt");
        Map<String, String> param = new HashMap<>();
        param.put("name", name);
        param.put("department", department);
        // The key spelling "job_tittle" is used as it stands. It must match the placeholder name
        // defined in the prompt, so changing it on one side only would leave that slot empty.
        param.put("job_tittle", jobTitle);
        param.put("skill_score", skillScore);
        param.put("job_duty", jobDuty);
        param.put("position_skills", JSON.toJSONString(positionSkills));
        param.put("candidate_skills", JSON.toJSONString(candidateSkills));
        LOG.info("调用大模型生成候选人{}的推荐理由，参数为{}", name, JSON.toJSONString(param));
        Map<String, Object> llmResult = AIPromptService.syncCall(promptId, "", param);

        LOG.info("调用大模型生成候选人{}的推荐理由成功，结果：{}", name, JSON.toJSONString(llmResult));
        // Unboxing the status with a cast throws if the key is absent or not a boolean. That
        // exception reaches the caller's catch.
        boolean status = (boolean) llmResult.get("status");
        if (status) {
            LLMResponse llmResponse = JSON.parseObject(JSON.toJSONString(llmResult), LLMResponse.class);
            return llmResponse.getData().getLlmValue();
        }
        return "";
    }

    /**
     * Collects distinct talent ids whose skill_score is at least 60. The threshold is inclusive:
     * 60.00 counts, 59.99 does not.
     */
    private Set<String> findSkillMatchedTalents(DynamicObject[] matchResults) {
        return Arrays.stream(matchResults)
                .filter(matchResult -> {
                    BigDecimal score = matchResult.getBigDecimal("skill_score");
                    return score.compareTo(new BigDecimal("60")) >= 0;
                })
                .map(matchResult -> matchResult.getDynamicObject("talent").getString("id"))
                .collect(Collectors.toSet());
    }

    /**
     * Same inclusive 60 threshold as the skill version, applied to knowledge_score. A talent can
     * appear in both sets.
     */
    private Set<String> findKnowledgeMatchedTalents(DynamicObject[] matchResults) {
        return Arrays.stream(matchResults)
                .filter(matchResult -> {
                    BigDecimal score = matchResult.getBigDecimal("knowledge_score");
                    return score.compareTo(new BigDecimal("60")) >= 0;
                })
                .map(matchResult -> matchResult.getDynamicObject("talent").getString("id"))
                .collect(Collectors.toSet());
    }

    /**
     * Starts one matching job per request and returns right away with the task ids. The actual
     * matching and report work runs later on the shared pool. Callers poll getMatchTaskResult or
     * batchGetTalentMatchTaskResult for progress. An empty or null list raises a business
     * exception before any task is created.
     */
    public List<BatchMatchTaskResponse> executeMainTask(List<MatchRequest> paramList) {
        LOG.info("开始人岗匹配主流程：{}", JSON.toJSONString(paramList));
        if (paramList == null || paramList.isEmpty()) {
            LOG.warn("人岗匹配启动失败：请求参数为空");
            throw new KDBizException("参数不能为空");
        }
        long currUserId = RequestContext.get().getCurrUserId();
        List<BatchMatchTaskResponse> result = new ArrayList<>(paramList.size());
        for (MatchRequest param : paramList) {
            BatchMatchTaskResponse batchMatchTaskResponse = new BatchMatchTaskResponse();
            batchMatchTaskResponse.setPositionName(param.getPositionName());
            batchMatchTaskResponse.setPositionDescription(param.getDescription());
            batchMatchTaskResponse.setRequireNumber(param.getRequireNumber());
            // The response is added before the requirement is resolved. A custom position whose
            // name is not found still appears in the returned list, only without a main task id.
            result.add(batchMatchTaskResponse);
            // 预制岗位：按ID查询岗位需求
            // 自定义岗位：按岗位名称查询岗位需求，不存在则跳过
            String preDefinedPositionId = param.getPreDefinedPositionId();
            String requirementId;
            // 是否预制岗位
            boolean isPreDefinedPosition = false;
            // A non-blank predefined id takes priority. The requirement is loaded by id, and
            // isPreDefinedPosition is set, which later decides report creation and which profile
            // rows are shown.
            if (StringUtils.isNotBlank(preDefinedPositionId)) {
                DynamicObject occupationRequirement = BusinessDataServiceHelper.loadSingle(preDefinedPositionId,
                        "tsm_custom_occ_req");
                requirementId = occupationRequirement.getString("id");
                isPreDefinedPosition = true;
            } else {
                String positionName = param.getPositionName();
                QFilter nameFilter = new QFilter("name", "=", positionName);
                DynamicObject occReq = BusinessDataServiceHelper.loadSingle("tsm_custom_occ_req",
                        new QFilter[]{nameFilter});
                // A custom name that matches no requirement skips only this request. The other
                // requests in the list are still processed.
                if (occReq == null) {
                    LOG.warn("组织智能体人岗匹配启动失败：岗位需求不存在: {}", positionName);
                    continue;
                }
                requirementId = occReq.getString("id");
            }

            // The main task starts as NOT_STARTED with the requesting user as creator. getTaskList
            // filters on creator, and afterLastExtract compares against createtime.
            DynamicObject mainTask = BusinessDataServiceHelper.newDynamicObject("tsm_talent_match_task");
            mainTask.set("occ_req", requirementId);
            mainTask.set("task_status", TaskStatus.NOT_STARTED.getValue());
            mainTask.set("start_time", System.currentTimeMillis());
            mainTask.set("is_pre_position", isPreDefinedPosition);
            String taskNumber = UniqueIdUtil.generateGlobalUniqueId();
            mainTask.set("number", taskNumber);
            mainTask.set("name", taskNumber);
            mainTask.set("status", "C");
            mainTask.set("enable", "1");
            mainTask.set("creator", currUserId);
            mainTask.set("createtime", new Date());
            // A failed save aborts the whole call with an exception. Tasks already created and
            // submitted for earlier requests in the list keep running.
            Object[] taskSavedResults = SaveServiceHelper.save(new DynamicObject[]{mainTask});
            if (taskSavedResults == null || taskSavedResults.length == 0) {
                LOG.warn("人岗匹配启动失败：创建人岗匹配主任务失败: {}", JSON.toJSONString(param));
                throw new KDBizException("创建人岗匹配任务失败");
            }
            String taskId = ((DynamicObject) taskSavedResults[0]).getString("id");
            batchMatchTaskResponse.setMainTaskId(taskId);
            // 异步执行子任务：人才匹配、岗位画像提取，预制岗位另外生成报告
            executorService.execute(() -> {
                // Background order: create the talent_match child task, mark the main task in
                // progress, and record the profile-extract child task as already completed. Then
                // run doMatch, create the report for predefined positions, and finally mark the
                // main task completed. Each saved status change is visible to pollers as it
                // happens.
                try {
                    LOG.info("开始异步执行人岗匹配子任务");
                    // 创建人才匹配子任务
                    DynamicObject matchTask = createChildTask(taskId, "人才匹配", "talent_match");
                    // Setting the status on the captured mainTask object means this save rewrites
                    // the fields this object holds.
                    mainTask.set("task_status", TaskStatus.IN_PROGRESS.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});
                    // 创建岗位特征提取子任务（已完成）
                    DynamicObject extractTask = createChildTask(taskId, "岗位画像提取", "occupation_profile_extract");
                    // The profile-extract child is created in progress and then saved again as
                    // completed. No extraction runs in this flow.
                    extractTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{extractTask});
                    // 调用人岗匹配
                    doMatch(taskId, matchTask.getString("id"), requirementId, preDefinedPositionId);
                    // doMatch 在重新读取的主任务上保存了是否重用，同步到此对象，以免下面保存主任务时被覆盖
                    mainTask.set("is_reuse", BusinessDataServiceHelper.loadSingle(taskId, "tsm_talent_match_task").getBoolean("is_reuse"));
                    // 如果是预制岗位，包含报告生成子任务
                    if (StringUtils.isNotBlank(preDefinedPositionId)) {
                        // 创建“报告生成”子任务
                        DynamicObject reportCreateTask = createChildTask(taskId, "报告生成", "report_create");
                        // 创建报告内容
                        createReport(taskId, reportCreateTask.getString("id"), requirementId);
                    }
                    // 子任务完成之后，更新主任务状态为已完成
                    mainTask.set("task_status", TaskStatus.COMPLETED.getValue());
                    // is_reuse was copied back just above from the reloaded row that doMatch
                    // saved. Without that copy, this save would write this object's unset is_reuse
                    // over doMatch's value.
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});
                    LOG.info("人岗匹配任务结束");
                } catch (Exception e) {
                    // Any failure marks the main task FAILED. Child tasks already created keep
                    // their last saved status. The rethrown exception ends the pool job and is not
                    // seen by the caller of executeMainTask, which has already returned.
                    LOG.warn("人岗匹配任务失败", e);
                    mainTask.set("task_status", TaskStatus.FAILED.getValue());
                    SaveServiceHelper.save(new DynamicObject[]{mainTask});
                    throw new KDBizException("人岗匹配任务失败");
                }
            });
        }

        return result;
    }

    /**
     * Hands a position name and responsibility text to the skill-extraction workflow of
     * TalentJobMatchService, together with the task and requirement ids it should attach results
     * to. Only extractPrePositionProfile calls it, with empty task ids.
     */
    private void profileExtract(String mainTaskId,
                                String childTaskId,
                                String requirementId,
                                String positionName,
                                String positionDesc) {
        LOG.info("开始调用岗位画像抽取工作流，主任务：{}, 子任务：{}, 岗位名称：{}, 岗位描述：{}",
                mainTaskId,
                childTaskId,
                positionName,
                positionDesc);
        TalentJobMatchService talentJobMatchService = new TalentJobMatchService();
        Map<String, Object> inputParams = new HashMap<>();
        inputParams.put("original_job_title", positionName);
        inputParams.put("original_job", positionDesc);
        inputParams.put("main_task_id", mainTaskId);
        inputParams.put("child_task_id", childTaskId);
        inputParams.put("occ_requirement_id", requirementId);
        // The position name is passed as the first argument and again inside the map under
        // original_job_title.
        talentJobMatchService.invokeSkillExtractionWorkflow(positionName, inputParams);
        LOG.info("调用岗位画像抽取工作流成功，主任务：{}, 子任务：{}, 岗位名称：{}, 岗位描述：{}",
                mainTaskId,
                childTaskId,
                positionName,
                positionDesc);
    }

    /**
     * Creates the report row for a main task and fills it in two stages. The position insight is
     * saved first, then the conclusion, after which the child task is marked completed. The order
     * matters because getConclusion reads position_insight_tag back from this saved row.
     */
    private void createReport(String mainTaskId, String childTaskId, String requirementId) {
        LOG.info("开始执行报告生成，主任务：{}，子任务：{}", mainTaskId, childTaskId);
        DynamicObject childTask = BusinessDataServiceHelper.loadSingle(childTaskId,
                "tsm_match_child_task");
        // 直接创建报告内容
        DynamicObject matchReport = BusinessDataServiceHelper.newDynamicObject("tsm_match_report");
        matchReport.set("main_task", mainTaskId);
        matchReport.set("child_task", childTaskId);
        matchReport.set("occ_req", requirementId);
        String reportNumber = UniqueIdUtil.generateGlobalUniqueId();
        matchReport.set("number", reportNumber);
        matchReport.set("name", reportNumber);
        matchReport.set("status", "C");
        matchReport.set("enable", "1");
        // Later sets are applied to the saved object returned here, which carries the row's
        // identity, rather than to the unsaved object.
        Object[] results = SaveServiceHelper.save(new DynamicObject[]{matchReport});
        if (results != null && results.length != 0) {
            matchReport = (DynamicObject) results[0];
        } else {
            // Only a failed initial save marks the child task FAILED here. Exceptions thrown later
            // leave it in progress, and executeMainTask marks the main task failed.
            LOG.warn("人岗匹配报告内容写入失败：{}, {}, {}", mainTaskId, childTaskId, requirementId);
            childTask.set("child_task_status", TaskStatus.FAILED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{childTask});
            throw new KDBizException("初始化人岗匹配报告失败");
        }
        // 获取岗位核心洞察
        PositionInsight positionInsight = getPositionInsight(mainTaskId);
        // The insight is stored as JSON in the _tag field. getReport and
        // handleReportCreateChildTaskResult read that same field back.
        matchReport.set("position_insight_tag", JSON.toJSONString(positionInsight));
        SaveServiceHelper.save(new DynamicObject[]{matchReport});

        // 获取核心结论与候选人深度匹配分析
        ConclusionAndTalentAnalyse conclusion = getConclusion(mainTaskId, requirementId);
        // getConclusion is passed this task's id. Its reuse check makes the recommended talents
        // come from the source task's results when this task reused them.
        matchReport.set("report_conclusion_tag", JSON.toJSONString(conclusion));

        SaveServiceHelper.save(new DynamicObject[]{matchReport});
        // The child task is marked completed only after the second report save. Readers that wait
        // for COMPLETED therefore always find both JSON parts written.
        childTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
        SaveServiceHelper.save(new DynamicObject[]{childTask});
        LOG.info("报告生成成功，主任务：{}，子任务：{}", mainTaskId, childTaskId);
    }

    /**
     * Creates and saves one child task under a main task, starting in progress with the current
     * time. It returns the saved object so callers can read its id. The code string is what
     * getMatchTaskResult and the batch reader use to choose how to read results, so it must be one
     * of talent_match, occupation_profile_extract or report_create to yield results.
     */
    private DynamicObject createChildTask(String mainTaskId, String taskName, String taskCode) {
        LOG.info("开始创建{}子任务", taskName);
        DynamicObject childTask = BusinessDataServiceHelper.newDynamicObject(
                "tsm_match_child_task");
        childTask.set("name", taskName);
        childTask.set("child_task_code", taskCode);
        childTask.set("child_task_status", TaskStatus.IN_PROGRESS.getValue());
        childTask.set("main_task", mainTaskId);
        childTask.set("start_time", System.currentTimeMillis());
        childTask.set("number", UniqueIdUtil.generateGlobalUniqueId());
        childTask.set("status", "C");
        childTask.set("enable", "1");
        // An empty save result is treated as failure and raises an exception. Inside
        // executeMainTask's job, that marks the main task FAILED.
        Object[] results = SaveServiceHelper.save(new DynamicObject[]{childTask});
        if (results == null || results.length == 0) {
            LOG.warn("创建子任务失败：{}, {}, {}", mainTaskId, taskName, taskCode);
            throw new KDBizException("创建子任务失败");
        }
        LOG.info("创建{}子任务成功", taskName);
        return (DynamicObject) results[0];
    }

    /**
     * Reports a main task's status and, while it is in progress or completed, each child task with
     * its results. Results are attached only to child tasks already completed, and the reader is
     * chosen by child task code. Unknown codes get an empty result list.
     */
    public MatchTaskResponse getMatchTaskResult(GetResultRequest req) {
        String id = req.getTaskId();
        LOG.info("开始获取人岗匹配结果：{}", id);
        if (StringUtils.isBlank(id)) {
            LOG.warn("获取人岗匹配结果失败：参数为空");
            throw new KDBizException("参数不能为空");
        }
        MatchTaskResponse result = new MatchTaskResponse();
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(id, "tsm_talent_match_task");
        if (mainTask == null) {
            LOG.warn("获取人岗匹配结果失败：主任务{}不存在", id);
            throw new KDBizException("任务不存在");
        }
        String taskStatus = mainTask.getString("task_status");
        result.setTaskId(id);
        result.setTaskStatus(taskStatus);
        // 仅当主任务状态为进行中或已完成时，才查询子任务信息
        if (TaskStatus.IN_PROGRESS.getValue().equals(taskStatus) ||
                TaskStatus.COMPLETED.getValue().equals(taskStatus)) {
            // Children are found by main_task id. Results of a reused talent_match child come from
            // the source task inside handleTalentMatchChildTaskResult, not from this filter.
            QFilter mainTaskFilter = new QFilter("main_task.id", "=", Long.parseLong(id));
            DynamicObject[] childTasks = BusinessDataServiceHelper.load("tsm_match_child_task",
                    "name, child_task_code, child_task_status",
                    new QFilter[]{mainTaskFilter});

            // The map is keyed by child task code, so if two children shared a code, the one
            // iterated later would replace the earlier.
            Map<String, ChildTask> childTaskMap = new HashMap<>(childTasks.length);
            // 处理获取子任务结果
            for (DynamicObject childTask : childTasks) {
                String childTaskStatus = childTask.getString("child_task_status");
                String childTaskId = childTask.getString("id");
                String childTaskCode = childTask.getString("child_task_code");
                ChildTask childTaskObj = new ChildTask();
                // 主任务ID
                childTaskObj.setMainTaskId(id);
                // 子任务编码
                childTaskObj.setCode(childTaskCode);
                // 子任务ID
                childTaskObj.setId(childTaskId);
                // 子任务状态
                childTaskObj.setTaskStatus(childTaskStatus);
                // 子任务名称
                childTaskObj.setName(childTask.getString("name"));
                List<TaskResult> taskResultList = new ArrayList<>();
                // 子任务结果
                childTaskObj.setTaskResultList(taskResultList);
                // 子任务完成之后才去查询对应子任务的结果
                if (TaskStatus.COMPLETED.getValue().equals(childTaskStatus)) {
                    // Each code has its own reader: scored talents, profile skills, or the stored
                    // report.
                    if ("talent_match".equals(childTaskCode)) {
                        // 人才匹配子任务
                        List<TalentMatchTaskResult> talentMatchTaskResults = handleTalentMatchChildTaskResult(id, childTaskId, req);
                        taskResultList.addAll(talentMatchTaskResults);
                    } else if ("occupation_profile_extract".equals(childTaskCode)) {
                        // 岗位画像抽取
                        List<OccupationProfileExtractResult> occupationProfileExtractResults = handleOccupationProfileExtractChildTaskResult(id, childTaskId);
                        taskResultList.addAll(occupationProfileExtractResults);
                    } else if ("report_create".equals(childTaskCode)) {
                        // 创建报告
                        List<Report> reports = handleReportCreateChildTaskResult(id, childTaskId);
                        taskResultList.addAll(reports);
                    }
                }
                // Children still in progress are included with an empty result list, so callers
                // can show their status.
                childTaskMap.put(childTaskCode, childTaskObj);
            }
            result.setChildTaskMap(childTaskMap);
        }
        LOG.info("获取人岗匹配结果成功：{}", id);
        return result;
    }

    /**
     * Gathers status, talent results and report for several main tasks with three bulk queries
     * plus per-task result reads. Every id must parse as a long or the whole call fails. Output
     * order follows the input list, and an id with no task row is reported with the FAILED status.
     */
    public List<BatchMatchResultResponse> batchGetTalentMatchTaskResult(List<String> mainTaskIdList) {
        LOG.info("开始批量获取人岗匹配的结果：{}", JSON.toJSONString(mainTaskIdList));
        List<BatchMatchResultResponse> result = new ArrayList<>(10);
        // 批量查询主任务状态
        DynamicObject[] mainTasks = BusinessDataServiceHelper.load("tsm_talent_match_task",
                "task_status",
                new QFilter[]{new QFilter("id", "in", mainTaskIdList.stream().map(Long::parseLong).collect(Collectors.toSet()))});

        // 批量查询人才匹配子任务
        QFilter mainTaskFilter = new QFilter("main_task.id", "in", mainTaskIdList.stream().map(Long::parseLong).collect(Collectors.toSet()));
        // Only completed talent_match children are loaded, so tasks still matching get no result
        // list.
        QFilter matchChildTaskFilter = new QFilter("child_task_code", "=", "talent_match");
        QFilter taskStatusFilter = new QFilter("child_task_status", "=", TaskStatus.COMPLETED.getValue());
        // The three filters in the array are combined, so a child must belong to one of the tasks,
        // have the given code and be completed.
        DynamicObject[] talentMatchChildTasks = BusinessDataServiceHelper.load("tsm_match_child_task",
                "child_task_code, main_task, child_task_status",
                new QFilter[]{mainTaskFilter, matchChildTaskFilter, taskStatusFilter});

        // 批量查询报告生成子任务
        QFilter reportChildTaskFilter = new QFilter("child_task_code", "=", "report_create");
        DynamicObject[] reportChildTasks = BusinessDataServiceHelper.load("tsm_match_child_task",
                "child_task_code, main_task, child_task_status",
                new QFilter[]{mainTaskFilter, reportChildTaskFilter, taskStatusFilter});

        // Each main task is matched to its rows by comparing string ids against the bulk-loaded
        // arrays, so no extra queries are needed for status.
        for (String mainTaskId : mainTaskIdList) {
            LOG.info("开始获取主任务{}的结果", mainTaskId);
            BatchMatchResultResponse batchMatchResultResponse = new BatchMatchResultResponse();
            // 设置主任务ID
            batchMatchResultResponse.setMainTaskId(mainTaskId);
            // 设置主任务状态
            DynamicObject mainTask = Arrays.stream(mainTasks)
                    .filter(task -> task.getString("id").equals(mainTaskId))
                    .findFirst()
                    .orElse(null);
            // A missing task row is reported as FAILED rather than left without status.
            batchMatchResultResponse.setTaskStatus(
                    mainTask == null ? TaskStatus.FAILED.getValue() : mainTask.getString(
                            "task_status"));
            // 查询人才匹配子任务
            Arrays.stream(talentMatchChildTasks)
                    .filter(talentMatchChildTask ->
                            talentMatchChildTask.getDynamicObject("main_task").getString("id").equals(mainTaskId))
                    .findFirst()
                    .ifPresent(childTask -> {
                        String childTaskId = childTask.getString("id");
                        // 查询人才匹配子任务结果
                        List<TalentMatchTaskResult> talentMatchTaskResults = handleTalentMatchChildTaskResult(
                                mainTaskId,
                                childTaskId,
                                null);
                        // Null is passed as the request here, the same argument getMatchTaskResult
                        // fills with its own request.
                        batchMatchResultResponse.setResultList(talentMatchTaskResults);
                    });
            // 查询报告生成子任务
            Arrays.stream(reportChildTasks)
                    .filter(reportChildTask ->
                            reportChildTask.getDynamicObject("main_task").getString("id").equals(mainTaskId))
                    .findFirst()
                    .ifPresent(childTask -> {
                        // handleReportCreateChildTaskResult always returns a one-item list, so
                        // get(0) picks that single report.
                        String childTaskId = childTask.getString("id");
                        // 查询报告生成子任务结果
                        List<Report> reports = handleReportCreateChildTaskResult(mainTaskId, childTaskId);
                        // 每个主任务仅关联一个报告
                        batchMatchResultResponse.setReport(reports.get(0));
                    });
            result.add(batchMatchResultResponse);
        }
        LOG.info("批量获取人岗匹配的结果成功：{}，结果数量：{}", JSON.toJSONString(mainTaskIdList), result.size());
        return result;
    }

    /**
     * Reads the report row linked to a report_create child task and parses its two stored JSON
     * parts into a Report. It is wrapped as a single-item list to fit the generic task result
     * lists.
     */
    private List<Report> handleReportCreateChildTaskResult(String mainTaskId, String childTaskId) {
        LOG.info("开始获取主任务{}的人岗匹配报告子任务{}的结果", mainTaskId, childTaskId);
        Report result = new Report();
        QFilter childTaskFilter = new QFilter("child_task.id",
                "=", Long.parseLong(childTaskId));
        // The lookup is by child_task here, whereas getReport looks up by main_task. createReport
        // sets both fields on the same row.
        DynamicObject report = BusinessDataServiceHelper.loadSingle("tsm_match_report",
                "position_insight, position_insight_tag, report_conclusion, report_conclusion_tag, talent_analyse, talent_analyse_tag",
                new QFilter[]{childTaskFilter});
        result.setMainTaskId(mainTaskId);
        result.setChildTaskId(childTaskId);
        String positionInsight = report.getString("position_insight_tag");
        String reportConclusion = report.getString("report_conclusion_tag");
        result.setPositionInsight(JSON.parseObject(positionInsight, PositionInsight.class));
        result.setConclusionAndTalentAnalyse(JSON.parseObject(reportConclusion, ConclusionAndTalentAnalyse.class));
        LOG.info("获取主任务{}的人岗匹配报告子任务{}结果结束，结果：{}", mainTaskId, childTaskId, JSON.toJSONString(result));
        return Collections.singletonList(result);
    }

    private List<OccupationProfileExtractResult> handleOccupationProfileExtractChildTaskResult(
            String mainTaskId, String childTaskId) {
        LOG.info("开始获取主任务{}的岗位画像抽取子任务{}的结果", mainTaskId, childTaskId);
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId,
                "tsm_talent_match_task");
        boolean isPredefined = mainTask.getBoolean("is_pre_position");
        List<OccupationProfileExtractResult> result = new ArrayList<>(10);
        // Predefined positions read the whole profile of their requirement. Custom positions read
        // only profile rows tagged with this child task id, which the extraction workflow is
        // expected to write.
        DynamicObject[] results;
        // 预制岗位
        if (isPredefined) {
            DynamicObject occReq = mainTask.getDynamicObject("occ_req");
            String id = occReq.getString("id");
            QFilter profileFilter = new QFilter("occ_requirement.id", "=", Long.parseLong(id));
            // 查询岗位画像信息
            results = BusinessDataServiceHelper
                    .load("tsm_custom_occ_profile",
                            "occ_requirement, occupation, skill",
                            new QFilter[]{profileFilter});
        } else {
            // 自定义岗位，岗位画像工作流抽取得到的数据
            QFilter childTaskFilter = new QFilter("child_task.id",
                    "=", Long.parseLong(childTaskId));
            // 查询岗位画像信息
            results = BusinessDataServiceHelper
                    .load("tsm_custom_occ_profile",
                            "occ_requirement, occupation, skill",
                            new QFilter[]{childTaskFilter});
        }

        // One result per profile row, joining the skill, the standard occupation and the
        // requirement. Each of the three references must be set on the row for its getters to
        // work.
        for (DynamicObject occupationProfile : results) {
            OccupationProfileExtractResult childTaskResult = new OccupationProfileExtractResult();
            childTaskResult.setId(occupationProfile.getString("id"));
            childTaskResult.setMainTaskId(mainTaskId);
            childTaskResult.setChildTaskId(childTaskId);
            DynamicObject skill = occupationProfile.getDynamicObject("skill");
            childTaskResult.setSkillId(skill.getString("id"));
            childTaskResult.setSkillName(skill.getString("preferred_label_zh"));
            childTaskResult.setSkillDescription(skill.getString("description_zh"));
            childTaskResult.setSkillType(skill.getString("type"));
            DynamicObject occupation = occupationProfile.getDynamicObject("occupation");
            childTaskResult.setStandardOccupationId(occupation.getString("id"));
            childTaskResult.setStandardOccupationName(occupation.getString("preferred_label_zh"));
            childTaskResult.setStandardOccupationDescription(occupation.getString("description_zh"));
            DynamicObject occRequirement = occupationProfile.getDynamicObject("occ_requirement");
            childTaskResult.setOccupationName(occRequirement.getString("name"));
            childTaskResult.setOccupationDescription(
                    occRequirement.getString("position_responsibility"));

            result.add(childTaskResult);
        }
        LOG.info("获取主任务{}的岗位画像抽取子任务{}结果结束，结果数量为：{}", mainTaskId, childTaskId, result.size());
        return result;
    }

    /**
     * Maps a grade one step up: A to S, B to A, C to B and D to C. Blank input, including null, is
     * returned unchanged, and any other non-blank value becomes an empty string.
     */
    private String switchPerformance(String performance) {
        if(StringUtils.isBlank(performance)){
            return performance;
        }
        switch (performance){
            case "A":
                return "S";
            case "B":
                return "A";
            case "C":
                return "B";
            case "D":
                return "C";
            default:{
                return "";
            }
        }
    }

    /**
     * Builds the list view of a talent_match child task, one entry per stored result, sorted by
     * comprehensive score with the highest first. Each entry carries the rounded score,
     * recommendation level, avatar URL, current main job, and counts of required versus hit skills
     * and knowledge.
     */
    private List<TalentMatchTaskResult> handleTalentMatchChildTaskResult(String mainTaskId, String childTaskId, GetResultRequest req) {
        DynamicObject mainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task");
        List<TalentMatchTaskResult> result = new ArrayList<>(10);
        DynamicObject positionRequirement = mainTask.getDynamicObject("occ_req");
        boolean isReuse = mainTask.getBoolean("is_reuse");
        QFilter childTaskFilter;
        // A reused task has no rows of its own. Its source is located with the same filter and
        // time window doMatch used, and that source's rows are read by main task instead of by
        // child task.
        if (isReuse) {
            // 如果是重用主任务的结果，需要找到以前岗位人岗匹配的主任务
            long requirementId = positionRequirement.getLong("id");
            // 查询该岗位已完成且非重用的人岗匹配任务
            QFilter reuseTaskFilter = new QFilter("occ_req.id", "=", requirementId)
                    .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                    .and("is_reuse", "!=", true);
            DynamicObject reuseMainTask = BusinessDataServiceHelper
                    .loadSingle("tsm_talent_match_task", "id", new QFilter[]{afterLastExtract(reuseTaskFilter, mainTask)});
            childTaskFilter = new QFilter("main_task.id", "=", reuseMainTask.getLong("id"));
            LOG.info("开始获取主任务{}的子任务{}的结果，子任务为重用任务{}结果", mainTaskId, childTaskId, reuseMainTask.getLong("id"));
        } else {
            // A non-reused task's rows are tied to this child task id, as set by doMatch.
            childTaskFilter = new QFilter(
                    "child_task.id",
                    "=",
                    Long.parseLong(childTaskId));
            LOG.info("开始获取主任务{}的子任务{}的结果，不重用其他任务的结果", mainTaskId, childTaskId);
        }
        // 获取匹配结果，按综合得分降序
        String sortType = "comprehensive_score desc";
        DynamicObject[] results = BusinessDataServiceHelper
                .load("tsm_talent_match_result",
                        "talent, score, comprehensive_score, occ_skill_entryentity, occ_skill_entryentity.occ_skill, match_skill_entryentity, match_skill_entryentity.talent_match_skill",
                        new QFilter[]{childTaskFilter}, sortType);

        for (DynamicObject talentMatchResult : results) {
            TalentMatchTaskResult childTaskResult = new TalentMatchTaskResult();
            // The id is that of the match result row. getSkillMatchDetail takes this id to show
            // the per-skill breakdown.
            childTaskResult.setId(talentMatchResult.getString("id"));
            // 匹配得分
            childTaskResult.setScore(
                    talentMatchResult.getBigDecimal("score").setScale(1, RoundingMode.HALF_UP).toString());
            childTaskResult.setChildTaskId(childTaskId);
            childTaskResult.setMainTaskId(mainTaskId);
            // 获取人员信息
            DynamicObject talent = talentMatchResult.getDynamicObject("talent");
            String talentId = talent.getString("id");
            childTaskResult.setTalentId(talentId);
            // 人员姓名
            childTaskResult.setTalentName(talent.getString("name"));
            // 工号
            childTaskResult.setTalentNumber(talent.getString("number"));
            // 推荐程度
            BigDecimal comprehensiveScore = talentMatchResult.getBigDecimal("comprehensive_score");
            // The same inclusive 85 and 70 cut-offs as in getConclusion, so list and report give
            // the same level for the same score.
            if (comprehensiveScore.compareTo(new BigDecimal("85")) >= 0) {
                childTaskResult.setRecommendLevel("非常推荐");
            } else if (comprehensiveScore.compareTo(new BigDecimal("70")) >= 0) {
                childTaskResult.setRecommendLevel("比较推荐");
            } else {
                childTaskResult.setRecommendLevel("一般推荐");
            }
            // 综合得分
            childTaskResult.setComprehensiveScore(comprehensiveScore.toString());
            // 处理人员头像路径
            String avatar = talent.getString("avatar");
            // As in getSkillMatchDetail, the session id is appended as access_token so the image
            // can be fetched with the current session.
            if (HRStringUtils.isNotBlank(avatar)) {
                String imageFullUrl = CommonUtils.getImageFullUrl(avatar);
                imageFullUrl += "?access_token="
                        + RequestContext.get().getGlobalSessionId();
                childTaskResult.setProfilePictureUrl(imageFullUrl);
            }
            // 查询人员最新任职信息
            QFilter jobExpFilter = new QFilter("talent.id", "=", Long.parseLong(talentId))
                    .and("main_work", "=", true);
            // 查询任职经历
            DynamicObject[] jobExp = BusinessDataServiceHelper.load("tsm_work_exp",
                    "start_date, position, department, main_work",
                    new QFilter[]{jobExpFilter},
                    "start_date desc");
            // 现工作单位名称
            if (jobExp.length > 0) {
                // Rows are sorted by start_date descending, so the first main_work row is the most
                // recent job. A talent with none keeps department and position unset.
                DynamicObject currentJob = jobExp[0];
                DynamicObject department = currentJob.getDynamicObject("department");
                childTaskResult.setDepartment(department == null ? "" : department.getString("name"));
                childTaskResult.setPosition(currentJob.getString("position"));
            }
            DynamicObjectCollection occSkillEntryEntity = talentMatchResult.getDynamicObjectCollection("occ_skill_entryentity");
            DynamicObjectCollection matchSkillEntryEntity = talentMatchResult.getDynamicObjectCollection("match_skill_entryentity");
            // The counts are taken from the entries copied onto the result when it was matched,
            // not from the live profile. For example, 4 SKILL and 6 KNOWLEDGE entries give 4 and
            // 6. Entries of any other type are counted in neither.
            long occSkillNumber = occSkillEntryEntity.stream()
                    .filter(occSkill -> SkillType.SKILL.getValue().equals(occSkill.getDynamicObject("occ_skill").getString("type")))
                    .count();
            long occKnowledgeNumber = occSkillEntryEntity.stream()
                    .filter(occSkill -> SkillType.KNOWLEDGE.getValue().equals(occSkill.getDynamicObject("occ_skill").getString("type")))
                    .count();
            long matchKnowledgeNumber = matchSkillEntryEntity.stream()
                    .filter(matchSkill -> SkillType.KNOWLEDGE.getValue().equals(matchSkill.getDynamicObject("talent_match_skill").getString("type")))
                    .count();
            long matchSkillNumber = matchSkillEntryEntity.stream()
                    .filter(matchSkill -> SkillType.SKILL.getValue().equals(matchSkill.getDynamicObject("talent_match_skill").getString("type")))
                    .count();
            childTaskResult.setOccupationSkillNumber((int) occSkillNumber);
            childTaskResult.setOccupationKnowledgeNumber((int) occKnowledgeNumber);
            childTaskResult.setTalentMatchedSkillNumber((int) matchSkillNumber);
            childTaskResult.setTalentMatchedKnowledgeNumber((int) matchKnowledgeNumber);

            result.add(childTaskResult);
        }
        LOG.info("人才匹配子任务{}的结果获取完毕，结果数量：{}，主任务：{}", childTaskId, result.size(), mainTaskId);
        return result;
    }

    /**
     * 执行人才匹配
     *
     * @param mainTaskId              人岗匹配主任务ID
     * @param childTaskId             人才匹配子任务ID
     * @param requirementId           岗位需求ID
     * @param preDefinedPositionId    预制岗位ID
     */
    public void doMatch(String mainTaskId, String childTaskId, String requirementId, String preDefinedPositionId) {
        // Either reuses a qualifying completed task and marks this task as reused, or scores every
        // talent and saves result rows for those at 60 or above. In both cases the talent_match
        // child task ends completed. The three id arguments are parsed or referenced as ids and
        // must point to existing rows.
        LOG.info("开始人才匹配，主任务：{}，人才匹配子任务：{}，岗位需求：{}，需求人数：{}",
                mainTaskId,
                childTaskId,
                requirementId);
        // 最近一次岗位画像提取日志，只复用其之后完成的匹配任务
        DynamicObject[] logs = BusinessDataServiceHelper.load("tsm_profile_extract_log",
                "createtime", new QFilter[]{}, "createtime desc", 1);
        // 查询该岗位已完成且非重用的人岗匹配任务
        QFilter mainTaskFilter = new QFilter("occ_req.id", "=", Long.parseLong(requirementId))
                .and("task_status", "=", TaskStatus.COMPLETED.getValue())
                .and("is_reuse", "!=", true);
        // Without any extraction log, no time bound is added and any completed, non-reused task
        // for the requirement qualifies. With a log, only tasks created after the newest log
        // qualify, so a new extraction forces a fresh match.
        if (logs != null && logs.length > 0) {
            mainTaskFilter = mainTaskFilter.and("createtime", ">", logs[0].getDate("createtime"));
        }
        // A qualifying task makes this call return early with no result rows written. Readers then
        // locate the same source through afterLastExtract.
        DynamicObject reuseMainTask = BusinessDataServiceHelper
                .loadSingle("tsm_talent_match_task", "id",
                        new QFilter[]{mainTaskFilter});
        // 查询当前匹配子任务
        DynamicObject matchTask = BusinessDataServiceHelper
                .loadSingle(childTaskId, "tsm_match_child_task");

        DynamicObject currentMainTask = BusinessDataServiceHelper.loadSingle(mainTaskId, "tsm_talent_match_task");

        // In the reuse path the child task is completed first and is_reuse is then saved as true.
        // executeMainTask reads that flag back from storage afterwards.
        if (reuseMainTask != null) {
            LOG.info("该岗位已存在已完成的匹配任务，任务ID：{}，已完成的主任务ID：{}", mainTaskId, reuseMainTask.getString("id"));
            // 复用已完成任务的匹配结果
            matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{matchTask});
            // 更新是否重用字段
            currentMainTask.set("is_reuse", true);
            SaveServiceHelper.save(new DynamicObject[]{currentMainTask});
            return;
        }
        LOG.info("该岗位不存在已完成的匹配任务，开始执行匹配，任务ID：{}", mainTaskId);
        // is_reuse is saved as false before scoring, so readers treat this task as owning its
        // rows.
        currentMainTask.set("is_reuse", false);
        SaveServiceHelper.save(new DynamicObject[]{currentMainTask});

        // 获取岗位画像的技能集合
        Map<String, Set<String>> occupationSkillSetResult =
                getOccupationSkillSet(StringUtils.isNotBlank(preDefinedPositionId) ? preDefinedPositionId : requirementId);
        // A predefined id is used when given. For predefined positions it is the same row as
        // requirementId, since executeMainTask took requirementId from that loaded row.
        Set<String> occupationSkillSet = occupationSkillSetResult.get("skill");
        Set<String> occupationKnowledgeSet = occupationSkillSetResult.get("knowledge");
        LOG.info("获取岗位{}的技能集合，结果：{}", requirementId, JSON.toJSONString(occupationSkillSetResult));
        // 岗位特征技能数量+岗位特征知识数量 小于5个, 直接结束
        if (occupationSkillSet.size() + occupationKnowledgeSet.size() < 5) {
            // A profile with fewer than five skills and knowledge items in total ends the match
            // without any results. For example, 2 skills plus 2 knowledge items gives 4, so no
            // talent is scored.
            matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
            SaveServiceHelper.save(new DynamicObject[]{matchTask});
            return;
        }
        // 获取人员基础信息
        DynamicObject[] candidates =
                BusinessDataServiceHelper.load("tsm_talent_base_info", "id", null);

        // All qualifying results are collected in memory and saved together in one call after the
        // loop.
        List<DynamicObject> matchResultList = new ArrayList<>();
        // 构建人才匹配结果
        for (DynamicObject candidate : candidates) {
            // Each candidate costs one skill query in getCandidateSkillSet, so matching time grows
            // with the number of talents.
            String candidateId = candidate.getString("id");
            // 查询该人员是否拥有对应的技能
            Map<String, Set<String>> candidateSkillSetResult =
                    getCandidateSkillSet(candidate, occupationSkillSet, occupationKnowledgeSet);
            LOG.info("获取人员{}的技能集合，结果：{}", candidateId, JSON.toJSONString(candidateSkillSetResult));
            Set<String> candidateSkillSet = candidateSkillSetResult.get("skill");
            Set<String> candidateKnowledgeSet = candidateSkillSetResult.get("knowledge");
            // 计算得分：技能匹配得分和知识匹配得分各占50%
            double occupationSkillNumber = occupationSkillSet.size();
            double occupationKnowledgeNumber = occupationKnowledgeSet.size();
            double candidateSkillNumber = candidateSkillSet.size();
            double candidateKnowledgeNumber = candidateKnowledgeSet.size();
            // An empty category scores 100 so it does not drag the average down. Otherwise the
            // score is the share of required ids the talent has, times 100. For example, 3 of 4
            // skills gives 75.
            double skillScore = occupationSkillNumber == 0 ? 100 : candidateSkillNumber / occupationSkillNumber * 100;
            double knowledgeScore = occupationKnowledgeNumber == 0 ? 100 :
                    candidateKnowledgeNumber / occupationKnowledgeNumber * 100;
            // Both parts weigh half. With 75 for skills and 50 for knowledge (3 of 6), the match
            // score is 62.5.
            double matchScore = skillScore * 0.5 + knowledgeScore * 0.5;
            // String.valueOf avoids the binary expansion that new BigDecimal(double) would keep.
            // The value is rounded half-up to two decimals, then to one. For example, 2/3 of 100
            // is 66.666…, which becomes 66.67 and then 66.7.
            BigDecimal skillMatchScore = new BigDecimal(String.valueOf(matchScore)).setScale(2,
                    RoundingMode.HALF_UP);
            BigDecimal comprehensiveScore = skillMatchScore.setScale(1, RoundingMode.HALF_UP);
            LOG.info("计算人员{}的匹配得分，结果：{}", candidateId, comprehensiveScore.toString());
            // 如果匹配得分大于等于60分，则保存匹配结果
            if (comprehensiveScore.compareTo(new BigDecimal("60")) >= 0) {
                // Only scores of 60 or more are stored, so low scorers leave no row. Both score
                // and comprehensive_score receive the same one-decimal value.
                DynamicObject matchResult = BusinessDataServiceHelper
                        .newDynamicObject("tsm_talent_match_result");
                matchResult.set("main_task", mainTaskId);
                matchResult.set("child_task", childTaskId);
                matchResult.set("occ_req", requirementId);
                matchResult.set("talent", candidateId);
                matchResult.set("skill_score",
                        new BigDecimal(String.valueOf(skillScore)).setScale(2, RoundingMode.HALF_UP));
                matchResult.set("knowledge_score",
                        new BigDecimal(String.valueOf(knowledgeScore)).setScale(2, RoundingMode.HALF_UP));
                matchResult.set("score", comprehensiveScore);
                matchResult.set("comprehensive_score", comprehensiveScore);
                String resultNumber = UniqueIdUtil.generateGlobalUniqueId();
                matchResult.set("number", resultNumber);
                matchResult.set("name", resultNumber);
                matchResult.set("status", "C");
                matchResult.set("enable", "1");
                // 岗位要求的技能
                DynamicObjectCollection occSkillEntryEntity = matchResult.getDynamicObjectCollection(
                        "occ_skill_entryentity");
                // The full required skill and knowledge ids are copied onto every result. List
                // views can then count required items without reading the profile again.
                occupationSkillSet.forEach(skillId -> occSkillEntryEntity.addNew().set("occ_skill", skillId));
                // 岗位要求的知识
                occupationKnowledgeSet.forEach(skillId -> occSkillEntryEntity.addNew().set("occ_skill", skillId));
                // 人员命中的技能
                DynamicObjectCollection matchSkillEntryEntity = matchResult.getDynamicObjectCollection(
                        "match_skill_entryentity");
                // Only ids the talent holds that are also in the profile are stored as hits,
                // because getCandidateSkillSet returns the intersection.
                candidateSkillSet.forEach(skillId -> matchSkillEntryEntity.addNew().set(
                        "talent_match_skill",
                        skillId));
                // 人员命中的知识
                candidateKnowledgeSet.forEach(skillId -> matchSkillEntryEntity.addNew()
                        .set("talent_match_skill", skillId));
                matchResultList.add(matchResult);
            }
        }
        // The child task is marked completed only after the results are saved. A reader that waits
        // for COMPLETED therefore sees the full set of rows.
        SaveServiceHelper.save(matchResultList.toArray(new DynamicObject[0]));
        matchTask.set("child_task_status", TaskStatus.COMPLETED.getValue());
        SaveServiceHelper.save(new DynamicObject[]{matchTask});
        LOG.info("人才匹配成功，主任务：{}，人才匹配子任务：{}，岗位需求：{}", mainTaskId, childTaskId, requirementId);
    }

    /**
     * 加上 doMatch 复用的时间条件：只取该任务创建时最近一次岗位画像提取之后创建的匹配任务
     *
     * @param mainTaskFilter 匹配任务的查询条件
     * @param task           复用其他任务结果的人岗匹配主任务
     * @return 加上时间条件的查询条件
     */
    private QFilter afterLastExtract(QFilter mainTaskFilter, DynamicObject task) {
        // The newest extraction log at or before the task's createtime is taken. Later logs are
        // ignored, so the window stays the one that existed when the task ran.
        DynamicObject[] logs = BusinessDataServiceHelper.load("tsm_profile_extract_log",
                "createtime", new QFilter[]{new QFilter("createtime", "<=", task.getDate("createtime"))}, "createtime desc", 1);
        // Example: logs at T1 and T3 and a task created at T4 select T3, and only tasks created
        // after T3 qualify. With no log before T4, the filter is returned unchanged.
        return logs.length > 0 ? mainTaskFilter.and("createtime", ">", logs[0].getDate("createtime")) : mainTaskFilter;
    }

    /**
     * 获取岗位画像的技能集合与知识集合
     *
     * @param requirementId 岗位需求ID
     * @return 键为skill、knowledge的技能ID集合
     */
    private Map<String, Set<String>> getOccupationSkillSet(String requirementId) {
        // Splits the requirement's profile skills into SKILL ids and all other types as knowledge.
        // Duplicate skill ids across profile rows collapse because sets are used. Both keys are
        // always present, holding empty sets when there are no rows.
        QFilter filter = new QFilter("occ_requirement.id", "=", Long.parseLong(requirementId));

        Set<String> occupationSkillSet = new HashSet<>();
        Set<String> occupationKnowledgeSet = new HashSet<>();

        DataSet dataSet = QueryServiceHelper.queryDataSet("qury_position_profile",
                "tsm_custom_occ_profile",
                "skill.id, skill.type",
                new QFilter[]{filter},
                "id");
        // The DataSet is closed in finally, so the query cursor is released even if the loop
        // throws.
        try {
            dataSet.forEach(profile -> {
                String skillId = profile.getString("skill.id");
                String skillType = profile.getString("skill.type");

                // A null or unknown type counts as knowledge. That keeps the two sets together
                // covering every profile row.
                if (SkillType.SKILL.getValue().equals(skillType)) {
                    occupationSkillSet.add(skillId);
                } else {
                    occupationKnowledgeSet.add(skillId);
                }
            });
        } finally {
            dataSet.close();
        }

        Map<String, Set<String>> result = new HashMap<>();
        result.put("skill", occupationSkillSet);
        result.put("knowledge", occupationKnowledgeSet);
        return result;
    }

    /**
     * 获取人员的技能集合
     *
     * @param candidate 候选人
     * @param occupationSkillSet 岗位技能集合
     * @param occupationKnowledgeSet 岗位知识集合
     * @return 人员命中的岗位技能与知识集合
     */
    private Map<String, Set<String>> getCandidateSkillSet(DynamicObject candidate, Set<String> occupationSkillSet,
                                                          Set<String> occupationKnowledgeSet) {
        // Returns the intersection of the talent's recorded skills with the position's sets, split
        // the same way. A skill the talent has but the position does not require is ignored, and
        // the same skill recorded twice counts once.
        String candidateId = candidate.getString("id");
        // 查询该人员是否拥有对应的技能
        QFilter candidateFilter = new QFilter("talent.id", "=", Long.parseLong(candidateId));
        Set<String> candidateSkillSet = new HashSet<>();
        Set<String> candidateKnowledgeSet = new HashSet<>();
        DataSet dataSet = QueryServiceHelper.queryDataSet("query_candidate_skill",
                "tsm_match_skill_origin",
                "skill.id, skill.type",
                new QFilter[]{candidateFilter},
                "id");

        // As with the profile query, closing in finally releases the DataSet whatever happens in
        // the loop.
        try {
            dataSet.forEach(candidateSkill -> {
                String skillId = candidateSkill.getString("skill.id");
                String skillType = candidateSkill.getString("skill.type");
                // 技能
                if (SkillType.SKILL.getValue().equals(skillType)) {
                    // 如果是岗位需要的技能，且被人员拥有，则加入人员技能集合
                    if (occupationSkillSet.contains(skillId)) {
                        // A SKILL-type id is kept only if it is in the skill set. A knowledge-type
                        // id is checked only against the knowledge set, so a mismatched type never
                        // produces a hit.
                        candidateSkillSet.add(skillId);
                    }
                } else {
                    // 知识
                    if (occupationKnowledgeSet.contains(skillId)) {
                        candidateKnowledgeSet.add(skillId);
                    }
                }
            });
        } finally {
            dataSet.close();
        }

        Map<String, Set<String>> result = new HashMap<>();
        result.put("skill", candidateSkillSet);
        result.put("knowledge", candidateKnowledgeSet);
        return result;
    }
}
