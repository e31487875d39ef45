/*
 * Reads the split settings saved for one entity from gptas_kmconfig. The splitconfig cell holds a
 * Java-serialized SplitConfig, which is deserialized and then given the model rebuilt from the
 * embeddingmodel cell through EmbeddingModel.valueOf.
 */
package kd.bos.gptas.kmbase.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.common.Database;

public class KMConfigReader {

    /**
     * The entity's saved config with its saved embedding model, or null when it was never saved.
     */
    public static SplitConfig getSplitConfig(String entityNumber) {
        // Only the first row is used. KMConfigWriter merges on entitynumber, so its saves leave at
        // most one row per entity.
        List<Map<String, Object>> rows = Database.query("select embeddingmodel, splitconfig from gptas_kmconfig where entitynumber = ?", entityNumber);
        if (rows.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) rows.get(0).get("splitconfig")))) {
            SplitConfig splitConfig = (SplitConfig) in.readObject();
            splitConfig.setEmbeddingModel(EmbeddingModel.valueOf((String) rows.get(0).get("embeddingmodel")));
            return splitConfig;
        } catch (IOException | ClassNotFoundException e) {
            // Bytes that are not a serialized SplitConfig, or a class missing from the classpath,
            // come out as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
