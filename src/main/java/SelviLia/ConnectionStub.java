/*
 * Adds no members of its own; all behavior comes from AbstractExtension.
 */
package SelviLia;

class ConnectionStub extends AbstractExtension {
}
