package kd.ai.platform;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 替身：AI 平台的工作流服务（大模型不重建），只有技能抽取工作流 skill_extraction，同步执行：
 * 取名称出现在岗位名称或职责中的标准技能，以及名称出现在岗位名称中的标准职业（没有则取第一个），
 * 用它们替换该岗位需求的岗位画像 tsm_custom_occ_profile，每个技能一行。
 */
public class WorkflowService {

    public static void invoke(String workflowNumber, Map<String, Object> inputs) {
        if (!"skill_extraction".equals(workflowNumber)) {
            throw new KDBizException("工作流不存在：" + workflowNumber);
        }
        String title = Objects.toString(inputs.get("original_job_title"), "");
        String text = title + Objects.toString(inputs.get("original_job"), "");
        DynamicObject[] occupations = BusinessDataServiceHelper.load("tsm_occupation", "preferred_label_zh", null);
        DynamicObject occupation = Arrays.stream(occupations)
                .filter(candidate -> title.contains(candidate.getString("preferred_label_zh")))
                .findFirst()
                .orElse(occupations[0]);
        Object requirementId = inputs.get("occ_requirement_id");
        MemoryStore.delete("tsm_custom_occ_profile",
                new QFilter[]{new QFilter("occ_requirement.id", "=", requirementId)});
        DynamicObject[] profiles = Arrays.stream(BusinessDataServiceHelper.load("tsm_skill", "preferred_label_zh", null))
                .filter(skill -> text.contains(skill.getString("preferred_label_zh")))
                .map(skill -> {
                    DynamicObject profile = BusinessDataServiceHelper.newDynamicObject("tsm_custom_occ_profile");
                    profile.set("occ_requirement", requirementId);
                    profile.set("occupation", occupation.getString("id"));
                    profile.set("skill", skill.getString("id"));
                    profile.set("main_task", inputs.get("main_task_id"));
                    profile.set("child_task", inputs.get("child_task_id"));
                    return profile;
                })
                .toArray(DynamicObject[]::new);
        SaveServiceHelper.save(profiles);
    }
}
