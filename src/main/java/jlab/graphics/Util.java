package jlab.graphics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Static helpers of the library: pauses, reflection and random numbers
 */
public class Util {
    private static Random random = new Random();

    /** pauses the calling thread; an interrupt ends the pause early */
    public static void sleep(long milliseconds){
        try {
            Thread.sleep(milliseconds);
        }
        catch(InterruptedException e) {}
    }

    /**
     * Calls the target's one-argument method of that name which takes the argument,
     * declared on its class or a superclass, whatever its access.
     */
    public static Object methodInvoke(Object target, String name, Object argument) throws NoSuchMethodException {
        for(Class type = target.getClass(); type != null; type = type.getSuperclass()){
            Method[] methods = type.getDeclaredMethods();
            for(int i=0; i<methods.length; i++){
                Class[] parameters = methods[i].getParameterTypes();
                if (methods[i].getName().equals(name) &&
                    parameters.length == 1 &&
                    parameters[0].isInstance(argument)){
                    methods[i].setAccessible(true);
                    try {
                        return methods[i].invoke(target, argument);
                    }
                    catch(IllegalAccessException e){
                        throw new IllegalStateException(e);
                    }
                    catch(InvocationTargetException e){
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** calls the public static method of the named class and returns its result */
    public static Object invokeClassMethod(String className, String methodName, Class[] types, Object[] args) throws Exception {
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }

    /** calls the public method of the target and returns its result */
    public static Object invokeObjectMethod(Object target, String methodName, Class[] types, Object[] args) throws Exception {
        return target.getClass().getMethod(methodName, types).invoke(target, args);
    }

    /** returns a random whole number from lo to hi, both included */
    public static int random(int lo, int hi){
        return lo + random.nextInt(hi - lo + 1);
    }
}
