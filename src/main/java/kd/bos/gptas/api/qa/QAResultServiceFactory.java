/*
 * Creates the implementation by reflection through its public no-argument constructor and wraps
 * any failure in RuntimeException.
 */
package kd.bos.gptas.api.qa;

public class QAResultServiceFactory {
    static QAResultService create() {
        try {
            return (QAResultService) Class.forName("kd.bos.gptas.qa.service.QAResultServiceImpl").getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
