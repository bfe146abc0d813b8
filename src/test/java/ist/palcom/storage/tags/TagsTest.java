/*
 * Checks that Tags written through a Storage load back unchanged into a new instance, and checks
 * the toString format. Before each test, user.home points at a new temporary directory, and only
 * then is the Storage created; afterwards the old value is restored for later tests in the same
 * JVM.
 */
package ist.palcom.storage.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ist.palcom.storage.pfs.Storage;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TagsTest {
	private String home;
	private Storage store;

	/**
	 * A minimal Taggable whose getid returns the given number.
	 */
	static Taggable id(final int id) {
		return new Taggable() {
			public int getid() {
				return id;
			}
		};
	}

	/** The storage lies under user.home: a new folder for each test. */
	@Before
	public void newHome() throws Exception {
		home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("tags").toString());
		store = new Storage("tags-test-device", "tags");
	}

	@After
	public void oldHome() {
		System.setProperty("user.home", home);
	}

	@Test
	public void savedTagsLoadBackInOrderIntoANewInstance() throws Exception {
		Tags tags = new Tags();
		tags.set(id(3), "red");
		tags.set(id(7), "blue");
		tags.set(id(5), "red");
		tags.save(store, "tags.txt");

		Tags loaded = new Tags();
		loaded.load(store, "tags.txt");
		// getKeys joins tag names in first-set order, so red precedes blue; red's ids keep their
		// set order, 3 then 5.
		assertEquals("redblue", loaded.getKeys());
		assertArrayEquals(new int[] { 3, 5 }, loaded.get("red"));
		assertEquals(tags.toString(), loaded.toString());
	}

	@Test
	public void aStringTagKeepsItsColons() throws Exception {
		Tags tags = new Tags();
		// A value containing several colons must come back whole after a save and a load.
		tags.setStringTag("urn:palcom://echodevice", "echo");
		tags.save(store, "tags.txt");
		Tags loaded = new Tags();
		loaded.load(store, "tags.txt");
		assertArrayEquals(new String[] { "urn:palcom://echodevice" }, loaded.getStringTag("echo"));
	}

	@Test
	public void toStringListsStringTags() {
		Tags tags = new Tags();
		tags.setStringTag("notes.txt", "todo");
		// Each string is followed by a space inside the brackets, and the entry itself ends with a
		// space.
		assertEquals("todo [notes.txt ] ", tags.toString());
	}

	@Test
	public void aLongTagOfAccentedLettersLoadsBack() throws Exception {
		String name = "\u00e9".repeat(300);
		Tags tags = new Tags();
		tags.setStringTag(name, "todo");
		tags.save(store, "tags.txt");
		Tags loaded = new Tags();
		loaded.load(store, "tags.txt");
		// as the platform charset writes it
		assertArrayEquals(new String[] { new String(name.getBytes()) }, loaded.getStringTag("todo"));
	}
}
