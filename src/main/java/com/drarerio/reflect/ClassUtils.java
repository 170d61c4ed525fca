package com.drarerio.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Helpers that resolve generic type arguments through reflection and copy field values between
 * instances.
 */
public class ClassUtils {
    
    /**
     * Gets the parameterized type of a class if it has one.
     */
    @SuppressWarnings("rawtypes")
    public static Type getParameterizedType(Class<?> baseClass, Class superClassOrInterface) {
        // start from the base class
        Type type = baseClass;
        
        // if class, walk up the super hierarchy to find parameterized type
        if (!superClassOrInterface.isInterface()) {
            // The target must appear as a parameterized superclass somewhere up the chain.
            // Otherwise the walk passes Object, reaches null and throws NullPointerException.
            while (!(type instanceof ParameterizedType) ||
                    ((ParameterizedType) type).getRawType() != superClassOrInterface) {
                if (type instanceof ParameterizedType) {
                    // A parameterized superclass that is not the target is unwrapped to its raw
                    // class before stepping up again.
                    type = ((Class<?>) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
                } else {
                    type = ((Class<?>) type).getGenericSuperclass();
                }
            }
        }
        // otherwise, check interfaces for parameterized type
        else {
            // Only interfaces declared on baseClass and their super-interfaces are searched.
            // Interfaces inherited through its superclasses are not.
            type = getParameterizedTypeFromInterface(baseClass.getGenericInterfaces(), superClassOrInterface);
        }
        
        return type;
    }
    
    private static Type getParameterizedTypeFromInterface(Type[] interfaces, Class targetInterface) {
        Type type = null;
        
        // only applies to interfaces
        if (targetInterface.isInterface() && interfaces.length > 0) {
            // Interfaces are tried in declaration order, and the first parameterized match wins.
            for (Type tmpType : interfaces) {
                // walk up array of parameterized interfaces
                type = tmpType;
                while (type != Object.class && (!(type instanceof ParameterizedType) ||
                        ((ParameterizedType) type).getRawType() != targetInterface)) {
                    if (type instanceof ParameterizedType) {
                        type = getParameterizedTypeFromInterface(((Class<?>) ((ParameterizedType) type).getRawType()).getGenericInterfaces(), targetInterface);
                    } else {
                        type = getParameterizedTypeFromInterface(((Class<?>) type).getGenericInterfaces(), targetInterface);
                    }
                }
                
                // if found, break out of loop
                if (type instanceof ParameterizedType) break;
            }
        }
        
        // fall back to Object.class if unfound
        return type == null ? Object.class : type;
    }
    
    /**
     * Returns the first actual type parameter.
     */
    public static Class getFirstActualGenericType(ParameterizedType parameterizedType) {
        // Throws ClassCastException when the first argument is a parameterized type, a wildcard or
        // a type variable rather than a plain class.
        Class type = (Class) parameterizedType.getActualTypeArguments()[0];
        return type;
    }
    
    /**
     * Returns the first actual type parameter.
     */
    public static Class getFirstActualGenericType(Class<?> baseClass, Class superClassOrInterface) {
        Type type = ClassUtils.getParameterizedType(baseClass, superClassOrInterface);
        return getFirstActualGenericType((ParameterizedType) type);
    }
    
    /**
     * Returns the first actual type parameter of a superclass.
     */
    public static Class getFirstActualGenericType(Class<?> baseClass) {
        return getFirstActualGenericType(baseClass, baseClass.getSuperclass());
    }

    /**
     * Copies only fields declared on the runtime class of fromInstance, not inherited ones.
     * toInstance must be of that class, or set throws IllegalArgumentException.
     */
    public static <T> void copyDeclaredFields(T fromInstance, T toInstance) throws Exception {
        for (Field field : fromInstance.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            boolean originalAccessible = field.isAccessible();
            if(!originalAccessible) field.setAccessible(true);

            field.set(toInstance, field.get(fromInstance));

            // Puts the access flag back as it was before the copy.
            if(!originalAccessible) field.setAccessible(false);
        }
    }

}
