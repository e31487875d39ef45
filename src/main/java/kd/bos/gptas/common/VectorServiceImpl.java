/*
 * Stores text chunks with their embedding vectors in the gptas_chunk table and finds them again by
 * cosine similarity, with one embedding model per instance. Saving calls the gateway's /embeddings
 * endpoint and stores the vector as JSON text. Every search overload builds filters and funnels
 * into the QFilter search, which loads each matching row of this model, scores it in memory and
 * sorts the results. Batch saves run on a daemon thread and report progress through VectorTask
 * objects kept in a static map that getSaveTask reads. The import service also uses COLUMNS and
 * INSERT.
 */
package kd.bos.gptas.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.ChunkTypeConstant;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.gptas.api.vector.VectorTask.VectorTaskStatus;
import kd.bos.orm.query.QFilter;

public class VectorServiceImpl implements VectorService {

    /**
     * Column order matters: the placeholders of INSERT, the argument order in insert and the
     * import's row mapping all follow this list.
     */
    static final List<String> COLUMNS = Arrays.asList("formid", "model", "id", "entityid", "content", "knowledgeid",
            "knowledgename", "chunktype", "chunkseq", "groupid", "title", "extendcontent", "vector");
    static final String INSERT = "insert into gptas_chunk (" + String.join(", ", COLUMNS) + ") values " + placeholders(COLUMNS.size());
    /**
     * The map is keyed by task id and is static, so a task started through one instance can be
     * read through any other.
     */
    private static final Map<String, VectorTask> TASKS = new ConcurrentHashMap<>();

    private final EmbeddingModel model;

    public VectorServiceImpl(EmbeddingModel model) {
        this.model = model;
    }

    @Override
    public List<VectorResult> search(List<String> qes, String formId, int topNumber) {
        return search(qes, Collections.singletonList(formId), null, null, null, null, topNumber);
    }

    @Override
    public List<VectorResult> search(List<String> qes, List<Long> ids, List<Long> chunkIds, String formId, int topNumber) {
        return search(qes, Collections.singletonList(formId), ids, chunkIds, null, null, topNumber);
    }

    @Override
    public List<VectorResult> search(List<String> qes, List<String> formIds, List<Long> ids, List<Long> chunkIds, String toplimit, int topNumber) {
        return search(qes, formIds, ids, chunkIds, null, toplimit, topNumber);
    }

    @Override
    public List<VectorResult> search(List<String> qes, List<String> formIds, List<Long> ids, List<Long> chunkIds, List<Long> knowledgeIds, String toplimit, int topNumber) {
        List<QFilter> filters = new ArrayList<>();
        in(filters, "formid", formIds);
        // Record ids are stored as text in entityid, so they are compared as strings; a null or
        // empty list adds no filter.
        in(filters, "entityid", ids == null ? null : ids.stream().map(String::valueOf).collect(Collectors.toList()));
        in(filters, "id", chunkIds);
        in(filters, "knowledgeid", knowledgeIds);
        return search(qes, filters.toArray(new QFilter[0]), null, toplimit, topNumber);
    }

    private static void in(List<QFilter> filters, String property, List<?> values) {
        if (values != null && !values.isEmpty()) {
            filters.add(new QFilter(property, "in", values));
        }
    }

