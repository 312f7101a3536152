package app.model;

/**
 * Plain holder of one schedule row. Every field is public and is read or written directly.
 */
public class ScheduleEntity {

    public String id;
    public String name;
    public int state;
    public int direction;
    public long duration;
    public long totalSize;
    public long totalDuration;
    public long createTime;
    public long updateTime;
    public long publishTime;
    public long finishTime;

    /**
     * Leaves every field at its default. Callers set the values afterwards.
     */
    public ScheduleEntity() {
    }
}
