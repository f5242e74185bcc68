package resources;

/**
 * The 002 name of the resource registry {@link Messages}.
 */
public class BundleRegistry extends Messages {
}
