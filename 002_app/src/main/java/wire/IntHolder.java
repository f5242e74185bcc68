/*
 * Mutable wrapper for one int that code in package wire can update.
 */
package wire;

class IntHolder {
	int value;

	IntHolder(int value) {
		this.value = value;
	}
}
