/*
 * Holds a file's name, type, path and size. It has getters but no setters, so changes go through
 * the public fields. size is a boxed Integer and stays null after the no-argument constructor.
 */
package app.model;

public class FileRecord {

	public String name;
	public String type;
	public String path;
	public Integer size;

	public FileRecord() {

	}

	public FileRecord(String name, String type, String path, Integer size) {
		this.name = name;
		this.type = type;
		this.path = path;
		this.size = size;
	}


	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Integer getSize() {
		return size;
	}


	public String getPath() {
		return path;
	}

}