    /**
     * The search every other comes down to: this model's rows that match each filter, in order when
     * it is given, scored by their best cosine similarity to the questions; those under toplimit are
     * dropped, and the best topNumber come back, best first.
     */
    public List<VectorResult> search(List<String> qes, QFilter[] filters, String order, String toplimit, int topNumber) {
        StringBuilder sql = new StringBuilder("select * from gptas_chunk where model = ?");
        List<Object> params = new ArrayList<>(Collections.singletonList(model.getModelName()));
        // A collection value becomes one placeholder per element, as "in (?, ?)", and any other
        // value becomes a single placeholder; the values are bound in the same order.
        for (QFilter filter : filters) {
            boolean many = filter.getValue() instanceof Collection;
            Collection<?> values = many ? (Collection<?>) filter.getValue() : Collections.singletonList(filter.getValue());
            sql.append(" and ").append(filter.getProperty()).append(' ').append(filter.getCP()).append(' ')
                    .append(many ? placeholders(values.size()) : "?");
            params.addAll(values);
        }
        if (order != null && !order.trim().isEmpty()) {
            sql.append(" order by ").append(order);
        }
        // All questions are embedded in one gateway call.
        List<List<Float>> questions = embed(qes);
        // A blank or missing toplimit keeps every row. Otherwise it is parsed as a float, so "0.5"
        // drops rows scoring below 0.5; a non-number throws NumberFormatException.
        float min = toplimit == null || toplimit.trim().isEmpty() ? Float.NEGATIVE_INFINITY : Float.parseFloat(toplimit.trim());
        List<VectorResult> results = new ArrayList<>();
        for (Map<String, Object> row : Database.query(sql.toString(), params.toArray())) {
            // The vector column holds JSON text; it is parsed back into an array so the row maps
            // onto Chunk.
            row.put("vector", JSON.parseArray((String) row.get("vector")));
            Chunk chunk = new JSONObject(row).toJavaObject(Chunk.class);
            // A chunk takes its best score over all questions; with no questions the score stays
            // at negative infinity, and the row survives only when there is no toplimit.
            float score = Float.NEGATIVE_INFINITY;
            for (List<Float> question : questions) {
                score = Math.max(score, cosine(question, chunk.getVector()));
            }
            if (score >= min) {
                results.add(new VectorResult(chunk, score));
            }
        }
        results.sort(Comparator.comparing(VectorResult::getScore).reversed());
        // A top number of zero gives an empty list; the copy detaches the result from the sorted
        // list.
        return new ArrayList<>(results.subList(0, Math.min(topNumber, results.size())));
    }

    @Override
    public void save(String entityNumber, Long id, Long chunkId, String content) {
        // The record id becomes the chunk's entity id as a string, matching how records and the
        // entityid filter compare it.
        Chunk chunk = new Chunk(chunkId, String.valueOf(id), null, content);
        chunk.setChunkType(ChunkTypeConstant.TEXT_TYPE);
        insert(entityNumber, chunk);
    }

    @Override
    public void save(Chunk chunk) {
        insert("", chunk);
    }

    private void insert(String formId, Chunk chunk) {
        // Each chunk costs one gateway call; if that call fails, nothing is written.
        String vector = JSON.toJSONString(embed(Collections.singletonList(chunk.getContent())).get(0));
        Database.update(INSERT, formId, model.getModelName(), chunk.getId(), chunk.getEntityId(), chunk.getContent(),
                chunk.getKnowledgeId(), chunk.getKnowledgeName(), chunk.getChunkType(), chunk.getChunkSeq(),
                chunk.getGroupId(), chunk.getTitle(), chunk.getExtendContent(), vector);
    }

    @Override
    public String submitSaveTask(List<Chunk> chunks, Consumer<List<Chunk>> callback) {
        VectorTask task = new VectorTask();
        task.setTaskId(UUID.randomUUID().toString());
        task.setStatus(VectorTaskStatus.INIT);
        task.setTotalChunkCount(chunks.size());
        // Counts chunks per knowledge id; the worker counts these down to tell when a knowledge's
        // last chunk is done. Chunks without a knowledge id share the null key.
        Map<Long, Integer> left = new HashMap<>();
        for (Chunk chunk : chunks) {
            left.merge(chunk.getKnowledgeId(), 1, Integer::sum);
        }
        task.setKnowledgeCount(left.size());
        task.setStartTime(System.currentTimeMillis());
        task.setUpdateTime(task.getStartTime());
        TASKS.put(task.getTaskId(), task);
        // The daemon thread does not keep the JVM alive; the caller polls getSaveTask for
        // progress.
        Thread worker = new Thread(() -> runSaveTask(task, chunks, left, callback), "vector-save-" + task.getTaskId());
        worker.setDaemon(true);
        worker.start();
        return task.getTaskId();
    }

