/*
 * Declares an empty package-private class with no declared members.
 */
package mail.exchange;

class EmptyMarker
{	
}
