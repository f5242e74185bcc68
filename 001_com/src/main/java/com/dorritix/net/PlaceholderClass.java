/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dorritix.net;

class PlaceholderClass {}
