/*
 * Holds one sub-form record: a numeric id and its XML text.
 */
package app.contacts;

public class FormRecord {

	public int recordId;
	public String xml;

	FormRecord(int id, String xml) {
		this.recordId = id;
		this.xml = xml;
	}
}
