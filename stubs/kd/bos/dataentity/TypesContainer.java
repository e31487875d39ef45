// Stand-in for the host platform's TypesContainer: resolves a class by its name.
package kd.bos.dataentity;

public class TypesContainer {

    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
