/*
 * Asks the gateway's /rerank endpoint to order chunk contents by relevance to a question, then
 * maps each answer back to its chunk. The reply's index points into the knowledges list, so the
 * documents are sent in that list's order. rank is the answer's position counted from 0, and there
 * is one result for each entry in the reply.
 */
package kd.bos.gptas.common.rerank.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.gptas.api.RerankService;
import kd.bos.gptas.api.rerank.RerankResult;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.common.ModelGateway;

public class RerankServiceImpl implements RerankService {

    private final String rerankNumber;

    public RerankServiceImpl(String rerankNumber) {
        this.rerankNumber = rerankNumber;
    }

    @Override
    public List<RerankResult> rerank(String question, List<Chunk> knowledges, int topN) {
        JSONObject body = new JSONObject();
        body.put("model", rerankNumber);
        body.put("query", question);
        body.put("documents", knowledges.stream().map(Chunk::getContent).collect(Collectors.toList()));
        body.put("top_n", topN);
        // the gateway answers best first
        JSONArray answers = ModelGateway.post("/rerank", body).getJSONArray("results");
        List<RerankResult> results = new ArrayList<>();
        for (int rank = 0; rank < answers.size(); rank++) {
            JSONObject answer = answers.getJSONObject(rank);
            // The index picks the chunk from the list that was sent, and it is also kept as the
            // origin index.
            RerankResult result = new RerankResult(knowledges.get(answer.getIntValue("index")), answer.getFloatValue("relevance_score"));
            result.setOriginIndex(answer.getIntValue("index"));
            result.setRank(rank);
            results.add(result);
        }
        return results;
    }
}
