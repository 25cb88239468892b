/*
 * Finds the declared type of one parameter of a method identified by name and parameter count,
 * searching a class and then its superclasses. resolveParamType drives the search and calls the
 * two protected hooks: matchesMethod picks a method and getParamType reads its parameter, so a
 * subclass can change either step.
 */
package app.reflect;

import java.lang.reflect.Method;

public class MethodParamResolver {
    private final String methodName;
    private final int paramCount;
    private final int paramIndex;

    public MethodParamResolver(String methodName, int paramCount, int paramIndex) {
        this.methodName = methodName;
        this.paramCount = paramCount;
        this.paramIndex = paramIndex;
    }

    // Walks up the class hierarchy until a matching non-synthetic method is found.
    public Class<?> resolveParamType(Class<?> type) {
        // The loop stops before Object, so methods declared only on Object are never matched, and
        // running out of superclasses ends in an Error rather than a null result.
        while (type != Object.class) {
            Method[] methods = type.getDeclaredMethods();
            int count = methods.length;
            int index = 0;
            while (index < count) {
                Method method = methods[index];
                if (this.matchesMethod(method)) {
                    return this.getParamType(method);
                }
                ++index;
            }
            type = type.getSuperclass();
        }
        throw new Error("Cannot determine correct type for " + this.methodName + "() method.");
    }

    protected Class<?> getParamType(Method method) {
        return method.getParameterTypes()[this.paramIndex];
    }

    protected boolean matchesMethod(Method method) {
        // Skipping synthetic methods keeps compiler-generated bridge methods, whose parameters are
        // erased to a broader type, from being chosen in place of the declared method.
        if (method.getName().equals(this.methodName) && method.getParameterTypes().length == this.paramCount && !method.isSynthetic()) {
            return true;
        }
        return false;
    }
}
