/*
 * Records one question-and-answer exchange as a new gptas_qaresult row. The headers, references
 * and knowledge names are stored as fastjson JSON text, the other values as given, and createtime
 * is the current time. Each call inserts a row; nothing is updated or deduplicated.
 */
package kd.bos.gptas.qa.service;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.gptas.api.qa.QAResultService;
import kd.bos.gptas.common.Database;

public class QAResultServiceImpl implements QAResultService {

    @Override
    public void saveQAResult(Map<String, String> headers, Long agentId, String conversationID, Integer topK, List<Object> references, List<String> knowledgeNames, String answer, String tokens) {
        Database.update("insert into gptas_qaresult (agentid, conversationid, topk, refs, knowledgenames, answer, tokens, headers, createtime)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", agentId, conversationID, topK, JSON.toJSONString(references),
                JSON.toJSONString(knowledgeNames), answer, tokens, JSON.toJSONString(headers), new Timestamp(System.currentTimeMillis()));
    }
}
