/*
 * Stores and reads typed values (bytes, dates, longs, strings, text and Properties) under an entry
 * id in one OpenSymphony PropertySet. The factory methods pick the storage layer, "ofbiz" or
 * "memory", and any extra parameters. The PropertySet is built lazily on first use and then shared
 * by every entry and every thread. Each accessor fetches that set and wraps PropertyException, and
 * any I/O error, in StorageException. Properties objects are kept as text through Properties.store
 * and load.
 */
package com.tallania.plugin.jira.util;

import com.atlassian.core.util.map.EasyMap;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;
import com.tallania.plugin.jira.waf.StorageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StorageUtils {

	/**
	 * EasyMap.build() with no arguments gives an empty parameter map.
	 */
	public static StorageUtils makeDefault() {
		return new StorageUtils("ofbiz", EasyMap.build());
	}

	public static StorageUtils makeDefault(
			Map<String, String> extraParameters) {
		return new StorageUtils("ofbiz", extraParameters);
	}

	public static StorageUtils makeInMemory() {
		return new StorageUtils("memory", EasyMap
				.build());
	}

	/**
	 * Guards only the one-time creation of propertySetInstance.
	 */
	private final Object lock = new Object();

	/**
	 * Marked volatile so that double-checked locking hands other threads a fully built set.
	 */
	private volatile PropertySet propertySetInstance;

	private final String underlyingStorageName;

	private final Map<String, String> underlyingStorageParameters;

	public StorageUtils(String storageLayerId,
			Map<String, String> extraParams) {
		this.underlyingStorageName = storageLayerId;
		// The map is kept as given. getPropertySet copies it before adding its own keys, so the
		// caller's map is not changed.
		this.underlyingStorageParameters = extraParams;
	}

	public byte[] getData(String entryId) throws StorageException {
		// entryId does not select the set; every entry lives in the same PropertySet and differs
		// only by key.
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			return ofbizPs.getData(entryId);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public Date getDate(String entryId) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			return ofbizPs.getDate(entryId);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public Long getNumber(String entryId) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			return ofbizPs.getLong(entryId);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	protected String getPluginId() {
		// Uses the package of the runtime class. For this class that is
		// "com.tallania.plugin.jira.util", so a subclass in another package stores under a
		// different entity name.
		return getClass().getPackage().getName();
	}

	public Properties getProperties(String entryId) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			final String data = ofbizPs.getText(entryId);

			// Returns null, not empty Properties, when the stored text is null.
			if (data == null)
				return null;

			final Properties props = new Properties();
			// Converts the text back to bytes with the platform default charset, the same one new
			// String uses in saveProperties.
			props.load(new ByteArrayInputStream(data.getBytes()));
			return props;
		} catch (IOException e) {
			throw new StorageException(e.getMessage(), e);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	protected PropertySet getPropertySet(String entryId)
			throws StorageException {
		if (propertySetInstance == null) {
			synchronized (lock) {
				// Checked a second time under the lock, so two threads racing past the first check
				// create only one set.
				if (propertySetInstance == null) {
					final Map ofbizArgs = new HashMap(
							getUnderlyingStorageParameters());
					// These three keys are put after the copy, so they override any extra
					// parameter that has the same key.
					ofbizArgs.put("delegator.name", "default");
					ofbizArgs.put("entityName", getPluginId());
					// A protected hook: a subclass can return another id to keep its entries apart
					// from other instances that share the entity name.
					ofbizArgs.put("entityId", getStorageId());

					this.propertySetInstance = PropertySetManager.getInstance(
							getUnderlyingStorageName(), ofbizArgs);
				}
			}
		}
		return propertySetInstance;
	}

	/**
	 * @return 127 always
	 */
	protected Long getStorageId() {
		return 127L;
	}

	public String getString(String entryId) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			return ofbizPs.getString(entryId);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public String getText(String entryId) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			return ofbizPs.getText(entryId);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public String getUnderlyingStorageName() {
		return underlyingStorageName;
	}

	public Map<String, String> getUnderlyingStorageParameters() {
		return underlyingStorageParameters;
	}

	public void saveData(String entryId, byte[] data) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			ofbizPs.setData(entryId, data);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public void saveDate(String entryId, Date d) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			ofbizPs.setDate(entryId, d);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public void saveNumber(String entryId, Long n) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			ofbizPs.setLong(entryId, n);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public void saveProperties(String entryId, Properties properties)
			throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			if (properties != null) {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// store writes comment lines, the empty comment and a timestamp, which load skips,
				// so only the key/value pairs round-trip.
				properties.store(bos, "");
				final String text = new String(bos.toByteArray());
				ofbizPs.setText(entryId, text);
			} else {
				// Saving null deletes the entry instead of storing empty text.
				ofbizPs.remove(entryId);
			}
		} catch (ClassCastException e) {
			throw new StorageException(e.getMessage(), e);
		} catch (IOException e) {
			throw new StorageException(e.getMessage(), e);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public void saveString(String entryId, String s) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			ofbizPs.setString(entryId, s);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

	public void saveText(String entryId, String text) throws StorageException {
		final PropertySet ofbizPs = getPropertySet(entryId);
		try {
			ofbizPs.setText(entryId, text);
		} catch (PropertyException e) {
			throw new StorageException(e.getMessage(), e);
		}
	}

}
