package ist.palcom.storage.tags;

/**
 * An object that can be tagged by its id.
 */
public interface Taggable {
	int getid();
}
