// Stand-in for TypeBuilder (ikidou.reflect), which no registry serves: only the members this SDK calls.
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Builds {@link ParameterizedType}s for Gson and the like, e.g.
 * {@code TypeBuilder.newInstance(List.class).beginSubType(User.class).endSubType().build()} gives
 * {@code List<User>}, and {@code newInstance(Map.class).addTypeParam(String.class).addTypeParam(String.class).build()}
 * gives {@code Map<String, String>}.
 */
public final class TypeBuilder {
    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        if (raw == null) throw new NullPointerException("raw type");
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Opens a nested generic type argument; close it with {@link #endSubType()}. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Closes the nested type opened by {@link #beginSubType(Class)} and adds it to the enclosing type. */
    public TypeBuilder endSubType() {
        if (parent == null) throw new IllegalStateException("endSubType() without beginSubType()");
        parent.args.add(toType());
        return parent;
    }

    public TypeBuilder addTypeParam(Class<?> type) {
        return addTypeParam((Type) type);
    }

    public TypeBuilder addTypeParam(Type type) {
        if (type == null) throw new NullPointerException("type param");
        args.add(type);
        return this;
    }

    public Type build() {
        if (parent != null) throw new IllegalStateException("beginSubType() without endSubType()");
        return toType();
    }

    private Type toType() {
        if (args.isEmpty()) return raw;
        int expected = raw.getTypeParameters().length;
        if (expected != args.size()) {
            throw new IllegalStateException(raw.getName() + " takes " + expected + " type parameters, got " + args.size());
        }
        return new ParameterizedTypeImpl(raw, args.toArray(new Type[0]), raw.getEnclosingClass());
    }

    private static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Class<?> raw;
        private final Type[] args;
        private final Type owner;

        ParameterizedTypeImpl(Class<?> raw, Type[] args, Type owner) {
            this.raw = raw;
            this.args = args;
            this.owner = owner;
        }

        @Override public Type[] getActualTypeArguments() { return args.clone(); }
        @Override public Type getRawType() { return raw; }
        @Override public Type getOwnerType() { return owner; }

        @Override public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) return false;
            ParameterizedType p = (ParameterizedType) o;
            return raw.equals(p.getRawType()) && Objects.equals(owner, p.getOwnerType())
                    && Arrays.equals(args, p.getActualTypeArguments());
        }

        @Override public int hashCode() {
            return Arrays.hashCode(args) ^ raw.hashCode() ^ Objects.hashCode(owner);
        }

        @Override public String toString() {
            StringBuilder sb = new StringBuilder(raw.getTypeName()).append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(args[i].getTypeName());
            }
            return sb.append('>').toString();
        }
    }
}
