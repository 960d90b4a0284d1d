package com.milazo.common.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.milazo.common.listeners.AttributeChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Utility class that allows objects to have a string indexed map of attributes. Similar to the javascript object, but more consistent for
 * Java expectations.
 */
public final class Objects {
    /**
     * Shared by every thread, so each call on it is synchronized. Keys are matched by equals/hashCode,
     * so equal objects share one attribute set. Guava's HashBasedTable rejects null objects, keys
     * and values.
     */
    private static final Table<Object, String, Object> ATTRIBUTES = Tables.synchronizedTable(HashBasedTable.create());
    /**
     * Each thread gets its own map, and objects are matched by identity, so equal but distinct
     * objects keep separate thread attributes.
     */
    private static final ThreadLocal<Map<Object, Map<String, Object>>> THREAD_ATTRIBUTES = ThreadLocal.withInitial(IdentityHashMap::new);

    /**
     * Keyed by equals/hashCode. Every access synchronizes on this map.
     */
    private static final Map<Object, Collection<AttributeChangeListener>> objectAttributeChangeListeners = new HashMap<>();

    //Utility classes shouldn't have public or default constructors.
    private Objects() {
    }

    //
    // Object Attribute methods
    //

    /**
     * Clears all attribute values.
     */
    public static void clearAttributes() {
        // Sends no listener notifications and leaves thread attributes untouched.
        ATTRIBUTES.clear();
    }

    /**
     * Returns the value of the specified attribute.
     *
     * @param object the object to be queried.
     * @param key    the name of the attribute to be retrieved.
     * @return the attribute value, possibly null.
     */
    public static <T> T getAttribute(final Object object, final String key) {
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
        // caller's assignment.
        return (T) ATTRIBUTES.get(object, key);
    }

    /**
     * Returns live map of attribute values for the given key. Operations on this map are reflected in the object attributes.
     *
     * @param key the name of the attribute to be retrieved.
     * @return the live attribute values.
     */
    public static <Node, Value> Map<Node, Value> getAttributeMap(final String key) {
        // Maps each object that has this attribute to its value. Writes through this view send no
        // listener notifications.
        return (Map<Node, Value>) ATTRIBUTES.column(key);
    }

    /**
     * Returns the map of attributes values for the given object
     *
     * @param object the object to be queried.
     * @return the attribute values. If there are no attributes associated with the given object, an empty map.
     */
    public static Map<String, Object> getAttributes(final Object object) {
        // A live row view, so changes show up in later reads. Writes through it send no listener
        // notifications.
        return ATTRIBUTES.row(object);
    }

    /**
     * Returns true if the specified attribute has a value.
     *
     * @param object the object to be queried.
     * @param key    the name of the attribute to be retrieved.
     * @return true if an attribute is present with the specified name, no otherwise.
     */
    public static boolean hasAttribute(final Object object, final String key) {
        // The table cannot hold null values, so a non-null result means the attribute is present.
        return ATTRIBUTES.get(object, key) != null;
    }

    /**
     * Remove the specified attribute value. No operation if there is no existing value.
     *
     * @param object the object to be modified.
     * @param key    the name of the attribute to be removed.
     */
    public static void removeAttribute(final Object object, final String key) {
        // Unlike removeThreadAttribute, this sends no listener notification.
        ATTRIBUTES.remove(object, key);
    }

    /**
     * Sets the value of the specified attribute.
     *
     * @param object the object to be modified.
     * @param key    the attribute name to be defined.
     * @param value  the new value.
     */
    public static void setAttribute(final Object object, final String key, final Object value) {
        // Throws NullPointerException for a null object, key or value, and then no listener is
        // told.
        ATTRIBUTES.put(object, key, value);
        // Runs after the put, so listeners that read the attribute see the new value.
        notifyListeners(AttributeChangeListener.CollectionKind.Attribute, AttributeChangeListener.Action.Set, object, key);
    }

    //
    // Thread Attribute methods
    //

    /**
     * Removes all thread level attributes for all objects in the current thread.
     */
    public static void clearThreadAttributes() {
        // Only the calling thread's attributes are cleared. No listeners are notified.
        THREAD_ATTRIBUTES.get().clear();
    }

    /**
     * Removes all thread level attributes for the given object in the current thread.
     */
    public static void clearThreadAttributes(final Object object) {
        // Sends no listener notification.
        THREAD_ATTRIBUTES.get().remove(object);
    }

