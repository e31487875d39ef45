/*
 * Stores text chunks as vectors and searches them by lists of questions, with overloads narrowing
 * the search by form, record ids, chunk ids and knowledge ids. Writes are either synchronous save
 * calls or an asynchronous task whose returned id is later passed to getSaveTask to poll progress,
 * with a callback taking a chunk list. delete removes records of one form by id. The
 * implementation is built per embedding model through GptasServiceFactory.
 */
package kd.bos.gptas.api;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface VectorService {

    static VectorService create(EmbeddingModel embeddingType) {
        return GptasServiceFactory.createVector(embeddingType);
    }

    List<VectorResult> search(List<String> qes, String formId, int topNumber);

    List<VectorResult> search(List<String> qes, List<Long> ids, List<Long> chunkIds, String formId, int topNumber);

    List<VectorResult> search(List<String> qes,  List<String> formIds,List<Long> ids, List<Long> chunkIds, String toplimit, int topNumber);

    List<VectorResult> search(List<String> qes,  List<String> formIds,List<Long> ids, List<Long> chunkIds, List<Long> knowledgeIds, String toplimit, int topNumber);

    /**
     * 同步入库
     */
    void save(String entityNumber, Long id, Long chunkId, String content);

    /**
     * 同步入库
     */
    void save(Chunk chunk);

    /**
     * 异步入库
     * @return taskId
     */
    String submitSaveTask(List<Chunk> chunks, Consumer<List<Chunk>> callback);

    /**
     * 查询异步入库进度
     */
    VectorTask getSaveTask(String taskId);

    /**
     * 批量删除
     */
    void delete(String formId, List<Long> ids);
}
