package resources;

/**
 * A 002 name of the resource registry holder {@link AppResources}.
 */
public class FileStoreState extends AppResources {
}
