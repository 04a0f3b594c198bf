package kd.tdc.tsm.business.infra.aiplatform;

import java.util.Map;

import kd.ai.platform.PromptService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * AI 平台提示词调用
 */
public class AIPromptService {
    private static final Log LOG = LogFactory.getLog(AIPromptService.class);

    /**
     * 按编码查询 AI 平台提示词的ID
     *
     * @param number 提示词编码
     * @return 提示词ID
     */
    public static long getPromptId(String number) {
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle("ai_prompt", "id",
                new QFilter[]{new QFilter("number", "=", number)});
        if (prompt == null) {
            LOG.warn("提示词不存在：{}", number);
            throw new KDBizException("提示词不存在：" + number);
        }
        return prompt.getLong("id");
    }

    /**
     * 同步调用提示词
     *
     * @param promptId      提示词ID
     * @param chatSessionId 会话ID
     * @param variables     提示词变量
     * @return 调用结果 {status, data: {llmValue}}
     */
    public static Map<String, Object> syncCall(long promptId, String chatSessionId, Map<String, String> variables) {
        return PromptService.syncCall(promptId, chatSessionId, variables);
    }
}
