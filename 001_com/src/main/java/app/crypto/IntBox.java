/*
 * Mutable holder for one int value, set when constructed.
 */
package app.crypto;

class IntBox {
	int val;

	IntBox( int v ) {
		val = v;
		}
	}
