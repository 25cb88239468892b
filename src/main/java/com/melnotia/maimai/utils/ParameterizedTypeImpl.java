/*
 * Holds a raw class and its type arguments as a ParameterizedType, so a generic target type can be
 * built at run time and handed to Gson.
 */
package com.melnotia.maimai.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A generic type built at run time, e.g. BaseNotifyObject&lt;OrderDetails&gt;, for Gson.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class<?> rawType;
    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Class<?> rawType, Type... typeArguments) {
        this.rawType = rawType;
        // Copies the arguments so later changes to the caller's array don't alter this type; an
        // explicit null array gives no arguments.
        this.typeArguments = typeArguments != null ? typeArguments.clone() : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Hands out a copy so callers cannot change the stored arguments.
        return typeArguments.clone();
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return rawType.getEnclosingClass();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType other = (ParameterizedType) o;
        // Accepts any ParameterizedType, not only this class, comparing raw type, arguments and
        // owner.
        return rawType.equals(other.getRawType())
                && Arrays.equals(typeArguments, other.getActualTypeArguments())
                && (getOwnerType() == null ? other.getOwnerType() == null : getOwnerType().equals(other.getOwnerType()));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(typeArguments) ^ rawType.hashCode();
    }
}
