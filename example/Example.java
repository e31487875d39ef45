/*
 * Runs one pass through the model and knowledge services and prints each result: a chat call, once
 * plain and once with marker splitting, then vector saves, an asynchronous save task polled to its
 * end, searches, a deletion and reranking, and then configuration, export and import, a QA record
 * and a split event. Every model call goes to the gateway base URL in the setting gptas.model.url,
 * so that setting is filled before the first call. Later steps reuse earlier data: the task's
 * chunks feed the rerank and the knowledge search, and the best search hit feeds the QA record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.KMImExportService;
import kd.bos.gptas.api.KMSearchService;
import kd.bos.gptas.api.LLMService;
import kd.bos.gptas.api.RerankService;
import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.km.split.SplitEvent;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.qa.QAResultService;
import kd.bos.gptas.api.rerank.RerankResult;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.KMSearchOption;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.orm.query.QFilter;

/**
 * Calls each service once, the way a plug-in does, and prints what comes back. Without the
 * setting gptas.model.url it starts the model gateway's stand-in and uses that.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // When no gateway URL is set, the value returned by ModelServer.start becomes the setting,
        // so every later request in this run goes there.
        if (System.getProperty("gptas.model.url") == null) {
            System.setProperty("gptas.model.url", ModelServer.start(0));
        }
        Map<String, Object> message = new HashMap<>();
        message.put("role", "user");
        message.put("content", "Tea is <b>brewed</b> from leaves.");
        // The chat parameters hold one messages list with a single user message; the service adds
        // the model name and the streaming flag itself.
        Map<String, Object> params = Collections.singletonMap("messages", Collections.singletonList(message));
        LLMService llm = LLMService.create();
        System.out.println("syncLLM: " + llm.syncLLM("chat-model", params));
        // markerAware wraps a second, separate streamed call, and forEachRemaining prints each
        // pair as soon as the splitter can tell whether its text lies between <b> and </b>.
        llm.markerAware(llm.llm("chat-model", params), Collections.singletonList(new Marker("<b>", "</b>", false)))
                .forEachRemaining(pair -> System.out.println("markerAware: '" + pair.getContent() + "' marked=" + pair.isMarked()));

        EmbeddingModel model = EmbeddingModel.BAIDU_EMBEDDING_V1;
        VectorService vectors = VectorService.create(model);
        // Each save embeds its content through the gateway before storing it under the form, the
        // record id and the chunk id.
        vectors.save("example_form", 1L, 101L, "Green tea is brewed from unoxidised leaves.");
        vectors.save("example_form", 2L, 102L, "Black coffee is brewed from roasted beans.");
        // Both task chunks share knowledge id 9001, so the task counts one knowledge, and the
        // knowledge search below can find them by that id.
        List<Chunk> chunks = Arrays.asList(new Chunk(103L, "3", 9001L, "Oolong tea is partly oxidised."),
                new Chunk(104L, "4", 9001L, "Espresso is coffee under pressure."));
        // The call returns the task id at once while a background thread saves; the callback runs
        // on that thread and gets only the chunks that were saved.
        String taskId = vectors.submitSaveTask(chunks, saved -> System.out.println("save task callback: " + saved.size() + " chunks saved"));
        VectorTask task = vectors.getSaveTask(taskId);
        // Polling stops once the status leaves INIT and PROCESSING, which means on COMPLETED,
        // PARTIALLY_FAILED or FAILED.
        while (task.getStatus() == VectorTask.VectorTaskStatus.INIT || task.getStatus() == VectorTask.VectorTaskStatus.PROCESSING) {
            Thread.sleep(50);
            task = vectors.getSaveTask(taskId);
        }
        System.out.println("save task: " + task.getStatus() + ", " + task.getSuccessChunkCount() + " of " + task.getTotalChunkCount() + " chunks");
        // get(0) assumes that at least one row of example_form scores; with a top number of 1 the
        // list holds only the best row.
        VectorResult best = vectors.search(Collections.singletonList("green tea"), "example_form", 1).get(0);
        System.out.println("search: " + best.getChunk().getContent() + " score=" + best.getScore());
        vectors.delete("example_form", Collections.singletonList(2L));
        // Record 2 is gone, so with a top number of 10 the count shows the rows still stored under
        // example_form.
        System.out.println("after delete: " + vectors.search(Collections.singletonList("coffee"), "example_form", 10).size() + " chunks left in example_form");

        for (RerankResult result : RerankService.create("rerank-model").rerank("tea", chunks, 2)) {
            System.out.println("rerank: #" + result.getRank() + " " + result.getChunk().getContent() + " relevance=" + result.getRelevanceScore());
        }
        // The filter keeps the chunks of knowledge 9001, which are the two saved by the task.
        QFilter[] knowledge = {new QFilter("knowledgeid", "in", Collections.singletonList(9001L))};
        for (VectorResult result : KMSearchService.create(model).search("oolong tea", knowledge, null, 2, KMSearchOption.withRerankOnly("rerank-model"))) {
            System.out.println("knowledge search: " + result.getChunk().getContent() + " score=" + result.getScore());
        }

        SplitConfig splitConfig = new SplitConfig("example_form");
        splitConfig.setChunkSize(500);
        KMConfigService.create().save("example_entity", model, splitConfig, Collections.singletonMap("qa", "Answer briefly."));
        SplitConfig read = KMConfigService.create().getSplitConfig("example_entity");
        // Reading the split configuration back shows what the save stored for example_entity.
        System.out.println("config: chunk size " + read.getChunkSize() + ", " + read.getEmbeddingModel());

        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        KMImExportService imExport = KMImExportService.create();
        // The export is written to memory and read straight back into example_copy, so both counts
        // cover the same rows of record 1.
        System.out.println("export: " + imExport.batchExport(exported, "example_form", Collections.singletonList(1L)) + " rows, import: "
                + imExport.batchImport(new ByteArrayInputStream(exported.toByteArray()), "example_copy") + " rows");

        QAResultService.create().saveQAResult(Collections.singletonMap("traceid", "example"), 1L, "example-conversation", 1,
                Collections.singletonList(best.getChunk().getContent()), Collections.singletonList("tea"), "Green tea.", "12");
        System.out.println("QA result saved");

        DynamicObject segment = new SplitEvent(splitConfig, "Tea.", new DynamicObjectType("example_segment")).createEntryDynamicObject();
        System.out.println("split event row of " + segment.getDynamicObjectType().getName());
    }
}
