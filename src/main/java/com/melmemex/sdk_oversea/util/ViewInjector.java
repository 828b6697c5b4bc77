package com.melmemex.sdk_oversea.util;

import android.content.Context;
import android.view.View;

import com.melmemex.sdk_oversea.annotation.Descriptor;

import java.lang.reflect.Field;

/**
 * Fills the @Descriptor fields of a screen from its inflated layout. A field annotated
 * {@code @Descriptor(name = "lib_account", value = "id")} gets
 * {@code root.findViewById(<id named lib_account>)}. Fields declared in superclasses (e.g.
 * AuthCodeFragment, LoginTypeFragment) are filled too.
 */
public final class ViewInjector {
    private ViewInjector() {
    }

    public static void inject(Object target, View root) {
        Context context = root.getContext();
        for (Class<?> type = target.getClass(); type != null && !isFrameworkClass(type);
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Descriptor descriptor = field.getAnnotation(Descriptor.class);
                if (descriptor == null) {
                    continue;
                }
                int id = context.getResources().getIdentifier(descriptor.name(), descriptor.value(),
                        context.getPackageName());
                field.setAccessible(true);
                try {
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot inject " + field, e);
                }
            }
        }
    }

    /** Android, support-library and JDK classes carry no @Descriptor fields. */
    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
