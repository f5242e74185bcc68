/*
 * An empty package-private class that declares no fields or methods.
 */
package com.dorritix.ui;

class Placeholder
{
}
