/*
 * Builds a cache key string by reflection from a base key and the arguments of one method call.
 * generateKey walks the parameters in declaration order. For each parameter that carries the given
 * annotation, it appends either the whole argument or the values of the fields that the annotation
 * names. Those field values are read through fieldValue from the argument's class or its
 * superclasses, and every piece is joined with ':'.
 */
package shz.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.function.Function;

import shz.PRException;
import shz.Validator;

public final class Cache {

    private Cache() {
    }

    /**
     * Joins key with ':' to each argument whose parameter carries the annotation, or to the
     * fields of it that keys names, e.g. "user" and {@code @CacheKey long id} = 1 give "user:1".
     */
    public static <A extends Annotation> String generateKey(final String key, final Object[] args, final Parameter[] parameters, final Class<A> type,
                                                            final Function<A, String[]> keys) {
        final StringBuilder sb = new StringBuilder(key);
        for (int i = 0; i < parameters.length; ++i) {
            final A annotation = parameters[i].getAnnotation(type);
            if (annotation == null) continue;
            final String[] fields = keys.apply(annotation);
            // An annotation that names no fields, as with the {} default, appends the argument
            // itself; a null argument appears as "null".
            if (Validator.isEmpty(fields))
                append(sb, args[i]);
            else for (final String field : fields)
                append(sb, fieldValue(args[i], field));
        }
        return sb.toString();
    }

    private static void append(final StringBuilder sb, final Object value) {
        // The separator is skipped only while the builder is still empty, so an empty base key
        // with id 1 gives "1" rather than ":1".
        if (sb.length() > 0) sb.append(':');
        sb.append(value);
    }

    private static Object fieldValue(final Object obj, final String name) {
        if (obj == null) return null;
        // Searches the runtime class first, so a subclass field hides a superclass field of the
        // same name.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw PRException.of(e);
            }
        }
        // Reached only after every class up to Object lacked the field.
        throw PRException.of(new NoSuchFieldException(name));
    }

}
