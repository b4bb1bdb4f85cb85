/*
 * Carries an int id plus an optional message, error or payload object between components.
 */
package cn.com.britevel.oa.base;

public class BaseEvent {
    public int id;
    public String message;
    public Throwable error;
    public Object object;

    public BaseEvent(int id) {
        this.id = id;
    }

    public BaseEvent(int id, String message) {
        this.id = id;
        this.message = message;
    }

    /**
     * error must be non-null, because its message is read before it is stored.
     */
    public BaseEvent(int id, Throwable error) {
        this.id = id;
        this.message = error.getMessage();
        this.error = error;
    }
}
