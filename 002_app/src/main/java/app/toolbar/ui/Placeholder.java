/*
 * Declares an empty package-private class with no members or behaviour.
 */
package app.toolbar.ui;

class Placeholder {
}
