package ist.palcom.storage.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ist.palcom.storage.pfs.Storage;

import java.nio.file.Files;

import org.junit.Test;

public class TagsTest {

	static Taggable id(final int id) {
		return new Taggable() {
			public int getid() {
				return id;
			}
		};
	}

	@Test
	public void savedTagsLoadBackInOrderIntoANewInstance() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("tags").toString());
		try {
			Storage store = new Storage("tags-test-device", "tags");
			Tags tags = new Tags();
			tags.set(id(3), "red");
			tags.set(id(7), "blue");
			tags.set(id(5), "red");
			tags.save(store, "tags.txt");

			Tags loaded = new Tags();
			loaded.load(store, "tags.txt");
			assertEquals("redblue", loaded.getKeys());
			assertArrayEquals(new int[] { 3, 5 }, loaded.get("red"));
			assertEquals(tags.toString(), loaded.toString());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
