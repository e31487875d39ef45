/*
 * Records a question-answer result. create gets the implementation from QAResultServiceFactory,
 * which loads it by class name at runtime.
 */
package kd.bos.gptas.api.qa;

import java.util.List;
import java.util.Map;

public interface QAResultService {
    /**
     * 构造
     */
    static QAResultService create() {
        return QAResultServiceFactory.create();
    }

    void saveQAResult(Map<String, String> headers, Long agentId, String conversationID, Integer topK, List<Object> references, List<String> knowledgeNames, String answer, String tokens);
}
