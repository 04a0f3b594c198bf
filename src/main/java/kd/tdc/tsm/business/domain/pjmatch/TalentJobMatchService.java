/*
 * Starts the AI platform's skill extraction workflow for one position, then saves a new extraction
 * log record stamped with the current time. The workflow call runs first, so if it throws, no log
 * record is saved.
 */
package kd.tdc.tsm.business.domain.pjmatch;

import java.util.Date;
import java.util.Map;

import kd.ai.platform.WorkflowService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 人岗匹配领域服务
 */
public class TalentJobMatchService {
    private static final Log LOG = LogFactory.getLog(TalentJobMatchService.class);

    /**
     * 调用 AI 平台的技能抽取工作流生成岗位画像，并记录岗位画像提取日志
     *
     * @param positionName 岗位名称
     * @param inputParams  工作流输入：original_job_title、original_job、main_task_id、child_task_id、occ_requirement_id
     */
    public void invokeSkillExtractionWorkflow(String positionName, Map<String, Object> inputParams) {
        LOG.info("开始调用技能抽取工作流，岗位名称：{}", positionName);
        // The map is handed over as given, and positionName only appears in the log messages, so
        // the job title must already be in inputParams.
        WorkflowService.invoke("skill_extraction", inputParams);
        // 记录提取时间，此前完成的匹配结果不再复用
        DynamicObject extractLog = BusinessDataServiceHelper.newDynamicObject("tsm_profile_extract_log");
        extractLog.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{extractLog});
        LOG.info("技能抽取工作流调用结束，岗位名称：{}", positionName);
    }
}
