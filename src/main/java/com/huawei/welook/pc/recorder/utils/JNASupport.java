package com.huawei.welook.pc.recorder.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the JNA structures.
 */
public class JNASupport {
    /**
     * The field order of a structure: its public instance fields in declaration order, which is
     * the layout of the native struct.
     *
     * @param type the structure class
     * @return the field names
     */
    public static List<String> structureFieldOrder(Class<?> type) {
        List<String> names = new ArrayList<>();
        // Only fields declared on this class are listed. Inherited fields are left out, and static
        // fields are skipped as they are not part of a struct instance.
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
                names.add(field.getName());
            }
        }
        return names;
    }
}