    /**
     * Returns the value of the specified thread level attribute.
     *
     * @param object the object to be queried.
     * @param key    the name of the thread level attribute to be retrieved.
     * @return the value of the attribute, possibly null.
     */
    public static <T> T getThreadAttribute(final Object object, final String key) {
        final Map<String, Object> objectAttributes = THREAD_ATTRIBUTES.get().get(object);
        // Null means the object has no map, the key is absent, or a null value was stored.
        return objectAttributes != null ? (T) objectAttributes.get(key) : null;
    }

    /**
     * Returns true if the specified thread level attribute is present.
     *
     * @param object the object to be queried.
     * @param key    the name of the attribute to be retrieved.
     * @return true if an attribute is present with the specified name, no otherwise.
     */
    public static boolean hasThreadAttribute(final Object object, final String key) {
        final Map<String, Object> objectAttributes = THREAD_ATTRIBUTES.get().get(object);
        // Uses containsKey, so a stored null counts as present. This differs from hasAttribute.
        return objectAttributes != null && objectAttributes.containsKey(key);
    }

    /**
     * Removes the value of the specified attribute.
     *
     * @param object the object to be queried.
     * @param key    the name of the attribute to be removed.
     */
    public static void removeThreadAttribute(final Object object, final String key) {
        final Map<String, Object> objectAttributes = THREAD_ATTRIBUTES.get().get(object);
        if (objectAttributes != null) {
            objectAttributes.remove(key);
            // Sent whenever the object has a map, even if the key was not in it.
            notifyListeners(AttributeChangeListener.CollectionKind.ThreadAttribute, AttributeChangeListener.Action.Remove, object, key);
        }
    }

    /**
     * Sets the value of the specified thread attribute.
     *
     * @param object the object to be queried.
     * @param key    the name of the attribute to be set.
     * @param value  the new value of the attribute.
     */
    public static void setThreadAttribute(final Object object, final String key, final Object value) {
        Map<String, Object> objectAttributes = THREAD_ATTRIBUTES.get().get(object);
        if (objectAttributes == null) {
            // Keys are compared by reference, so set and get must pass the same String instance,
            // such as a shared constant.
            objectAttributes = new IdentityHashMap<>(2);
            THREAD_ATTRIBUTES.get().put(object, objectAttributes);
        }
        objectAttributes.put(key, value);

        // Listeners run on the calling thread, which is the only thread that can see this value.
        notifyListeners(AttributeChangeListener.CollectionKind.ThreadAttribute, AttributeChangeListener.Action.Set, object, key);
    }

    // Listener methods

    /**
     * Registers an attribute change listener.
     */
    public static void registerListener(final Object object, final AttributeChangeListener attributeChangeListener) {
        synchronized (objectAttributeChangeListeners) {

            // The list is created on the first registration for an object. Objects are matched by
            // equals, not identity.
            final Collection<AttributeChangeListener> attributeChangeListeners = objectAttributeChangeListeners.computeIfAbsent(object, k -> new ArrayList<>());

            // Only checked when assertions are enabled. Otherwise a duplicate is added and gets
            // notified twice.
            assert !attributeChangeListeners.contains(attributeChangeListener);

            attributeChangeListeners.add(attributeChangeListener);
        }
    }

    /**
     * Un-registers an attribute change listener.
     */
    public static void unregisterListener(final Object object, final AttributeChangeListener attributeChangeListener) {
        synchronized (objectAttributeChangeListeners) {
            final Collection<AttributeChangeListener> attributeChangeListeners;
            if ((attributeChangeListeners = objectAttributeChangeListeners.get(object)) != null) {
                // An emptied list stays in the map.
                attributeChangeListeners.remove(attributeChangeListener);
            }
        }
    }

    /**
     * Calls every listener registered for the object, in registration order.
     */
    private static void notifyListeners(
            final AttributeChangeListener.CollectionKind kind,
            final AttributeChangeListener.Action action,
            final Object object,
            final String key) {
        synchronized (objectAttributeChangeListeners) {
            final Collection<AttributeChangeListener> listeners = objectAttributeChangeListeners.get(object);
            // The copy lets a listener register or unregister during its callback without a
            // ConcurrentModificationException. The lock is reentrant, so the same thread can do
            // this.
            Collection<AttributeChangeListener> clonedListeners = new ArrayList<>();
            if (listeners != null) {
                clonedListeners.addAll(listeners);
            }

            // Callbacks run while the lock is held, so other threads' registrations and
            // notifications wait for them to finish.
            for (AttributeChangeListener listener : clonedListeners) {
                listener.onAttributeChange(kind, action, object, key);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
