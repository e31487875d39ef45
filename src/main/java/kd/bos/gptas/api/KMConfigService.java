/*
 * Saves and reads knowledge-base split configuration per entity number by calling static methods
 * of writer and reader classes that TypesContainer resolves by name at runtime. create returns the
 * nested implementation, which holds no state, so each call resolves the class and looks up the
 * method again.
 */
package kd.bos.gptas.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.EmbeddingModel;

public interface KMConfigService {

    void save(String entityNumber, EmbeddingModel embeddingModel, SplitConfig splitConfig, Map<String, String> prompt);

    SplitConfig getSplitConfig(String entityNumber);

    static KMConfigService create() {
        return new KMConfigServiceImpl();
    }

    class KMConfigServiceImpl implements KMConfigService {

        @Override
        public void save(String entityNumber, EmbeddingModel embeddingModel, SplitConfig splitConfig, Map<String, String> prompt) {
            Class<?> writerClass = TypesContainer.getOrRegister("kd.bos.gptas.kmbase.common.KMConfigWriter");
            try {
                Method method = writerClass.getMethod("save", String.class, EmbeddingModel.class, SplitConfig.class, Map.class);
                // The null target makes this a static call; the writer must declare a public
                // static save with exactly these four parameter types, with Map matched as the raw
                // type.
                method.invoke(null, entityNumber, embeddingModel, splitConfig, prompt);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public SplitConfig getSplitConfig(String entityNumber) {
            Class<?> readerClass = TypesContainer.getOrRegister("kd.bos.gptas.kmbase.common.KMConfigReader");
            try {
                Method method = readerClass.getMethod("getSplitConfig", String.class);
                return (SplitConfig) method.invoke(null, entityNumber);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper, so the thrown RuntimeException has the reader's
                // own exception as its cause, while save wraps the InvocationTargetException
                // itself.
                throw new RuntimeException(e.getCause());
            }
        }
    }

}
