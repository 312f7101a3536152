/*
 * Describes a task by title, status, time span, path, URL, size and label. The eight-argument
 * constructor sets all of these but count. count has no getter and stays null unless assigned
 * directly.
 */
package app.model;

public class TaskInfo {

	public String title;
	public long startTime;
	public int status;
	public Integer count;
	public long endTime;

	public String path;
	public String url;

	public long size;

	public String label;

	public TaskInfo() {

	}

	/**
	 * The parameter order differs from the field order. status comes before path, and startTime,
	 * endTime and size come last. The three longs are easy to swap without a compile error.
	 */
	public TaskInfo(String title, int status, String path, String url, String label, long startTime, long endTime, long size) {
		this.title = title;
		this.status = status;
		this.path = path;
		this.url = url;
		this.label = label;
		this.startTime = startTime;
		this.endTime = endTime;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}

	public String getPath() {
		return path;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

}
