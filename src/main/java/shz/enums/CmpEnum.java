/*
 * Defines five comparison operators, each carrying a Chinese label returned by getValue and
 * implemented as a Comparable check through compareTo.
 */
package shz.enums;

public enum CmpEnum implements NameCodeEnum<String> {

    EQ("等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // Every constant returns false when either argument is null, so EQ.cmp(null, null) is
            // false and compareTo is never called on null.
            return one != null && other != null && one.compareTo(other) == 0;
        }
    },
    LT("小于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) < 0;
        }
    },
    LE("小于等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) <= 0;
        }
    },
    GT("大于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) > 0;
        }
    },
    GE("大于等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) >= 0;
        }
    };

    CmpEnum(String value) {
        this.value = value;
    }

    private final String value;

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Each constant supplies its own body, so the operator can be chosen at runtime: GT.cmp(5, 3)
     * is true and LE.cmp(3, null) is false.
     */
    public abstract <T extends Comparable<T>> boolean cmp(final T one, final T other);

}
