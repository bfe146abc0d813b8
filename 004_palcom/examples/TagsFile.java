import ist.palcom.storage.pfs.Storage;
import ist.palcom.storage.tags.Tags;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Does a tagging application's part: tags photos by their ids ("beach", "city") and files by
 * their names ("todo"), saves the tags to a file of the device's storage, loads the file into a
 * new Tags and prints both, and the file between. README: run with the source launcher.
 */
public class TagsFile {
	public static void main(String[] args) throws IOException {
		Tags tags = new Tags();
		tags.set(() -> 3, "beach");
		tags.set(() -> 7, "city");
		tags.set(() -> 5, "beach");
		tags.setStringTag("notes.txt", "todo");
		tags.setStringTag("shopping.txt", "todo");
		print("tagged", tags);

		Storage store = new Storage("tagsfile", "tagsfile");
		tags.save(store, "tags.txt");
		System.out.println("saved to " + store.getFile("tags.txt") + ": " + Files.readString(store.getFile("tags.txt").toPath()));

		Tags loaded = new Tags();
		loaded.load(store, "tags.txt");
		print("loaded", loaded);
	}

	static void print(String which, Tags tags) {
		System.out.println(which + ": beach " + Arrays.toString(tags.get("beach")) + ", city "
				+ Arrays.toString(tags.get("city")) + ", todo " + Arrays.toString(tags.getStringTag("todo")));
	}
}
