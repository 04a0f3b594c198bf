/*
 * Typed form of a prompt call's answer: a success flag and a nested object that carries the
 * model's text.
 */
package kd.tdc.tsm.webapi.talentpositionmatch.dto;

/**
 * AI 平台提示词调用的回答 {status, data: {llmValue}}
 */
public class LLMResponse {
    /** 是否成功 */
    private boolean status;
    /** 回答内容 */
    private Data data;

    /**
     * status is primitive, so an unset flag reads false.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * data may be null, so check it before reading llmValue.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 回答内容
     */
    public static class Data {
        /** 大模型输出 */
        private String llmValue;

        public String getLlmValue() {
            return llmValue;
        }

        public void setLlmValue(String llmValue) {
            this.llmValue = llmValue;
        }
    }
}
