/*
 * Declares a callback told when an entry is set or removed in one of two attribute collections.
 */
package com.milazo.common.listeners;

public interface AttributeChangeListener {

  enum CollectionKind {
    Attribute, ThreadAttribute
  }

  enum Action {
    Set, Remove
  }

  void onAttributeChange(CollectionKind kind, Action action, Object key, String name);

}
