// Plain stand-in for the platform class kd.bos.dataentity.TypesContainer: creates a class by name
// through its no-arg constructor.
package kd.bos.dataentity;

public class TypesContainer {

    private TypesContainer() {
    }

    public static Object createInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
