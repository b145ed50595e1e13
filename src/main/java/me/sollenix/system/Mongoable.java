/*
 * Contract for objects converted to and from a BSON Document.
 */
package me.sollenix.system;

import org.bson.Document;

public interface Mongoable {
    void fromDocument(Document document);
    Document toDocument();
}
