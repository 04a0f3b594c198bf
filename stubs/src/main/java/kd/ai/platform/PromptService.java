package kd.ai.platform;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 替身：AI 平台的提示词调用服务（大模型服务不重建）。提示词是替身数据库中 ai_prompt 的记录（number、template）：
 * 回答为 {status: true, data: {llmValue}}，llmValue 是把模板中的 ${变量} 换成调用传入值后的文本；未知提示词回答 status false。
 */
public class PromptService {

    public static Map<String, Object> syncCall(long promptId, String chatSessionId, Map<String, String> variables) {
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(promptId, "ai_prompt");
        Map<String, Object> result = new HashMap<>();
        result.put("status", prompt != null);
        if (prompt != null) {
            String answer = prompt.getString("template");
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                answer = answer.replace("${" + variable.getKey() + "}",
                        variable.getValue() == null ? "" : variable.getValue());
            }
            result.put("data", Collections.singletonMap("llmValue", answer));
        }
        return result;
    }
}
