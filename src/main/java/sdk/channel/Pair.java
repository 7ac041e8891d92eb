/*
 * Immutable holder for two values, created through of, with value equality that accepts null
 * elements.
 */
package sdk.channel;

final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    /**
     * Matches only objects whose class is exactly Pair. Each element is compared with equals, and
     * two nulls count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (Pair.class != other.getClass()) {
            return false;
        }
        Pair otherPair = (Pair) other;
        if (this.first == null) {
            if (otherPair.first != null) {
                return false;
            }
        } else if (!this.first.equals(otherPair.first)) {
            return false;
        }
        if (this.second == null) {
            if (otherPair.second != null) {
                return false;
            }
        } else if (!this.second.equals(otherPair.second)) {
            return false;
        }
        return true;
    }

    public A getFirst() {
        return this.first;
    }

    public B getSecond() {
        return this.second;
    }

    /**
     * Computes (h1 + 31) * 31 + h2, where a null element hashes to 0. For example, a first hash of
     * 2 and a second of 5 gives 33 * 31 + 5 = 1028. Pairs that are equal under equals always get
     * the same hash.
     */
    @Override
    public int hashCode() {
        int secondHash = 0;
        int firstHash;
        if (this.first == null) {
            firstHash = 0;
        } else {
            firstHash = this.first.hashCode();
        }
        int result = firstHash + 31;
        if (this.second != null) {
            secondHash = this.second.hashCode();
        }
        return result * 31 + secondHash;
    }
}
