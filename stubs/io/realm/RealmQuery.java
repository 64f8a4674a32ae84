// Stand-in for Realm Java 4.x: RealmQuery, conditions by field name, also along links and lists
// ("topic.tags.id" holds when any tag matches), joined by and, or() and groups, run over the store.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> source;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, String.class, v -> value == null ? v == null
                : casing == Case.SENSITIVE ? value.equals(v) : value.equalsIgnoreCase((String) v));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, Number.class, v -> value == null ? v == null
                : v != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, Boolean.class, v -> Objects.equals(v, value));
    }

    /**
     * An empty values array makes a condition that no row meets in this stub, unlike Realm, which
     * throws IllegalArgumentException when in() gets no values.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return condition(fieldName, String.class, list::contains);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return condition(fieldName, String.class, v -> v != null
                && ((String) v).regionMatches(casing == Case.INSENSITIVE, 0, value, 0, value.length()));
    }

    /** '?' stands for one character, '*' for any run of characters. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        int from = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '?' || c == '*') {
                regex.append(Pattern.quote(value.substring(from, i))).append(c == '?' ? "." : ".*");
                from = i + 1;
            }
        }
        regex.append(Pattern.quote(value.substring(from)));
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL
                | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
        return condition(fieldName, String.class, v -> v != null && pattern.matcher((String) v).matches());
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return condition(fieldName, Date.class, v -> v != null && ((Date) v).before(value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return condition(fieldName, Number.class, v -> v != null && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, Object.class, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, Object.class, Objects::nonNull);
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        Predicate<Object> group = matcher(groups.pop());
        return add(group);
    }

    public E findFirst() {
        Predicate<Object> matcher = matcher(groups.peekLast());
        for (E row : candidates()) {
            if (matcher.test(row)) {
                Realm.touch(row);
                return row;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        return sorted(null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    /** A stable sort; null comes first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field[] path = path(fieldName, Object.class);
        Comparator<Object> order = (a, b) -> {
            Object x = value(a, path);
            Object y = value(b, path);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable<Object>) x).compareTo(y);
        };
        return sorted(sortOrder == Sort.DESCENDING ? order.reversed() : order);
    }

    /** The largest value of a number field: a Long for whole numbers, else a Double; null when nothing matches. */
    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }

    public long count() {
        return findAll().size();
    }

    private RealmResults<E> sorted(Comparator<Object> order) {
        realm.checkOpen();
        return new RealmResults<>(realm, clazz, source, matcher(groups.peekLast()), order);
    }

    @SuppressWarnings("unchecked")
    private List<E> candidates() {
        realm.checkOpen();
        return source != null ? source.rows() : (List<E>) Realm.rows(clazz);
    }

    private Number extreme(String fieldName, int sign) {
        Field[] path = path(fieldName, Number.class);
        Number best = null;
        for (E row : findAll()) {
            Number v = (Number) value(row, path);
            if (v != null && (best == null || sign * Double.compare(v.doubleValue(), best.doubleValue()) > 0)) {
                best = v;
            }
        }
        if (best == null) {
            return null;
        }
        return best instanceof Double || best instanceof Float ? (Number) best.doubleValue() : (Number) best.longValue();
    }

    private RealmQuery<E> condition(String fieldName, Class<?> kind, Predicate<Object> test) {
        Field[] path = path(fieldName, kind);
        if (path.length == 1) {
            return add(row -> test.test(Realm.get(path[0], row)));
        }
        return add(row -> {
            List<Object> values = new ArrayList<>();
            collect(row, path, 0, values);
            return values.stream().anyMatch(test);
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static Predicate<Object> matcher(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        for (List<Predicate<Object>> conditions : group) {
            alternatives.add(new ArrayList<>(conditions));
        }
        return row -> alternatives.stream().anyMatch(all -> all.stream().allMatch(c -> c.test(row)));
    }

    /** The fields along a dotted name; the last must hold values of the given kind. */
    private Field[] path(String fieldName, Class<?> kind) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = Realm.field(type, names[i]);
            Type generic = path[i].getGenericType();
            type = generic instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0] : path[i].getType();
        }
        Class<?> boxed = type == boolean.class ? Boolean.class : type.isPrimitive() ? Number.class : type;
        if (!kind.isAssignableFrom(boxed)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is a " + type.getSimpleName() + ", not a " + kind.getSimpleName());
        }
        return path;
    }

    private static void collect(Object row, Field[] path, int i, List<Object> out) {
        if (i == path.length) {
            out.add(row);
        } else if (row != null) {
            Object v = Realm.get(path[i], row);
            if (v instanceof RealmList) {
                for (Object item : (List<?>) v) {
                    collect(item, path, i + 1, out);
                }
            } else {
                collect(v, path, i + 1, out);
            }
        }
    }

    private static Object value(Object row, Field[] path) {
        List<Object> values = new ArrayList<>();
        collect(row, path, 0, values);
        return values.isEmpty() ? null : values.get(0);
    }
}
