/*
 * Holds an event's optional integer code, its required payload and its required priority, and
 * compares by value against any Event through its getters.
 */
package app.event;

public final class PrioritizedEvent<T> extends Event<T> {

    public final Integer code;
    public final T payload;
    public final Priority priority;

    public PrioritizedEvent(
                     Integer code,
                     T payload,
                     Priority priority) {
        // The code may be null; a null payload or priority throws NullPointerException.
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // Comparison reads the other object's getters, so any Event with the same code, payload
        // and priority counts as equal, whether or not it is a PrioritizedEvent.
        if (o instanceof Event) {
            Event that = (Event) o;
            return ((getCode() == null) ? (that.getCode() == null) : (getCode()
                                                                              .equals(that.getCode())))
                   && payload.equals(that.getPayload())
                   && priority.equals(that.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash; a null code
        // contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= ((getCode() == null) ? 0 : getCode().hashCode());
        h *= 1000003;
        h ^= payload.hashCode();
        h *= 1000003;
        h ^= priority.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Event{"
               + "code=" + getCode() + ", "
               + "payload=" + payload + ", "
               + "priority=" + priority
               + "}";
    }
}