    private void runSaveTask(VectorTask task, List<Chunk> chunks, Map<Long, Integer> left, Consumer<List<Chunk>> callback) {
        List<Chunk> saved = new ArrayList<>();
        Set<Long> failedKnowledges = new HashSet<>();
        task.setStatus(VectorTaskStatus.PROCESSING);
        publish(task);
        // Each chunk is saved on its own, so one failure marks its knowledge as failed without
        // stopping the rest.
        for (Chunk chunk : chunks) {
            try {
                save(chunk);
                saved.add(chunk);
            } catch (RuntimeException e) {
                failedKnowledges.add(chunk.getKnowledgeId());
            }
            task.setCompletedChunkCount(task.getCompletedChunkCount() + 1);
            task.setSuccessChunkCount(saved.size());
            task.setFailedChunkCount(task.getCompletedChunkCount() - saved.size());
            // Example: take chunks A1, A2 and B1, with A2 failing. After A2, knowledge A reaches 0
            // and counts as completed but not successful. After B1, knowledge B counts as both,
            // which leaves 2 completed and 1 successful.
            if (left.merge(chunk.getKnowledgeId(), -1, Integer::sum) == 0) {
                task.setCompletedKnowledgeCount(task.getCompletedKnowledgeCount() + 1);
                if (!failedKnowledges.contains(chunk.getKnowledgeId())) {
                    task.setSuccessKnowledgeCount(task.getSuccessKnowledgeCount() + 1);
                }
            }
            publish(task);
        }
        // No failures, including an empty list, gives COMPLETED; some chunks saved gives
        // PARTIALLY_FAILED, and none saved gives FAILED. The A1, A2, B1 case ends
        // PARTIALLY_FAILED.
        task.setStatus(task.getFailedChunkCount() == 0 ? VectorTaskStatus.COMPLETED
                : saved.isEmpty() ? VectorTaskStatus.FAILED : VectorTaskStatus.PARTIALLY_FAILED);
        publish(task);
        // The callback runs on the worker thread, after the final status is published.
        if (callback != null) {
            callback.accept(saved);
        }
    }

    /**
     * Stamps the task and puts it back, so that readers on other threads see the update.
     */
    private static void publish(VectorTask task) {
        task.setUpdateTime(System.currentTimeMillis());
        TASKS.put(task.getTaskId(), task);
    }

    @Override
    public VectorTask getSaveTask(String taskId) {
        return TASKS.get(taskId);
    }

    @Override
    public void delete(String formId, List<Long> ids) {
        List<Object> params = new ArrayList<>();
        // Removes the given records' rows of that form under every model, since the condition
        // names no model.
        Database.update("delete from gptas_chunk" + records(formId, ids, params), params.toArray());
    }

    /**
     * The condition for a form's rows of the given record ids; their values go into params.
     */
    static String records(String formId, List<Long> ids, List<Object> params) {
        params.add(formId);
        // Ids are bound as strings, after the form id, to match entityid.
        ids.forEach(id -> params.add(String.valueOf(id)));
        return " where formid = ? and entityid in " + placeholders(ids.size());
    }

    private static String placeholders(int count) {
        return "(" + String.join(", ", Collections.nCopies(count, "?")) + ")";
    }

    private List<List<Float>> embed(List<String> texts) {
        JSONObject body = new JSONObject();
        body.put("model", model.getModelName());
        body.put("dimensions", model.getDimension());
        // Any input longer than getMaxToken() characters is cut to that many characters before
        // sending.
        body.put("input", texts.stream().map(text -> text.length() > model.getMaxToken()
                ? text.substring(0, model.getMaxToken()) : text).collect(Collectors.toList()));
        JSONArray data = ModelGateway.post("/embeddings", body).getJSONArray("data");
        // Slots start as null, and each embedding goes to the slot named by its index, so the
        // reply may come in any order; a slot that the reply omits stays null.
        List<List<Float>> vectors = new ArrayList<>(Collections.nCopies(texts.size(), null));
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            vectors.set(item.getIntValue("index"), item.getJSONArray("embedding").toJavaList(Float.class));
        }
        return vectors;
    }

    private static float cosine(List<Float> a, List<Float> b) {
        double dot = 0;
        double normA = 0;
        double normB = 0;
        // Only the leading dimensions that both vectors share count. Example: [1, 0] against [1,
        // 1] gives 1 / sqrt(1 × 2) ≈ 0.707.
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            dot += a.get(i) * b.get(i);
            normA += a.get(i) * a.get(i);
            normB += b.get(i) * b.get(i);
        }
        // A zero vector scores 0 rather than dividing by zero.
        return normA == 0 || normB == 0 ? 0 : (float) (dot / Math.sqrt(normA * normB));
    }
}
