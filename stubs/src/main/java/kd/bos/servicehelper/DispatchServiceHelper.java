/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kd.bos.exception.KDBizException;

/** Calls another app's service: a public method of a class on the class path. */
public class DispatchServiceHelper {
    /** Class prefix.serviceName. */
    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName, String methodName, Object... args) {
        // The appId argument is ignored and the call stays in this process, found by class name;
        // on the platform it is routed to the named app's service.
        return invoke(factoryQualifiedPrefix + "." + serviceName, methodName, args);
    }

    /** Class kd.cloudId.appId.serviceName. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return invoke("kd." + cloudId + "." + appId + "." + serviceName, methodName, args);
    }

    private static Object invoke(String className, String methodName, Object[] args) {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDBizException("service not found: " + className);
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    Object service = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(String.valueOf(e.getCause()));
                } catch (ReflectiveOperationException e) {
                    throw new KDBizException("service cannot be called: " + className + "." + methodName + ": " + e);
                }
            }
        }
        throw new KDBizException("service method not found: " + className + "." + methodName);
    }
}
