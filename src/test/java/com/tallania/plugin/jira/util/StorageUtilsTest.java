/*
 * Runs one save-and-read routine against both the default StorageUtils and the in-memory one, so
 * both must agree on each kind of value, on overwrites, on null and never-saved keys and on type
 * errors. A last test checks that the default storage keeps values as OSPropertyEntry rows under
 * the package name as entity name, so a second instance reads what the first saved.
 */
package com.tallania.plugin.jira.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.tallania.plugin.jira.waf.StorageException;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.ofbiz.core.entity.GenericDelegator;

public class StorageUtilsTest {

	private void savesAndReadsEachKind(StorageUtils storage) throws Exception {
		storage.saveString("string", "first");
		// The second save under the same key replaces the first.
		storage.saveString("string", "second");
		assertEquals("second", storage.getString("string"));
		storage.saveText("text", "a long text");
		assertEquals("a long text", storage.getText("text"));
		storage.saveNumber("number", 42L);
		assertEquals(Long.valueOf(42), storage.getNumber("number"));
		Date date = new Date(1700000000123L);
		storage.saveDate("date", date);
		assertEquals(date.getTime(), storage.getDate("date").getTime());
		storage.saveData("data", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, storage.getData("data"));
		Properties properties = new Properties();
		properties.setProperty("colour", "blue");
		storage.saveProperties("properties", properties);
		assertEquals(properties, storage.getProperties("properties"));

		// Saving null properties makes the next read give null.
		storage.saveProperties("properties", null);
		assertNull(storage.getProperties("properties"));
		assertNull(storage.getString("never saved"));
		assertNull(storage.getText("never saved"));
		assertNull(storage.getDate("never saved"));
		// A key saved as a string read back as a number throws StorageException instead of
		// converting.
		assertThrows(StorageException.class, () -> storage.getNumber("string"));
	}

	@Test
	public void defaultStorageSavesAndReadsEachKind() throws Exception {
		savesAndReadsEachKind(StorageUtils.makeDefault());
	}

	@Test
	public void inMemoryStorageSavesAndReadsEachKind() throws Exception {
		savesAndReadsEachKind(StorageUtils.makeInMemory());
	}

	@Test
	public void defaultStorageKeepsValuesAsRows() throws Exception {
		StorageUtils.makeDefault().saveString("kept", "in the database");
		assertEquals("in the database", StorageUtils.makeDefault().getString("kept"));
		// Exactly one row for the key shows the value went to the database under the StorageUtils
		// package name, not into a single instance's memory.
		assertEquals(1, GenericDelegator.getGenericDelegator("default")
				.findByAnd("OSPropertyEntry", Map.of("propertyKey", "kept", "entityName", StorageUtils.class.getPackage().getName())).size());
	}
}
