/*
 * Saves one entity's knowledge settings as a single gptas_kmconfig row keyed by entity number. The
 * SplitConfig is stored as Java-serialized bytes, the embedding model by its model name and the
 * prompt map as fastjson JSON text; these are the forms KMConfigReader reads back.
 */
package kd.bos.gptas.kmbase.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.common.Database;

public class KMConfigWriter {

    /**
     * Replaces the entity's earlier config. KMConfigService looks this up by its exact signature.
     */
    public static void save(String entityNumber, EmbeddingModel embeddingModel, SplitConfig splitConfig, Map prompt) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Try-with-resources closes the stream before toByteArray is called, so all serialized
        // bytes are flushed by then.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(splitConfig);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The merge on entitynumber overwrites any earlier row, so a second save replaces the
        // first rather than adding a row.
        Database.update("merge into gptas_kmconfig (entitynumber, embeddingmodel, splitconfig, prompt) key (entitynumber) values (?, ?, ?, ?)",
                entityNumber, embeddingModel.getModelName(), bytes.toByteArray(), JSON.toJSONString(prompt));
    }
}
